/*
 * Keeps the State in a JSON file named relative to the working directory.
 */
package com.company.utils;

import com.company.model.State;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class StateUtil {
    private static final String PATH = "result/state.json";

    // the saved state, or a new one when there is none
    public static State load() {
        // With no file, the result has zero counters and an empty list. A file that exists but
        // can't be read fails unchecked.
        if (!new File(PATH).exists()) {
            return new State();
        }
        try {
            return FileUtil.readJson(PATH, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void save(State state) throws IOException {
        FileUtil.writeJson(PATH, state);
    }
}
