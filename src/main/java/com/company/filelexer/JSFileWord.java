/*
 * Gives Word the JavaScript keywords and slash comments, and takes each file whole as one measure;
 * Word reads backtick template strings, across lines, as one literal token.
 */
package com.company.filelexer;

import com.company.lexer.Word;

import java.util.List;
import java.util.Set;

// takes a js file whole as one measure
public class JSFileWord extends Word {
    /**
     * null, undefined, true and false are listed, so each hashes by its text instead of becoming
     * the identifier byte.
     */
    public static final Set<String> KEYWORDS = Set.of("async", "await", "break", "case", "catch", "class",
            "const", "continue", "debugger", "default", "delete", "do", "else", "export", "extends", "false",
            "finally", "for", "function", "if", "import", "in", "instanceof", "let", "new", "null", "of",
            "return", "static", "super", "switch", "this", "throw", "true", "try", "typeof", "undefined", "var",
            "void", "while", "with", "yield");

    public JSFileWord() {
        super(KEYWORDS, false);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return wholeFile(tokens);
    }
}
