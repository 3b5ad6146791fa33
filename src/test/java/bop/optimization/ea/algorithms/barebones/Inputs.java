package bop.optimization.ea.algorithms.barebones;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Test helper: writes a shipped example input into a folder, with some fields replaced. */
public final class Inputs {

    private Inputs() {
    }

    /**
     * Copies examples/{example} to dir/{name}, pointing WorkingDirectory at dir, and copies the
     * named data files beside it. A field value "a|b" sets the key's first line to a and its
     * second to b; "Search" sets the first chromosome's Class.
     */
    public static void write(String example, Path dir, String name, Map<String, String> fields, String... data)
            throws Exception {
        StringBuilder out = new StringBuilder();
        Map<String, Integer> seen = new HashMap<>();
        boolean chromosome = false;
        for (String line : Files.readAllLines(Path.of("examples", example))) {
            String key = line.contains("=") ? line.substring(0, line.indexOf('=')).trim() : "";
            chromosome |= line.trim().equals("Chromosome:");
            if (chromosome && key.equals("Class") && fields.containsKey("Search")) {
                line = "  Class = " + fields.get("Search");
                chromosome = false;
            } else if (key.equals("WorkingDirectory")) {
                line = "  WorkingDirectory = " + dir + "/";
            } else if (fields.containsKey(key)) {
                String[] values = fields.get(key).split("\\|");
                int n = seen.merge(key, 1, Integer::sum) - 1;
                line = "  " + key + " = " + values[Math.min(n, values.length - 1)];
            }
            out.append(line).append('\n');
        }
        Files.writeString(dir.resolve(name), out.toString());
        Path folder = Path.of("examples", example).getParent();
        for (String file : data) {
            Files.copy(folder.resolve(file), dir.resolve(file));
        }
    }
}
