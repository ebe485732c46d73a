package com.company;

import com.company.config.Config;
import com.company.utils.MyTimer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the repeated token sequences of the token files with a suffix array and its LCP array, and
 * writes them to tokenData/<j>_<i>data.z in the layout the configured parser reads. One token file
 * is matched against the empty allTokenCsv-1; several are matched a pair at a time.
 */
public class SuffixArrayBuilder {
    private List<Long> tokenIndexList;
    // the end token of every measure, in measure order
    private long[] measureEnds;

    public SuffixArrayBuilder(List<Long> tokenIndexList) {
        this.tokenIndexList = tokenIndexList;
    }

    public void build() throws IOException {
        System.out.println("==========================================");
        System.out.println("                  match                   ");
        System.out.println("==========================================");
        byte[] analyze = Files.readAllBytes(Paths.get("tokenData/tokenAnalyze"));
        measureEnds = new long[analyze.length / 4];
        for (int m = 0; m < measureEnds.length; m++) {
            for (int b = 3; b >= 0; b--) {
                measureEnds[m] = measureEnds[m] << 8 | (analyze[4 * m + b] & 0xff);
            }
        }
        if (tokenIndexList.size() == 1) {
            match(0, -1);
        } else {
            for (int j = 0; j < tokenIndexList.size() - 1; j++) {
                for (int i = j + 1; i < tokenIndexList.size(); i++) {
                    match(j, i);
                }
            }
        }
        MyTimer.getTimeInterval("match ");
    }

