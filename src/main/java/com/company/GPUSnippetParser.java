/*
 * Reads each token data file's decoded integer list in two sections and writes two snippet result
 * files. The first section holds three-value records, split into classes by Integer.MIN_VALUE and
 * ended by Integer.MAX_VALUE; printType12CloneFragmentClass writes each class straight to pw1. The
 * second section holds four-value records, grouped by the pair of measures they start in. merge
 * and unionList combine those records by coverage into MergedCCInstance.list, and
 * printMergedCCClass writes them to pw2 grouped by class hash. classID numbers the groups of both
 * outputs, and the two maps keep a row from being written twice.
 */
package com.company;

import com.company.config.Config;
import com.company.model.CandidateClone;
import com.company.model.Measure;
import com.company.model.MergedCCInstance;
import com.company.utils.CalCoverage;
import com.company.utils.ParseMatchResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// this class is used in snippet level
// without UnionFind
// use GPU to parse data.z

public class GPUSnippetParser implements DataZParser {

    /**
     * One counter shared by both outputs, so type12 and type3 class numbers never repeat across
     * the two files.
     */
    private Long classID = 1L;
    private PrintWriter pw1 = null;
    private PrintWriter pw2 = null;
    private List<Long> tokenIndexList;
    private List<File> files;
    /**
     * Keyed by the full output row, classID included, so they stop duplicates only within one
     * class number.
     */
    private Map<String, Integer> type12SnippetMap;
    private Map<String, Integer> type3SnippetMap;

    public GPUSnippetParser(List<Long> tokenIndexList, List<File> files) {
        this.tokenIndexList = tokenIndexList;
        this.files = files;
        type12SnippetMap = new HashMap<>();
        type3SnippetMap = new HashMap<>();
    }

