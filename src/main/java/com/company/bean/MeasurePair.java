/*
 * Holds one pair of clone measure ids with their similarity, fixed at construction; Printer writes
 * each pair as first, second and similarity on one line.
 */
package com.company.bean;

// two measures that are clones, and their similarity
public class MeasurePair {
    private int first;
    private int second;
    private float similarity;

    public MeasurePair(int first, int second, float similarity) {
        this.first = first;
        this.second = second;
        this.similarity = similarity;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public float getSimilarity() {
        return similarity;
    }
}
