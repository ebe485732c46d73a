/*
 * Turns each input file into token hashes and measures (code units with token ranges) using a
 * `Word` lexer chosen by `Config.language` and `Config.granularity`, and appends the hashes to
 * numbered token files under `tokenData`. A `State` carries the counters between runs: output id,
 * measure id, line count, token count, token index list and last processed file. Those values seed
 * the static `Word.tokenID`, `Word.measureID` and `Word.line` before lexing, and are written back
 * through `StateUtil` at each file rollover and at the end. `tokenize` must run before
 * `getQuickFindUF`, since the `UF` is created last and sized by the final measure list.
 */
package com.company;

import com.company.config.Config;
import com.company.filelexer.CFileWord;
import com.company.filelexer.CPPFileWord;
import com.company.filelexer.GoFileWord;
import com.company.filelexer.JSFileWord;
import com.company.filelexer.JavaFileWord;
import com.company.filelexer.PythonFileWord;
import com.company.format.Printer;
import com.company.lexer.CPPWord;
import com.company.lexer.CWord;
import com.company.lexer.JavaWord;
import com.company.lexer.PythonWord;
import com.company.lexer.Word;
import com.company.model.Measure;
import com.company.model.State;
import com.company.utils.MeasureListSaver;
import com.company.utils.MyTimer;
import com.company.utils.StateUtil;
import com.company.utils.UF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the resume state, the caller's token index list (filled in place) and the file list;
 * `tokenNum` adds up tokens across resumed runs.
 */
public class Tokenizer {

    private State state;
    private List<Long> tokenIndexList;
    private long tokenNum = 0;
    private List<File> files;
    private UF quickFindUF;

    public UF getQuickFindUF() {
        return quickFindUF;
    }

    public Tokenizer(State state, List<Long> tokenIndexList, List<File> files) {
        this.state = state;
        this.tokenIndexList = tokenIndexList;
        this.files = files;
    }