    // the bytes of token file k, none when it was never written
    private byte[] readTokens(int k) throws IOException {
        File file = new File("tokenData/allTokenCsv" + k);
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    // the index of the measure that holds token id t
    private int measureOf(long t) {
        int low = 0, high = measureEnds.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (measureEnds[mid] > t) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return low;
    }

    // how many tokens of its measure start at token id t
    private long remaining(long t) {
        int m = measureOf(t);
        return m < measureEnds.length ? measureEnds[m] - t : 0;
    }

    private void match(int j, int i) throws IOException {
        byte[] first = readTokens(j);
        byte[] second = i < 0 ? new byte[0] : readTokens(i);
        byte[] text = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, text, first.length, second.length);
        // a position's token id is its file's base plus its offset in that file
        long firstBase = tokenIndexList.get(j) + Integer.MAX_VALUE;
        long secondBase = i < 0 ? 0 : tokenIndexList.get(i) + Integer.MAX_VALUE - first.length;

        int[] sa = suffixArray(text);
        int[] lcp = lcp(text, sa);
        boolean snippet = Config.granularity.equals("snippet");
        boolean gpu = snippet && Config.useGPU == 1;
        boolean longs = !snippet && Config.useLongType == 1;

        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream("tokenData/" + j + "_" + i + "data.z")))) {
            List<long[]> quadruples = new ArrayList<>();
            List<long[]> cls = new ArrayList<>();
            int classNumber = 0;
            // the token before every suffix of the class, or 0 once two differ or one is a separator
            byte before = 0;
            boolean inFirst = false, inSecond = false;
            for (int r = 1; r <= text.length; r++) {
                if (r < text.length) {
                    int a = sa[r - 1], b = sa[r];
                    long idA = (a < first.length ? firstBase : secondBase) + a;
                    long idB = (b < first.length ? firstBase : secondBase) + b;
                    // the measure ends are looked up only for a prefix that can reach mlc
                    long len = lcp[r] < Config.mlc ? lcp[r]
                            : Math.min(lcp[r], Math.min(remaining(idA), remaining(idB)));
                    if (len >= Config.mlc && text[a] != 0 && text[b] != 0) {
                        byte beforeA = a == 0 ? 0 : text[a - 1], beforeB = b == 0 ? 0 : text[b - 1];
                        if (cls.isEmpty()) {
                            before = beforeA;
                            inFirst = inSecond = false;
                        }
                        if (beforeB != before) {
                            before = 0;
                        }
                        inFirst |= a < first.length || b < first.length;
                        inSecond |= a >= first.length || b >= first.length;
                        // 1 when the pair is no tail of a longer match; only those become GPU quadruples
                        cls.add(new long[]{idA, idB, len, beforeA != beforeB || beforeA == 0 ? 1 : 0});
                        continue;
                    }
                }
                // the class ends here; one whose suffixes all follow one same token is the tail of a
                // longer class, and one inside one token file is written only in the first data file
                // that holds that file
                boolean written = before == 0 && (i < 0 || inFirst && inSecond || j == 0 && (inSecond || i == 1));
                if (cls.isEmpty() || !written) {
                    cls.clear();
                    continue;
                }
                classNumber++;
                for (long[] m : cls) {
                    if (snippet) {
                        write(out, false, m[0], m[1], m[2]);
                    } else {
                        write(out, longs, Math.min(m[0], m[1]), Math.max(m[0], m[1]), m[2]);
                    }
                    if (gpu && m[3] == 1) {
                        quadruples.add(new long[]{Math.min(m[0], m[1]), Math.max(m[0], m[1]), m[2], classNumber});
                    }
                }
                if (gpu) {
                    out.writeInt(Integer.MIN_VALUE);
                } else {
                    write(out, longs, -1, -1, -1);
                }
                cls.clear();
            }
            if (gpu) {
                out.writeInt(Integer.MAX_VALUE);
                quadruples.sort(Comparator.<long[]>comparingInt(q -> measureOf(q[0]))
                        .thenComparingInt(q -> measureOf(q[1])).thenComparingLong(q -> q[0]));
                for (long[] q : quadruples) {
                    write(out, false, q);
                }
            }
        }
    }

    private static void write(DataOutputStream out, boolean longs, long... values) throws IOException {
        for (long value : values) {
            if (longs) {
                out.writeLong(value);
            } else {
                out.writeInt((int) value);
            }
        }
    }

    // prefix doubling, with a counting sort on each round's ranks
    static int[] suffixArray(byte[] s) {
        int n = s.length;
        int[] sa = new int[n], rank = new int[n], tmp = new int[n];
        int[] count = new int[Math.max(256, n) + 1];
        for (int i = 0; i < n; i++) {
            rank[i] = s[i] & 0xff;
            count[rank[i]]++;
        }
        for (int i = 1; i < count.length; i++) {
            count[i] += count[i - 1];
        }
        for (int i = n - 1; i >= 0; i--) {
            sa[--count[rank[i]]] = i;
        }
        int classes = 256;
        for (int k = 1; k < n; k <<= 1) {
            // by the rank of the second half: the suffixes without one come first
            int p = 0;
            for (int i = n - k; i < n; i++) {
                tmp[p++] = i;
            }
            for (int i = 0; i < n; i++) {
                if (sa[i] >= k) {
                    tmp[p++] = sa[i] - k;
                }
            }
            // then, stably, by the rank of the first half
            Arrays.fill(count, 0, classes, 0);
            for (int i = 0; i < n; i++) {
                count[rank[i]]++;
            }
            for (int i = 1; i < classes; i++) {
                count[i] += count[i - 1];
            }
            for (int i = n - 1; i >= 0; i--) {
                sa[--count[rank[tmp[i]]]] = tmp[i];
            }
            tmp[sa[0]] = 0;
            p = 1;
            for (int i = 1; i < n; i++) {
                int x = sa[i - 1], y = sa[i];
                boolean same = rank[x] == rank[y]
                        && (x + k < n ? rank[x + k] : -1) == (y + k < n ? rank[y + k] : -1);
                tmp[y] = same ? p - 1 : p++;
            }
            int[] swap = rank;
            rank = tmp;
            tmp = swap;
            if (p == n) {
                break;
            }
            classes = p;
        }
        return sa;
    }

    // Kasai: lcp[r] is the common prefix length of the suffixes at ranks r - 1 and r
    static int[] lcp(byte[] s, int[] sa) {
        int n = s.length;
        int[] rank = new int[n], lcp = new int[n];
        for (int i = 0; i < n; i++) {
            rank[sa[i]] = i;
        }
        int h = 0;
        for (int i = 0; i < n; i++) {
            if (rank[i] > 0) {
                int j = sa[rank[i] - 1];
                while (i + h < n && j + h < n && s[i + h] == s[j + h]) {
                    h++;
                }
                lcp[rank[i]] = h;
                if (h > 0) {
                    h--;
                }
            } else {
                h = 0;
            }
        }
        return lcp;
    }
}
