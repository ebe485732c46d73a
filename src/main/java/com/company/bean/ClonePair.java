package com.company.bean;

// a match of size tokens at token ids first and second
public class ClonePair {
    private long first;
    private long second;
    private int size;

    public ClonePair(long first, long second, int size) {
        this.first = first;
        this.second = second;
        this.size = size;
    }

    public long getFirst() {
        return first;
    }

    public int getSize() {
        return size;
    }
}
