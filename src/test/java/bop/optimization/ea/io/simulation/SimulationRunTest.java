/*
 * Runs BarebonesGA end to end on the simulation examples inside a temporary folder, with every
 * file argument pointed into that folder. It then checks the archived inputs, the optimum's input
 * file, the result table and the best constraint values. The remaining tests call the pieces
 * directly: RunExternalProcess, OutputParser.parseVariables, SimulationOutputFileInterpretor and
 * WindowCost. run returns best as variables in row 0, objectives in row 1 and constraints in row
 * 2.
 */
package bop.optimization.ea.io.simulation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bop.models.window.cellular.WindowCost;
import bop.optimization.ea.algorithms.barebones.BarebonesGA;
import bop.optimization.ea.algorithms.barebones.Inputs;
import bop.optimization.ea.io.OutputParser;

/** Runs the simulation examples with the stand-ins in stubs/ (on PATH through the test runner). */
class SimulationRunTest {

    @TempDir
    Path dir;

    /**
     * Keeps every criterion of the example input.
     */
    private double[][] run(String example, Map<String, String> fields) throws Exception {
        return run(example, fields, false);
    }

    private double[][] run(String example, Map<String, String> fields, boolean oneCriterion) throws Exception {
        // Map.of maps reject put, so the fields are copied before the folder paths are added.
        Map<String, String> f = new java.util.HashMap<>(fields);
        String d = dir + "/";
        f.put("ARG_IN", d + "model.in");
        f.put("ARG_OUT", d + "results.txt");
        f.put("InputDirectory", d);
        f.put("ResultsDirectory", d);
        Inputs.write("simulation/" + example, dir, "run.inp", f, "model.tpl");
        // Both per-thread folders with their go.bat are made on every run, because the parallel
        // example runs one thread in each.
        for (String sim : new String[] {"Sim_1", "Sim_2"}) {
            Files.createDirectories(dir.resolve(sim));
            Files.copy(Path.of("examples/simulation", sim, "go.bat"), dir.resolve(sim).resolve("go.bat"));
        }
        // Cuts from the MouldRisk criterion up to the first "Constraint:". This needs that
        // criterion to come before the constraints; if either text is missing, indexOf returns -1
        // and substring throws.
        if (oneCriterion) {
            String text = Files.readString(dir.resolve("run.inp"));
            int from = text.indexOf("Criterion:\n  Name = MouldRisk"), to = text.indexOf("Constraint:");
            Files.writeString(dir.resolve("run.inp"), text.substring(0, from) + text.substring(to));
        }
        return new BarebonesGA(d, "run.inp").run();
    }

    private static List<String> lines(Path p) throws Exception {
        return Files.readAllLines(p);
    }