    @Override//解析data.z
    public void parseDataZ() throws FileNotFoundException {
        try {
            pw1 = new PrintWriter("result/type12_snippet_result.csv");
            pw2 = new PrintWriter("result/type3_snippet_result.csv");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        System.out.println("==========================================");
        System.out.println("                  parse                   ");
        System.out.println("==========================================");

        List<Integer> result = new ArrayList<>();
        // tokenIndexList.size() 是tokenDataFile的个数
        int tokenFileNum = tokenIndexList.size();

        // File pairing works as in the CPU parser. An exception on one pair is printed and
        // the loop moves on to the next pair.
        if (tokenFileNum == 1) {
            try {
                ParseMatchResult.parseFileToInt("tokenData/0_-1data.z", result);
                System.out.println(result);
                parseOneDataFile(result);
                result.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 如果不止是一个文件，就用这个循环相互比较
            for (int j = 0; j < tokenFileNum - 1; j++) {
                for (int i = j + 1; i < tokenFileNum; i++) {
                    try {
                        ParseMatchResult.parseFileToInt("tokenData/" + j + "_" + i + "data.z", result);
                        parseOneDataFile(result);
                        result.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.clear();
                    }
                }
            }
        }
        pw1.close();  //关闭流
        pw2.close();

    }

    private void parseOneDataFile(List<Integer> result) {
        List<Integer> tmpList = new ArrayList<>();
        int i = 0;
        // Integer.MIN_VALUE closes a class and Integer.MAX_VALUE ends the three-value section.
        while (!result.get(i).equals(Integer.MAX_VALUE)) {
            if (!result.get(i).equals(Integer.MIN_VALUE)) {
                tmpList.add(result.get(i));
                tmpList.add(result.get(i + 1));
                tmpList.add(result.get(i + 2));
                i += 3;
            } else {
                // class instances drain
                printType12CloneFragmentClass(tmpList);
                tmpList = new ArrayList<>();
                ++i;
            }
            // Checked after each step, so a list that ends without the MAX_VALUE marker stops
            // here.
            if (result.size() <= i) break;
        }

        // Writes the last class when no MIN_VALUE came before the end marker.
        if (tmpList.size() != 0) {
            printType12CloneFragmentClass(tmpList);
            tmpList = new ArrayList<>();
        }
        // Steps over the MAX_VALUE marker so that i points at the first four-value record.
        ++i;

        int cacheFirst = -1;
        int cacheSecond = -1;

        // One extra record (MIN_VALUE+1, MIN_VALUE+1, 0, 0) is appended, so the loop makes one
        // more pass after the last real record. If that pass sees a different measure pair, the
        // pending group goes to merge.
        result.add(Integer.MIN_VALUE + 1);
        result.add(Integer.MIN_VALUE + 1);
        result.add(0);
        result.add(0);

        while (i < result.size()) {
            int x1 = result.get(i);
            int x2 = result.get(i + 1);
            int cloneLen = result.get(i + 2);
            int ccClass = result.get(i + 3);

            int firstFrom = Measure.binarySearchStart(x1);
            int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
            int secondFrom = Measure.binarySearchStart(x2);
            int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

            i = i + 4;

            // Membership is decided by the start measures alone, compared with the previous
            // record's.
            if (cacheFirst == firstFrom && cacheSecond == secondFrom) {
                tmpList.add(x1);
                tmpList.add(x2);
                tmpList.add(cloneLen);
                tmpList.add(ccClass);
                cacheFirst = firstFrom;
                cacheSecond = secondFrom;
                continue;
            } else {
                // A change of measure pair closes the previous group. On the first record the
                // cached indexes are -1 and tmpList is empty, so merge returns at once. The new
                // group starts with this record only if each side lies inside one measure;
                // otherwise it starts empty.
                merge(cacheFirst, cacheSecond, tmpList);
                tmpList = new ArrayList<>();
                if (firstFrom == firstTo && secondFrom == secondTo) {
                    tmpList.add(x1);
                    tmpList.add(x2);
                    tmpList.add(cloneLen);
                    tmpList.add(ccClass);
                } else {
                    System.out.println("error" + firstFrom + " , " + firstTo);
                }
                cacheFirst = firstFrom;
                cacheSecond = secondFrom;
            }
        }

        // Runs once per data file, after every group has been merged, so instances from different
        // measure pairs of one file can share a hash group.
        printMergedCCClass();
    }

    private void printMergedCCClass() {
        if (MergedCCInstance.list.size() == 0) {
            return;
        }
        //构造按照ClassIDHash的比较器，然后排序
        // Sorting by hash puts the instances of one class next to each other, so the loop below
        // can cut runs of equal hash.
        Collections.sort(MergedCCInstance.list, Comparator.comparing(MergedCCInstance::getClassIDHash));

        // Seeds the run with the first hash so the first instance joins the first group.
        long cacheHash = MergedCCInstance.list.get(0).getClassIDHash();

        List<MergedCCInstance> tmpList = new ArrayList<>();

        for (MergedCCInstance cc : MergedCCInstance.list) {
            if (cc.getClassIDHash() == cacheHash) {
                tmpList.add(cc);
            } else {
                printTmpList(tmpList);
                tmpList = new ArrayList<>();
                tmpList.add(cc);
            }
            cacheHash = cc.getClassIDHash();
        }

        if (tmpList.size() != 0) {
            printTmpList(tmpList);
        }

        // Replaces the static list so that the next data file starts with no instances.
        MergedCCInstance.list = new ArrayList<>();
    }

    /**
     * A hash group is written only if at least one instance came from a whole merged run
     * (candidate flag true) and the first instance spans more than Config.mlc tokens. For example,
     * with mlc 50, a span from 1200 to 1250 is exactly 50 and the group is dropped.
     */
    private void printTmpList(List<MergedCCInstance> tmpList) {
        boolean ifPrint = false;
        for (MergedCCInstance commonCC : tmpList) {
            if (commonCC.isIfCandidate()) {
                ifPrint = true;
                break;
            }
        }

        if (ifPrint) {
            if (tmpList.get(0).getEnd() - tmpList.get(0).getStart() <= Config.mlc) {
                return;
            }

            for (MergedCCInstance commonCC : tmpList) {
                printType3Fragment(commonCC);
            }
            // classID advances only for written groups, and a blank line separates them.
            pw2.write("\n");
            ++classID;
        }
    }

    private void printType3Fragment(MergedCCInstance commonCC) {
        Measure f = Measure.getMeasuresList().get(commonCC.getMeasure());
        // Offsets are relative to the measure's start token. The row string is the key, so the
        // same fragment under a new classID is written again.
        long fstartToken = commonCC.getStart() - f.getStartToken();  //开头的token
        long fendToken = commonCC.getEnd() - f.getStartToken();

        StringBuilder sb = new StringBuilder();
        sb.append(classID);
        sb.append(",");
        sb.append(files.get(Measure.getMeasuresList().get(commonCC.getMeasure()).getFileId()).getAbsolutePath());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(commonCC.getMeasure()).getStartLine());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(commonCC.getMeasure()).getEndLine());
        sb.append(',');
        sb.append(fstartToken);
        sb.append(',');
        sb.append(fendToken);
        sb.append('\n');

        if (!type3SnippetMap.containsKey(sb.toString())) {
            pw2.write(sb.toString());  //“写”的缓冲
            type3SnippetMap.put(sb.toString(), 1);
        }
    }

