/*
 * Runs the program twice on one saved state. It checks that the second run keeps every count and
 * output of the first, while printing no progress percentages.
 */
package com.company;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class TokenizerTest {

    private static List<String> totals(String output) {
        // Only the count lines, since the time line differs between runs.
        return output.lines().filter(line -> line.startsWith("total ") && !line.startsWith("total time")).toList();
    }

    @Test
    void secondRunResumesWithoutTokenizingAgain(@TempDir Path dir) throws Exception {
        Cli.config(dir, "sepNum=1");
        String method = "    int sum(int[] v) {\n        int t = 0;\n"
                + "        for (int i = 0; i < v.length; i++) { t += v[i] * 3; }\n        return t;\n    }\n";
        Cli.source(dir, "proj/A.java", "class A {\n" + method + "}\n");
        Cli.source(dir, "proj/B.java", "class B {\n" + method.replace("sum", "add") + "}\n");
        Cli.source(dir, "proj/C.java", "class C {\n" + method.replace("sum", "plus") + "}\n");
        String first = Cli.run(dir, "proj");
        // Snapshots taken after the first run, to compare with what the second run leaves.
        byte[] tokens = Files.readAllBytes(dir.resolve("tokenData/allTokenCsv1"));
        String index = Cli.read(dir, "result/MeasureIndex.csv");
        String classes = Cli.read(dir, "result/type123_method_group_result.csv");

        String second = Cli.run(dir, "proj");
        // 21 lines: each file has the class line, five method lines and the closing brace.
        assertEquals(List.of("total token num is: 141", "total measure num is: 3", "total line is: 21"), totals(first));
        assertEquals(totals(first), totals(second));
        // A line of only digits and a percent sign would show the files being tokenized again.
        assertFalse(second.lines().anyMatch(line -> line.matches("\\d+%")), second);
        assertArrayEquals(tokens, Files.readAllBytes(dir.resolve("tokenData/allTokenCsv1")));
        assertEquals(index, Cli.read(dir, "result/MeasureIndex.csv"));
        // The three methods differ only in name, so all three measures form one class.
        assertEquals("0,1,2\n", classes);
        assertEquals(classes, Cli.read(dir, "result/type123_method_group_result.csv"));
    }
}
