/*
 * Runs the whole detection from the command line. It checks the project path, loads settings,
 * prepares the result folder and file list, tokenizes, builds the suffix array, and then parses
 * the match data with one of four parsers. The steps keep a fixed order: one tokenIndexList object
 * goes first to Tokenizer, then to SuffixArrayBuilder and the parser. The result folder must also
 * exist before result/files.txt or any result CSV is written.
 */
package com.company;

import com.company.config.Config;
import com.company.model.State;
import com.company.utils.FileUtil;
import com.company.utils.Filetraves;
import com.company.utils.FiletravesNIOimpl;
import com.company.utils.MyTimer;
import com.company.utils.StateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Pipeline {
    /**
     * Static state shared by the load steps and main.
     */
    private static List<File> files = new ArrayList<>();
    private static List<Long> tokenIndexList = new ArrayList<>();
    private static State state;

    // load file list from result/files.txt, or traverse the dataset and save the list there
    private static void loadFiles() throws IOException {
        System.out.println("loading file list...");
        // Once result/files.txt exists it is read instead of traversing Config.dataset, so the
        // dataset is traversed again only when that file is absent.
        if (new File("result/files.txt").exists()) {
            List<String> paths = FileUtil.readLines("result/files.txt");
            for (String path : paths) {
                files.add(new File(path));
            }
        } else {
            Filetraves filetraves = new FiletravesNIOimpl(Config.dataset);
            files = filetraves.directoryAllFileList();

            // save file list to result/files.txt
            for (File f : files) {
                // Appends one path per call; this happens only when the list was just traversed.
                FileUtil.write("result/files.txt", f.getAbsolutePath(), true);
            }

        }

        // Reports the time since MyTimer.reset in main, with the file count in the label.
        MyTimer.getTimeInterval(String.format("load %d files ", files.size()));
    }

    private static void loadState() {
        System.out.println("loading state...");
        state = StateUtil.load();
    }

    private static void makeResultFolder() {
        File resultFolder = new File("result");
        // mkdir creates one level in the working directory, which is enough for result.
        if (!resultFolder.exists()) {
            resultFolder.mkdir();
        }
    }

    // check whether has input args
    private static void checkArgs(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: java -jar CloneDetection.jar projectPath");
            // Both argument errors end the run with exit status 0.
            System.exit(0);
        }
        if (!new File(args[0]).exists()) {
            System.out.printf("%s 不存在\n", args[0]);
            System.exit(0);
        }
        Config.dataset = args[0];
    }


    public static void main(String[] args) throws IOException {
        checkArgs(args);

        long start = System.currentTimeMillis();

        Config.load();

        // reset Timer
        MyTimer.reset();

        makeResultFolder();

        loadFiles();

        loadState();

        // init tokenIndexList and quickFindUF
        Tokenizer tokenizer = new Tokenizer(state, tokenIndexList, files);
        tokenizer.tokenize();

        SuffixArrayBuilder builder = new SuffixArrayBuilder(tokenIndexList);
        builder.build();

        DataZParser parser = null;
        // A granularity other than snippet picks one of the union-find parsers by whether
        // Config.useLongType is 0. Snippet uses the GPU parser when Config.useGPU is 1, otherwise
        // the CPU parser.
        if (!Config.granularity.equals("snippet")) {
            if (Config.useLongType == 0) {
                parser = new UnionFindParser2(tokenIndexList, tokenizer.getQuickFindUF());
            } else {
                parser = new UnionFindParserForLong2(tokenIndexList, tokenizer.getQuickFindUF());
            }
        }else {
            if (Config.useGPU == 1) {
                parser = new GPUSnippetParser(tokenIndexList, files);
            }else{
                parser = new CPUSnippetParser(tokenIndexList, files);
            }
        }

        parser.parseDataZ();


        long end = System.currentTimeMillis();
        // The time counts from before Config.load, so it covers every step.
        System.out.printf("total time cost: %.2fs\n", (end-start)/1000.0);

    }



}
