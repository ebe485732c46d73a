/*
 * Holds the counters one tokenizing run passes to the next. StateUtil writes and reads it through
 * Gson, whose JSON keys are the field names, so a renamed field is left at its default when an
 * older saved file is read.
 */
package com.company.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a run has tokenized so far, saved to result/state.json so that the next run resumes after
 * lastProcessedFile.
 */
public class State {
    /**
     * null in a new State, which StateUtil returns when no saved file exists.
     */
    private String lastProcessedFile;
    private int outputId = 0;
    private int measureId = 0;
    /**
     * Starts empty rather than null. When the saved file holds this key, Gson sets the whole list
     * from it.
     */
    private List<Long> tokenIndexList = new ArrayList<>();
    private long tokenNum = 0;
    private long line = 0;

    public String getLastProcessedFile() {
        return lastProcessedFile;
    }

    public void setLastProcessedFile(String lastProcessedFile) {
        this.lastProcessedFile = lastProcessedFile;
    }

    public int getOutputId() {
        return outputId;
    }

    public void setOutputId(int outputId) {
        this.outputId = outputId;
    }

    public int getMeasureId() {
        return measureId;
    }

    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

    public List<Long> getTokenIndexList() {
        return tokenIndexList;
    }

    public void setTokenIndexList(List<Long> tokenIndexList) {
        this.tokenIndexList = tokenIndexList;
    }

    public long getTokenNum() {
        return tokenNum;
    }

    public void setTokenNum(long tokenNum) {
        this.tokenNum = tokenNum;
    }

    public long getLine() {
        return line;
    }

    public void setLine(long line) {
        this.line = line;
    }
}
