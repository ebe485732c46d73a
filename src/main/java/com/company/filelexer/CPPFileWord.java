package com.company.filelexer;

import com.company.lexer.CPPWord;
import com.company.lexer.Word;

import java.util.List;

// takes a cpp file whole as one measure
public class CPPFileWord extends Word {
    public CPPFileWord() {
        super(CPPWord.KEYWORDS, false);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return wholeFile(tokens);
    }
}
