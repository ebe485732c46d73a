/*
 * Reads token-match data files, turns each run of match triples that falls in one measure pair
 * into a coverage similarity, and unions the pairs that reach Config.threshold in the shared UF.
 * parseDataZ picks the data files from the number of token files. parseOneDataFile groups
 * consecutive triples by the measures their start tokens fall in. calCoverageIfClone scores each
 * group and records the pair in measurePairMap. Union state and the pair map accumulate across
 * every file, and printUnionResult writes both once all files are parsed.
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

public class UnionFindParserForLong implements DataZParser{
    /**
     * Only its size is used, to decide which data files to read.
     */
    private List<Long> tokenIndexList;
    private UF quickFindUF;
    /**
     * Keyed by linkMeasure, so each unordered measure pair is stored once, keeping the similarity
     * from the first time it qualified.
     */
    private Map<String, MeasurePair> measurePairMap;

    public UnionFindParserForLong(List<Long> tokenIndexList, UF quickFindUF){
        this.tokenIndexList = tokenIndexList;
        this.quickFindUF = quickFindUF;
        measurePairMap = new HashMap<>();
    }

    /**
     * 輸出並查集
     */
    private void printUnionResult() throws FileNotFoundException {
        MyTimer.getTimeInterval("get clustering ");
        PrintWriter pwClass = new PrintWriter(new File("result/type123_method_group_result.csv"));
        PrintWriter measurePairPrinter = new PrintWriter(new File("result/type123_method_result.csv"));

        // 以ID列印結果
        Map<Integer,List<Integer>> clearDupHash = new HashMap<>();
        // Element i is measure index i; measures with the same id value end up in one list.
        int[] ids = quickFindUF.getId();
        for(int i = 0; i < ids.length; i++){
            List<Integer> list = clearDupHash.getOrDefault(ids[i], new ArrayList<>());
            list.add(i);
            clearDupHash.put(ids[i], list);
        }


        // 移除單個類別
        List<List<Integer>> resultSet = new ArrayList<>();
        // Removing each entry after reading it empties clearDupHash while multi-member groups move
        // to resultSet; singletons are dropped.
        Iterator<List<Integer>> iterator = clearDupHash.values().iterator();
        while(iterator.hasNext()){

            List<Integer> list = iterator.next();
            if(list.size() > 1){
                resultSet.add(list);
            }
            iterator.remove();
        }
        System.out.println("result group: " + resultSet.size());

        for(int i = 0; i < resultSet.size(); i++){
            Printer.printCloneClassByID(pwClass, resultSet.get(i));
        }
        Printer.printMeasurePairSet(measurePairPrinter, new HashSet<MeasurePair>(measurePairMap.values()));
        pwClass.flush();
        pwClass.close();
    }

    /**
     * 連結第i個measure和第j個measure(有序)
     */
    private String linkMeasure(int first, int second){
        // Putting the smaller index first makes (7,3) and (3,7) give the same key, "3@7".
        return String.format("%d@%d", Math.min(first, second), Math.max(first, second));
    }


    /**
     * 計算兩個measure的覆蓋相似度, 達到閥值時合併
     */
    private void  calCoverageIfClone(int firstFrom, int secondFrom, List<Long> frag){
        // The first call from parseOneDataFile passes -1, -1 with an empty list; this check
        // returns before those indices are used.
        if(frag != null && frag.size() != 0){
            Measure startMeasure = Measure.getMeasuresList().get(firstFrom);
            Measure endMeasure = Measure.getMeasuresList().get(secondFrom);
            // Lengths exclude one position, e.g. start 100 and end 181 give 80.
            int measureLen1 = (int)(startMeasure.getEndToken() - startMeasure.getStartToken() - 1);
            int measureLen2 = (int)(endMeasure.getEndToken() - endMeasure.getStartToken() - 1);

            // 長度差距超過閥值時直接跳過計算
            if((measureLen1 + 0.0f) / measureLen2 < Config.threshold ||
                    (measureLen2 + 0.0f) / measureLen1 < Config.threshold){
                return;
            }
            // With one triple its clone length alone is the coverage; e.g. lengths 80 and 100 with
            // a 75-token clone give 0.75.
            if(frag.size() == 3){
                int coverageLen = Math.toIntExact(frag.get(2));
                int maxMeasureLen = Math.max(measureLen1, measureLen2);
                float similarity = coverageLen * 1.0f / maxMeasureLen;
                if(similarity >= Config.threshold && similarity <= 1.0f){
                    // The union runs even when both indices are the same measure, but only
                    // distinct pairs are recorded.
                    quickFindUF.union(firstFrom, secondFrom);
                    if(firstFrom != secondFrom){
                        String key = linkMeasure(firstFrom, secondFrom);
                        if(!measurePairMap.containsKey(key)){
                            measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
                        }
                    }

                }
            }else{
                // Each triple becomes an interval [start, start + cloneLen) on each side, and
                // CalCoverage computes a cover length for each side's intervals.
                int fSize = frag.size() / 3;
                long f1s[] = new long[fSize];
                long f1e[] = new long[fSize];
                long f2s[] = new long[fSize];
                long f2e[] = new long[fSize];

                for(int i = 0; i < fSize; i++){
                    long x1 = frag.get(3 * i);
                    long x2 = frag.get(3 * i + 1);
                    long cloneLen = frag.get(3 * i + 2);
                    f1s[i] = x1;
                    f1e[i] = x1 + cloneLen;

                    f2s[i] = x2;
                    f2e[i] = x2 + cloneLen;
                }
                int cover1 = new CalCoverage(f1s, f1e).getCoverLen();
                int cover2 = new CalCoverage(f2s, f2e).getCoverLen();
                // The smaller side's cover over the longer measure length gives the score, e.g.
                // covers 70 and 72 with lengths 90 and 95 give 70/95 ≈ 0.74.
                int minCover = Math.min(cover1, cover2);
                int maxMeasureLength = Math.max(measureLen1, measureLen2);

                float similarity = minCover * 1.0f / maxMeasureLength;
                if(similarity >= Config.threshold && similarity <= 1.0f){
                    quickFindUF.union(firstFrom, secondFrom);
                    String key = linkMeasure(firstFrom, secondFrom);
                    if(firstFrom != secondFrom && !measurePairMap.containsKey(key)){
                        measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
                    }
                }
            }
        }
    }

    /**
     * 解析一個data檔
     */
    private void parseOneDataFile(List<Long> result){
        int cacheFirst = -1;
        int cacheSecond = -1;
        List<Long> tmpList = new ArrayList<>();

        // 加入結尾標記, 讓最後一組對齊結果也被計算
        result.add(0L);
        result.add(0L);
        result.add(0L);
        for(int i = 0; i < result.size() / 3; i++){
            // Triples whose first value is -1 are skipped without disturbing the buffered group.
            if(result.get(3 * i) != -1){
                long x1 = result.get(3 * i);
                long x2 = result.get(3 * i + 1);
                long cloneLen = result.get(3 * i + 2);
                int firstFrom = Measure.binarySearchStart(x1);
                int secondFrom = Measure.binarySearchStart(x2);
                // Groups form only from consecutive triples: a measure pair whose run resumes
                // after another pair is scored separately.
                if(cacheFirst != firstFrom || cacheSecond != secondFrom){
                    calCoverageIfClone(cacheFirst, cacheSecond, tmpList);
                    tmpList.clear();
                }
                // 保存在同一檔案的對齊結果
                tmpList.add(x1);
                tmpList.add(x2);
                tmpList.add(cloneLen);
                cacheFirst = firstFrom;
                cacheSecond = secondFrom;
            }
        }
    }

    @Override
    public void parseDataZ() throws FileNotFoundException {
        System.out.println("==========================================");
        System.out.println("                  parse                   ");
        System.out.println("==========================================");
        List<Long> result = new ArrayList<>();
        int tokenFileNum = tokenIndexList.size();

        // A single token file has one data file with the fixed name 0_-1; otherwise each unordered
        // pair j<i of token files has its own file.
        if(tokenFileNum == 1){
            String dataFile = "tokenData/0_-1data.z";
            if(!new File(dataFile).exists()) return;
            ParseMatchResult.parseFileToLong(dataFile, result);
            parseOneDataFile(result);
            result.clear();
        }else{
            // Progress counts every pair, including missing files that are skipped, e.g. 4 token
            // files give 6 steps.
            int totalCnt = tokenFileNum * (tokenFileNum - 1) / 2;
            int cnt = 0;
            for (int j = 0; j < tokenFileNum - 1; j++) {
                for (int i = j + 1; i < tokenFileNum; i++) {
                    try {
                        cnt++;

                        System.out.printf("progress: %.2f%%\n", (cnt * 1.0f / totalCnt * 100));
                        String dataFile = "tokenData/" + j + "_" + i + "data.z";
                        if(!new File(dataFile).exists()) continue;
                        ParseMatchResult.parseFileToLong(dataFile, result);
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
