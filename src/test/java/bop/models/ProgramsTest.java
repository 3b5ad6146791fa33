/*
 * Runs the package's small command-line programs through Programs.run in a fresh temporary folder
 * and compares what they print. It also checks the library routines they lean on against
 * hand-worked values: thermal comfort, the RPN calculator, statistics and ranking, the column-file
 * and key-value readers, and the random generator. Tests that run a program first write its inputs
 * under the folder, because the program then finds them relative to that folder. Tests share
 * nothing beyond the injected folder.
 */
package bop.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bop.concurrent.ConcurrentTest;
import bop.models.comfort.ThermalComfort;
import bop.models.mould.MouldRisk;
import bop.optimization.ea.algorithms.barebones.Exhaust;
import bop.optimization.ea.algorithms.barebones.ExhaustTest;
import bop.optimization.ea.algorithms.barebones.Inputs;
import bop.optimization.ea.algorithms.barebones.TestRank;
import bop.optimization.ea.algorithms.barebones.problems.Curvfit;
import bop.optimization.ea.algorithms.barebones.problems.FixedLayoutTestProblemOne;
import bop.optimization.ea.algorithms.barebones.problems.FixedLayoutTestProblemTwo;
import bop.optimization.ea.io.InputParser;
import bop.util.io.FiledData;
import bop.util.io.InputParameters;
import bop.util.io.Programs;
import bop.util.math.Curvefit;
import bop.util.math.Maths;
import bop.util.math.MersenneTwisterRandom;
import bop.util.math.RPNCalculator;
import bop.util.math.RankOrder;
import bop.util.properties.Psychrometric;

/** The small programs, started as their users start them, and the library calls they rest on. */
class ProgramsTest {