    /**
     * Returns early for an empty group, a single record (four values) or a pair inside one
     * measure. Otherwise it sorts the records, marks which neighbours join, and sends each run of
     * joined records to unionList.
     */
    private void merge(int firstFrom, int secondFrom, List<Integer> frag) {
        if (frag.size() == 0) {
            return;
        } else if (frag.size() == 4) {
            return;
        } else if (firstFrom == secondFrom) {
            return;
        }

        int fragSize = frag.size() / 4;

        List<CandidateClone> cclist = CandidateClone.arrayToCCList(frag);
        // 先将数据按照左边坐标，由小到大的顺序排列
        CandidateClone.CCSort(cclist, firstFrom, secondFrom);

        // frag is refilled in sorted order, so that slot 4*i matches cclist.get(i), which the
        // windows below rely on.
        frag.clear();
        // 通过拷贝，让frag按照cc的顺序，
        frag.addAll(CandidateClone.CCListToarray(cclist));

        // bucket[i] tells whether record i joins record i-1, so bucket[0] stays false. The window
        // from 4*i-4 to 4*i+4 holds exactly records i-1 and i. A pair whose ranks differ never
        // joins, whatever its coverage.
        boolean[] bucket = new boolean[fragSize];
        for (int i = 1; i < fragSize; i++) {
            bucket[i] = calCoverIfMerge(frag.subList(4 * i - 4, 4 * i + 4));
            int rank1 = cclist.get(i).getRank(firstFrom, secondFrom);
            int rank2 = cclist.get(i - 1).getRank(firstFrom, secondFrom);
            if (rank1 != rank2) {
                bucket[i] = false;
            }
        }

        // Collects runs of true buckets. For bucket F,T,T,F,T: i=1 starts [1], i=2 gives [1,2],
        // i=3 sends [1,2] to unionList, i=4 starts [4].
        List<Integer> tmplist = new ArrayList<>();
        for (int i = 1; i < fragSize; i++) {
            if (bucket[i]) {
                if (!bucket[i - 1]) {
                    tmplist = new ArrayList<>();
                    tmplist.add(i);
                } else {
                    tmplist.add(i);
                }
            } else {
                if (bucket[i - 1]) {
                    unionList(tmplist, frag, firstFrom, secondFrom);
                    tmplist = new ArrayList<>();
                }
            }
        }

        // Sends a run that reaches the last record; an empty list returns at once.
        unionList(tmplist, frag, firstFrom, secondFrom);
    }

