/*
 * Gives Word the Python keywords and '#' comments, and cuts each def with defFunctions up to the
 * next line indented no deeper; a nested def stays inside its outer def's measure.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

// cuts a py file into its def blocks
public class PythonWord extends Word {
    public static final Set<String> KEYWORDS = Set.of("False", "None", "True", "and", "as", "assert", "async",
            "await", "break", "class", "continue", "def", "del", "elif", "else", "except", "finally", "for",
            "from", "global", "if", "import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise",
            "return", "try", "while", "with", "yield");

    public PythonWord() {
        super(KEYWORDS, true);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return defFunctions(tokens);
    }
}