    /**
     * JUnit injects a new folder for each test method, so files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void mainsPrintTheirResults() throws Exception {
        // The regex deletes every "error=" line before comparing, so only the three fitted
        // coefficients must match exactly.
        assertEquals("77.18487394004387\n-0.4663865540035924\n0.007563025200071594\n",
                Programs.run(dir, Curvefit.class).replaceAll("error=.*\n", ""));
        assertEquals("0.0 0.0\n", Programs.run(dir, FixedLayoutTestProblemOne.class));
        assertEquals("2.5E7 0.0 0.0 0.0\n", Programs.run(dir, FixedLayoutTestProblemTwo.class));
        String psy = Programs.run(dir, Psychrometric.class);
        assertTrue(psy.startsWith("Tdry:   -5.0 (degC)"), psy);
        assertTrue(psy.contains("RH:     100.0 (%)        Err: 0.0 (%)"), psy);
        // ExhaustTest's output is checked only by its line count.
        assertEquals(125, Programs.run(dir, ExhaustTest.class).lines().count());
        // Without a directory argument TestRank prints an error instead of ranking.
        assertTrue(Programs.run(dir, TestRank.class).startsWith("TestRank: error, no directory"));
    }

    @Test
    void mouldRiskMainReadsItsFixedDirectory() throws Exception {
        // on this OS the Windows path joined with its file name is one file name in the current folder
        String file = "C:\\Documents and Settings\\user1\\My Documents\\Data\\Work\\Research\\PhDStudents\\Student1"
                + "\\Optimisation\\Isopleths\\test.csv";
        // The two rows match the temperature and humidity arrays passed to risk below, so the
        // program and the direct call see the same data.
        Files.write(dir.resolve(file), List.of("20.0, 90.0", "15.0, 60.0"));
        // The expected printout is computed from the same pairs, so the test ties main's output to
        // risk and does not pin a number.
        double risk = MouldRisk.risk(new double[] {20, 15}, new double[] {90, 60}, 1.0);
        assertTrue(risk > 0);
        // risk + "\n" is Java's default double text, so main must print the bare value on its own
        // line.
        assertEquals(risk + "\n", Programs.run(dir, MouldRisk.class));
        // below the critical curve the risk is a negative distance
        assertTrue(MouldRisk.risk(new double[] {20, 20, 60, 60}) < 0);
        // At a first argument of 20, the threshold lies between 70.8 and 71.
        assertTrue(MouldRisk.aboveThreshold(20, 71) && !MouldRisk.aboveThreshold(20, 70.8));
    }

    @Test
    void concurrentTestRunsFourBatchFilesThroughCmd() throws Exception {
        // On this OS the backslash path and each "\\Sim_n" suffix form one long name directly
        // under dir, so four separate folders are created.
        String work = "C:\\Users\\user1\\Documents\\Data\\Work\\Research\\PhDStudents\\Student1\\ConcurrentTest\\Work";
        for (int n = 1; n <= 4; n++) {
            Path sim = Files.createDirectories(dir.resolve(work + "\\Sim_" + n));
            Files.writeString(sim.resolve("go.bat"), "pwd > ran.txt\n");
        }
        // The printout pairs a zero-based index with each folder, so Sim_1 is reported as "0,
        // ...".
        String printed = Programs.run(dir, ConcurrentTest.class);
        for (int n = 1; n <= 4; n++) {
            assertTrue(printed.contains((n - 1) + ", " + work + "\\Sim_" + n + "\n"), printed);
            Path ran = dir.resolve(work + "\\Sim_" + n).resolve("ran.txt");
            // ran.txt holds pwd's output, so matching the folder's real path proves each batch
            // file ran with its own folder as working directory.
            assertEquals(ran.getParent().toRealPath().toString(), Files.readString(ran).trim());
        }
    }

    @Test
    void serialExhaustWritesEveryGridPoint() throws Exception {
        // fit.inp is built from the Curvfit example with Step given as 1.0, and curvfit.dat is
        // placed beside it.
        Inputs.write("Curvfit.inp", dir, "fit.inp", Map.of("Step", "1.0"), "curvfit.dat");
        InputParser in = new InputParser(dir + "/", "fit.inp");
        Curvfit prob = new Curvfit();
        prob.setProblemDefinition(in);
        StringWriter text = new StringWriter();
        double[][] best = Inputs.search(Exhaust.class, in, prob, 2, 10000, new PrintWriter(text)).run();
        // With four variables on 0 to 4 in steps of 1, each has 5 values: 5^4 = 625 points, one
        // line each.
        assertEquals(625, text.toString().lines().count());
        // The fifth comma field (index 4) of each line is the objective, and the returned best
        // must be the smallest of them.
        double lowest = text.toString().lines().mapToDouble(l -> Double.parseDouble(l.split(",")[4])).min().getAsDouble();
        // A search called directly keeps the objective in row 2 and leaves row 1 null.
        // BarebonesGA.run reports it in row 1.
        assertEquals(lowest, best[2][0], 0.0);
        assertEquals(null, best[1]);
        // 625 grid points do not fit a budget of 600
        Exception e = assertThrows(Exception.class,
                () -> Inputs.search(Exhaust.class, in, prob, 2, 600, new PrintWriter(new StringWriter())).run());
        // The budget check fails with this exact message.
        assertEquals("Insufficient number of simulations set to complete search", e.getMessage());
    }

    @Test
    void thermalComfort() {
        // PPD is 5 at PMV 0 and takes the same value for PMV of equal size and either sign.
        assertEquals(5.0, ThermalComfort.ppd(0), 1e-12);
        assertEquals(ThermalComfort.ppd(-1), ThermalComfort.ppd(1), 1e-12);
        assertEquals(26.1, ThermalComfort.ppd(1), 0.1);
        double[] pmv = {0, 1, -2};
        double p1 = ThermalComfort.ppd(1), p2 = ThermalComfort.ppd(-2);
        // Only the excess over the limit counts. ppd(0) = 5 is under 20 and adds nothing, while
        // ppd(1) of about 26.1 adds about 6.1.
        assertEquals(p1 - 20 + p2 - 20, ThermalComfort.integratedPPD(pmv, 20), 1e-12);
        // The summed excess is divided by the two entries that exceed the limit, not by all three.
        assertEquals((p1 + p2 - 40) / 2, ThermalComfort.averagePPDViolation(pmv, 20), 1e-12);
        // With a limit of 100 nothing exceeds it and the result is exactly 0.0.
        assertEquals(0.0, ThermalComfort.averagePPDViolation(pmv, 100), 0.0);
        assertEquals((p1 + p2) / 10, ThermalComfort.sumWeightedExcessPPDHours(pmv, 20), 1e-12);
    }

    @Test
    void rpnCalculator() throws Exception {
        RPNCalculator c = new RPNCalculator();
        // Operands are taken in push order, so "2 3 -" is 2 - 3.
        assertEquals(-1.0, c.calculate("2 3 -"), 0.0);
        assertEquals(8.0, c.calculate("2 3 pow"), 0.0);
        // the stack grows past its first ten places
        assertEquals(6.5, c.calculate("1 2 3 4 5 6 7 8 9 10 11 12 + + + + + + + + + + + 12 /"), 0.0);
        // The result is 5 for any nonzero lastY: x*2 is copied and divided by itself, giving 1,
        // then times 5. The calculator is reused from the steps above.
        assertEquals(5.0, c.calculate("lastY 2 *  copy /  5 *"), 0.0);
        // %n reads the array one-based: %2 is 3, %1 is 7, and max gives 7.
        assertEquals(7.0, c.calculate("%2 %1 max", new double[] {7, 3}), 0.0);
        assertEquals(Psychrometric.moistureContentAtTRH(20, 50), c.calculate("20 50 w(t,rh)"), 0.0);
        // The first 20 stays on the stack while "20 50 w(t,rh)" becomes a moisture content.
        // rh(t,w) then turns 20 and that value back into 50.
        assertEquals(50, c.calculate("20 20 50 w(t,rh) rh(t,w)"), 0.01);
        assertThrows(Exception.class, () -> c.calculate("2 foo"));
        // A fresh calculator has an empty stack, so a lone operator throws.
        assertThrows(Exception.class, () -> new RPNCalculator().calculate("+"));
        // %3 asks for a third value from a one-element array and throws.
        assertThrows(Exception.class, () -> c.calculate("%3", new double[] {1}));
    }

    @Test
    void mathsAndRankOrder() {
        double[] x = {4, -2, 9, 1};
        assertEquals(-2, Maths.min(x), 0.0);
        assertEquals(9, Maths.max(x), 0.0);
        // (4 - 2 + 9 + 1) / 4 = 3.
        assertEquals(3, Maths.mean(x), 0.0);
        // (60 - 50) / 50 * 100 = 20.
        assertEquals(20.0, Maths.maxPercentDifferenceMin(new double[] {50, 60}), 1e-12);
        // Rounding to a multiple of the step: 7.5 / 5 = 1.5 goes to 2 steps, giving 10, while 2.5
        // / 1 goes to 2. Halfway cases land on the even multiple.
        assertEquals(10.0, Maths.discreteValue(7.5, 5), 0.0);
        assertEquals(2.0, Maths.discreteValue(2.5, 1), 0.0);
        assertEquals(120.0, Maths.factorial(5), 0.0);
        assertEquals(1.0, Maths.factorial(0), 0.0);
        // A value equal to the limit does not count. Only 4 and 9 lie above 1.
        assertEquals(2, Maths.numberAboveLimit(x, 1));
        // The mean is of the excess over the limit: ((4-1) + (9-1)) / 2 = 5.5.
        assertEquals(5.5, Maths.meanAboveLimit(x, 1), 0.0);
        assertEquals(2.0, Maths.logN(100, 10), 1e-12);
        // rank returns indices in ascending order of value: -2 at 1, 1 at 3, 4 at 0, 9 at 2.
        assertArrayEquals(new int[] {1, 3, 0, 2}, RankOrder.rank(x));
        assertArrayEquals(new int[] {2, 0, 1}, RankOrder.rank(new int[] {5, 7, 1}));
        // The cast picks the double[] overload. A null array gives IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RankOrder.rank((double[]) null));
    }

    @Test
    void filedDataColumnsRowsAndTokens() throws Exception {
        // Rows mix space and comma separators and a word header, and include hex, a leading zero,
        // an exponent, a non-number and an empty field.
        Files.write(dir.resolve("d.txt"), List.of("a b c", "1, 2.5, 0x1F", "010 1e5 x", "3,,4"));
        FiledData d = new FiledData(dir + "/", "d.txt");
        assertEquals(4, d.getNumberOfRows());
        // In "3,,4" the empty field between commas is not counted as a column.
        assertEquals(2, d.getNumberOfColumns(3));
        // Column reads take row bounds inclusively and read "010" as 8 and "0x1F" as 31.
        assertArrayEquals(new double[] {1, 8, 3}, d.getDoubleColumnData(0, 1, 3));
        assertArrayEquals(new double[] {31}, d.getDoubleColumnData(2, 1, 1));
        // A column read of "1e5" gives NaN.
        assertTrue(Double.isNaN(d.getDoubleColumnData(1, 2, 2)[0]));
        // Reading the same row whole gives 10 and 1e5, so row and column reads parse numbers
        // differently. "x" becomes NaN.
        assertArrayEquals(new double[] {10, 1e5, Double.NaN}, d.getDoubleRowData(2));
        // String reads drop the separating comma: "2.5," comes back as "2.5".
        assertArrayEquals(new String[] {"b", "2.5"}, d.getStringColumnData(1, 0, 1));
        assertThrows(IOException.class, () -> new FiledData(dir + "/", "none.txt"));
    }

    @Test
    void inputParametersReadKeyValueFiles() throws Exception {
        // Text after "//" is dropped and spaces around "=" and the value are trimmed.
        Files.write(dir.resolve("p.properties"), List.of("n=5 // generations", "x = 1e-3", "on=true", "off=True",
                "name= glass // comment"));
        InputParameters p = new InputParameters(dir + "/", "p.properties");
        assertEquals(5, p.getIntProperty("n"));
        assertEquals(1e-3, p.getDoubleProperty("x"), 0.0);
        assertTrue(p.getBooleanProperty("on"));
        // Only lower-case "true" reads as true. "True" gives false.
        assertFalse(p.getBooleanProperty("off"));
        assertEquals("glass", p.getStringProperty("name"));
        // A missing key throws IOException rather than returning a default.
        assertThrows(IOException.class, () -> p.getIntProperty("missing"));
        // "1e-3" is not an integer and throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> p.getIntProperty("x"));
        assertThrows(IOException.class, () -> new InputParameters(dir + "/", "none"));
    }

    @Test
    void mersenneTwisterRepeatsForTheSameSeed() {
        double[] a = draw(new MersenneTwisterRandom(42));
        double[] c = draw(new MersenneTwisterRandom(43));
        // each generator keeps its own state
        MersenneTwisterRandom r = new MersenneTwisterRandom(42);
        // Drawing from another generator between creation and use must not move r, so the state is
        // not shared between instances.
        new MersenneTwisterRandom(43).next();
        assertArrayEquals(a, draw(r), 0.0);
        assertFalse(java.util.Arrays.equals(a, c));
        // Draws fall in (0, 1]: zero is excluded and one is allowed by the check.
        for (double v : a) assertTrue(v > 0 && v <= 1);
        // integers in a range are equally likely, the ends included
        int[] n = new int[3];
        // nextInt(0, 2) covers three values, ends included. 30000 draws give about 10000 each,
        // accepted within 300.
        for (int i = 0; i < 30000; i++) n[r.nextInt(0, 2)]++;
        for (int k : n) assertEquals(10000, k, 300);
    }

    private static double[] draw(MersenneTwisterRandom r) {
        double[] v = new double[50];
        // Even places use next and odd places use nextDouble(0, 1), so both methods follow the
        // same seeded stream.
        for (int i = 0; i < 50; i++) v[i] = i % 2 == 0 ? r.next() : r.nextDouble(0, 1);
        return v;
    }
}
