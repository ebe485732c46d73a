package com.company.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// a match (x1, x2, cloneLen) and the number of its type-1/2 class
public class CandidateClone {
    private int x1;
    private int x2;
    private int cloneLen;
    private int ccClass;

    public CandidateClone(int x1, int x2, int cloneLen, int ccClass) {
        this.x1 = x1;
        this.x2 = x2;
        this.cloneLen = cloneLen;
        this.ccClass = ccClass;
    }

    // from the flat list of quadruples
    public static List<CandidateClone> arrayToCCList(List<Integer> array) {
        List<CandidateClone> list = new ArrayList<>();
        for (int i = 0; i + 3 < array.size(); i += 4) {
            list.add(new CandidateClone(array.get(i), array.get(i + 1), array.get(i + 2), array.get(i + 3)));
        }
        return list;
    }

    // to the flat list of quadruples
    public static List<Integer> CCListToarray(List<CandidateClone> list) {
        List<Integer> array = new ArrayList<>();
        for (CandidateClone cc : list) {
            array.add(cc.x1);
            array.add(cc.x2);
            array.add(cc.cloneLen);
            array.add(cc.ccClass);
        }
        return array;
    }

    // sorts by the side that lies in measure firstFrom, ascending
    public static void CCSort(List<CandidateClone> list, int firstFrom, int secondFrom) {
        list.sort(Comparator.comparingInt(cc -> Measure.binarySearchStart(cc.x1) == firstFrom ? cc.x1 : cc.x2));
    }

    // 0 when x1 lies in firstFrom and x2 in secondFrom, 1 the other way round
    public int getRank(int firstFrom, int secondFrom) {
        return Measure.binarySearchStart(x1) == firstFrom && Measure.binarySearchStart(x2) == secondFrom ? 0 : 1;
    }
}
