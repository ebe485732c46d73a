/*
 * Tests that the Java, C, C++ and Python segmenters, plus whole-file segmenters for JavaScript and
 * Go, split source files into measures, and that renamed copies of the same code give equal token
 * bytes. Each test writes its sources into a JUnit temporary directory, segments them in order on
 * one instance, and then compares the measure line ranges and slices of tokenHashList. Word's
 * counters are static and shared, so they are reset before every test.
 */
package com.company.lexer;

import com.company.filelexer.GoFileWord;
import com.company.filelexer.JSFileWord;
import com.company.model.Measure;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class WordTest {
    @TempDir
    Path dir;

    @BeforeEach
    void resetCounters() {
        // Without this reset, the line, measureID and tokenID assertions would depend on which
        // tests ran earlier, because the counters outlive each Word instance.
        Word.measureID = new AtomicInteger(0);
        Word.tokenID = new AtomicLong(0);
        Word.line = new AtomicLong(0);
    }

    // segments the texts as files 0, 1, ... and gives each measure as "file:startLine-endLine"
    private List<String> segment(Word word, String... texts) throws IOException {
        // The last test shows the effect of these thresholds: a measure with fewer tokens than
        // mlc, or fewer lines than minLine, is not kept.
        word.setMlc(5);
        word.setMinLine(1);
        for (int i = 0; i < texts.length; i++) {
            // The loop index i becomes the file id printed before the colon in each result.
            Path path = Files.writeString(dir.resolve("f" + i), texts[i]);
            word.segment(path.toString(), i);
        }
        // measureList keeps growing across segment calls on the same instance, so the result lists
        // every file's measures in call order.
        return word.measureList.stream()
                .map(m -> m.getFileId() + ":" + m.getStartLine() + "-" + m.getEndLine())
                .collect(Collectors.toList());
    }

    // the separator and token bytes of measure m
    private static List<Byte> bytes(Word word, int m) {
        Measure measure = word.measureList.get(m);
        // subList treats the end token as exclusive; the casts narrow the token positions to int
        // indices.
        return word.tokenHashList.subList((int) measure.getStartToken(), (int) measure.getEndToken());
    }

    @Test
    void javaMethodsInsideClassesButNotControlBlocks() throws IOException {
        JavaWord word = new JavaWord();
        String original = "@SuppressWarnings(\"all\")\n"
                + "class A {\n"
                + "    static {\n"
                + "        if (ready) { go(); }\n"
                + "    }\n"
                + "    int sum(int[] v) throws Exception {\n"
                + "        int t = 0; // note\n"
                + "        for (int i = 0; i < v.length; i++) { t += v[i]; }\n"
                + "        return t + \"a\".length();\n"
                + "    }\n"
                + "}\n";
        String renamed = "class B { /* moved\n here */\n"
                + "    int total(int[] w) throws Exception { int s = 0;\n"
                + "        for (int k = 0; k < w.length; k++) { s += w[k]; }\n"
                + "        return s + \"bb\".length(); }\n"
                + "}\n";
        assertEquals(List.of("0:6-10", "1:3-5"), segment(word, original, renamed));
        // Equal despite different names, a different string literal and comments, so these
        // differences do not reach the bytes.
        assertEquals(bytes(word, 0), bytes(word, 1));
        assertEquals((byte) 0, bytes(word, 0).get(0));
        // The first file has 11 lines and the second has 6, giving 17 in total.
        assertEquals(17, Word.line.get());
        assertEquals(2, Word.measureID.get());
        // Every token byte added to tokenHashList also advances tokenID.
        assertEquals(word.tokenHashList.size(), Word.tokenID.get());
    }

    @Test
    void cFunctionsAfterStructsAndDeclarations() throws IOException {
        CWord word = new CWord();
        String original = "#include <stdio.h>\n"
                + "struct point { int x; int y; };\n"
                + "static int sum(const int *v, int n)\n"
                + "{\n"
                + "    int t = 0;\n"
                + "    while (n-- > 0) t += v[n];\n"
                + "    return t;\n"
                + "}\n"
                + "int data[] = {1, 2};\n";
        String renamed = "static int add(const int *xs, int count) {\n"
                + "    int acc = 0; while (count-- > 0) acc += xs[count]; return acc;\n"
                + "}\n";
        assertEquals(List.of("0:3-8", "1:1-3"), segment(word, original, renamed));
        assertEquals(bytes(word, 0), bytes(word, 1));
    }

    @Test
    void cppMethodsInsideNamespacesAndClasses() throws IOException {
        CPPWord word = new CPPWord();
        String original = "namespace geo {\n"
                + "class Shape {\n"
                + "public:\n"
                + "    double area() const override {\n"
                + "        return radius * radius * 3.14;\n"
                + "    }\n"
                + "};\n"
                + "}\n"
                + "int Shape::count(std::vector<int> &v) const {\n"
                + "    for (auto x : v) { n += x; }\n"
                + "    return n;\n"
                + "}\n";
        String renamed = "double surface() const override { return side * side * 2.5; }\n";
        // Measures come from a method nested in a namespace and a class, and from a qualified
        // definition outside the class; the loop body makes the second one's bytes differ.
        assertEquals(List.of("0:4-6", "0:9-12", "1:1-1"), segment(word, original, renamed));
        assertEquals(bytes(word, 0), bytes(word, 2));
        assertNotEquals(bytes(word, 0), bytes(word, 1));
    }

    @Test
    void pythonDefBlocksByIndentation() throws IOException {
        PythonWord word = new PythonWord();
        String original = "import os\n"
                + "\n"
                + "def total(values):\n"
                + "    \"\"\"Sum the values.\n"
                + "\n"
                + "Returns the total.\"\"\"\n"
                + "    result = 0\n"
                + "# a comment at the left edge\n"
                + "    for v in values:\n"
                + "        result += v * 2\n"
                + "    return result\n"
                + "\n"
                + "class Box:\n"
                + "    def grow(self, factor):\n"
                + "        self.size = self.size * factor\n"
                + "x = total([1, 2])\n";
        String renamed = "class C:\n"
                + "    def add(xs):\n"
                + "        '''Doc.'''\n"
                + "        acc = 5\n"
                + "        for x in xs:\n"
                + "            acc += x * 3\n"
                + "        return acc\n";
        assertEquals(List.of("0:3-11", "0:14-15", "1:2-7"), segment(word, original, renamed));
        assertEquals(bytes(word, 0), bytes(word, 2));
    }

    @Test
    void javascriptFileWholeWithTemplateLiterals() throws IOException {
        JSFileWord word = new JSFileWord();
        String original = "// helper\n"
                + "function add(a, b) {\n"
                + "  return `${a}\n"
                + "  and ${b}`;\n"
                + "}\n";
        String renamed = "function plus(x, y) { return `${x} + ${y}`; }\n";
        assertEquals(List.of("0:2-5", "1:1-1"), segment(word, original, renamed));
        assertEquals(bytes(word, 0), bytes(word, 1));
    }

    @Test
    void goFileWholeWithRawStrings() throws IOException {
        GoFileWord word = new GoFileWord();
        String original = "package main\n"
                + "/* block */\n"
                + "func main() {\n"
                + "\ts := `raw\n"
                + "string`\n"
                + "\tprintln(s)\n"
                + "}\n";
        String renamed = "package other\nfunc run() {\n\tt := \"cooked\"\n\tprintln(t)\n}\n";
        // Here the measure starts at the package line; a raw string and a quoted string give the
        // same bytes.
        assertEquals(List.of("0:1-7", "1:1-5"), segment(word, original, renamed));
        assertEquals(bytes(word, 0), bytes(word, 1));
    }

    @Test
    void measuresUnderMlcOrMinLineAreDropped() throws IOException {
        JavaWord word = new JavaWord();
        // Trace: a has 10 tokens, fewer than 12, so it is dropped; c has 15 tokens but only one
        // line, fewer than 2, so it is dropped; only b survives.
        word.setMlc(12);
        word.setMinLine(2);
        Path path = Files.writeString(dir.resolve("A.java"), "class A {\n"
                + "    void a(int x) {\n        x = 1; }\n"   // 10 tokens
                + "    void b(int x) {\n        x = 12; x++; }\n" // 15 tokens
                + "    void c(int x) { x = 12; x++; }\n"          // 15 tokens on one line
                + "}\n");
        word.segment(path.toString(), 0);
        assertEquals(1, word.measureList.size());
        assertEquals(4, word.measureList.get(0).getStartLine());
        // b's 15 tokens plus the leading 0 separator make 16 bytes, so dropped measures add
        // nothing to the list.
        assertEquals(16, word.tokenHashList.size());
        assertEquals(16, Word.tokenID.get());
    }
}