    @Test
    void serialRunWritesArchivesAndTheOptimumInput() throws Exception {
        // Run with a budget of 20 evaluations.
        double[][] best = run("Simulation.inp", Map.of("MaxEvaluations", "20"));
        // copies are numbered by a counter shared by the whole program: the lowest is the first
        Path firstCopy;
        try (var archive = Files.list(dir.resolve("Archive"))) {
            // Sorts by the number before the first underscore as an integer, since a text sort
            // would put 10 before 2.
            List<Path> copies = archive.sorted(java.util.Comparator.comparingInt(
                    p -> Integer.parseInt(p.getFileName().toString().split("_")[0]))).toList();
            // Twenty evaluations should archive at least twenty input copies.
            assertTrue(copies.size() >= 20);
            firstCopy = copies.get(0);
        }
        List<String> first = lines(firstCopy);
        // the initial design: all four cells, 21 C, 100 mm, double glazing
        assertEquals(List.of("# one-zone model, written by BOP from model.tpl", "window_area 6.0", "insulation 100",
                "glazing double", "u_glass 2.8", "setpoint 21.0"), first);
        List<String> optimum = lines(dir.resolve("Optimum__Room_7_model.in"));
        double cells = best[0][0] + best[0][1] + best[0][2] + best[0][3];
        // Each glazed cell adds 1.5 of window area, so the first design's four cells give 6.0.
        assertEquals("window_area " + (cells * 1.5), optimum.get(1));
        assertEquals("setpoint " + best[0][4], optimum.get(5));
        // WindowCost: 112 per opaque cell, 350 per glazed one, less the bound of 1200
        assertEquals(112 * (4 - cells) + 350 * cells - 1200, best[2][1], 1e-9);
        // the first design costs 1400 - 1200 = 200 and is infeasible; the optimum found is not
        List<String> rows = lines(dir.resolve("Room_7.csv"));
        // The table's first data row is the initial design: four cells at 1.0, then 21.0, 100.0
        // and 1.0.
        assertTrue(rows.get(1).startsWith("1.0, 1.0, 1.0, 1.0, 21.0, 100.0, 1.0, "), rows.get(1));
        assertTrue(best[2][1] <= 0 && best[2][0] <= 0);
        // heating energy follows the design: the results of the optimum's input, read back
        Files.writeString(dir.resolve("check.in"), String.join("\n", optimum));
        // Simulates the optimum's input again and takes the Mean of column 5 over rows 2 to 25.
        // That value must equal the reported objective, which ties the objective to that input.
        new RunExternalProcess().run("simulate " + dir.resolve("check.in") + " " + dir.resolve("check.txt"));
        SimulationOutputFileInterpretor out = new SimulationOutputFileInterpretor(dir + "/", "check.txt");
        assertEquals(best[1][0], out.objectiveValues(new String[] {"column,5,2,25"}, new String[] {"Mean"}, best[0])[0], 1e-12);
    }

    @Test
    void parallelRunUsesOneFolderPerThread() throws Exception {
        double[][] best = run("SimulationParallel.inp", Map.of("MaxEvaluations", "20"));
        for (String sim : new String[] {"Sim_1", "Sim_2"}) {
            assertTrue(Files.exists(dir.resolve(sim).resolve("results.txt")), sim);
            assertTrue(Files.exists(dir.resolve(sim).resolve("Archive")), sim);
        }
        assertTrue(Files.exists(dir.resolve("Optimum__RoomParallel_7_model.in")));
        assertEquals(2, best[2].length);
    }

    @Test
    void infeasibilityModeTurnsViolationsIntoTheObjective() throws Exception {
        // In Inputs.write the n-th DataType line gets the n-th value, so the first criterion reads
        // Infeasibility and the fifth reads the WindowCost data. Step likewise takes 1.0, 0.0 and
        // then 50.
        double[][] best = run("Simulation.inp", Map.of("MaxEvaluations", "20", "DataType",
                "Infeasibility|x|x|column,4,2,25|1,5,9,cells,4,0", "Step", "1.0|0.0|50"), true);
        // positive constraint values are squared into the objective and then set to 0
        List<String> rows = lines(dir.resolve("Room_7.csv"));
        // Fields are split on commas and any following spaces.
        String[] first = rows.get(1).split(",\\s*");
        assertEquals(0.0, Double.parseDouble(first[8]));
        // The first design's cost excess of 200 shows up squared as 40000, and the field beside it
        // is 0.
        assertEquals(200.0 * 200.0, Double.parseDouble(first[9]), 1e-6);
        assertTrue(best[2][0] <= 0 && best[2][1] <= 0);
    }

    @Test
    void unreadableResultsScoreTheWorst() throws Exception {
        // the results table has five columns: the first criterion and constraint read a ninth
        double[][] best = run("Simulation.inp", Map.of("MaxEvaluations", "5", "DataType",
                "column,9,2,25|twocolumn,2,2,25,3,2,25|column,2,2,25|column,9,2,25|1,5,9,cells,4,0"));
        // With the column unreadable, every design scores Double.MAX_VALUE for the objective and
        // for both constraints. A budget of 5 keeps the run short.
        assertEquals(Double.MAX_VALUE, best[1][0]);
        assertArrayEquals(new double[] {Double.MAX_VALUE, Double.MAX_VALUE}, best[2]);
    }

