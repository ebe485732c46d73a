package com.company;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

// runs the program as a user does: a new JVM in a folder that holds its own config.properties
final class Cli {

    // writes config.properties in dir: working values, with key=value overrides
    static void config(Path dir, String... overrides) throws IOException {
        Map<String, String> values = new LinkedHashMap<>(Map.of("language", "java", "granularity", "method",
                "mlc", "10", "minLine", "3", "sepNum", "1000000", "threshold", "0.7", "useLongType", "0",
                "useGPU", "0"));
        for (String override : overrides) {
            values.put(override.split("=")[0], override.split("=")[1]);
        }
        StringBuilder text = new StringBuilder();
        values.forEach((key, value) -> text.append(key).append('=').append(value).append('\n'));
        Files.writeString(dir.resolve("config.properties"), text);
    }

    // writes a source file under dir
    static Path source(Path dir, String name, String text) throws IOException {
        Path path = dir.resolve(name);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text);
    }

    // runs Pipeline in dir and gives what it printed
    static String run(Path dir, String... args) throws IOException, InterruptedException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "com.company.Pipeline";
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    static String read(Path dir, String name) throws IOException {
        return Files.readString(dir.resolve(name));
    }
}