    /**
     * Writes each measure's end token to `tokenData/tokenAnalyze` as a fixed four-byte record, in
     * measure order.
     */
    private void writeMeasureSep() {
        try {
            FileOutputStream os = new FileOutputStream("tokenData/tokenAnalyze");
            for (Measure measure : Measure.getMeasuresList()) {
                // 8 * 4 = 32
                long x = measure.getEndToken();
                for (int i = 0; i < 4; i++) {
                    // Byte i is bits 8i..8i+7, so the least significant byte comes first:
                    // 0x01020304 is written as 04 03 02 01, and bits above 32 are dropped.
                    os.write((int)(x >> (8 * i)));
                }
            }
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void tokenize() throws IOException {
        System.out.println("==========================================");
        System.out.println("                 tokenize                 ");
        System.out.println("==========================================");

        File file = new File("tokenData");
        file.mkdir();
        file = new File("tokenData/allTokenCsv-1");
        file.createNewFile();
        MyTimer.reset();
        Word word = null;
        // Picks the lexer from the configured language; `js` and `go` have only a file-granularity
        // lexer.
        if (Config.language.equals("java")) {
            word = Config.granularity.equals("file") ? new JavaFileWord() : new JavaWord();
        } else if (Config.language.equals("c")) {
            word = Config.granularity.equals("file") ? new CFileWord() : new CWord();
        } else if (Config.language.equals("cpp")) {
            word = Config.granularity.equals("file") ? new CPPFileWord() : new CPPWord();
        } else if (Config.language.equals("py")) {
            word = Config.granularity.equals("file") ? new PythonFileWord() : new PythonWord();
        } else if (Config.language.equals("js")) {
            word = new JSFileWord();
        } else if (Config.language.equals("go")) {
            word = new GoFileWord();
        }
        word.setMlc(Config.mlc);
        word.setMinLine(Config.minLine);

        // read measure list
        word.measureList.addAll(MeasureListSaver.load(state.getOutputId()));
        Word.measureID = new AtomicInteger(state.getMeasureId());
        // A fresh run starts token ids at 0. A resumed run adds `Integer.MAX_VALUE` back to the
        // last saved index, undoing the subtraction made when it was stored: a saved 5000 - MAX
        // restores 5000.
        if (state.getTokenIndexList() == null || state.getTokenIndexList().size() == 0) {
            Word.tokenID = new AtomicLong(0);
        } else {
            Word.tokenID = new AtomicLong(state.getTokenIndexList().get(state.getTokenIndexList().size() - 1)
                    + Integer.MAX_VALUE);
        }
        int outputId = state.getOutputId() + 1, cache = 0;
        // This is the base entry for token id 0, in the same "id minus `Integer.MAX_VALUE`" form
        // used for every later entry.
        Long tokenIdCache = -Integer.MAX_VALUE + 0L;
        // 如果存在state.json 就赋值tokenIndexList
        if (new File("result/state.json").exists()) {
            tokenIndexList.addAll(state.getTokenIndexList());
        } else {
            tokenIndexList.add(tokenIdCache);
        }
        tokenNum += state.getTokenNum();
        Word.line = new AtomicLong(state.getLine());
        int lastIndex = 0;
        if (new File("result/state.json").exists())
            lastIndex = files.indexOf(new File(state.getLastProcessedFile())) + 1;
        int lastMeasureId = state.getMeasureId();
        for (int i = lastIndex; i < files.size(); i++) {
            try {
                // The percentage is printed only when its integer value changes: file 3 of 8 gives
                // 37.
                int situation = (int) ((float) i / files.size() * 100);
                if (situation != cache) {
                    System.out.println(situation + "%");
                    cache = situation;
                }
                // `segment` fills `word.tokenHashList` and appends measures for this file,
                // advancing the static id and line counters.
                word.segment(files.get(i).getAbsolutePath(), i);
                List<Byte> partTokenHash = word.tokenHashList;
                if (partTokenHash.size() != 0) {
                    String currentFile = "tokenData/allTokenCsv" + (outputId - 1);
                    word.saveByte(partTokenHash, currentFile);
                    tokenNum += partTokenHash.size();
                    // The hash list is reused for the next file, so it must be emptied here or its
                    // tokens would be written again.
                    partTokenHash.clear();
                    // start a new token file and save the state once the separator threshold is passed
                    if (Word.tokenID.get() > Config.sepNum * outputId) {
                        state.setLastProcessedFile(files.get(i).getAbsolutePath());
                        state.setOutputId(outputId);
                        state.setMeasureId(Word.measureID.get());
                        state.setLine(Word.line.get());
                        MeasureListSaver.save(word.measureList.subList(lastMeasureId, Word.measureID.get()), outputId - 1);
                        lastMeasureId = Word.measureID.get();
                        outputId++;
                        tokenIdCache = Word.tokenID.get() - Integer.MAX_VALUE;
                        tokenIndexList.add(tokenIdCache);
                        state.setTokenIndexList(tokenIndexList);
                        state.setTokenNum(tokenNum);
                        StateUtil.save(state);
                    }
                }
            } catch (Exception e) {
                // A failing file is logged and skipped, and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
        // A final checkpoint is written only if tokens were added since the last save. It marks
        // the last file as processed so a later run skips every file.
        if (tokenNum != state.getTokenNum()) {
            state.setLastProcessedFile(files.get(files.size() - 1).getAbsolutePath());
            state.setOutputId(outputId);
            state.setMeasureId(Word.measureID.get());
            state.setLine(Word.line.get());
            MeasureListSaver.save(word.measureList.subList(lastMeasureId, Word.measureID.get()), outputId - 1);
            state.setTokenNum(tokenNum);
            state.setTokenIndexList(tokenIndexList);
            StateUtil.save(state);
        }
        System.out.println("tokenSeqUnitList: " + tokenIndexList);
        MyTimer.getTimeInterval("parse ");
        System.out.println("total token num is: " + tokenNum);
        System.out.println("total measure num is: " + Word.measureID);
        System.out.println("total line is: " + Word.line);

        // The measure list becomes global here; `UF` indices and `writeMeasureSep` both depend on
        // it, so this must come first.
        Measure.setMeasuresList(word.measureList);

        // 初始化quickFindUF
        quickFindUF = new UF(Measure.getMeasuresList().size());

        writeMeasureSep();
        Printer.printMeasureIndex(files);
    }
}
