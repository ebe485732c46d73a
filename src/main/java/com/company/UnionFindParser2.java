/*
 * Clusters measures from clone-match triples in `data.z` files, like the first parser but with
 * grouping that does not depend on order. All triples of a data file are collected per measure
 * pair, skipping pairs inside a single measure. Each pair's fragments are sorted and merged by
 * first-side position to get a covered length, which is then divided by the longer measure length.
 * Pairs within [threshold, 1] are unioned in the shared `UF` and recorded once in
 * `measurePairMap`. There is no length-ratio pre-check, and the coverage comes from the first side
 * only.
 */
package com.company;

import com.company.bean.ClonePair;
import com.company.bean.MeasurePair;
import com.company.config.Config;
import com.company.format.Printer;
import com.company.model.Measure;
import com.company.utils.MyTimer;
import com.company.utils.ParseMatchResult;
import com.company.utils.UF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnionFindParser2 implements DataZParser {

    private List<Long> tokenIndexList;
    private UF quickFindUF;
    private Map<String, MeasurePair> measurePairMap;

    public UnionFindParser2(List<Long> tokenIndexList, UF quickFindUF) {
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
     * Expects pairs sorted by first position and sums the merged spans of [first, first + size).
     * For (10,5), (12,6), (30,4): [10,15) grows to [10,18), then 30 starts a new span of 4, giving
     * 8 + 4 = 12. Spans that only touch also merge.
     */
    private int calculateCoverLength(List<ClonePair> pairs) {
        int index = 0;
        long startToken = 0;
        int size = 0, totalSize = 0;
        while (index < pairs.size()) {
            if (index == 0) {
                startToken = pairs.get(index).getFirst();
                size = pairs.get(index).getSize();
                ++index;
            } else if (startToken + size >= pairs.get(index).getFirst()) {
                // overlapping fragment: extend the current interval if it reaches further
                if (startToken + size < pairs.get(index).getFirst() + pairs.get(index).getSize()) {
                    size = (int) (pairs.get(index).getFirst() - startToken) + pairs.get(index).getSize();
                }
                ++index;
            } else {
                totalSize += size;
                startToken = pairs.get(index).getFirst();
                size = pairs.get(index).getSize();
                ++index;
            }
        }
        return totalSize + size;
    }

    /**
     * The map is local to one data file, so a measure pair spread across several files is scored
     * once per file, and the first similarity recorded for a key is kept.
     */
    private void parseOneDataFile(List<Integer> result) {
        // clone pair 对应 详细的 clone 信息
        // measure pair 对应 clone pair

        // 对每一个result  加入到 对应的 measure pair 中
        Map<String, List<ClonePair>> clonePairMap = new HashMap<>();
        for (int i = 0; i < result.size() / 3; ++i) {
            if (result.get(3 * i) != -1) {
                int x1 = result.get(3 * i);
                int x2 = result.get(3 * i + 1);
                int cloneLen = result.get(3 * i + 2);
                int firstFrom = Measure.binarySearchStart(x1);
                int secondFrom = Measure.binarySearchStart(x2);
                // Triples inside one measure are ignored, unlike in the first parser.
                if (firstFrom != secondFrom) {
                    // 加入到对应的 measure pair
                    String curPair = linkMeasure(firstFrom, secondFrom);
                    List<ClonePair> pairs = clonePairMap.getOrDefault(curPair, new ArrayList<>());
                    pairs.add(new ClonePair(x1, x2, cloneLen));
                    clonePairMap.put(curPair, pairs);
                }
            }
        }
        for (String pair : clonePairMap.keySet()) {
            String[] tmp = pair.split("@");
            int firstFrom = Integer.parseInt(tmp[0]);
            int secondFrom = Integer.parseInt(tmp[1]);
            Measure firstMeasure = Measure.getMeasuresList().get(firstFrom);
            Measure secondMeasure = Measure.getMeasuresList().get(secondFrom);

            // The length counts tokens strictly between start and end.
            int firstMeasureSize = (int) (firstMeasure.getEndToken() - firstMeasure.getStartToken() - 1);
            int secondMeasureSize = (int) (secondMeasure.getEndToken() - secondMeasure.getStartToken() - 1);
            int maxMeasureSize = Math.max(firstMeasureSize, secondMeasureSize);
            // 对list 按照 first 来升序
            List<ClonePair> pairs = clonePairMap.get(pair);
            // Sorting ascending by first position is the order `calculateCoverLength` needs for
            // merging.
            Collections.sort(pairs, new Comparator<ClonePair>() {
                @Override
                public int compare(ClonePair o1, ClonePair o2) {
                    if (o1.getFirst() < o2.getFirst()) {
                        return -1;
                    } else if (o1.getFirst() == o2.getFirst()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // 遍历每个 pair计算覆盖长度
            int totalCloneSize = calculateCoverLength(pairs);
            // Similarity is covered length over the longer measure: 12 covered tokens against
            // lengths 20 and 15 gives 0.6.
            float similarity = totalCloneSize * 1.0f / maxMeasureSize;
            if (similarity < Config.threshold || similarity > 1f) continue;
            quickFindUF.union(firstFrom, secondFrom);
            String key = linkMeasure(firstFrom, secondFrom);
            if (measurePairMap.containsKey(key)) continue;
            measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
        }
        clonePairMap.clear();
    }

    @Override
    public void parseDataZ() throws FileNotFoundException {
        System.out.println("==========================================");
        System.out.println("                  parse                   ");
        System.out.println("==========================================");
        List<Integer> result = new ArrayList<>();
        // One entry in the token index list means a single token file, read as one self-match
        // file. Otherwise every pair j < i is read: 4 token files give 6 files.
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
