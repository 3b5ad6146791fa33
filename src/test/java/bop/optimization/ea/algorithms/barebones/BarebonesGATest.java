/*
 * Runs BarebonesGA end to end on example inputs written into a temporary folder. It checks each
 * search method, the per-trial memory files, the Optima summary and the choice of the best trial.
 * It also drives search classes directly through Inputs.search to check grid size, bit increments,
 * Traverse stepping and ranking. Results are read as rows: [0] the design, [1] objectives, [2]
 * constraint values. LaterTrialsFeasible is a problem that changes after its first trial, used to
 * show that a feasible later trial wins over a lower but infeasible objective.
 */
package bop.optimization.ea.algorithms.barebones;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import bop.optimization.ea.algorithms.barebones.problems.ConstrainedProblemFive;
import bop.optimization.ea.algorithms.barebones.problems.Curvfit;
import bop.optimization.ea.algorithms.barebones.problems.FixedLayoutTestProblemOne;
import bop.optimization.ea.algorithms.barebones.problems.FixedLayoutTestProblemTwo;
import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;
import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;

class BarebonesGATest {

    @TempDir
    Path dir;

    /**
     * Writes run.inp from the named example with the given overrides and places curvfit.dat only
     * beside the Curvfit input. It then returns BarebonesGA's result.
     */
    private double[][] run(String example, Map<String, String> fields) throws Exception {
        Inputs.write(example, dir, "run.inp", fields,
                example.equals("Curvfit.inp") ? new String[] {"curvfit.dat"} : new String[0]);
        return new BarebonesGA(dir + "/", "run.inp").run();
    }

