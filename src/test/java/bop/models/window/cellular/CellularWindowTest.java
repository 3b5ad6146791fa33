/*
 * Checks the cellular window model, where a wall is a grid of 0/1 cells and each 8-connected
 * cluster of 1s is a window, together with its metrics and the tools around it. One test runs
 * BarebonesGA on the Cellular example and checks the written wall and the objective recomputed
 * through sumSqrDiff. Others feed OutputBest and OutputAnalysis small hand-written files with
 * known answers. Small grids pin down area, aspect, density, bounding box and separation
 * arithmetic. The out helper captures console output so that printed text can be asserted.
 */
package bop.models.window.cellular;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bop.optimization.ea.algorithms.barebones.BarebonesGA;
import bop.optimization.ea.algorithms.barebones.Inputs;
import bop.optimization.ea.algorithms.barebones.analysis.OutputAnalysis;

class CellularWindowTest {

    @TempDir
    Path dir;

    /**
     * Swaps System.out for an autoflushing buffer while the action runs and returns what it
     * printed. The original stream is restored in finally, so an exception does not leave later
     * tests writing into the buffer.
     */
    private String out(ThrowingRunnable r) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    /**
     * Lets the lambdas throw checked exceptions, which Runnable does not allow.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void targetWindowOptimisationWritesTheOptimisedWall() throws Exception {
        Inputs.write("cellular/Cellular.inp", dir, "Cellular.inp", Map.of(), "wall.csv");
        // A one-element array holds the result, because a lambda cannot assign a local variable.
        double[][][] best = new double[1][][];
        String printed = out(() -> best[0] = new BarebonesGA(dir + "/", "Cellular.inp").run());
        assertTrue(printed.contains("Number of windows"), printed);
        List<String> rows = Files.readAllLines(dir.resolve("OptimizedWindow.csv"));
        // Four rows of six give the 24 cells of the design. Each cell is written followed by a
        // comma, so the joined lines equal the string built below.
        assertEquals(4, rows.size());
        StringBuilder cells = new StringBuilder();
        for (double v : best[0][0]) cells.append((int) v).append(',');
        assertEquals(cells.toString(), String.join("", rows));
        // the objective is the weighted metric difference from the target
        int[] bits = new int[24];
        for (int i = 0; i < 24; i++) bits[i] = (int) best[0][0][i];
        // The target has two windows: a 2x2 block and a one-wide column of two cells, 6 of 24
        // cells in all.
        CellularWindow target = new CellularWindow(new int[][] {{0, 0, 0, 0, 0, 0}, {0, 1, 1, 0, 1, 0},
                {0, 1, 1, 0, 1, 0}, {0, 0, 0, 0, 0, 0}});
        // The flat design is read six cells wide. Its weighted difference from the target on four
        // metrics must equal the objective the run reported.
        assertEquals(target.sumSqrDiff(new CellularWindow(bits, 6),
                new String[] {"number", "area.TOT", "rectangularDensity.MEAN", "aspectRatio.MEAN"},
                new double[] {1, 1, 1, 1}), best[0][1][0], 1e-12);
        assertTrue(best[0][1][0] < 0.5);

        // metrics added to the run's output file
        new AddMetricsToOutput(dir + "/", "Cellular.inp", "Cells_11.csv");
        List<String> metrics = Files.readAllLines(dir.resolve("MetricsCells_11.csv"));
        assertTrue(metrics.get(0).endsWith("TotArea,MinAspect,MaxAspect,NWindow,MeanCentreH,MeanCentreW,MeanDensity,BoxMinH,BoxMinW,BoxMaxH,BoxMaxW"));
        String[] row = metrics.get(2).split(",");
        int[] wall = new int[24];
        for (int i = 0; i < 24; i++) wall[i] = (int) Double.parseDouble(row[i]);
        CellularWindow w = new CellularWindow(wall, 6);
        // TotArea is the 11th field from the end and NWindow the 8th, as in the header.
        assertEquals(w.getWindowPercentArea(2), Double.parseDouble(row[row.length - 11]));
        assertEquals(w.getNumberOfWindows(), Integer.parseInt(row[row.length - 8]));
    }

    @Test
    void outputBestKeepsFeasibleImprovements() throws Exception {
        // Two discrete 0/1 variables, two constraints, and a NumberCellsWide of 2.
        Files.writeString(dir.resolve("two.inp"), String.join("\n", "Chromosome:", "  Name = a", "  Class = RealGA",
                "  DecisionVariable;", "    Index = 1-2", "    Name = c", "    Type = discrete", "    LB = 0",
                "    UB = 1", "    Step = 1", "    Init = 0", "Constraint:", "  Name = g1", "  DataType = j",
                "  Bound = 0", "  Function = f", "Constraint:", "  Name = g2", "  DataType = j", "  Bound = 0",
                "  Function = f", "NonSpecificData:", "  Name = NumberCellsWide", "  Value = 2", ""));
        // Header, then rows of two variables, two constraint values, an objective and a counter.
        Files.write(dir.resolve("run.csv"), List.of("%c, c, g1, g2, obj, n", "0,0, 3,4, 1, 1", "0,1, 1,0, 5, 2",
                "1,0, -1,0, 9, 3", "1,1, -1,-2, 4, 4", "1,1, -1,-2, 6, 5", "0,1, 2,0, 0, 6"));
        new OutputBest(dir + "/", "two.inp", "run.csv");
        // A row is written only when it improves on the last one written. Infeasibility is the
        // root of the summed squares of positive constraints, so (3,4) gives 5. (1,0) at 1.0 is
        // kept despite a worse objective. The first feasible row is kept, then objective 4 beats
        // 9, and the rows with 6 and with infeasibility 2 are dropped. Spaces after commas are
        // removed.
        assertEquals(List.of("%c,c,g1,g2,obj,n,Infeasibility", "0,0,3,4,1,1,5.0", "0,1,1,0,5,2,1.0",
                "1,0,-1,0,9,3,0.0", "1,1,-1,-2,4,4,0.0"), Files.readAllLines(dir.resolve("Bestrun.csv")));
        // every constraint column counts: the third makes the last two rows infeasible
        Files.writeString(dir.resolve("three.inp"), Files.readString(dir.resolve("two.inp")).replace("NonSpecificData:",
                "Constraint:\n  Name = g3\n  DataType = j\n  Bound = 0\n  Function = f\nNonSpecificData:"));
        Files.write(dir.resolve("run3.csv"), List.of("%c, c, g1, g2, g3, obj, n", "0,0, 3,4,12, 1, 1",
                "1,0, 0,0,2, 5, 2", "1,1, 0,0,0, 9, 3", "0,1, -1,0,1, 4, 4"));
        // With g3 the (0,1) row has infeasibility 1 and is dropped, though its objective 4 is
        // below 9. (3,4,12) gives sqrt(9+16+144) = 13.
        new OutputBest(dir + "/", "three.inp", "run3.csv");
        assertEquals(List.of("%c,c,g1,g2,g3,obj,n,Infeasibility", "0,0,3,4,12,1,1,13.0", "1,0,0,0,2,5,2,2.0",
                "1,1,0,0,0,9,3,0.0"), Files.readAllLines(dir.resolve("Bestrun3.csv")));
    }

    @Test
    void windowRankingPrintsTheWallAndItsMetrics() throws Exception {
        // The wall is read from the project's examples folder, not the temporary one.
        String printed = out(() -> WindowRanking.main(new String[] {"examples/cellular/", "wall.csv"}));
        assertTrue(printed.contains("0 1 1 0 2 0"), printed);
        assertTrue(printed.contains("Number of windows         = 2"));
        assertTrue(printed.contains("Total percentage area       = 25.0"));
        assertTrue(printed.contains("Bounding box                = [2,2], [3,5]"));
    }

    @Test
    void outputAnalysisFillsItsFolders() throws Exception {
        // OutputAnalysis reads from and writes into these four subfolders of the root it is given.
        for (String d : new String[] {"Setup", "RawData", "FilteredData/Euclid", "Analysis"}) {
            Files.createDirectories(dir.resolve(d));
        }
        // The input keys are used exactly as the example spells them, "MonitorPrgogress" included.
        Inputs.write("ConstrainedProblemFive.inp", dir.resolve("Setup"), "OptimizationInput.inp",
                Map.of("ProjectName", "R_4000", "NumberOfTrials", "10", "MaxEvaluations", "100", "MonitorPrgogress",
                        "false"));
        Path setup = dir.resolve("Setup/OptimizationInput.inp");
        // The written input names dir/Setup/ as its output place. Rewriting it sends the run files
        // into RawData.
        Files.writeString(setup, Files.readString(setup).replace(dir + "/Setup/", dir + "/RawData/"));
        out(() -> new BarebonesGA(dir + "/Setup/", "OptimizationInput.inp").run());
        // Only the Optima summary is removed, leaving the per-trial files in RawData.
        Files.delete(dir.resolve("RawData/R_4000_Optima.csv"));
        out(() -> new OutputAnalysis(dir.toString()));
        // File names carry the 4000 from the project name. Euclid_4000_91 belongs to the tenth
        // trial, whose seed continues 1, 11, ... 91.
        for (String f : new String[] {"FilteredData/UniqueSolutions_4000.csv", "FilteredData/BestSolutions_4000.csv",
                "FilteredData/Optima.csv", "FilteredData/NumberFuncCallsAndEpoch.csv",
                "FilteredData/Euclid/Euclid_4000_91.csv", "Analysis/Statistics_BestSols.csv",
                "Analysis/EuclidBest.csv", "Analysis/Paired_t_Test.csv"}) {
            assertTrue(Files.size(dir.resolve(f)) > 0, f);
        }
        // Ten trials give eleven lines, one more than the trial count.
        assertEquals(11, Files.readAllLines(dir.resolve("Analysis/EuclidBest.csv")).size());
    }

    @Test
    void outputAnalysisPrefersAFeasibleRun() throws Exception {
        for (String d : new String[] {"Setup", "RawData", "FilteredData/Euclid", "Analysis"}) {
            Files.createDirectories(dir.resolve(d));
        }
        // One continuous variable on [0, 10] and one constraint g. No NonSpecificData section is
        // needed.
        Files.writeString(dir.resolve("Setup/OptimizationInput.inp"), String.join("\n", "Chromosome:", "  Name = a",
                "  Class = RealGA", "  DecisionVariable;", "    Index = 1", "    Name = x", "    Type = continuous",
                "    LB = 0", "    UB = 10", "    Step = 0", "    Init = 0", "Constraint:", "  Name = g",
                "  DataType = j", "  Bound = 0", "  Function = f", ""));
        String header = "%x, g, f, Evaluation Number, Originating Epoch, Epoch";
        // run 1 stays infeasible with objective 1, run 2 is feasible with objective 5
        Files.write(dir.resolve("RawData/R_4000_1.csv"), List.of(header, "1.0, 2.0, 1.0, 1.0, 0.0, 0",
                "2.0, 3.0, 0.5, 2.0, 0.0, 0"));
        // In run 2, g is -1 in both rows, and 5 is the lower of its objectives.
        Files.write(dir.resolve("RawData/R_4000_2.csv"), List.of(header, "3.0, -1.0, 5.0, 1.0, 0.0, 0",
                "4.0, -1.0, 6.0, 2.0, 0.0, 0"));
        out(() -> new OutputAnalysis(dir.toString()));
        // run 1 is compared with run 2: (1 - 5) / 5 = -80 %
        List<String> euclid = Files.readAllLines(dir.resolve("Analysis/EuclidBest.csv"));
        assertTrue(euclid.stream().anyMatch(r -> r.endsWith(",-80.0")), euclid.toString());
        // every evaluation of a run gets its distance
        assertEquals(3, Files.readAllLines(dir.resolve("FilteredData/Euclid/Euclid_4000_1.csv")).size());
    }

    @Test
    void clustersAreEightConnected() {
        // (0,0) and (1,1) touch only diagonally yet form one window. (1,3) and (2,3) form a
        // second, so there are 2 windows, not 3.
        CellularWindow w = new CellularWindow(new int[][] {{1, 0, 0, 0}, {0, 1, 0, 1}, {0, 0, 0, 1}});
        assertEquals(2, w.getNumberOfWindows());
        // 4 cells of 12 are open: 33.3 %. Each window has 2 cells: 16.7 %.
        assertEquals(100.0 * 4 / 12, w.getWindowPercentArea(w.TOT), 1e-12);
        assertEquals(100.0 * 2 / 12, w.getWindowPercentArea(w.MIN), 1e-12);
        // the diagonal window is 2x2 with 2 cells, the other 2 high and 1 wide
        assertEquals(1.0, w.getAspectRatio(w.MIN), 1e-12);
        assertEquals(2.0, w.getAspectRatio(w.MAX), 1e-12);
        // The diagonal window fills 2 of its 2x2 box (50 %). The vertical pair fills its 2x1 box
        // (100 %).
        assertEquals(50.0, w.getDensityRatio(w.MIN), 1e-12);
        assertEquals(100.0, w.getDensityRatio(w.MAX), 1e-12);
        // The box spans both windows in one-based rows and columns: rows 1 to 3, columns 1 to 4.
        assertArrayEquals(new int[] {1, 1, 3, 4}, w.getBoundingBox());
        // centroids (1.5,1.5) and (2.5,4): one separation
        double sep = Math.hypot(1.0, 2.5);
        assertEquals(sep, w.getSeparation(w.MIN), 1e-12);
        assertEquals(sep, w.getNearestSeparation(w.MEAN), 1e-12);
        // An all-zero 2x2 wall has no windows.
        assertEquals(0, new CellularWindow(new int[4], 2).getNumberOfWindows());
    }

    @Test
    void separationsOverThreeWindowsAndMetricDifferences() throws Exception {
        // Flat cells 0, 2 and 6 on a 3-wide grid are not adjacent even diagonally, so they make
        // three one-cell windows.
        CellularWindow w = new CellularWindow(new int[] {1, 0, 1, 0, 0, 0, 1, 0, 0}, 3);
        assertEquals(3, w.getNumberOfWindows());
        // centroids (1,1), (1,3), (3,1): separations 2, 2, sqrt(8)
        assertEquals(2.0, w.getSeparation(w.MIN), 1e-12);
        assertEquals(Math.sqrt(8), w.getSeparation(w.MAX), 1e-12);
        assertEquals((4 + Math.sqrt(8)) / 3, w.getSeparation(w.MEAN), 1e-12);
        // Cells 0 and 1 make one 1x2 window: 2 of 9 cells, 22.2 %, aspect 0.5. The three single
        // cells of w cover 33.3 % with aspect 1.
        CellularWindow one = new CellularWindow(new int[] {1, 1, 0, 0, 0, 0, 0, 0, 0}, 3);
        // number: |1-3| / (0.3*9); area.TOT: |22.2-33.3| / 100; aspect: |0.5-1| / (3 - 1/3)
        double expected = 2 / 2.7 + (100.0 / 9) / 100 + 0.5 / (3 - 1.0 / 3);
        // The expected value adds each normalised difference as it is, not squared.
        assertEquals(expected, w.sumSqrDiff(one, new String[] {"number", "area.TOT", "aspectRatio.MEAN"},
                new double[] {1, 1, 0, 1}), 1e-12);
        // An unknown metric name makes sumSqrDiff throw.
        assertThrows(Exception.class, () -> w.sumSqrDiff(one, new String[] {"height"}, new double[4]));
    }
}
