package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the stand-in's tab-separated data files (products.tsv, bills.tsv, payees.tsv): a header
 * line naming the columns, then one row a line. Blank lines and lines starting with '#' are
 * skipped. Cells are trimmed. Also splits the small lists inside a cell ("a,b,c" and
 * "key=value;key=value").
 */
final class Tsv {

    private Tsv() {
    }

    /** The rows of the file next to this class, each as column name -> cell. */
    static List<Map<String, String>> resource(String file, String... required) {
        InputStream in = Tsv.class.getResourceAsStream(file);
        if (in == null) {
            throw new IllegalStateException("standin/" + file + " is not on the class path");
        }
        try {
            try {
                return read(in, file, required);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows of a file, each as column name -> cell; the header must name every required column. */
    static List<Map<String, String>> read(InputStream in, String file, String... required) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] header = null;
        String line;
        int lineNo = 0;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                Map<String, Integer> index = new HashMap<String, Integer>();
                for (int i = 0; i < cells.length; i++) {
                    header[i] = cells[i].trim();
                    index.put(header[i], i);
                }
                for (String column : required) {
                    if (!index.containsKey(column)) {
                        throw new IOException(file + ": header has no column '" + column + "'");
                    }
                }
                continue;
            }
            if (cells.length != header.length) {
                throw new IOException(file + " line " + lineNo + ": " + cells.length + " cells, the header has "
                        + header.length);
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < cells.length; i++) {
                row.put(header[i], cells[i].trim());
            }
            row.put("#line", Integer.toString(lineNo));
            rows.add(row);
        }
        return rows;
    }

    /** "a, b,c" -> [a, b, c]; "" -> []. */
    static List<String> list(String cell) {
        List<String> out = new ArrayList<String>();
        for (String part : cell.split(",")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return Collections.unmodifiableList(out);
    }

    /** "k1=v1;k2=v2" -> {k1: v1, k2: v2} in order; "" -> {}. Keys may contain spaces. */
    static Map<String, String> pairs(String cell) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String part : cell.split(";")) {
            if (part.trim().isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("not key=value: '" + part + "'");
            }
            out.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return Collections.unmodifiableMap(out);
    }

    /** A whole number of rupiah, 0 for an empty cell. */
    static long amount(Map<String, String> row, String column, String file) {
        String cell = row.get(column);
        if (cell == null || cell.isEmpty()) return 0L;
        try {
            return Long.parseLong(cell);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(file + " line " + row.get("#line") + ": " + column
                    + " is not a whole number: '" + cell + "'");
        }
    }
}
