package com.company;

import com.company.model.Measure;
import com.company.utils.ParseMatchResult;
import com.google.gson.Gson;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SuffixArrayBuilderTest {
    // two methods with no repeat of 10 tokens inside, and their renamed copies
    private static final String FIRST = "    int sum(int[] v) {\n        int t = 0;\n"
            + "        for (int i = 0; i < v.length; i++) { t += v[i] * 3; }\n        return t;\n    }\n";
    private static final String SECOND = "    String name(String s) {\n        if (s == null) throw new Error();\n"
            + "        return s.trim().toUpperCase();\n    }\n";
    private static final String FIRST_COPY = FIRST.replace("sum", "add").replace(" t", " acc");
    private static final String SECOND_COPY = SECOND.replace("name", "label").replace(" s", " text");

    // the measures of token file id
    private static Measure[] measures(Path dir, int id) throws IOException {
        return new Gson().fromJson(Files.readString(dir.resolve("result/measureList" + id + ".json")), Measure[].class);
    }

    // the triples of a data file, each class closed by -1 -1 -1
    private static Set<List<Integer>> triples(Path dir, String name) throws IOException {
        List<Integer> values = new ArrayList<>();
        ParseMatchResult.parseFileToInt(dir.resolve("tokenData/" + name).toString(), values);
        Set<List<Integer>> triples = new HashSet<>();
        for (int i = 0; i < values.size(); i += 6) {
            triples.add(values.subList(i, i + 3));
            assertEquals(List.of(-1, -1, -1), values.subList(i + 3, i + 6));
        }
        return triples;
    }

    // the match of the whole of measure a with measure b: first tokens and length
    private static List<Integer> whole(Measure a, Measure b) {
        return List.of((int) a.getStartToken() + 1, (int) b.getStartToken() + 1,
                (int) (a.getEndToken() - a.getStartToken() - 1));
    }

    @Test
    void matchesOfOneTokenFileStopAtTheMeasureEnd(@TempDir Path dir) throws Exception {
        Cli.config(dir);
        Cli.source(dir, "proj/A.java", "class A {\n" + FIRST + SECOND + "}\n");
        Cli.source(dir, "proj/B.java", "class B {\n" + FIRST_COPY + SECOND_COPY + "}\n");
        Cli.run(dir, "proj");

        Measure[] m = measures(dir, 0);
        assertEquals(4, m.length);
        // the copies follow each other, so only the cut at the measure end parts the two matches
        assertEquals(Set.of(whole(m[0], m[2]), whole(m[1], m[3])), triples(dir, "0_-1data.z"));
    }

    @Test
    void cloneWithinAndAcrossTokenFiles(@TempDir Path dir) throws Exception {
        Cli.config(dir, "sepNum=1");
        Cli.source(dir, "proj/A.java", "class A {\n" + FIRST + SECOND + FIRST_COPY + "}\n");
        Cli.source(dir, "proj/B.java", "class B {\n" + SECOND_COPY + "}\n");
        Cli.run(dir, "proj");

        Measure[] first = measures(dir, 0);
        Measure[] second = measures(dir, 1);
        assertEquals(Set.of(whole(first[0], first[2]), whole(first[1], second[0])), triples(dir, "0_1data.z"));
        // the clone inside file 0 is written only in 0_1
        assertEquals(Set.of(), triples(dir, "0_2data.z"));
        assertEquals(Set.of(), triples(dir, "1_2data.z"));
    }

    @Test
    void classOfThreeCopiesAfterDifferentTokensIsWrittenWhole(@TempDir Path dir) throws Exception {
        String loop = "        for (int i = 0; i < v.length; i++) { t += v[i] * 3; }\n        return t";
        Cli.config(dir, "granularity=snippet");
        // the copies in a and c follow a ';' and sit next to each other in the suffix array, b's a '}'
        Path source = Cli.source(dir, "proj/L.java", "class L {\n"
                + "    int a(int[] v) {\n        int t = 0;\n" + loop + ";\n    }\n"
                + "    int b(int[] v, boolean f) {\n        if (f) { v[0] = 1; }\n" + loop + " * 2;\n    }\n"
                + "    int c(int[] v) {\n        int t = 0;\n" + loop + ";\n    }\n}\n");
        Cli.run(dir, "proj");

        assertEquals("\n1,F,12,16,1,47\n1,F,2,6,1,47\n\n2,F,7,11,25,56\n2,F,12,16,14,45\n2,F,2,6,14,47\n",
                Cli.read(dir, "result/type12_snippet_result.csv").replace(source.toAbsolutePath().toString(), "F"));
    }
}
