package com.company.filelexer;

import com.company.lexer.CWord;
import com.company.lexer.Word;

import java.util.List;

// takes a c file whole as one measure
public class CFileWord extends Word {
    public CFileWord() {
        super(CWord.KEYWORDS, false);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return wholeFile(tokens);
    }
}
