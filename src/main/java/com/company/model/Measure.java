package com.company.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One method or function, or a whole file at file granularity. startToken is the token id of the
 * separator written before its tokens and endToken the id just after its last token. Its index in
 * the list is its id.
 */
public class Measure {
    private static List<Measure> measuresList = new ArrayList<>();

    private int fileId;
    private int startLine;
    private int endLine;
    private long startToken;
    private long endToken;

    public Measure(int fileId, int startLine, int endLine, long startToken, long endToken) {
        this.fileId = fileId;
        this.startLine = startLine;
        this.endLine = endLine;
        this.startToken = startToken;
        this.endToken = endToken;
    }

    public static List<Measure> getMeasuresList() {
        return measuresList;
    }

    public static void setMeasuresList(List<Measure> measuresList) {
        Measure.measuresList = measuresList;
    }

    // the index of the last measure whose startToken <= token, 0 when there is none
    public static int binarySearchStart(long token) {
        int low = 0, high = measuresList.size() - 1, found = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (measuresList.get(mid).startToken <= token) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }

    // the index of the first measure whose endToken >= token
    public static int binarySearchEnd(long token) {
        int low = 0, high = measuresList.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (measuresList.get(mid).endToken >= token) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return low;
    }

    public int getFileId() {
        return fileId;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public long getStartToken() {
        return startToken;
    }

    public long getEndToken() {
        return endToken;
    }
}
