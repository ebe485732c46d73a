package com.company.lexer;

import com.company.model.Measure;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cuts a source file into tokens and measures. Each kept measure adds the separator byte 0 and then
 * one byte per token to tokenHashList: 1 for an identifier, 2 for a literal, and a byte from the
 * text of a keyword or punctuation character, so that a renamed copy gives the same bytes. The
 * languages differ only in their keywords, their comments and how they cut measures.
 */
public abstract class Word {
    private static final byte IDENTIFIER = 1;
    private static final byte LITERAL = 2;
    // words that take a parenthesized part and a block without being a method
    private static final Set<String> CONTROL_WORDS = Set.of("if", "for", "while", "switch", "catch",
            "synchronized", "try", "return", "do", "else", "sizeof", "foreach");

    public static AtomicInteger measureID = new AtomicInteger(0);
    public static AtomicLong tokenID = new AtomicLong(0);
    public static AtomicLong line = new AtomicLong(0);

    public List<Measure> measureList = new ArrayList<>();
    public List<Byte> tokenHashList = new ArrayList<>();

    private Set<String> keywords;
    // '#' starts a comment instead of "//" and "/* */"
    private boolean hashComments;
    private int mlc;
    private int minLine;

    protected Word(Set<String> keywords, boolean hashComments) {
        this.keywords = keywords;
        this.hashComments = hashComments;
    }

    public void setMlc(int mlc) {
        this.mlc = mlc;
    }

    public void setMinLine(int minLine) {
        this.minLine = minLine;
    }

    /**
     * The measures of a file, each as the token range [from, to).
     */
    protected abstract List<int[]> cut(List<Token> tokens);

