package bop.optimization.ea.algorithms.barebones;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;
import bop.optimization.ea.io.InputParser;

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

    /**
     * Builds a search from chromosome 0 of the input, as BarebonesGA does, with tournament 2,
     * crossover 0.9/0.5, nc 3, mutation 1, nm 20, pFeas 0.45, seed 1, no re-start, memory or plot.
     */
    public static <T> T search(Class<T> type, InputParser in, OptimizationProblem prob, int popSize, int budget,
            PrintWriter out) throws Exception {
        for (Constructor<?> c : type.getConstructors()) {
            if (c.getParameterCount() == 34) {
                return type.cast(c.newInstance(prob, in.getObjectiveFunctionNames(), in.getConstraintFunctionNames(),
                        in.getContinuousLB(0), in.getContinuousUB(0), in.getContinuousStep(0), in.getContinuousInit(0),
                        in.getContinuousVariableName(0), in.getDiscreteLB(0), in.getDiscreteUB(0),
                        in.getDiscreteStep(0), in.getDiscreteInit(0), in.getDiscreteVariableName(0),
                        in.getStringSetLB(0), in.getStringSetUB(0), in.getStringSetStep(0), in.getStringSetInit(0),
                        in.getStringSetVariableName(0), popSize, 2, 0.9, 0.5, 3.0, 1.0, 20.0, 0.45, 1, budget, 0.0,
                        false, out, false, false, false));
            }
        }
        throw new IllegalArgumentException(type.getName());
    }
}