    /**
     * Each index i in tmplist links record i-1 to i, so neighbor spans record first-1 through
     * last. A run [1,2] gives values 0 to 12, which are records 0, 1 and 2.
     */
    private void unionList(List<Integer> tmplist, List<Integer> frag, int firstFrom, int secondFrom) {
        List<Integer> classIDs = new ArrayList<>();

        if (tmplist.size() == 0) {
            return;
        }

        List<Integer> neighbor = frag.subList(4 * (tmplist.get(0) - 1), 4 * (tmplist.get(tmplist.size() - 1) + 1));
        int neighborSize = neighbor.size() / 4;

        int[] f1s = new int[neighborSize];
        int[] f1e = new int[neighborSize];
        int[] f2s = new int[neighborSize];
        int[] f2e = new int[neighborSize];

        for (int i = 0; i < neighborSize; i++) {
            int x1 = neighbor.get(4 * i);
            int x2 = neighbor.get(4 * i + 1);
            int cloneLen = neighbor.get(4 * i + 2);

            f1s[i] = x1;
            f1e[i] = x1 + cloneLen;
            f2s[i] = x2;
            f2e[i] = x2 + cloneLen;
            classIDs.add(neighbor.get(4 * i + 3));
        }

        // The whole run yields one flagged instance per side. Both instances carry the hash of all
        // the run's class ids, so printMergedCCClass puts them in the same group.
        CalCoverage cover1 = new CalCoverage(f1s, f1e);
        CalCoverage cover2 = new CalCoverage(f2s, f2e);

        // 两个代码片段是candidate
        MergedCCInstance.list.add(new MergedCCInstance(cover1.getStart(), cover1.getEnd(), firstFrom,
                MergedCCInstance.generateHashID(classIDs), true));
        MergedCCInstance.list.add(new MergedCCInstance(cover2.getStart(), cover2.getEnd(), secondFrom,
                MergedCCInstance.generateHashID(classIDs), true));

        // For three or more records, each contiguous window is also added, unflagged. size ranges
        // from 2 up to one less than min(20, neighborSize), and i stays below neighborSize - size.
        // For example, 4 records give windows [0,2), [1,3) and [0,3).
        if (neighborSize > 2) {

            List<Integer> listf1s = asList(f1s);
            List<Integer> listf1e = asList(f1e);
            List<Integer> listf2s = asList(f2s);
            List<Integer> listf2e = asList(f2e);

            CalCoverage partCover1, partCover2;
            // 索引[i, i+size) 长度为size的CC
            for (int size = 2; size < Math.min(20, neighborSize); size++) {
                for (int i = 0; i < neighborSize - size; i++) {
                    partCover1 = new CalCoverage(getArray(listf1s.subList(i, i + size)),
                            getArray(listf1e.subList(i, i + size)));
                    partCover2 = new CalCoverage(getArray(listf2s.subList(i, i + size)),
                            getArray(listf2e.subList(i, i + size)));
                    MergedCCInstance.list.add(new MergedCCInstance(partCover1.getStart(), partCover1.getEnd(),
                            firstFrom, MergedCCInstance.generateHashID(classIDs.subList(i, i + size)), false));
                    MergedCCInstance.list.add(new MergedCCInstance(partCover2.getStart(), partCover2.getEnd(),
                            secondFrom, MergedCCInstance.generateHashID(classIDs.subList(i, i + size)), false));
                }
            }
        }
    }

    private int[] getArray(List<Integer> list) {
        return list.stream().mapToInt(j -> j).toArray();
    }

    private List<Integer> asList(int[] x) {
        return Arrays.stream(x).boxed().collect(Collectors.toList());
    }

