package com.company.filelexer;

import com.company.lexer.JavaWord;
import com.company.lexer.Word;

import java.util.List;

// takes a java file whole as one measure
public class JavaFileWord extends Word {
    public JavaFileWord() {
        super(JavaWord.KEYWORDS, false);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return wholeFile(tokens);
    }
}
