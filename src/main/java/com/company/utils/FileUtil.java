/*
 * Thin wrappers over file reading and writing: plain lines, and JSON through one shared Gson
 * instance that maps objects by their fields.
 */
package com.company.utils;

import com.google.gson.Gson;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FileUtil {
    private static final Gson GSON = new Gson();

    public static List<String> readLines(String path) throws IOException {
        return Files.readAllLines(Paths.get(path));
    }

    // writes the text and a line break, after what the file holds when append is true
    public static void write(String path, String text, boolean append) throws IOException {
        // FileWriter uses the platform default charset, while readLines reads UTF-8.
        try (FileWriter writer = new FileWriter(path, append)) {
            writer.write(text);
            writer.write("\n");
        }
    }

    public static <T> T readJson(String path, Type type) throws IOException {
        // The reader is closed even when Gson fails to parse.
        try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
            return GSON.fromJson(reader, type);
        }
    }

    public static void writeJson(String path, Object value) throws IOException {
        // Opened without append, so the new JSON replaces whatever the file held.
        try (FileWriter writer = new FileWriter(path)) {
            GSON.toJson(value, writer);
        }
    }
}