    // whether two neighbouring candidates cover enough to be merged
    private boolean calCoverIfMerge(List<Integer> neighbor) {

        // neighbor must hold two four-value records, of which only start and length are read. They
        // join when the smaller covered length reaches Config.threshold times the larger max
        // range. For example, covers 30 and 25 with ranges 40 and 35 at threshold 0.6 pass, since
        // 25 >= 24.
        int[] f1s = new int[2];
        int[] f1e = new int[2];
        int[] f2s = new int[2];
        int[] f2e = new int[2];

        for (int i = 0; i < 2; i++) {
            int x1 = neighbor.get(4 * i);
            int x2 = neighbor.get(4 * i + 1);
            int cloneLen = neighbor.get(4 * i + 2);

            f1s[i] = x1;
            f1e[i] = x1 + cloneLen;
            f2s[i] = x2;
            f2e[i] = x2 + cloneLen;
        }

        CalCoverage cover1 = new CalCoverage(f1s, f1e);
        int coverLen1 = cover1.getCoverLen();
//        calculate the max coverage
        int maxRange1 = cover1.getMaxRange();

        CalCoverage cover2 = new CalCoverage(f2s, f2e);
        int coverLen2 = cover2.getCoverLen();
        int maxRange2 = cover2.getMaxRange();

        if (Math.min(coverLen1, coverLen2) >= Math.max(maxRange1, maxRange2) * Config.threshold) {
            return true;
        }
        return false;
    }

    /**
     * classInstances holds the three-value records of one class. A record with either range
     * crossing a measure boundary is reported and skipped.
     */
    private void printType12CloneFragmentClass(List<Integer> classInstances) {
        if (classInstances == null || classInstances.size() == 0) {
            return;
        }

        for (int i = 0; i < classInstances.size() / 3; i++) {
            int x1 = classInstances.get(3 * i);
            int x2 = classInstances.get(3 * i + 1);
            int cloneLen = classInstances.get(3 * i + 2);

            int firstFrom = Measure.binarySearchStart(x1);
            int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
            int secondFrom = Measure.binarySearchStart(x2);
            int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

            if (!(firstFrom == firstTo && secondFrom == secondTo)) {
                System.out.println("error" + firstFrom + " , " + firstTo);
                continue;
            }

            // A pair inside one measure, or shorter than Config.mlc, is skipped alone.
            if (firstFrom == secondFrom)
                continue;

            if (cloneLen < Config.mlc)
                continue;

            printCloneFragment(x1, x2, x1 + cloneLen, x2 + cloneLen, firstFrom, secondFrom, pw1, "type12");
        }
        // classID advances and a blank line is written even when every record of the class was
        // skipped.
        ++classID;
        pw1.write("\n");

    }


    /**
     * Writes one row per side, with token offsets relative to each measure's start token. The ends
     * come from the given end positions rather than from a length.
     */
    public void printCloneFragment(int f1start, int f2start, int f1end, int f2end,
                                   int firstFrom, int secondFrom, PrintWriter pw, String flag) {
        Measure f1 = Measure.getMeasuresList().get(firstFrom);
        Measure f2 = Measure.getMeasuresList().get(secondFrom);
        long f1startToken = f1start - f1.getStartToken();  //开头的token
        long f2startToken = f2start - f2.getStartToken();
        long f1endToken = f1end - f1.getStartToken();
        long f2endToken = f2end - f2.getStartToken();

        StringBuilder sb = new StringBuilder();
        sb.append(classID);
        sb.append(",");
        sb.append(files.get(Measure.getMeasuresList().get(firstFrom).getFileId()).getAbsolutePath());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(firstFrom).getStartLine());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(firstFrom).getEndLine());
        sb.append(',');
        sb.append(f1startToken);
        sb.append(',');
        sb.append(f1endToken);
        sb.append('\n');

        if (!type12SnippetMap.containsKey(sb.toString())) {
            pw.write(sb.toString());  //“写”的缓冲
            type12SnippetMap.put(sb.toString(), 1);
        }

        sb = new StringBuilder();
        sb.append(classID);
        sb.append(",");
        sb.append(files.get(Measure.getMeasuresList().get(secondFrom).getFileId()).getAbsolutePath());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(secondFrom).getStartLine());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(secondFrom).getEndLine());
        sb.append(',');
        sb.append(f2startToken);
        sb.append(",");
        sb.append(f2endToken);
        sb.append('\n');

        if (!type12SnippetMap.containsKey(sb.toString())) {
            pw.write(sb.toString());  //“写”的缓冲
            type12SnippetMap.put(sb.toString(), 1);
        }

    }

}
