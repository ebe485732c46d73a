/*
 * Checks snippet-level clone detection. Two end-to-end runs on one Java file compare the CSV
 * reports of the CPU and GPU layouts. Two unit tests fill the static measure list and Config by
 * hand, then reach private methods of GPUSnippetParser by reflection.
 */
package com.company;

import com.company.config.Config;
import com.company.model.Measure;
import com.company.model.MergedCCInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SnippetParserTest {
    // one snippet in three methods, one copy renamed; near1 and near2 share two snippets around one changed statement
    private static final String SOURCE = "class Snip {\n"
            + "    void first(int[] data) {\n"
            + "        int count = 0;\n"
            + "        for (int i = 0; i < data.length; i++) {\n"
            + "            if (data[i] > 10) { count = count + data[i] * 2; }\n"
            + "        }\n"
            + "        System.out.println(count);\n"
            + "    }\n"
            + "    String second(String s, int[] arr) {\n"
            + "        String r = s.trim();\n"
            + "        int hits = 0;\n"
            + "        for (int j = 0; j < arr.length; j++) {\n"
            + "            if (arr[j] > 10) { hits = hits + arr[j] * 2; }\n"
            + "        }\n"
            + "        return r + hits;\n"
            + "    }\n"
            + "    void third(long x, int[] data) {\n"
            + "        if (x > 0) { x++; }\n"
            + "        int count = 0;\n"
            + "        for (int i = 0; i < data.length; i++) {\n"
            + "            if (data[i] > 10) { count = count + data[i] * 2; }\n"
            + "        }\n"
            + "        throw new Error();\n"
            + "    }\n"
            + "    boolean near1(Map<String, Integer> map, List<String> list) {\n"
            + "        String key = map.keySet().iterator().next().toLowerCase();\n"
            + "        int size = map.size() + key.length() * 7;\n"
            + "        size = size / 2;\n"
            + "        map.put(key, size + map.getOrDefault(\"z\", 9));\n"
            + "        list.add(key.trim());\n"
            + "        return list.size() > size;\n"
            + "    }\n"
            + "    boolean near2(Map<String, Integer> map, List<String> list) {\n"
            + "        String key = map.keySet().iterator().next().toLowerCase();\n"
            + "        int size = map.size() + key.length() * 7;\n"
            + "        log(key);\n"
            + "        map.put(key, size + map.getOrDefault(\"z\", 9));\n"
            + "        list.add(key.trim());\n"
            + "        return list.size() > size;\n"
            + "    }\n"
            + "}\n";
    /**
     * Each row gives the class, the file, the first and last line of the measure, then the start
     * and end tokens counted from the measure start. Class 3 is the snippet in first, second and
     * third, 46 tokens each. Classes 1 and 2 are the parts of near1 and near2 before and after the
     * changed line.
     */
    private static final String TYPE12 = "\n"
            + "1,F,33,40,1,57\n1,F,25,32,1,57\n\n"
            + "2,F,33,40,60,100\n2,F,25,32,61,101\n\n"
            + "3,F,2,8,9,55\n3,F,9,16,21,67\n3,F,17,24,24,70\n";

    // runs the tree and gives the report, with the file's path as F
    private static String report(Path dir, String name, String... config) throws Exception {
        Cli.config(dir, config);
        Path source = Cli.source(dir, "proj/Snip.java", SOURCE);
        Cli.run(dir, "proj");
        // The absolute path becomes F, so the expected text does not depend on the temporary
        // folder.
        return Cli.read(dir, "result/" + name).replace(source.toAbsolutePath().toString(), "F");
    }

    @Test
    void cpuLayoutGroupsEachRepeatedSnippet(@TempDir Path dir) throws Exception {
        assertEquals(TYPE12, report(dir, "type12_snippet_result.csv", "granularity=snippet", "mlc=15"));
    }

    @Test
    void gpuLayoutAlsoMergesTheNearMissPair(@TempDir Path dir) throws Exception {
        // The GPU layout writes the same rows, but puts each class's blank line after it rather
        // than before.
        assertEquals(TYPE12.substring(1) + "\n",
                report(dir, "type12_snippet_result.csv", "granularity=snippet", "mlc=15", "useGPU=1"));
        // Class 4 joins classes 1 and 2: near1 spans tokens 1 to 101 and near2 spans 1 to 100, the
        // unions of their two pieces.
        assertEquals("4,F,25,32,1,101\n4,F,33,40,1,100\n\n", Cli.read(dir, "result/type3_snippet_result.csv")
                .replace(dir.resolve("proj/Snip.java").toAbsolutePath().toString(), "F"));
    }

    // measures 0, 1 and 2 span the token ids [0, 100), [100, 200) and [200, 300) of file X.java
    private static GPUSnippetParser parser() {
        // Replaces the static list that Measure's binary searches read.
        Measure.setMeasuresList(List.of(new Measure(0, 1, 5, 0, 100), new Measure(0, 6, 10, 100, 200),
                new Measure(0, 11, 15, 200, 300)));
        // Config fields are static too, so each test sets the values its expectations assume.
        Config.threshold = 0.7f;
        Config.mlc = 10;
        return new GPUSnippetParser(List.of(1L), List.of(new File("X.java")));
    }

    private static int merged(GPUSnippetParser parser, Integer... quadruples) throws Exception {
        Method merge = GPUSnippetParser.class.getDeclaredMethod("merge", int.class, int.class, List.class);
        merge.setAccessible(true);
        // The static list collects instances across calls, so it is emptied first and its size
        // counts this merge alone.
        MergedCCInstance.list = new ArrayList<>();
        merge.invoke(parser, 0, 1, new ArrayList<>(List.of(quadruples)));
        return MergedCCInstance.list.size();
    }

    @Test
    void neighboursMergeWhenCoveredEnoughAndOfOneRank() throws Exception {
        // Spans [10,30) and [32,52) cover 40 of 42 tokens, 0.95 against the threshold 0.7, giving
        // one instance per side. [10,30) and [60,80) give 40 of 70, about 0.57. The third case's
        // first sides, [80,98) and [102,120), reach 36 of 40.
        GPUSnippetParser parser = parser();
        // 40 of 42 tokens covered on each side
        assertEquals(2, merged(parser, 10, 110, 20, 1, 32, 132, 20, 2));
        // 40 of 70
        assertEquals(0, merged(parser, 10, 110, 20, 1, 60, 160, 20, 2));
        // covered enough, but the second lies the other way round
        assertEquals(0, merged(parser, 80, 101, 18, 1, 102, 82, 18, 2));
    }

    @Test
    void skippedPairKeepsTheClassIds() throws Exception {
        GPUSnippetParser parser = parser();
        StringWriter out = new StringWriter();
        Field pw1 = GPUSnippetParser.class.getDeclaredField("pw1");
        pw1.setAccessible(true);
        // Swaps the report writer for a StringWriter so the printed rows can be compared.
        pw1.set(parser, new PrintWriter(out));
        Method print = GPUSnippetParser.class.getDeclaredMethod("printType12CloneFragmentClass", List.class);
        print.setAccessible(true);
        // a pair inside one measure between two good ones, then a pair under mlc before a good one
        print.invoke(parser, List.of(10, 110, 20, 20, 50, 20, 12, 212, 20));
        // Class ids follow the printed classes: this call's first triple is dropped, and its
        // remaining triple still gets class 2.
        print.invoke(parser, List.of(5, 205, 5, 30, 230, 20));
        String x = new File("X.java").getAbsolutePath();
        assertEquals("1,X,1,5,10,30\n1,X,6,10,10,30\n1,X,1,5,12,32\n1,X,11,15,12,32\n\n"
                + "2,X,1,5,30,50\n2,X,11,15,30,50\n\n", out.toString().replace(x, "X"));
    }
}
