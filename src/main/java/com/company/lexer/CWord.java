/*
 * Gives Word the C keywords and slash comments, and cuts out each function from its name to its
 * matching '}'; struct and enum bodies open no measure, as no ')' precedes their '{'.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

// cuts a c file into its functions
public class CWord extends Word {
    /**
     * NULL is listed, so it hashes by its text rather than as an identifier.
     */
    public static final Set<String> KEYWORDS = Set.of("auto", "break", "case", "char", "const", "continue",
            "default", "do", "double", "else", "enum", "extern", "float", "for", "goto", "if", "inline", "int",
            "long", "register", "restrict", "return", "short", "signed", "sizeof", "static", "struct", "switch",
            "typedef", "union", "unsigned", "void", "volatile", "while", "_Bool", "NULL", "include", "define",
            "ifdef", "ifndef", "endif");

    public CWord() {
        super(KEYWORDS, false);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return braceMethods(tokens);
    }
}
