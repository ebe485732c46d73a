/*
 * Measures how many positions a set of half-open spans covers. The constructors pair starts and
 * ends by index and sort the pairs by start, and the getters then sweep or scan that sorted array.
 */
package com.company.utils;

import java.util.Arrays;
import java.util.Comparator;

// the union of the spans [starts[i], ends[i])
public class CalCoverage {
    private long[][] spans;

    public CalCoverage(int[] starts, int[] ends) {
        this(Arrays.stream(starts).asLongStream().toArray(), Arrays.stream(ends).asLongStream().toArray());
    }

    public CalCoverage(long[] starts, long[] ends) {
        spans = new long[starts.length][];
        for (int i = 0; i < starts.length; i++) {
            spans[i] = new long[]{starts[i], ends[i]};
        }
        Arrays.sort(spans, Comparator.comparingLong(span -> span[0]));
    }

    // the length of the union of the spans
    public int getCoverLen() {
        long total = 0, start = 0, end = 0;
        for (int i = 0; i < spans.length; i++) {
            // A span that starts past the current end closes the merged run and opens a new one;
            // on the first span the added length is 0 - 0. For [10,20), [12,25), [30,35), [40,41)
            // this gives 15 + 5 + 1 = 21.
            if (i == 0 || spans[i][0] > end) {
                total += end - start;
                start = spans[i][0];
                end = spans[i][1];
            } else {
                end = Math.max(end, spans[i][1]);
            }
        }
        return (int) (total + end - start);
    }

    // the largest end less the smallest start
    public int getMaxRange() {
        return (int) (getEnd() - getStart());
    }

    public long getStart() {
        return spans[0][0];
    }

    public long getEnd() {
        return Arrays.stream(spans).mapToLong(span -> span[1]).max().getAsLong();
    }
}
