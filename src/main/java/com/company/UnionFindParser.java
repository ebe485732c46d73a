/*
 * Turns clone-match triples (x1, x2, cloneLen) from `data.z` files into clusters of similar
 * measures. Each token position is mapped to the index of its measure via
 * `Measure.binarySearchStart`. Adjacent triples that fall in the same measure pair are grouped and
 * scored as covered tokens over the longer measure's length. Pairs scoring at least
 * `Config.threshold` are unioned in the shared `UF` and recorded once in `measurePairMap`.
 * `parseDataZ` reads one self-match file when there is a single token file, and otherwise one file
 * for each pair of token files; `printUnionResult` then writes the groups and pair similarities.
 */
package com.company;

import com.company.bean.MeasurePair;
import com.company.config.Config;
import com.company.format.Printer;
import com.company.model.Measure;
import com.company.utils.CalCoverage;
import com.company.utils.MyTimer;
import com.company.utils.ParseMatchResult;
import com.company.utils.UF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnionFindParser implements DataZParser {

    private List<Long> tokenIndexList;
    private UF quickFindUF;
    private Map<String, MeasurePair> measurePairMap;

    public UnionFindParser(List<Long> tokenIndexList, UF quickFindUF) {
        this.tokenIndexList = tokenIndexList;
        this.quickFindUF = quickFindUF;
        measurePairMap = new HashMap<>();
    }

    /**
     * Groups measure indices by their `getId` entry and writes each group of two or more to the
     * group CSV, and each recorded pair to the pair CSV.
     */
    private void printUnionResult() throws FileNotFoundException {
        MyTimer.getTimeInterval("get clustering ");

        PrintWriter pwClass = new PrintWriter(new File("result/type123_method_group_result.csv"));
        PrintWriter measurePairPrinter = new PrintWriter(new File("result/type123_method_result.csv"));

        // cleanDuplicationHash
        Map<Integer, List<Integer>> clearDupHash = new HashMap<>();
        int[] ids = quickFindUF.getId();
        for (int i = 0; i < ids.length; ++i) {
            List<Integer> list = clearDupHash.getOrDefault(ids[i], new ArrayList<>());
            list.add(i);
            clearDupHash.put(ids[i], list);
        }
        List<List<Integer>> resultSet = new ArrayList<>();
        Iterator<List<Integer>> iterator = clearDupHash.values().iterator();
        while (iterator.hasNext()) {
            List<Integer> list = iterator.next();
            if (list.size() > 1) {
                resultSet.add(list);
            }
            // Entries are removed as they are read, so the map shrinks while the results are
            // collected.
            iterator.remove();
        }
        // printer result
        System.out.println("result group: " + resultSet.size());
        for (int i = 0; i < resultSet.size(); ++i) {
            Printer.printCloneClassByID(pwClass, resultSet.get(i));
        }
        Printer.printMeasurePairSet(measurePairPrinter, new HashSet<>(measurePairMap.values()));

        pwClass.flush();
        pwClass.close();
    }

    /**
     * Builds an order-independent key, so (7,3) and (3,7) both give "3@7".
     */
    private String linkMeasure(int first, int second) {
        return String.format("%d@%d", Math.min(first, second), Math.max(first, second));
    }

    /**
     * Scores one measure pair from its triples and unions the pair only when the score is within
     * [threshold, 1].
     */
    private void calCoverageIfClone(int firstFrom, int secondFrom, List<Integer> frag) {
        if (frag == null || frag.size() == 0) return;
        // 如果frag.size() == 3 ， 只有一组 x1 x2 cloneLen
        Measure startMeasure = Measure.getMeasuresList().get(firstFrom);
        Measure endMeasure = Measure.getMeasuresList().get(secondFrom);
        // The length counts tokens strictly between start and end.
        int measureLen1 = (int) (startMeasure.getEndToken() - startMeasure.getStartToken() - 1);
        int measureLen2 = (int) (endMeasure.getEndToken() - endMeasure.getStartToken() - 1);
        // Pairs whose lengths differ too much are rejected early: with threshold 0.7, lengths 100
        // and 60 give 0.6 and are dropped.
        if ((measureLen1 + 0.0f) / measureLen2 < Config.threshold
                || (measureLen2 + 0.0f) / measureLen1 < Config.threshold) return;
        if (frag.size() == 3) {
            int coverageLen = frag.get(2);
            int maxMeasureLen = Math.max(measureLen1, measureLen2);
            // With one triple, similarity is cloneLen over the longer length: 80 / max(100, 90) =
            // 0.8.
            float similarity = coverageLen * 1.0f / maxMeasureLen;
            if (similarity < Config.threshold || similarity > 1f) return;
            quickFindUF.union(firstFrom, secondFrom);
            // Only distinct measures become recorded pairs, and the first similarity found for a
            // key is kept.
            if (firstFrom != secondFrom) {
                String key = linkMeasure(firstFrom, secondFrom);
                if (measurePairMap.containsKey(key)) return;
                measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
            }
            // frag 由函数调用前确保 至少三个数
        } else {
            // Each side's fragments become [x, x + cloneLen) intervals. The smaller of the two
            // lengths that `CalCoverage` reports is divided by the longer measure length.
            int fSize = frag.size() / 3;
            int[] f1s = new int[fSize], f1e = new int[fSize], f2s = new int[fSize], f2e = new int[fSize];
            for (int i = 0; i < fSize; ++i) {
                int x1 = frag.get(3 * i);
                int x2 = frag.get(3 * i + 1);
                int cloneLen = frag.get(3 * i + 2);
                f1s[i] = x1;
                f1e[i] = x1 + cloneLen;
                f2s[i] = x2;
                f2e[i] = x2 + cloneLen;
            }
            int cover1 = new CalCoverage(f1s, f1e).getCoverLen();
            int cover2 = new CalCoverage(f2s, f2e).getCoverLen();
            int minCover = Math.min(cover1, cover2);
            int maxMeasureLength = Math.max(measureLen1, measureLen2);
            float similarity = minCover * 1.0f / maxMeasureLength;
            if (similarity < Config.threshold || similarity > 1f) return;
            quickFindUF.union(firstFrom, secondFrom);
            String key = linkMeasure(firstFrom, secondFrom);
            if (firstFrom == secondFrom || measurePairMap.containsKey(key)) return;
            measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
        }
    }

    /**
     * Relies on triples for the same measure pair being adjacent. The triples are buffered in
     * `tmpList` and scored when the pair changes, so a pair that reappears later is scored again
     * separately. The sentinel is appended to the caller's list, which the caller clears
     * afterwards.
     */
    private void parseOneDataFile(List<Integer> result) {
        String cache = "";
        List<Integer> tmpList = new ArrayList<>();
        // sentinel triple so the last measure pair is also evaluated
        result.add(0);
        result.add(0);
        result.add(0);
        for (int i = 0; i < result.size() / 3; ++i) {
            // Triples whose first value is -1 are skipped.
            if (result.get(3 * i) != -1) {
                int x1 = result.get(3 * i);
                int x2 = result.get(3 * i + 1);
                int cloneLen = result.get(3 * i + 2);
                int firstFrom = Measure.binarySearchStart(x1);
                int secondFrom = Measure.binarySearchStart(x2);
                String curPair = linkMeasure(firstFrom, secondFrom);
                // When the measure pair changes, the buffered triples of the previous pair are
                // scored and the buffer is reset.
                if (!cache.equals(curPair) && !cache.equals("")) {
                    String[] tmp = cache.split("@");
                    calCoverageIfClone(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), tmpList);
                    tmpList.clear();
                }

                tmpList.add(x1);
                tmpList.add(x2);
                tmpList.add(cloneLen);
                cache = curPair;

            }
        }
    }

    @Override
    public void parseDataZ() throws FileNotFoundException {
        System.out.println("==========================================");
        System.out.println("                  parse                   ");
        System.out.println("==========================================");
        List<Integer> result = new ArrayList<>();
        // One entry in the token index list means a single token file, read as one self-match
        // file. Otherwise every pair j < i is read: 4 token files give 4*3/2 = 6 files.
        int tokenFileNum = tokenIndexList.size();
        if (tokenFileNum == 1) {           //如果只有一个tokenFile
            String dataFile = "tokenData/0_-1data.z";
            if (!new File(dataFile).exists()) return;//不存在
            ParseMatchResult.parseFileToInt(dataFile, result);              //解析
            parseOneDataFile(result);
            result.clear();
        } else {
            int totalCnt = tokenFileNum * (tokenFileNum - 1) / 2, cnt = 0;
            for (int j = 0; j < tokenFileNum - 1; ++j) {
                for (int i = j + 1; i < tokenFileNum; ++i) {
                    try {
                        ++cnt;
                        System.out.printf("progress: %.2f%%\n", cnt * 1.0f / totalCnt * 100);   //进度
                        String dataFile = "tokenData/" + j + "_" + i + "data.z";
                        // Missing pair files are skipped. A failing file is logged, and `result`
                        // is cleared so the next file starts empty.
                        if (!new File(dataFile).exists()) continue;
                        ParseMatchResult.parseFileToInt(dataFile, result);
                        parseOneDataFile(result);
                        result.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.clear();
                    }
                }
            }
        }
        printUnionResult();
    }
}
