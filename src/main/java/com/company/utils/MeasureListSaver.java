package com.company.utils;

import com.company.model.Measure;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// keeps the measures of each finished token file in result/measureList<id>.json
public class MeasureListSaver {

    public static void save(List<Measure> measures, int id) throws IOException {
        FileUtil.writeJson(path(id), measures);
    }

    // the measures saved under ids 0 to outputId - 1, in order
    public static List<Measure> load(int outputId) throws IOException {
        List<Measure> measures = new ArrayList<>();
        for (int id = 0; id < outputId; id++) {
            measures.addAll(FileUtil.<List<Measure>>readJson(path(id), new TypeToken<List<Measure>>() {}.getType()));
        }
        return measures;
    }

    private static String path(int id) {
        return "result/measureList" + id + ".json";
    }
}
