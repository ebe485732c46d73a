/*
 * Reads token-match data files, collects each file's match triples by the unordered pair of
 * measures their start tokens fall in, and unions pairs whose merged coverage reaches
 * Config.threshold in the shared UF. parseDataZ picks the files. parseOneDataFile groups and
 * scores one file's pairs, using calculateCoverLength on sorted matches. printUnionResult writes
 * groups and recorded pairs once every file is parsed. The UF and measurePairMap accumulate across
 * files.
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

public class UnionFindParserForLong2 implements DataZParser{
    private List<Long> tokenIndexList;
    private UF quickFindUF;
    /**
     * Keyed by linkMeasure; only the first qualifying similarity of a pair is kept.
     */
    private Map<String, MeasurePair> measurePairMap;

    public UnionFindParserForLong2(List<Long> tokenIndexList, UF quickFindUF){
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
        // Each measure index i is grouped by its value in the id array; lists of one are dropped
        // below, and iterator.remove empties the map as it goes.
        int[] ids = quickFindUF.getId();
        for(int i = 0; i < ids.length; i++){
            List<Integer> list = clearDupHash.getOrDefault(ids[i], new ArrayList<>());
            list.add(i);
            clearDupHash.put(ids[i], list);
        }


        // 移除單個類別
        List<List<Integer>> resultSet = new ArrayList<>();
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
        // Smaller index first, so either order of a pair gives one key such as "3@7".
        return String.format("%d@%d", Math.min(first, second), Math.max(first, second));
    }

    /**
     * calculate the total length of the sequence which don't have overlap
     */
    private int calculateCoverLength(List<ClonePair> pairs){
        // Merges intervals [first, first+size) on the first side only and requires pairs sorted by
        // first position; touching intervals merge too, since >= is used. E.g. (10,5), (12,6),
        // (30,4): 15 >= 12 and 15 < 18 extend size to 2+6 = 8; 18 < 30 closes that run, adding 8,
        // and the last run adds 4, giving 12.
        int index = 0;
        long startToken = 0;
        int size = 0;
        int totalSize = 0;
        while(index < pairs.size()){
            if(index == 0){
                startToken = pairs.get(index).getFirst();
                size = pairs.get(index).getSize();
                index++;
                continue;
            }
            if(startToken + size >= pairs.get(index).getFirst()){
                // A match lying entirely inside the current run leaves size unchanged.
                if(startToken + size < pairs.get(index).getFirst() + pairs.get(index).getSize()){
                    size = (int)(pairs.get(index).getFirst() - startToken) + pairs.get(index).getSize();
                }
                index++;
            }else{
                totalSize += size;
                startToken = pairs.get(index).getFirst();
                size = pairs.get(index).getSize();
                index++;
            }
        }
        // The last open run is added here; an empty list gives 0.
        return totalSize + size;
    }

    /**
     * group the matches by measure pair, then calculate the similarity of each pair
     */
    private void parseOneDataFile(List<Long> result){
        Map<String, List<ClonePair>> clonePairMap = new HashMap<>();
        for(int i = 0; i < result.size() / 3; i++){
            // Triples whose first value is -1 are skipped.
            if(result.get(3 * i) != -1){
                long x1 = result.get(3 * i);
                long x2 = result.get(3 * i + 1);
                // A clone length beyond int range throws ArithmeticException, which parseDataZ
                // catches for the whole file.
                int cloneLen = Math.toIntExact(result.get(3 * i + 2));
                int firstFrom = Measure.binarySearchStart(x1);
                int secondFrom = Measure.binarySearchStart(x2);

                // Matches inside a single measure are ignored; the rest gather per unordered pair
                // wherever they appear in the file, not only when adjacent.
                if(firstFrom != secondFrom){
                    String curPair = linkMeasure(firstFrom,secondFrom);
                    List<ClonePair> pairs = clonePairMap.getOrDefault(curPair, new ArrayList<>());
                    pairs.add(new ClonePair(x1,x2,cloneLen));
                    clonePairMap.put(curPair, pairs);

                }
            }
        }

        for(String pair : clonePairMap.keySet()){
            String tmp[] = pair.split("@");

            // Because linkMeasure orders the indices, firstFrom is the smaller measure index here,
            // not necessarily the measure of x1.
            int firstFrom = Integer.parseInt(tmp[0]);
            int secondFrom = Integer.parseInt(tmp[1]);
            Measure firstMeasure = Measure.getMeasuresList().get(firstFrom);
            Measure secondMeasure = Measure.getMeasuresList().get(secondFrom);
            // Lengths exclude one position, e.g. start 100 and end 181 give 80.
            int firstMeasureSize = (int)(firstMeasure.getEndToken() - firstMeasure.getStartToken() - 1);
            int secondMeasureSize = (int) (secondMeasure.getEndToken() - secondMeasure.getStartToken() - 1);
            int maxMeasureSize = Math.max(firstMeasureSize, secondMeasureSize);

            List<ClonePair> pairs = clonePairMap.get(pair);
            // sort the sequence according to the first elements
            Collections.sort(pairs, new Comparator<ClonePair>() {
                @Override
                public int compare(ClonePair o1, ClonePair o2) {
                    if(o1.getFirst() < o2.getFirst()){
                        return -1;
                    }else if(o1.getFirst() == o2.getFirst()){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            int totalCloneSize = calculateCoverLength(pairs);
            // Coverage is measured on the first side only and divided by the longer measure; e.g.
            // cover 12 with lengths 10 and 16 gives 0.75.
            float similarity = totalCloneSize * 1.0f / maxMeasureSize;
            // The upper bound rejects scores above 1, which arise when the cover exceeds the
            // longer measure's length.
            if(similarity >= Config.threshold && similarity <= 1.0f){
                quickFindUF.union(firstFrom, secondFrom);
                String key = linkMeasure(firstFrom, secondFrom);
                if(!measurePairMap.containsKey(key)){
                    measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
                }
            }
        }
        clonePairMap.clear();

    }

    @Override
    public void parseDataZ() throws FileNotFoundException {
        System.out.println("==========================================");
        System.out.println("                  parse                   ");
        System.out.println("==========================================");
        List<Long> result = new ArrayList<>();
        int tokenFileNum = tokenIndexList.size();
        // One token file means a single data file named 0_-1; otherwise each pair j<i of token
        // files has its own file, n(n-1)/2 in all, e.g. 6 for 4 files.
        if(tokenFileNum == 1){
            String dataFile = "tokenData/0_-1data.z";
            if(!new File(dataFile).exists()) return;
            ParseMatchResult.parseFileToLong(dataFile, result);
            parseOneDataFile(result);
            result.clear();
        }else{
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
