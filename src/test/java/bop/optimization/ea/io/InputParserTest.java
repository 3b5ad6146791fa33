/*
 * Writes an input text into a fresh temporary folder, parses it with InputParser and checks what
 * the getters return. One shared text, INPUT, holds every block the parser reads. Most tests parse
 * it unchanged, and the rest build variants with String.replace. Those replace calls look for
 * exact substrings of INPUT, so editing its lines can silently turn a test into a run on the
 * unchanged text.
 */
package bop.optimization.ea.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputParserTest {

    /**
     * JUnit gives each test its own empty folder, so one test's in.inp never reaches another.
     */
    @TempDir
    Path dir;

    /**
     * Generic w is used as Index 1-3 in chromosome a and as 1-2 in chromosome b; depth and glass
     * are local to a; stage is a three-step dependent sequence and lvl is a generic dependent used
     * twice. The inline "// comment" and the "#" line are there to be skipped. The final empty
     * element ends the text with a newline.
     */
    private static final String INPUT = String.join("\n",
            "OptimizationProblem:",
            "  ClassPath = my.pkg   // comment",
            "  Class = Problem",
            "IO:",
            "  ProjectName = P",
            "  WorkingDirectory = w/",
            "  FileOutput = true",
            "ControlParameters:",
            "  RandomSeed = 5",
            "  NumberOfTrials = 3",
            "# a comment line",
            "GenericDecisionVariable:",
            "  Name = w",
            "  Type = discrete",
            "  LB = 1",
            "  UB = 4",
            "  Step = 1",
            "  Init = 2",
            "GenericDecisionVariable:",
            "  Name = lvl",
            "  Type = dependent",
            "  Function = Sequence(%1d,up,down)",
            "Chromosome:",
            "  Name = a",
            "  Class = RealGA",
            "  DecisionVariable;",
            "    Index = 1-3",
            "    Name = w",
            "  DecisionVariable;",
            "    Index = 4",
            "    Name = depth",
            "    Type = discrete",
            "    LB = 0",
            "    UB = 9",
            "    Step = 3",
            "    Init = 3",
            "  DecisionVariable;",
            "    Index = 1",
            "    Name = glass",
            "    Type = stringSet",
            "    Set = single, double , triple",
            "    Init = 2",
            "  DecisionVariable;",
            "    Index = 1",
            "    Name = stage",
            "    Type = dependentSequence, 3",
            "    Function = Sequence(%1d,1,0)",
            "  DecisionVariable;",
            "    Index = 1",
            "    Name = lvl",
            "  DecisionVariable;",
            "    Index = 1",
            "    Name = lvl",
            "Chromosome:",
            "  Name = b",
            "  Class = GrayGA",
            "  DecisionVariable;",
            "    Index = 1-2",
            "    Name = w",
            "Criterion:",
            "  Name = cost",
            "  DataType = column,2,1,3",
            "  Function = Mean",
            "Simulation:",
            "  Command = run : -i : ARG_IN : ARG_OUT",
            "  ARG_IN = in.txt",
            "  ARG_OUT = out.txt",
            "  Template = t.tpl",
            "NonSpecificData:",
            "  Name = n",
            "  Value = 7",
            "");

    /**
     * Each call overwrites in.inp, so a test can parse several variants one after another in the
     * same folder.
     */
    private InputParser parse(String text) throws Exception {
        Files.writeString(dir.resolve("in.inp"), text);
        return new InputParser(dir + "/", "in.inp");
    }

    @Test
    void readsEveryBlock() throws Exception {
        InputParser in = parse(INPUT);
        // ClassPath and Class are joined with a dot, and the trailing "// comment" must not become
        // part of the name.
        assertEquals("my.pkg.Problem", in.getProblemClass());
        assertEquals("w/", in.getWorkingDirectory());
        assertTrue(in.getFileOutputFlag());
        assertEquals(5, in.getRandomSeed());
        assertEquals(3, in.getNumberOfTrials());
        assertEquals(2, in.getNumberOfChromosomes());
        assertEquals("GrayGA", in.getChromosomeClassName(1));
        assertEquals(1, in.getNumberOfObjectives());
        assertEquals(0, in.getNumberOfConstraints());
        assertEquals(7, in.getNonSecificDataIntValue(0));
        // The " : " separators in Command become spaces, and ARG_IN and ARG_OUT are replaced by
        // their values, which leaves a leading space.
        assertEquals(" run -i in.txt out.txt", in.getSimulationCommandLine());
        assertEquals("t.tpl", in.getSimulationTemplateFileName());
    }

    @Test
    void genericVariablesAreNumberedAcrossChromosomes() throws Exception {
        InputParser in = parse(INPUT);
        // Numbering follows the generic variable across chromosomes: a's 1-3 gives w[1]..w[3], b's
        // 1-2 carries on as w[4], w[5], and the local depth keeps its bare name.
        assertArrayEquals(new String[] {"w[1]", "w[2]", "w[3]", "depth"}, in.getDiscreteVariableName(0));
        assertArrayEquals(new String[] {"w[4]", "w[5]"}, in.getDiscreteVariableName(1));
        // Every copy of w takes the generic's LB 1, UB 4 and Init 2, while depth uses its own 0, 9
        // and 3.
        assertArrayEquals(new int[] {1, 1, 1, 0}, in.getDiscreteLB(0));
        assertArrayEquals(new int[] {4, 4, 4, 9}, in.getDiscreteUB(0));
        assertArrayEquals(new int[] {2, 2, 2, 3}, in.getDiscreteInit(0));
        // Five is a's four discrete plus one string-set variable, so dependent entries are not in
        // this count.
        assertEquals(5, in.getNumberOfVariables(0));
    }

    @Test
    void genericDependentVariablesAreNumberedForTheirSequence() throws Exception {
        InputParser in = parse(INPUT);
        // A single Index 1 entry of type "dependentSequence, 3" expands to stage[1]..stage[3], and
        // the two separate lvl entries become lvl[1] and lvl[2].
        assertArrayEquals(new String[] {"stage[1]", "stage[2]", "stage[3]", "lvl[1]", "lvl[2]"},
                in.getDependentVariableName(0));
        // Position 4 is lvl[2], which carries the function declared on the generic.
        assertEquals("Sequence(%1d,up,down)", in.getDependentVariableFunction(0)[4]);
    }

    @Test
    void dependentGenericsComeInAnyOrderAndAnyChromosome() throws Exception {
        // These are the two generic blocks exactly as INPUT has them; swapping them declares lvl
        // before w, and the second replace adds an lvl entry to chromosome b.
        String w = "GenericDecisionVariable:\n  Name = w\n  Type = discrete\n  LB = 1\n  UB = 4\n  Step = 1\n  Init = 2\n";
        String lvl = "GenericDecisionVariable:\n  Name = lvl\n  Type = dependent\n  Function = Sequence(%1d,up,down)\n";
        InputParser in = parse(INPUT.replace(w + lvl, lvl + w).replace("    Name = w\nCriterion:",
                "    Name = w\n  DecisionVariable;\n    Index = 1\n    Name = lvl\nCriterion:"));
        assertArrayEquals(new int[] {1, 1, 1, 0}, in.getDiscreteLB(0));
        assertArrayEquals(new int[] {2, 2, 2, 3}, in.getDiscreteInit(0));
        // Chromosome b's lvl continues the count at 3, after the two in chromosome a.
        assertArrayEquals(new String[] {"lvl[3]"}, in.getDependentVariableName(1));
        assertArrayEquals(new String[] {"Sequence(%1d,up,down)"}, in.getDependentVariableFunction(1));
    }

    @Test
    void stringSetsAreIndicesAndSequencesExpand() throws Exception {
        InputParser in = parse(INPUT);
        // A string set is held as indices: three names give the range 0..2 with step 1. The names
        // are trimmed of the spaces around "double".
        assertArrayEquals(new int[] {0}, in.getStringSetLB(0));
        assertArrayEquals(new int[] {2}, in.getStringSetUB(0));
        assertArrayEquals(new int[] {1}, in.getStringSetStep(0));
        assertArrayEquals(new String[] {"single", "double", "triple"}, in.getStringSet(0)[0]);
        // The sequence's function is repeated for each of its three expanded entries.
        assertArrayEquals(new String[] {"Sequence(%1d,1,0)", "Sequence(%1d,1,0)", "Sequence(%1d,1,0)"},
                java.util.Arrays.copyOf(in.getDependentVariableFunction(0), 3));
    }

    @Test
    void rejectsUnknownTypesBadRangesAndMissingArguments() {
        // Each variant breaks one rule: a type name the parser does not accept, a generic with
        // type "real", a descending index range, an ARG_OUT used in Command but not defined, and a
        // line with no "=".
        assertThrows(IOException.class, () -> parse(INPUT.replace("Type = stringSet", "Type = text")));
        assertThrows(IOException.class, () -> parse(INPUT.replace("  Type = discrete\n  LB = 1", "  Type = real\n  LB = 1")));
        assertThrows(IOException.class, () -> parse(INPUT.replace("Index = 1-3", "Index = 3-1")));
        assertThrows(IOException.class, () -> parse(INPUT.replace("  ARG_OUT = out.txt\n", "")));
        assertThrows(IOException.class, () -> parse(INPUT.replace("  Template = t.tpl", "  Template t.tpl")));
    }
}
