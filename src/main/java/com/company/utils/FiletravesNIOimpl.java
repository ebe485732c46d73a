/*
 * Lists the source files of one language. Files.walk visits every entry below root, and only
 * regular files whose names end in an extension of Config.language are kept, in path order.
 */
package com.company.utils;

import com.company.config.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Walks the tree under root and keeps the regular files whose extension belongs to
 * Config.language, sorted by path.
 */
public class FiletravesNIOimpl implements Filetraves {
    /**
     * Both c and cpp take .h files.
     */
    private static final Map<String, List<String>> EXTENSIONS = Map.of(
            "java", List.of(".java"),
            "c", List.of(".c", ".h"),
            "cpp", List.of(".cpp", ".cc", ".cxx", ".hpp", ".hh", ".h"),
            "py", List.of(".py"),
            "js", List.of(".js"),
            "go", List.of(".go"));

    private String root;

    public FiletravesNIOimpl(String root) {
        this.root = root;
    }

    @Override
    public List<File> directoryAllFileList() throws IOException {
        // A language missing from the map gives no extensions, so no file passes the filter.
        List<String> extensions = EXTENSIONS.getOrDefault(Config.language, List.of());
        // The walk stream is closed by try-with-resources once the list is collected.
        try (Stream<Path> paths = Files.walk(Paths.get(root))) {
            return paths.filter(Files::isRegularFile)
                    .filter(p -> extensions.stream().anyMatch(e -> p.getFileName().toString().endsWith(e)))
                    .sorted()
                    .map(Path::toFile)
                    .collect(Collectors.toList());
        }
    }
}
