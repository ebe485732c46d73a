/*
 * Runs clone grouping end to end on small Java and Python trees and checks both the grouped and
 * the pairwise results. It then tests CalCoverage and UF directly with worked numbers.
 */
package com.company;

import com.company.utils.CalCoverage;
import com.company.utils.UF;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class UnionFindParserTest {
    private static final String METHOD = "    int sum(int[] v, int limit) {\n        int t = 0;\n"
            + "        for (int i = 0; i < v.length; i++) {\n            if (v[i] > limit) { t += v[i] * 3; }\n"
            + "        }\n        System.out.println(\"sum \" + t);\n        return t;\n    }\n";
    private static final String UNRELATED = "    String name(String s) {\n        if (s == null) throw new Error();\n"
            + "        return s.trim().toUpperCase();\n    }\n";

    // measures: 0 the method, 1 the unrelated one, 2 a renamed copy, 3 a copy with one statement changed
    private static String run(Path dir, String... config) throws Exception {
        Cli.config(dir, config);
        Cli.source(dir, "proj/A.java", "class A {\n" + METHOD + UNRELATED + "}\n");
        Cli.source(dir, "proj/B.java", "class B {\n" + METHOD.replace("sum", "total").replace(" t", " acc") + "}\n");
        Cli.source(dir, "proj/C.java", "class C {\n" + METHOD.replace("System.out.println(\"sum \" + t);", "t--;") + "}\n");
        Cli.run(dir, "proj");
        return Cli.read(dir, "result/type123_method_group_result.csv");
    }

    private static List<String> pairs(Path dir) throws Exception {
        // Sorted so the comparison does not depend on the order in which pairs are written.
        return Cli.read(dir, "result/type123_method_result.csv").lines().sorted().toList();
    }

    @Test
    void copiesOfAMethodFormOneClass(@TempDir Path dir) throws Exception {
        // Measure 1 is in no class. Measures 0 and 2 match fully, and 0 and 3 score above the
        // default 0.7.
        assertEquals("0,2,3\n", run(dir));
        assertEquals(List.of("0,2,1.0", "0,3,0.8028169"), pairs(dir));
    }

    @Test
    void longParserGivesTheSameClasses(@TempDir Path dir) throws Exception {
        // useLongType=1 must give the same classes and scores as the default run.
        assertEquals("0,2,3\n", run(dir, "useLongType=1"));
        assertEquals(List.of("0,2,1.0", "0,3,0.8028169"), pairs(dir));
    }

    @Test
    void pairUnderTheThresholdIsNotJoined(@TempDir Path dir) throws Exception {
        // At 0.9 the 0.80 pair drops out of both files.
        assertEquals("0,2\n", run(dir, "threshold=0.9"));
        assertEquals(List.of("0,2,1.0"), pairs(dir));
    }

    @Test
    void filesCopiedWholeFormAClass(@TempDir Path dir) throws Exception {
        Cli.config(dir, "language=py", "granularity=file");
        String file = "import os\n\ndef walk(root):\n    for name in os.listdir(root):\n"
                + "        print(name, len(name))\n    return root\n";
        Cli.source(dir, "proj/a.py", file);
        // The pair 0,1 below is a.py with c.py, so this one-line b.py took no measure id.
        Cli.source(dir, "proj/b.py", "x = 1\n");
        Cli.source(dir, "proj/c.py", file.replace("walk", "visit").replace("name", "entry"));
        Cli.run(dir, "proj");
        assertEquals("0,1\n", Cli.read(dir, "result/type123_method_group_result.csv"));
        assertEquals("0,1,1.0\n", Cli.read(dir, "result/type123_method_result.csv"));
    }

    @Test
    void coverageIsTheUnionOfOverlappingSpans() {
        CalCoverage cover = new CalCoverage(new int[]{30, 10, 12, 40}, new int[]{35, 20, 25, 41});
        // The sorted spans [10,20), [12,25), [30,35), [40,41) merge into lengths 15, 5 and 1.
        assertEquals(5 + 15 + 1, cover.getCoverLen());
        // 41, the largest end, less 10, the smallest start.
        assertEquals(31, cover.getMaxRange());
        assertEquals(10, cover.getStart());
        assertEquals(41, cover.getEnd());
        // [100,110) and [105,115) overlap into [100,115).
        assertEquals(15, new CalCoverage(new long[]{100, 105}, new long[]{110, 115}).getCoverLen());
    }

    @Test
    void unionMovesTheWholeClassOfTheFirst() {
        UF uf = new UF(5);
        // Ids go to [1,1,2,3,4], then [1,1,3,3,4]. union(1,3) moves both members of id 1 to 3, and
        // union(3,0) returns early because they already share an id.
        uf.union(0, 1);
        uf.union(2, 3);
        uf.union(1, 3);
        uf.union(3, 0);
        assertArrayEquals(new int[]{3, 3, 3, 3, 4}, uf.getId());
    }
}
