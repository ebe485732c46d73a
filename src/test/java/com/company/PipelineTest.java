/*
 * Checks the program's command line in a fresh JVM: the messages for no argument and for a missing
 * path, then the list of Java files found.
 */
package com.company;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PipelineTest {

    @Test
    void checksItsArgumentThenListsTheConfiguredLanguage(@TempDir Path dir) throws Exception {
        Cli.config(dir);
        assertTrue(Cli.run(dir).startsWith("usage: java -jar CloneDetection.jar projectPath"));
        // The message begins with the path as it was given.
        assertTrue(Cli.run(dir, "missing").startsWith("missing 不存在"));

        Path b = Cli.source(dir, "proj/b/B.java", "class B { void f(int x) { x = 1; } }");
        Path a = Cli.source(dir, "proj/A.java", "class A { }");
        // Neither the Python file nor the text file is listed, because language is java.
        Cli.source(dir, "proj/c.py", "def f():\n    pass\n");
        Cli.source(dir, "proj/notes.txt", "class N { }");
        String output = Cli.run(dir, "proj");
        assertTrue(output.contains("total time cost"), output);
        // Absolute paths in path order, so A.java comes before the b folder.
        assertEquals(List.of(a.toAbsolutePath().toString(), b.toAbsolutePath().toString()),
                Cli.read(dir, "result/files.txt").lines().toList());
    }
}
