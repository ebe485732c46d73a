/*
 * Turns a whole binary file into a list of ints or longs. read loads every byte into a buffer,
 * which reads big-endian by default, and each parser appends the values to the caller's list.
 */
package com.company.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.List;

// reads the values of a data.z file, big-endian as DataOutputStream writes them
public class ParseMatchResult {

    public static void parseFileToInt(String path, List<Integer> out) throws FileNotFoundException {
        ByteBuffer buffer = read(path);
        // A tail shorter than one value is left unread.
        while (buffer.remaining() >= Integer.BYTES) {
            out.add(buffer.getInt());
        }
    }

    public static void parseFileToLong(String path, List<Long> out) throws FileNotFoundException {
        ByteBuffer buffer = read(path);
        while (buffer.remaining() >= Long.BYTES) {
            out.add(buffer.getLong());
        }
    }

    private static ByteBuffer read(String path) throws FileNotFoundException {
        try (FileInputStream in = new FileInputStream(path)) {
            return ByteBuffer.wrap(in.readAllBytes());
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
