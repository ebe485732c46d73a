package com.company.filelexer;

import com.company.lexer.Word;

import java.util.List;
import java.util.Set;

// takes a go file whole as one measure
public class GoFileWord extends Word {
    /**
     * nil, true and false are listed, so each keeps its own byte rather than the identifier byte.
     */
    public static final Set<String> KEYWORDS = Set.of("break", "case", "chan", "const", "continue", "default",
            "defer", "else", "fallthrough", "for", "func", "go", "goto", "if", "import", "interface", "map",
            "package", "range", "return", "select", "struct", "switch", "type", "var", "nil", "true", "false");

    public GoFileWord() {
        super(KEYWORDS, false);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return wholeFile(tokens);
    }
}
