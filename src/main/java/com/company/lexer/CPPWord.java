/*
 * Gives Word the C++ keywords and slash comments, and cuts each function or method body with
 * braceMethods; braces not preceded by name(...), such as class or namespace bodies, are searched
 * inside instead.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

// cuts a cpp file into its functions and methods
public class CPPWord extends Word {
    /**
     * A directive tokenizes as '#' and then a word, so include, define, ifdef, ifndef and endif
     * are listed to keep their own bytes.
     */
    public static final Set<String> KEYWORDS = Set.of("alignas", "alignof", "auto", "bool", "break", "case",
            "catch", "char", "class", "const", "constexpr", "const_cast", "continue", "decltype", "default",
            "delete", "do", "double", "dynamic_cast", "else", "enum", "explicit", "extern", "false", "float",
            "for", "friend", "goto", "if", "inline", "int", "long", "mutable", "namespace", "new", "noexcept",
            "nullptr", "operator", "override", "private", "protected", "public", "register",
            "reinterpret_cast", "return", "short", "signed", "sizeof", "static", "static_cast", "struct",
            "switch", "template", "this", "throw", "true", "try", "typedef", "typename", "union", "unsigned",
            "using", "virtual", "void", "volatile", "while", "include", "define", "ifdef", "ifndef", "endif");

    public CPPWord() {
        super(KEYWORDS, false);
    }

    /**
     * For "void A::f() const {", the walk back from '{' passes const to ')', jumps to the matching
     * '(', and starts the measure at f, leaving "A::" outside it.
     */
    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return braceMethods(tokens);
    }
}
