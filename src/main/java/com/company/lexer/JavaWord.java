/*
 * Gives Word the Java keywords and slash comments, and cuts out each method or constructor through
 * braceMethods, from its name to its matching '}'.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

// cuts a java file into its methods
public class JavaWord extends Word {
    /**
     * true, false and null are listed, so each hashes by its text instead of becoming the
     * identifier byte.
     */
    public static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte",
            "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum",
            "extends", "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
            "int", "interface", "long", "native", "new", "package", "private", "protected", "public", "return",
            "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
            "transient", "try", "void", "volatile", "while", "var", "record", "yield", "true", "false", "null");

    public JavaWord() {
        super(KEYWORDS, false);
    }

    /**
     * A throws clause passes, since its words and commas may stand between ')' and '{'.
     */
    @Override
    protected List<int[]> cut(List<Token> tokens) {
        return braceMethods(tokens);
    }
}
