/*
 * Reads the match records of each token data file in turn and writes snippet clone groups to
 * result/type12_snippet_result.csv. parseDataZ chooses which data files to read and hands each
 * decoded integer list to parseOneDataFile. That method walks the list record by record and calls
 * printCloneFragment for each record. Groups are cut by comparing each record with the one printed
 * before it, through the cache and cacheCL fields, and cloneFragID numbers them. parseDataZ must
 * open writer before any record is printed.
 */
package com.company;

import com.company.model.Measure;
import com.company.utils.ParseMatchResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// this class is used in snippet level
// without UnionFind
// use CPU to parse data.z
public class CPUSnippetParser implements DataZParser {

    private List<Long> tokenIndexList;
    private List<File> files;

    /**
     * Hold the x2 and clone length of the last printed record and decide whether the next record
     * opens a new group. Both start at -1, so the first record always opens one.
     */
    long cache = -1;
    int cacheCL = -1;
    /**
     * Counts the groups opened, so the total printed at the end is the number of group headers
     * written.
     */
    AtomicInteger cloneFragID = new AtomicInteger(0);
    PrintWriter writer = null;

    public CPUSnippetParser(List<Long> tokenIndexList, List<File> files) {
        this.tokenIndexList = tokenIndexList;
        this.files = files;
    }

    @Override
    public void parseDataZ() throws FileNotFoundException {
        System.out.println("==========================================");
        System.out.println("                  parse                   ");
        System.out.println("==========================================");

        // Relative to the working directory; the result folder must already exist or this throws
        // FileNotFoundException.
        writer = new PrintWriter("result/type12_snippet_result.csv");

        List<Integer> result = new ArrayList<>();
        // tokenIndexList.size() 是tokenDataFile的个数
        int tokenFileNum = tokenIndexList.size();

        // With one token file, only the self-match file 0_-1 is read. Otherwise every file pair
        // j<i is read once, e.g. three files give 0_1, 0_2 and 1_2.
        if (tokenFileNum == 1) {
            ParseMatchResult.parseFileToInt("tokenData/0_-1data.z", result);
            parseOneDataFile(result);
            result.clear();
        } else {
            for (int j = 0; j < tokenFileNum - 1; j++) {
                for (int i = j + 1; i < tokenFileNum; i++) {
                    ParseMatchResult.parseFileToInt("tokenData/" + j + "_" + i + "data.z", result);

                    parseOneDataFile(result);

                    result.clear();
                }
            }
        }

        System.out.printf("result group: %d\n", cloneFragID.get());

        writer.close();
    }

    private void parseOneDataFile(List<Integer> result) throws FileNotFoundException {

        // A local percentage, separate from the cache field. The writer is flushed each time the
        // integer progress percentage changes, e.g. with 300 values it flushes when i reaches 3, 6
        // and so on.
        int cache = 0;
        int i = 0;
        while (i < result.size()) {
            int situation = (int) ((float) i / result.size() * 100);
            if (situation != cache) {
                cache = situation;
                writer.flush();
            }

            // A value of -1 is a one-slot separator; any other value starts a three-slot record of
            // x1, x2 and clone length, so i advances by 1 or 3.
            try {
                // each clone instance
                if (result.get(i) == -1) {
                    // omit
                    ++i;
                } else {
                    printCloneFragment(result.get(i), result.get(i + 1), result.get(i + 2), writer);
                    i += 3;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                System.out.println("loop:" + i);
                System.out.println("index" + result.get(i));
                i += 3;
            }
        }
    }


    /**
     * x1 and x2 are global token positions. A record is dropped with an error line unless both of
     * its ranges lie inside a single measure. Offsets are relative to the measure's start token,
     * e.g. start token 1000, x1 1040 and length 30 give 40 and 70.
     */
    private void printCloneFragment(long x1, long x2, int cloneLen, PrintWriter writer) {
        int firstFrom = Measure.binarySearchStart(x1);
        int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
        int secondFrom = Measure.binarySearchStart(x2);
        int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

        if (!(firstFrom == firstTo && secondFrom == secondTo)) {
            System.out.println("error" + firstFrom + " , " + firstTo + " , " + secondFrom + " , " + secondTo);
            return;
        }

        Measure f1 = Measure.getMeasuresList().get(firstFrom);
        Measure f2 = Measure.getMeasuresList().get(secondFrom);
        int f1startToken = (int) (x1 - f1.getStartToken());
        int f2startToken = (int) (x2 - f2.getStartToken());

        StringBuilder sb = new StringBuilder();

        // Records (100, 500, 50) then (500, 900, 55) stay in one group, because the second x1
        // equals the stored x2 500 and the lengths differ by 5, below 20; only the row for 900 is
        // appended.
        if (cache != x1 || Math.abs(cacheCL - cloneLen) >= 20) {
            sb.append("\n");
            sb.append(cloneFragID.addAndGet(1));
            sb.append(',');
            sb.append(files.get(Measure.getMeasuresList().get(firstFrom).getFileId()).getAbsolutePath());
            sb.append(',');
            sb.append(Measure.getMeasuresList().get(firstFrom).getStartLine());
            sb.append(',');
            sb.append(Measure.getMeasuresList().get(firstFrom).getEndLine());
            sb.append(',');
            sb.append(f1startToken);
            sb.append(',');
            sb.append(f1startToken + cloneLen);
            sb.append('\n');
        }

        // The second side always takes the current id, so it joins the group opened most recently.
        sb.append(cloneFragID.get());
        sb.append(',');
        sb.append(files.get(Measure.getMeasuresList().get(secondFrom).getFileId()).getAbsolutePath());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(secondFrom).getStartLine());
        sb.append(',');
        sb.append(Measure.getMeasuresList().get(secondFrom).getEndLine());
        sb.append(',');
        sb.append(f2startToken);
        sb.append(',');
        sb.append(f2startToken + cloneLen);
        sb.append('\n');

        writer.write(sb.toString());

        cache = x2;
        cacheCL = cloneLen;
    }

}
