package com.company.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One side [start, end) in a measure of a merged run of neighbouring matches. Instances of one run
 * share the hash of its class ids; ifCandidate marks a whole run rather than a part of one.
 */
public class MergedCCInstance {
    public static List<MergedCCInstance> list = new ArrayList<>();

    private long start;
    private long end;
    private int measure;
    private long classIDHash;
    private boolean ifCandidate;

    public MergedCCInstance(long start, long end, int measure, long classIDHash, boolean ifCandidate) {
        this.start = start;
        this.end = end;
        this.measure = measure;
        this.classIDHash = classIDHash;
        this.ifCandidate = ifCandidate;
    }

    // a hash of the class ids in their order, equal for equal lists
    public static long generateHashID(List<Integer> classIDs) {
        long hash = 1125899906842597L;
        for (int id : classIDs) {
            hash = 31 * hash + id;
        }
        return hash;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getMeasure() {
        return measure;
    }

    public long getClassIDHash() {
        return classIDHash;
    }

    public boolean isIfCandidate() {
        return ifCandidate;
    }
}