    public void segment(String path, int fileId) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        line.addAndGet(text.lines().count());
        List<Token> tokens = tokenize(text);
        for (int[] range : cut(tokens)) {
            addMeasure(tokens, range[0], range[1], fileId);
        }
    }

    // appends the bytes to the file
    public void saveByte(List<Byte> bytes, String path) throws IOException {
        byte[] array = new byte[bytes.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = bytes.get(i);
        }
        try (FileOutputStream os = new FileOutputStream(path, true)) {
            os.write(array);
        }
    }

    // measures under mlc tokens or minLine lines are dropped whole
    private void addMeasure(List<Token> tokens, int from, int to, int fileId) {
        if (to <= from) {
            return;
        }
        int startLine = tokens.get(from).line;
        int endLine = tokens.get(to - 1).line;
        if (to - from < mlc || endLine - startLine + 1 < minLine) {
            return;
        }
        long startToken = tokenID.getAndIncrement();
        tokenHashList.add((byte) 0);
        for (int i = from; i < to; i++) {
            tokenHashList.add(tokens.get(i).hash);
            tokenID.incrementAndGet();
        }
        measureList.add(new Measure(fileId, startLine, endLine, startToken, tokenID.get()));
        measureID.incrementAndGet();
    }

    // drops comments and white space, and splits the rest into tokens
    private List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        int n = text.length();
        int i = 0, lineNo = 1, lineStart = 0;
        boolean lineHasToken = false;
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            Byte hash = null;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (hashComments ? c == '#' : text.startsWith("//", i)) {
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (!hashComments && text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            } else if (c == '"' || c == '\'' || c == '`') {
                String quote = text.startsWith("" + c + c + c, i) ? "" + c + c + c : "" + c;
                i = endOfString(text, i, quote);
                hash = LITERAL;
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                        || text.charAt(i) == '.')) {
                    i++;
                }
                hash = LITERAL;
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                String word = text.substring(start, i);
                hash = keywords.contains(word) ? hash(word) : IDENTIFIER;
            } else {
                i++;
                hash = hash(String.valueOf(c));
            }
            if (hash != null) {
                tokens.add(new Token(text.substring(start, i), hash, lineNo, lineHasToken ? -1 : start - lineStart));
                lineHasToken = true;
            }
            for (int k = start; k < i; k++) {
                if (text.charAt(k) == '\n') {
                    lineNo++;
                    lineStart = k + 1;
                    lineHasToken = hash != null;
                }
            }
        }
        return tokens;
    }

    // the index after the closing quote; a one-quote string, not a backtick one, also ends at a line end
    private static int endOfString(String text, int i, String quote) {
        boolean multiLine = quote.length() == 3 || quote.equals("`");
        int j = i + quote.length();
        while (j < text.length()) {
            char c = text.charAt(j);
            if (c == '\\') {
                j += 2;
            } else if (text.startsWith(quote, j)) {
                return j + quote.length();
            } else if (c == '\n' && !multiLine) {
                return j;
            } else {
                j++;
            }
        }
        return text.length();
    }

    private static byte hash(String text) {
        return (byte) (3 + Math.floorMod(text.hashCode(), 253));
    }

    private static boolean isWord(Token token) {
        return Character.isJavaIdentifierStart(token.text.charAt(0));
    }

    // the whole file as one measure
    protected List<int[]> wholeFile(List<Token> tokens) {
        List<int[]> ranges = new ArrayList<>();
        ranges.add(new int[]{0, tokens.size()});
        return ranges;
    }

    /**
     * Outside any measure, a '{' after the ')' of name(...) opens a measure from name to the
     * matching '}'. Only words and the characters of ",", "::", ".", "<>", "*", "&" and "->" may
     * stand between the ')' and the '{'. Other blocks, such as class bodies, are searched inside.
     */
    protected List<int[]> braceMethods(List<Token> tokens) {
        List<int[]> ranges = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            if (!tokens.get(i).text.equals("{")) {
                continue;
            }
            int name = methodName(tokens, i);
            if (name < 0) {
                continue;
            }
            int depth = 0, end = i;
            for (; end < tokens.size() - 1; end++) {
                if (tokens.get(end).text.equals("{")) {
                    depth++;
                } else if (tokens.get(end).text.equals("}") && --depth == 0) {
                    break;
                }
            }
            ranges.add(new int[]{name, end + 1});
            i = end;
        }
        return ranges;
    }

    // the index of the method name before the '{' at brace, or -1 when it opens no method
    private int methodName(List<Token> tokens, int brace) {
        int k = brace - 1;
        while (k >= 0 && (isWord(tokens.get(k)) || ",.:<>*&-".contains(tokens.get(k).text))) {
            k--;
        }
        if (k < 0 || !tokens.get(k).text.equals(")")) {
            return -1;
        }
        for (int depth = 0; k >= 0; k--) {
            if (tokens.get(k).text.equals(")")) {
                depth++;
            } else if (tokens.get(k).text.equals("(") && --depth == 0) {
                break;
            }
        }
        k--;
        if (k < 0 || !isWord(tokens.get(k)) || CONTROL_WORDS.contains(tokens.get(k).text)) {
            return -1;
        }
        // an annotation such as @SuppressWarnings(...) before a class
        if (k > 0 && tokens.get(k - 1).text.equals("@")) {
            return -1;
        }
        return k;
    }

    /**
     * A def outside any measure opens one that runs to the next token that starts a line indented
     * no deeper than the def's line.
     */
    protected List<int[]> defFunctions(List<Token> tokens) {
        List<int[]> ranges = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            if (!tokens.get(i).text.equals("def")) {
                continue;
            }
            int first = i;
            while (tokens.get(first).indent < 0) {
                first--;
            }
            int indent = tokens.get(first).indent;
            int end = i + 1;
            while (end < tokens.size() && (tokens.get(end).indent < 0 || tokens.get(end).indent > indent)) {
                end++;
            }
            ranges.add(new int[]{i, end});
            i = end - 1;
        }
        return ranges;
    }

    protected static class Token {
        private String text;
        private byte hash;
        private int line;
        // the column of a token that starts its line, -1 for the others
        private int indent;

        private Token(String text, byte hash, int line, int indent) {
            this.text = text;
            this.hash = hash;
            this.line = line;
            this.indent = indent;
        }
    }
}