    @Test
    void aProgramWritingMuchOutputIsWaitedFor() {
        // a megabyte of output is more than a pipe holds
        org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(20),
                () -> new RunExternalProcess().run("head -c 1000000 /dev/zero"));
    }

    @Test
    void outputParserDependentFunctions() throws Exception {
        String[] cn = {"a", "b"};
        double[] cx = {1.5, 2.0};
        String[] dn = {"n"};
        int[] dx = {2};
        String[] sn = {"glass", "frame"};
        int[] sx = {1, 0};
        String[][] sets = {{"single", "double"}, {"wood", "steel"}};
        String[] names = {"sum", "s[2]", "s[3]", "st[3]", "st[5]", "v", "sel", "on[1]", "dep[1]", "and[1]", "dbl[1]", "or[1]"};
        String[] funcs = {"RPN(%1c %2c + %1d *)", "Sequence(%1d,yes,no)", "Sequence(%1d,RPN,%1c 2 *,0)",
                "StagedSequence(2,1,low,4,high)", "StagedSequence(2,1,low,4,high)", "Value(%2sx)",
                "Selection(%1d,x,y,z)", "StringVarOnOffDependence(1,2-2,double,off)",
                "StringVarDependence(1-1,2-2,single,off)", "StringVarDoubleAndDependence(1-1,2-2,double,wood,T,F)",
                "StringVarDoubleDependence(1-1,2-2,2-2,double,steel,none)",
                "CreateStringVarFromAndOrDependence(1-1,2-2,1-1,x,wood,double,T,F)"};
        // r[0] lists the continuous, discrete, string-set and then dependent names, and r[1] their
        // values as text. For example, sum computes (1.5 + 2.0) * 2 = 7.0; Selection with discrete
        // value 2 picks "z", the third option; glass index 1 reads "double".
        String[][] r = OutputParser.parseVariables(cn, cx, dn, dx, sn, sx, sets, names, funcs);
        assertArrayEquals(new String[] {"a", "b", "n", "glass", "frame", "sum", "s[2]", "s[3]", "st[3]", "st[5]", "v",
                "sel", "on[1]", "dep[1]", "and[1]", "dbl[1]", "or[1]"}, r[0]);
        assertArrayEquals(new String[] {"1.5", "2.0", "2", "double", "wood", "7.0", "yes", "0", "low", "high", "0",
                "z", "wood", "off", "T", "none", "T"}, r[1]);
        // An unknown function, and a reference to a third continuous variable when only two exist,
        // are both errors.
        assertThrows(Exception.class, () -> OutputParser.parseVariables(cn, cx, dn, dx, sn, sx, sets,
                new String[] {"q"}, new String[] {"Polynomial(1,2)"}));
        assertThrows(Exception.class, () -> OutputParser.parseVariables(cn, cx, dn, dx, sn, sx, sets,
                new String[] {"q"}, new String[] {"Value(%3c)"}));
    }

    @Test
    void interpretorDataTypesAndFunctions() throws Exception {
        // The header line is followed by three hours of data: T is 20, 24 and 27 in column 2, RH
        // is 95, 50 and 40 in column 3, and PMV is 0, 1 and 2 in column 4.
        Files.write(dir.resolve("r.txt"), List.of("h, T, RH, PMV", "1, 20.0, 95.0, 0.0", "2, 24.0, 50.0, 1.0",
                "3, 27.0, 40.0, 2.0"));
        SimulationOutputFileInterpretor out = new SimulationOutputFileInterpretor(dir + "/", "r.txt");
        double[] x = {23.5};
        // Worked values: row 3 summed as 24 + 50 = 74; Mean T = 71/3; two hours above 23; max(20,
        // 27) = 27; MouldRisk takes the T and RH columns together.
        double[] v = out.objectiveValues(
                new String[] {"row,3", "column,2,2,4", "column,2,2,4", "column,2,2,4", "column,4,2,4", "column,4,2,4",
                        "column,4,2,4", "column,2,2,4", "column,2,2,4", "twocolumn,2,2,4,3,2,4"},
                new String[] {"RPN(%2 %3 +)", "Mean", "NumberAboveLimit(23)", "NumberAboveContinuousVariableValue(1,1.0)",
                        "IntegratedPPD(10)", "AveragePPDViolation(10)", "SumWeightedExcessPPD(10)",
                        "MeanAboveContinuousVariableValue(1,0.0)", "RPN(%1 %3 max)",
                        "MouldRisk"},
                x);
        // PPD for PMV 1 and PMV 2 (2 to the fourth is 16, squared is 4); PMV 0 gives 5, below the
        // limit of 10, so only these two hours exceed it.
        double ppd1 = 100 - 95 * Math.exp(-0.03353 - 0.2179), ppd2 = 100 - 95 * Math.exp(-0.03353 * 16 - 0.2179 * 4);
        assertArrayEquals(new double[] {74.0, 71.0 / 3, 2, 1, ppd1 + ppd2 - 20, (ppd1 + ppd2 - 20) / 2,
                (ppd1 + ppd2) / 10, bop.util.math.Maths.meanAboveLimit(new double[] {20, 24, 27}, 23.5), 27,
                bop.models.mould.MouldRisk.risk(new double[] {20, 24, 27, 95, 50, 40})}, v, 1e-9);
        double[] c = out.constraintValues(new String[] {"column,2,2,4", "1,2,3,x,1,0"},
                new String[] {"Mean", "Class, bop.models.window.cellular.WindowCost"}, new double[] {20, 5}, x);
        // The first constraint is the Mean T less its bound of 20.
        assertArrayEquals(new double[] {71.0 / 3 - 20, 0.0}, c, 1e-12);
        // An unknown data type and an unknown function both raise IOException.
        assertThrows(IOException.class, () -> out.objectiveValues(new String[] {"cell,1"}, new String[] {"Mean"}, x));
        assertThrows(IOException.class, () -> out.objectiveValues(new String[] {"row,2"}, new String[] {"Median"}, x));
    }

    @Test
    void windowCostModes() throws Exception {
        // 3 cells: window block 0-2, overhang block 3-5, fin block 6-8
        double[] x = {1, 1, 0, 1, 0, 1, 0, 1, 0};
        String data = "1,4,7,cells,3,";
        WindowCost cost = new WindowCost();
        // mode 0: 2 glazed and 1 opaque cell
        assertEquals(2 * 350 + 112 - 100, cost.evaluateConstraintFunction(null, x, 9, 0, 0, data + "0", 100), 1e-12);
        // mode 1: the overhang over cell 1 is costed, the one over opaque cell 3 is not
        assertEquals(2 * 350 + 112 + 128, cost.evaluateConstraintFunction(null, x, 9, 0, 0, data + "1", 0), 1e-12);
        // mode 2: the fin beside cell 2
        assertEquals(2 * 350 + 112 + 128, cost.evaluateConstraintFunction(null, x, 9, 0, 0, data + "2", 0), 1e-12);
        // Mode 3 costs both the overhang and the fin.
        assertEquals(2 * 350 + 112 + 256, cost.evaluateConstraintFunction(null, x, 9, 0, 0, data + "3", 0), 1e-12);
        // fields written with a space after each comma
        assertEquals(2 * 350 + 112 + 256, cost.evaluateConstraintFunction(null, x, 9, 0, 0, "1, 4, 7, cells, 3, 3", 0), 1e-12);
    }
}
