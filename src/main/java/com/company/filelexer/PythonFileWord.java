package com.company.filelexer;

import com.company.lexer.PythonWord;
import com.company.lexer.Word;

import java.util.List;

// takes a py file whole as one measure
public class PythonFileWord extends Word {
    public PythonFileWord() {
        super(PythonWord.KEYWORDS, true);
    }

    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return wholeFile(tokens);
    }
}
