package com.company.format;

import com.company.bean.MeasurePair;
import com.company.model.Measure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Printer {

    // result/MeasureIndex.csv, a line a measure: id, file path, startLine, endLine
    public static void printMeasureIndex(List<File> files) throws FileNotFoundException {
        try (PrintWriter pw = new PrintWriter("result/MeasureIndex.csv")) {
            List<Measure> measures = Measure.getMeasuresList();
            for (int i = 0; i < measures.size(); i++) {
                Measure measure = measures.get(i);
                pw.println(i + "," + files.get(measure.getFileId()).getAbsolutePath() + ","
                        + measure.getStartLine() + "," + measure.getEndLine());
            }
        }
    }

    // a line a class, its measure ids comma-separated
    public static void printCloneClassByID(PrintWriter pw, List<Integer> ids) {
        pw.println(ids.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    // a line a pair, first,second,similarity; the writer is closed after
    public static void printMeasurePairSet(PrintWriter pw, Set<MeasurePair> pairs) {
        for (MeasurePair pair : pairs) {
            pw.println(pair.getFirst() + "," + pair.getSecond() + "," + pair.getSimilarity());
        }
        pw.close();
    }
}
