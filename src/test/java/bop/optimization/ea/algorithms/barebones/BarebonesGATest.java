package bop.optimization.ea.algorithms.barebones;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
import bop.optimization.ea.algorithms.barebones.problems.FixedLayoutTestProblemOne;
import bop.optimization.ea.algorithms.barebones.problems.FixedLayoutTestProblemTwo;

class BarebonesGATest {

    @TempDir
    Path dir;

    private double[][] run(String example, Map<String, String> fields) throws Exception {
        Inputs.write(example, dir, "run.inp", fields,
                example.equals("Curvfit.inp") ? new String[] {"curvfit.dat"} : new String[0]);
        return new BarebonesGA(dir + "/", "run.inp").run();
    }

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
        double[][] best = run("ConstrainedProblemFive.inp", fields("MaxEvaluations", "400", "NumberOfTrials", "3"));
        List<String> optima = lines("P5_Optima.csv");
        assertEquals(4, optima.size());
        assertTrue(optima.get(0).startsWith("%x01, x01, x34, x34, g1, g2, h1, h2, h3, f, Infeasibility"));
        // one memory file per trial seed (1, 11, 21): a row per design visited, numbered up to 400
        for (int seed : new int[] {1, 11, 21}) {
            List<String> rows = lines("P5_" + seed + ".csv");
            assertTrue(rows.get(rows.size() - 1).contains(", 400.0, "), rows.get(rows.size() - 1));
        }
        // the best trial: lowest objective among those with no greater infeasibility than the first
        double bestObj = Double.MAX_VALUE, bestInf = Double.MAX_VALUE;
        for (String row : optima.subList(1, 4)) {
            String[] c = row.split(",\\s*");
            double obj = Double.parseDouble(c[9]), inf = Double.parseDouble(c[10]);
            if (bestObj == Double.MAX_VALUE || (inf <= bestInf && obj < bestObj)) {
                bestObj = obj;
                bestInf = inf;
            }
        }
        assertEquals(bestObj, best[1][0], 0.0);
        assertEquals(5, best[2].length);
        // the design returned reproduces the objective and constraints reported for it
        ConstrainedProblemFive p = new ConstrainedProblemFive();
        p.evaluate(best[0], 4, 0, 0);
        assertEquals(best[1][0], p.getObjectives()[0], 1e-9);
        assertArrayEquals(best[2], p.getConstraints(), 1e-9);
    }

    @ParameterizedTest
    @ValueSource(strings = {"RealGA", "RealGA_Parallel", "GrayGA", "Sensitivity", "Traverse", "Exhaust", "BinaryIncrements"})
    void everySearchRunsOnAConstrainedAndAnUnconstrainedProblem(String search) throws Exception {
        double[][] cons = run("ConstrainedProblemFive.inp", fields("Search", search, "MaxEvaluations", "200",
                "NumberOfTrials", "1", "NumberOfThreads", "2", "Step", "200|0.11"));
        assertEquals(4, cons[0].length);
        assertEquals(5, cons[2].length);
        assertTrue(Files.exists(dir.resolve("P5_1.csv")));
        assertEquals(2, lines("P5_Optima.csv").size());

        double[][] fit = run("Curvfit.inp", fields("Search", search, "MaxEvaluations", "200", "NumberOfThreads", "2",
                "Step", "0.5"));
        assertEquals(4, fit[0].length);
        assertEquals(0, fit[2].length);
        assertTrue(Files.exists(dir.resolve("Fit_3.csv")));
        List<String> optima = lines("Fit_Optima.csv");
        assertEquals("%c, c, c, c, RootSumSquares, Infeasibility, RandomSeed", optima.get(0));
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
    }

    @Test
    void traverseStepsAllVariablesTogetherAndWritesEveryPoint() throws Exception {
        double[][] best = run("Curvfit.inp", fields("Search", "Traverse", "MaxEvaluations", "100", "Step", "0.5"));
        List<String> rows = lines("Fit_3.csv");
        // 0 to 4 by 0.5: nine points, all variables equal on each
        assertEquals(9, rows.size());
        assertTrue(rows.get(4).startsWith("2.0,2.0,2.0,2.0,"));
        assertEquals(best[0][0], best[0][3], 0.0);
    }

    @Test
    void binaryIncrementsKeepsTheLowestObjectiveWithoutConstraints() throws Exception {
        double[][] best = run("Curvfit.inp", fields("Search", "BinaryIncrements", "Step", "0.5"));
        double lowest = Double.MAX_VALUE;
        for (String row : lines("Fit_3.csv").subList(1, lines("Fit_3.csv").size())) {
            lowest = Math.min(lowest, Double.parseDouble(row.split(",")[4]));
        }
        assertEquals(lowest, best[1][0], 0.0);
        assertTrue(best[1][0] < 42.3);
    }

    @Test
    void curvfitRecoversTheCoefficients() throws Exception {
        double[][] best = run("Curvfit.inp", fields("MonitorPrgogress", "false"));
        assertArrayEquals(new double[] {1, 2, 3, 0.5}, best[0], 0.15);
    }

    @Test
    void fixedLayoutProblemsGiveTheirValuesWithoutAProblemDefinition() {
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
        bop.optimization.ea.io.InputParser in = new bop.optimization.ea.io.InputParser(dir + "/", "p5.inp");
        ConstrainedProblemFive prob = new ConstrainedProblemFive();
        prob.setProblemDefinition(in);
        RealGA rga = new RealGA(prob, in.getObjectiveFunctionNames(), in.getConstraintFunctionNames(),
                in.getContinuousLB(0), in.getContinuousUB(0), in.getContinuousStep(0), in.getContinuousInit(0),
                in.getContinuousVariableName(0), in.getDiscreteLB(0), in.getDiscreteUB(0), in.getDiscreteStep(0),
                in.getDiscreteInit(0), in.getDiscreteVariableName(0), in.getStringSetLB(0), in.getStringSetUB(0),
                in.getStringSetStep(0), in.getStringSetInit(0), in.getStringSetVariableName(0), 4, 2, 0.9, 0.5, 3, 1,
                20, 0.0, 1, 10, 0, false, null, false, false, false);
        // only positive constraint values count, squared
        assertEquals(1.25, rga.infeas(new double[] {0.5, -2, 1}), 1e-12);
        // pFeas 0: feasible ones by objective, then infeasible by infeasibility
        double[][] obj = {{5}, {1}, {3}, {0.5}};
        double[] inf = {0, 2, 0, 1};
        double[] fit = rga.rank(4, obj, inf);
        assertArrayEquals(new double[] {1, 3, 0, 2}, fit);
        assertEquals(2, rga.iBest);
        // none feasible: the least infeasible is best
        rga.rank(3, new double[][] {{1}, {2}, {3}}, new double[] {3, 1, 2});
        assertEquals(1, rga.iBest);
    }

    @Test
    void testRankOrdersByFeasibilityThenObjective() {
        TestRank t = new TestRank();
        t.pFeas = 0;
        assertArrayEquals(new double[] {1, 3, 0, 2}, t.rank(4, new double[] {5, 1, 3, 0.5}, new double[] {0, 2, 0, 1}));
        assertEquals(2, t.iBest);
    }
}