    /**
     * Takes alternating keys and values. An odd count makes the last key read past the end and
     * throw.
     */
    private static Map<String, String> fields(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private List<String> lines(String file) throws Exception {
        return Files.readAllLines(dir.resolve(file));
    }

    @Test
    void realGAWritesTrialFilesAndKeepsTheBestTrial() throws Exception {
        // Three trials, each with 400 evaluations.
        double[][] best = run("ConstrainedProblemFive.inp", fields("MaxEvaluations", "400", "NumberOfTrials", "3"));
        List<String> optima = lines("P5_Optima.csv");
        // Header plus one row per trial.
        assertEquals(4, optima.size());
        // Header columns: four variables, five constraints (g1, g2, h1 to h3), the objective f,
        // then Infeasibility.
        assertTrue(optima.get(0).startsWith("%x01, x01, x34, x34, g1, g2, h1, h2, h3, f, Infeasibility"));
        // one memory file per trial seed (1, 11, 21): a row per design visited, numbered up to 400
        for (int seed : new int[] {1, 11, 21}) {
            List<String> rows = lines("P5_" + seed + ".csv");
            assertTrue(rows.get(rows.size() - 1).contains(", 400.0, "), rows.get(rows.size() - 1));
        }
        // the best trial: the least infeasible, then the lowest objective
        double bestObj = Double.MAX_VALUE, bestInf = Double.MAX_VALUE;
        for (String row : optima.subList(1, 4)) {
            // By the header, fields 9 and 10 are f and Infeasibility.
            String[] c = row.split(",\\s*");
            double obj = Double.parseDouble(c[9]), inf = Double.parseDouble(c[10]);
            // Lower infeasibility wins outright. At equal infeasibility, the lower objective wins.
            if (inf < bestInf || (inf <= bestInf && obj < bestObj)) {
                bestObj = obj;
                bestInf = inf;
            }
        }
        assertEquals(bestObj, best[1][0], 0.0);
        assertEquals(5, best[2].length);
        // the design returned reproduces the objective and constraints reported for it
        ConstrainedProblemFive p = new ConstrainedProblemFive();
        // Re-evaluating the returned design must give back the reported objective and constraints.
        p.evaluate(best[0], 4, 0, 0);
        assertEquals(best[1][0], p.getObjectives()[0], 1e-9);
        assertArrayEquals(best[2], p.getConstraints(), 1e-9);
    }

    /** Infeasible, with the lowest objective, in the first trial; feasible in the later ones. */
    public static class LaterTrialsFeasible extends OptimizationProblem {
        /**
         * Counts calls to getExitClass. The first trial's evaluations see 0 and the later ones see
         * a positive count.
         */
        private int trial = 0;

        public void setProblemDefinition(InputParser in) throws Exception {
            super.setProblemDefinition(in);
            // Sizes the result arrays before evaluate writes into them. nConstraints comes from
            // the input read by super.
            nObjectives = 1;
            objectives = new double[1];
            constraints = new double[nConstraints];
        }

        public void evaluate(double[] x, int nc, int nd, int ns) {
            // Trial 0 gives objective -1 with every constraint at 1, so it is infeasible. Later
            // trials give x[0] with every constraint at -1, so they are feasible.
            objectives[0] = trial == 0 ? -1 : x[0];
            java.util.Arrays.fill(constraints, trial == 0 ? 1 : -1);
        }

        public Finish getExitClass() {
            trial++;
            return super.getExitClass();
        }
    }

    @Test
    void aFeasibleTrialReplacesAnInfeasibleOne() throws Exception {
        Inputs.write("ConstrainedProblemFive.inp", dir, "run.inp", fields("MaxEvaluations", "60"));
        Path in = dir.resolve("run.inp");
        // Points the input at the nested test class. "$" is the binary name Java gives a nested
        // class.
        Files.writeString(in, Files.readString(in).replace("barebones.problems", "barebones")
                .replace("ConstrainedProblemFive", "BarebonesGATest$LaterTrialsFeasible"));
        double[][] best = new BarebonesGA(dir + "/", "run.inp").run();
        // The first trial's -1 is the lowest objective seen but is infeasible, so it must not be
        // the one returned.
        assertTrue(best[1][0] >= 0, "infeasible first trial kept: " + best[1][0]);
        // All five constraints hold the later trials' value of -1.
        assertArrayEquals(new double[] {-1, -1, -1, -1, -1}, best[2]);
    }

    @ParameterizedTest
    @ValueSource(strings = {"RealGA", "RealGA_Parallel", "GrayGA", "Sensitivity", "Traverse", "Exhaust", "BinaryIncrements"})
    void everySearchRunsOnAConstrainedAndAnUnconstrainedProblem(String search) throws Exception {
        // the exhaustive search needs a budget for the whole grid
        String budget = search.equals("Exhaust") ? "10000" : "200";
        double[][] cons = run("ConstrainedProblemFive.inp", fields("Search", search, "MaxEvaluations", budget,
                "NumberOfTrials", "1", "NumberOfThreads", "2", "Step", "200|0.11"));
        // Four variables and five constraint values, whatever the search.
        assertEquals(4, cons[0].length);
        assertEquals(5, cons[2].length);
        assertTrue(Files.exists(dir.resolve("P5_1.csv")));
        // Header plus the single trial.
        assertEquals(2, lines("P5_Optima.csv").size());

        // No trial count is given, and the Curvfit input yields Fit_3.csv.
        double[][] fit = run("Curvfit.inp", fields("Search", search, "MaxEvaluations", budget, "NumberOfThreads", "2",
                "Step", "0.5"));
        assertEquals(4, fit[0].length);
        // Curvfit has no constraints, so the constraint row is empty.
        assertEquals(0, fit[2].length);
        assertTrue(Files.exists(dir.resolve("Fit_3.csv")));
        List<String> optima = lines("Fit_Optima.csv");
        assertEquals("%c, c, c, c, RootSumSquares, Infeasibility, RandomSeed", optima.get(0));
        // The returned objective is the RootSumSquares reported in Fit_Optima.csv.
        assertEquals(fit[1][0], Double.parseDouble(optima.get(1).split(",\\s*")[4]), 0.0);
        // the first design tried is the initial one, (2,2,2,2), or the lower bounds
        assertTrue(fit[1][0] < 42.4, "no better than the all-zero design: " + fit[1][0]);
    }

    @Test
    void exhaustFindsTheBestGridPoint() throws Exception {
        // curvfit.dat was made with c = 1, 2, 3, 0.5: on the 0.5 grid, that point fits exactly
        double[][] best = run("Curvfit.inp", fields("Search", "Exhaust", "MaxEvaluations", "10000", "Step", "0.5"));
        assertArrayEquals(new double[] {1, 2, 3, 0.5}, best[0], 1e-12);
        assertEquals(0.0, best[1][0], 1e-9);
        // a grid of 9^4 points does not fit a budget of 100
        Files.delete(dir.resolve("curvfit.dat"));
        // 0 to 4 in steps of 0.5 gives 9 values per variable: 6561 grid points, far over 100.
        Exception e = assertThrows(Exception.class, () -> run("Curvfit.inp", fields("Search", "Exhaust",
                "MaxEvaluations", "100", "Step", "0.5")));
        assertEquals("Insufficient number of simulations set to complete search", e.getMessage());
    }

    @Test
    void sensitivityFollowsItsSeedAndPicksAnEvaluatedDesign() throws Exception {
        Map<String, String> f = fields("Search", "Sensitivity", "MaxEvaluations", "10", "NumberOfTrials", "2");
        // Two trials, written to Fit_3.csv and Fit_13.csv.
        double[][] best = run("Curvfit.inp", f);
        // ten of the forty designs are evaluated; the rest are reported with zero objectives
        assertTrue(best[1][0] > 0, "unevaluated design taken as best");
        List<String> first = lines("Fit_3.csv"), second = lines("Fit_13.csv");
        // Different seeds give different samples.
        assertNotEquals(first, second);
        Files.delete(dir.resolve("curvfit.dat"));
        run("Curvfit.inp", f);
        // A second run with the same seed reproduces the first trial's file line for line.
        assertEquals(first, lines("Fit_3.csv"));
    }

    @Test
    void realGAParallelCountsEachVisitOnce() throws Exception {
        // the elite is found in the memory in every generation, and each generation adds at most
        // one population of rows; a run that never converges ends in a generation with new designs
        run("Curvfit.inp", fields("Search", "RealGA_Parallel", "MaxEvaluations", "200", "NumberOfThreads", "2",
                "PopulationSize", "10", "MinPercentStdDev", "-1"));
        List<String> rows = lines("Fit_3.csv");
        double lastEpoch = 0;
        for (String row : rows.subList(1, rows.size())) {
            String[] c = row.split(",\\s*");
            // The second-last field is the epoch a design came from, and the last is the epoch of
            // the row.
            lastEpoch = Math.max(lastEpoch, Double.parseDouble(c[c.length - 2]));
        }
        String[] last = rows.get(rows.size() - 1).split(",\\s*");
        // The last row's epoch must not exceed the highest originating epoch in the file.
        assertTrue(Double.parseDouble(last[last.length - 1]) <= lastEpoch, rows.get(rows.size() - 1));
    }

    @Test
    void realGAEndsWhenNoNewDesignsAreLeft() throws Exception {
        // 16 designs, a budget of 100 and re-starts: the search runs out of new designs
        double[][] best = run("Curvfit.inp", fields("Step", "4.0", "MaxEvaluations", "100", "Restart", "true",
                "MonitorPrgogress", "false"));
        List<String> rows = lines("Fit_3.csv");
        // The first four fields of a row are the design. With step 4 on 0 to 4 each variable has 2
        // values: 2^4 = 16 designs.
        assertEquals(16, rows.stream().skip(1).map(r -> List.of(r.split(",\\s*")).subList(0, 4)).distinct().count());
        assertEquals(4, best[0].length);
    }

    @Test
    void binaryIncrementsInstancesKeepTheirOwnBits() throws Exception {
        Inputs.write("Curvfit.inp", dir, "fine.inp", fields("Step", "0.5"), "curvfit.dat");
        // A second input for the same problem with a coarser step and no data file.
        Inputs.write("Curvfit.inp", dir, "coarse.inp", fields("Step", "1.0"));
        InputParser fine = new InputParser(dir + "/", "fine.inp"), coarse = new InputParser(dir + "/", "coarse.inp");
        Curvfit prob = new Curvfit();
        prob.setProblemDefinition(fine);
        java.io.StringWriter text = new java.io.StringWriter();
        BinaryIncrements first = Inputs.search(BinaryIncrements.class, fine, prob, 2, 100, new java.io.PrintWriter(text));
        // The coarse instance is only built between the first's set-up and its run. The first must
        // still follow its own 0.5 grid.
        Inputs.search(BinaryIncrements.class, coarse, prob, 2, 100, new java.io.PrintWriter(new java.io.StringWriter()));
        first.run();
        // all zeros, then 16 bits (4 per variable) switched on in turn: the last design is all 4.0
        List<String> rows = text.toString().lines().toList();
        assertEquals(18, rows.size());
        assertTrue(rows.get(17).startsWith("4.0,4.0,4.0,4.0,"), rows.get(17));
    }

    @Test
    void traverseStepsAllVariablesTogetherAndWritesEveryPoint() throws Exception {
        double[][] best = run("Curvfit.inp", fields("Search", "Traverse", "MaxEvaluations", "100", "Step", "0.5"));
        List<String> rows = lines("Fit_3.csv");
        // 0 to 4 by 0.5: nine points, all variables equal on each
        assertEquals(9, rows.size());
        assertTrue(rows.get(4).startsWith("2.0,2.0,2.0,2.0,"));
        // Every variable is stepped together, so the returned design has equal coordinates.
        assertEquals(best[0][0], best[0][3], 0.0);
    }

    @Test
    void binaryIncrementsKeepsTheLowestObjectiveWithoutConstraints() throws Exception {
        double[][] best = run("Curvfit.inp", fields("Search", "BinaryIncrements", "Step", "0.5"));
        double lowest = Double.MAX_VALUE;
        for (String row : lines("Fit_3.csv").subList(1, lines("Fit_3.csv").size())) {
            // Field 4 of each row is the objective.
            lowest = Math.min(lowest, Double.parseDouble(row.split(",")[4]));
        }
        assertEquals(lowest, best[1][0], 0.0);
        // The best must beat the all-zero design's objective.
        assertTrue(best[1][0] < 42.3);
    }

    @Test
    void curvfitRecoversTheCoefficients() throws Exception {
        // Default settings. Each coefficient must come within 0.15 of 1, 2, 3 and 0.5.
        double[][] best = run("Curvfit.inp", fields("MonitorPrgogress", "false"));
        assertArrayEquals(new double[] {1, 2, 3, 0.5}, best[0], 0.15);
    }

    @Test
    void fixedLayoutProblemsGiveTheirValuesWithoutAProblemDefinition() {
        // Twelve values, evaluated with no input file read first.
        double[] x = {6000, 6000, 6000, 11000, 11000, 11000, 11000, 6000, 0, 1, 2, 3};
        FixedLayoutTestProblemOne one = new FixedLayoutTestProblemOne();
        one.evaluate(x, 0, 0, 0);
        assertEquals(0.0, one.getObjectives()[0]);
        assertArrayEquals(new double[] {0.0}, one.getConstraints());
        FixedLayoutTestProblemTwo two = new FixedLayoutTestProblemTwo();
        two.evaluate(x, 0, 0, 0);
        assertEquals(2.5E7, two.getObjectives()[0]);
        assertArrayEquals(new double[] {0, 0, 0}, two.getConstraints());
    }

    @Test
    void rankPutsFeasibleBeforeInfeasibleAndPicksTheBest() throws Exception {
        Inputs.write("ConstrainedProblemFive.inp", dir, "p5.inp", Map.of());
        InputParser in = new InputParser(dir + "/", "p5.inp");
        ConstrainedProblemFive prob = new ConstrainedProblemFive();
        prob.setProblemDefinition(in);
        RealGA rga = Inputs.search(RealGA.class, in, prob, 4, 10, null);
        // The field is set directly, so ranking ignores any share of feasible designs.
        rga.pFeas = 0;
        // only positive constraint values count, squared
        assertEquals(1.25, rga.infeas(new double[] {0.5, -2, 1}), 1e-12);
        // pFeas 0: feasible ones by objective, then infeasible by infeasibility
        double[][] obj = {{5}, {1}, {3}, {0.5}};
        double[] inf = {0, 2, 0, 1};
        // fit[i] is the rank of entry i. Feasible 2 (objective 3) ranks 0 and feasible 0
        // (objective 5) ranks 1. Infeasible 3 (1) ranks 2 and 1 (2) ranks 3.
        double[] fit = rga.rank(4, obj, inf);
        assertArrayEquals(new double[] {1, 3, 0, 2}, fit);
        assertEquals(2, rga.iBest);
        // none feasible: the least infeasible is best
        rga.rank(3, new double[][] {{1}, {2}, {3}}, new double[] {3, 1, 2});
        // With infeasibilities 3, 1 and 2, entry 1 is best whatever the objectives.
        assertEquals(1, rga.iBest);
    }

    @Test
    void testRankOrdersByFeasibilityThenObjective() {
        TestRank t = new TestRank();
        t.pFeas = 0;
        // TestRank takes plain objectives. The same data gives the same ranks and best.
        assertArrayEquals(new double[] {1, 3, 0, 2}, t.rank(4, new double[] {5, 1, 3, 0.5}, new double[] {0, 2, 0, 1}));
        assertEquals(2, t.iBest);
    }
}
