/*
 * Parses a line-based optimisation input file, made of "Key = Value" fields grouped under header
 * lines, into fields that the optimiser reads through getters. The constructor loads the lines,
 * strips comments, then runs one set method per kind of block. Each method finds its header
 * (ending in ":" for blocks, ";" for chromosome sub-blocks) and pulls fields with getFieldData,
 * which stops at the next header. setGenericVariables has to run before setChromosomes, whose
 * decision variables can copy a generic variable's data by name. Absent keys come back as null,
 * and the to-helpers turn them into 0, 0.0 or false.
 */
package bop.optimization.ea.io;

import bop.util.io.FiledData;
import bop.util.math.Maths;
import bop.util.math.MersenneTwisterRandom;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads an optimisation input file and holds the data of each of its blocks.
 */
public class InputParser {

    /**
     * Comment markers. stripComments cuts each line at the earliest of them wherever it occurs, so
     * a value that contains "#" or "//" is cut at that point too.
     */
    private String[] comments = new String[] {"#", "//",};
    /**
     * The file's lines. After stripComments each entry is trimmed, free of comment text and
     * non-empty, and every set method and getFieldData index into this array by line position.
     */
    private String[] data;

    // OptimizationProblem block data
    protected String problemClassPath = null;
    /**
     * getProblemClass joins problemClassPath and problemClass with a dot; both are read from the
     * first "OptimizationProblem:" block.
     */
    protected String problemClass = null;

    // IO block data
    protected String projectName = null;
    protected String workingDirectory = null;
    protected boolean dateStampFiles = false;
    protected boolean fileOutput = false;

    // ControlParamters block data
    protected int randomSeed = 0;
    protected int maxGenerations = 0;
    protected int maxEvaluations = 0;
    protected int populationSize = 0;
    protected double minPercentStdDev = 0.0;
    protected boolean restart = false;
    protected boolean useMemory = false;
    protected int tournamentNTour = 2;
    protected double stochRankFitProbInfeas = 0.45;
    protected boolean monit = false;
    protected int numberOfTrials = 1;
    protected boolean plot = false;

    // GenericDecisionVariable block data
    protected String[] genericDiscreteName = null;
    protected String[] genericDiscreteLB = null;
    protected String[] genericDiscreteUB = null;
    protected String[] genericDiscreteStep = null;
    protected String[] genericDiscreteInit = null;
    /**
     * One counter per generic discrete variable, counting the chromosome slots filled from it so
     * far. setChromosomes uses the running count as the "[n]" suffix of each copy's name,
     * numbering across all chromosomes rather than per chromosome.
     */
    protected int[] nDiscreteDuplicates = null;
    //
    protected String[] genericContinuousName = null;
    protected String[] genericContinuousLB = null;
    protected String[] genericContinuousUB = null;
    protected String[] genericContinuousStep = null;
    protected String[] genericContinuousInit = null;
    /**
     * Same numbering counter as nDiscreteDuplicates, for generic continuous variables.
     */
    protected int[] nContinuousDuplicates = null;
    //
    protected String[][] genericStringSet = null;
    protected String[] genericStringSetName = null;
    protected String[] genericStringSetLB = null;
    protected String[] genericStringSetUB = null;
    protected String[] genericStringSetStep = null;
    protected String[] genericStringSetInit = null;
    /**
     * Same numbering counter, for generic stringSet variables.
     */
    protected int[] nStringSetDuplicates = null;
    //
    protected String[] genericDependentVariableName = null;
    protected String[] genericDependentVariableFunc = null;
    /**
     * Counts the dependent entries taken from each generic dependent variable, again used as the
     * "[n]" name suffix.
     */
    protected int[] nDependentVariableDuplicates = null;

    // Chromosome block data
    protected int nChrom = 0;
    /**
     * Parallel arrays with one entry per "Chromosome:" header, in file order. The Mutation and
     * Recombination entries stay null for a chromosome without that sub-block.
     */
    protected String[] chromosomeName = null;
    protected String[] chromosomeClass = null;
    protected String[] chromosomeMutationClass = null;
    /**
     * Rates and operator parameters are kept as the raw text of the file and parsed by the getters
     * on each call, so a missing entry reads as 0.0.
     */
    protected String[] chromosomeMutationRate = null;
    protected String[] chromosomeMutationRealNM = null;
    protected String[] chromosomeRecombinationClass = null;
    protected String[] chromosomeRecombinationRate = null;
    protected String[] chromosomeRecombinationGeneRate = null;
    protected String[] chromosomeRecombinationRealNC = null;

    // DecisionVariable block data
    protected String[][] chromosomeDiscreteName = null;
    /**
     * Indexed [chromosome][slot], where slot is the 1-based Index from the file minus one. Each
     * row has as many slots as the discrete Index ranges of that chromosome cover in total.
     */
    protected int[][] chromosomeDiscreteLB = null;
    protected int[][] chromosomeDiscreteUB = null;
    protected int[][] chromosomeDiscreteStep = null;
    protected int[][] chromosomeDiscreteInit = null;
    //
    protected String[][] chromosomeContinuousName = null;
    /**
     * Laid out like the discrete arrays, but parsed as doubles.
     */
    protected double[][] chromosomeContinuousLB = null;
    protected double[][] chromosomeContinuousUB = null;
    protected double[][] chromosomeContinuousStep = null;
    protected double[][] chromosomeContinuousInit = null;
    //
    protected String[][] chromosomeStringSetName = null;
    protected int[][] chromosomeStringSetLB = null;
    protected int[][] chromosomeStringSetUB = null;
    protected int[][] chromosomeStringSetStep = null;
    protected int[][] chromosomeStringSetInit = null;
    /**
     * [chromosome][slot] gives the strings a stringSet slot chooses among. The LB, UB and Init
     * values of that slot are positions in this array, not the strings themselves.
     */
    protected String[][][] chromosomeStringSet = null;
    //
    protected String[][] chromosomeDependentVariableName = null;
    /**
     * Dependent entries fill their row in the order they appear in the file within their
     * chromosome, because the Index of a dependent entry is never parsed for placement.
     */
    protected String[][] chromosomeDependentVariableFunc = null;

    // Criterion block data
    protected String[] criterionName;
    protected String[] criterionDataType;
    protected String[] criterionFunction;

    // Constraint block data
    protected String[] constraintName;
    protected String[] constraintDataType;
    /**
     * Parsed from each Constraint block's Bound text; a missing Bound gives 0.0.
     */
    protected double[] constraintBound;
    protected String[] constraintFunction;

    protected int numberOfThreads = 1;

    // Simulation block data
    protected String[] cmd = null;
    /**
     * cmd holds the trimmed Command tokens, and arg holds the values of the ARG_ tokens in the
     * order those tokens appear in cmd; getSimulationCommandLine depends on that pairing. Both
     * stay null without a Simulation block.
     */
    protected String[] arg = null;
    protected String templateFile = null;
    protected String simulationInputDir = null;
    protected String simulationOutputDir = null;
    protected String simulationFile = null;
    /**
     * Each Simulation block field stays null when the file has no "Simulation:" header, because
     * setSimulation then returns early.
     */
    protected String simulationResultsFile = null;

    // NonSpecificData block data
    protected String[] nonSpecificDataName = null;
    /**
     * Parallel name/value arrays, one entry per NonSpecificData block in file order, with values
     * kept as text.
     */
    protected String[] nonSpecificDataValue = null;

    /**
     * Source of the random initial values drawn when a variable's Init is rnd, in both
     * setGenericVariables and setChromosomes.
     */
    MersenneTwisterRandom rnd = new MersenneTwisterRandom();

    /**
     * All parsing happens in this constructor. It throws IOException for a field line without "=",
     * an unknown variable type, an inverted Index range or a missing ARG_ value, and
     * NumberFormatException from the to-helpers when a number does not parse.
     */
    public InputParser(String directoryName, String fileName) throws Exception {

        // Read in the data file to an array of Strings
        FiledData inp = new FiledData(directoryName, fileName);
        // One String per file line, as returned by FiledData.getStringData.
        data = inp.getStringData();

        // strip commented text
        stripComments();

        // read the data fields
        setOptimizationProblem();
        // Each set method searches the whole of data for its own header, so top-level blocks may
        // appear in any order. Only chromosome sub-blocks depend on position: they attach to the
        // nearest "Chromosome:" line above them.
        setIO();
        setControl();
        setGenericVariables();
        // Must come after setGenericVariables. Decision variables that name a generic variable
        // copy its data from the generic arrays, and their slots advance the generic duplicate
        // counters.
        setChromosomes();
        setObjectives();
        setConstraints();
        setSimulation();
        setNonSpecificData();

    }

    // GETTER AND SETTER METHODS FOR ALL THE DATA

    public String getProjectName() {
        return projectName;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public boolean getDateStampFilesFlag() {
        return dateStampFiles;
    }

    public boolean getFileOutputFlag() {
        return fileOutput;
    }

    /**
     * Replaces the RandomSeed value read by setControl. It does not touch rnd, and any Init = rnd
     * values were already drawn during construction.
     */
    public void setRandomSeed(int seed) {
        randomSeed = seed;
    }

    public int getRandomSeed() {
        return randomSeed;
    }

    public int getMaxGenerations() {
        return maxGenerations;
    }

    public int getMaxEvaluations() {
        return maxEvaluations;
    }

    public int getNumberOfThreads() {
        return numberOfThreads;
    }

    public int getPopulationSize() {
        return populationSize;
    }

    public double getMinPerStdDev() {
        return minPercentStdDev;
    }

    public boolean getRestart() {
        return restart;
    }

    public boolean getUseMemory() {
        return useMemory;
    }

    public int getTournamentSize() {
        return tournamentNTour;
    }

    public double getSRankingProbInfeas() {
        return stochRankFitProbInfeas;
    }

    public boolean getMonit() {
        return monit;
    }

    public int getNumberOfTrials() {
        return numberOfTrials;
    }

    public boolean getPlot() {
        return plot;
    }

    /**
     * Example: ClassPath = a.b and Class = Solver give "a.b.Solver"; if either key is missing, its
     * part reads "null".
     */
    public String getProblemClass() {
        return problemClassPath + "." + problemClass;
    }

    public int getNumberOfChromosomes() {
        return nChrom;
    }

    public String getChromosomeClassName(int iChrom) {
        return chromosomeClass[iChrom];
    }

    public String[] getContinuousVariableName(int iChrom) {
        return chromosomeContinuousName[iChrom];
    }

    public String getContinuousVariableName(int iChrom, int iVar) {
        return chromosomeContinuousName[iChrom][iVar];
    }

    public double[] getContinuousLB(int iChrom) {
        return chromosomeContinuousLB[iChrom];
    }

    public double[] getContinuousUB(int iChrom) {
        return chromosomeContinuousUB[iChrom];
    }

    public double[] getContinuousStep(int iChrom) {
        return chromosomeContinuousStep[iChrom];
    }

    public double[] getContinuousInit(int iChrom) {
        return chromosomeContinuousInit[iChrom];
    }

    public String[] getDiscreteVariableName(int iChrom) {
        return chromosomeDiscreteName[iChrom];
    }

    public String getDiscreteVariableName(int iChrom, int iVar) {
        return chromosomeDiscreteName[iChrom][iVar];
    }

    public int[] getDiscreteLB(int iChrom) {
        return chromosomeDiscreteLB[iChrom];
    }

    public int[] getDiscreteUB(int iChrom) {
        return chromosomeDiscreteUB[iChrom];
    }

    public int[] getDiscreteStep(int iChrom) {
        return chromosomeDiscreteStep[iChrom];
    }

    public int[] getDiscreteInit(int iChrom) {
        return chromosomeDiscreteInit[iChrom];
    }

    public String[] getStringSetVariableName(int iChrom) {
        return chromosomeStringSetName[iChrom];
    }

    public String getStringSetVariableName(int iChrom, int iVar) {
        return chromosomeStringSetName[iChrom][iVar];
    }

    public int[] getStringSetLB(int iChrom) {
        return chromosomeStringSetLB[iChrom];
    }

    public int[] getStringSetUB(int iChrom) {
        return chromosomeStringSetUB[iChrom];
    }

    public int[] getStringSetStep(int iChrom) {
        return chromosomeStringSetStep[iChrom];
    }

    public int[] getStringSetInit(int iChrom) {
        return chromosomeStringSetInit[iChrom];
    }

    public String[][] getStringSet(int iChrom) {
        return chromosomeStringSet[iChrom];
    }

    public String[] getDependentVariableName(int iChrom) {
        return chromosomeDependentVariableName[iChrom];
    }

    public String[] getDependentVariableFunction(int iChrom) {
        return chromosomeDependentVariableFunc[iChrom];
    }

    /**
     * Parsed from the stored text on each call. A chromosome without a Recombination sub-block, or
     * without this key, gives 0.0.
     */
    public double getChromosomeCrossProbability(int iChrom) {
        return toDouble(chromosomeRecombinationRate[iChrom]);
    }

    public double getGeneCrossProbability(int iChrom) {
        return toDouble(chromosomeRecombinationGeneRate[iChrom]);
    }

    public double getSBXControlParameterNC(int iChrom) {
        return toDouble(chromosomeRecombinationRealNC[iChrom]);
    }

    /**
     * Same parsing rule as the recombination getters: text from the Mutation sub-block, or 0.0
     * when absent.
     */
    public double getChromosomeMutationProbability(int iChrom) {
        return toDouble(chromosomeMutationRate[iChrom]);
    }

    public double getPolyRealMuatationControlParameterNM(int iChrom) {
        return toDouble(chromosomeMutationRealNM[iChrom]);
    }

    /**
     * Counts the discrete, continuous and stringSet slots of one chromosome; dependent variables
     * are not included. Example: a continuous entry with Index 1-3 and a discrete entry with Index
     * 1 give 4. After construction every row exists, possibly with length 0.
     */
    public int getNumberOfVariables(int chrom) {

        int n = 0;
        if (chromosomeDiscreteLB[chrom] != null) {
            n += chromosomeDiscreteLB[chrom].length;
        }
        if (chromosomeContinuousLB[chrom] != null) {
            n += chromosomeContinuousLB[chrom].length;
        }
        if (chromosomeStringSetLB[chrom] != null) {
            n += chromosomeStringSetLB[chrom].length;
        }

        return n;
    }

    /**
     * Puts a space before each token, so the result starts with a space, and replaces each ARG_
     * token with the next value of arg in order. Example: Command = run : ARG_IN : -v with ARG_IN
     * = a.dat gives " run a.dat -v". Needs a Simulation block, since cmd is otherwise null.
     */
    public String getSimulationCommandLine() {
        // construct the simulation command
        String str = new String();
        int iArg = -1;
        for (int i = 0; i < cmd.length; i++) {
            if (cmd[i].startsWith("ARG_")) {
                str = str + " " + arg[++iArg];
            } else {
                str = str + " " + cmd[i];
            }
        }
        return str;
    }

    public String getSimulationTemplateFileName() {
        return templateFile;
    }

    public String getSimulationInputDirectory() {
        return simulationInputDir;
    }

    public void setSimulationInputDirectory(String str) {
        simulationInputDir = str;
    }

    public String getSimulationResultsDirectory() {
        return simulationOutputDir;
    }

    public void setSimulationResultsDirectory(String str) {
        simulationOutputDir = str;
    }

    public String getSimulationFileName() {
        return simulationFile;
    }

    public String getSimulationResultsFileName() {
        return simulationResultsFile;
    }

    public String getObjectiveFunctionName(int iFunc) {
        return criterionName[iFunc];
    }

    public String[] getObjectiveFunctionNames() {
        return criterionName;
    }

    public String getObjectiveFunctionDataType(int iFunc) {
        return criterionDataType[iFunc];
    }

    public String getObjectiveFunction(int iFunc) {
        return criterionFunction[iFunc];
    }

    public String[] getObjectiveFunctions() {
        return criterionFunction;
    }

    public String[] getObjectiveFunctionDataTypes() {
        return criterionDataType;
    }

    /**
     * Zero when the file has no Criterion block; setObjectives then leaves a zero-length array.
     */
    public int getNumberOfObjectives() {
        int ret = 0;
        if (criterionDataType != null) {
            ret = criterionDataType.length;
        }
        return ret;
    }

    public String getConstraintFunctionName(int iFunc) {
        return constraintName[iFunc];
    }

    public String[] getConstraintFunctionNames() {
        return constraintName;
    }

    public String getConstraintFunctionDataType(int iFunc) {
        return constraintDataType[iFunc];
    }

    public String getConstraintFunction(int iFunc) {
        return constraintFunction[iFunc];
    }

    public String[] getConstraintFunctions() {
        return constraintFunction;
    }

    public String[] getConstraintFunctionDataTypes() {
        return constraintDataType;
    }

    /**
     * Same rule as getNumberOfObjectives, for Constraint blocks.
     */
    public int getNumberOfConstraints() {
        int ret = 0;
        if (constraintDataType != null) {
            ret = constraintDataType.length;
        }
        return ret;
    }

    /**
     * Same order as getConstraintFunctionNames, one bound per Constraint block.
     */
    public double[] getConstraintBounds() {
        return constraintBound;
    }

    public String[] getNonSecificDataNames() {
        return nonSpecificDataName;
    }

    public String[] getNonSecificDataValues() {
        return nonSpecificDataValue;
    }

    public String getNonSecificDataValue(int i) {
        return nonSpecificDataValue[i];
    }

    /**
     * Converts each value with toInt, so any value that is not a plain integer, such as "1.5" or
     * text, throws NumberFormatException.
     */
    public int[] getNonSecificDataIntValues() {
        int[] ret = new int[nonSpecificDataValue.length];
        for (int i = 0; i < nonSpecificDataValue.length; i++) {
            ret[i] = toInt(nonSpecificDataValue[i]);
        }
        return ret;
    }

    /**
     * Single-value form of getNonSecificDataIntValues; i is a position in the file order of the
     * NonSpecificData blocks.
     */
    public int getNonSecificDataIntValue(int i) {
        return toInt(nonSpecificDataValue[i]);
    }

    /**
     * Strips comments, surrounding white space and blank lines from the file data
     */
    private void stripComments() {
        // Create intermediate storage vector
        Vector strippedData = new Vector();

        // loop trough the file data array
        for (int i = 0; i < data.length; i++) {
            // check for comment strings
            int[] index = new int[comments.length];
            // For each marker this finds the position of its first occurrence, or the line length
            // when the marker is absent, so the minimum below is the cut point. Example: "Rate =
            // 0.1 # note" gives 11 for "#" and 17 for "//", and the line becomes "Rate = 0.1"
            // after trimming.
            for (int j = 0; j < comments.length; j++) {
                index[j] = data[i].indexOf(comments[j]);
                // if -1 change to line length
                if (index[j] == -1) {
                    index[j] = data[i].length();
                }
            }
            // Cut the line at the earliest comment
            data[i] = data[i].substring(0, Maths.min(index));
            // Strip out surrounding white space
            data[i] = data[i].trim();
            // check for anything left on the line
            if (data[i].length() != 0) {
                // Lines that are empty after cutting and trimming, such as whole-line comments and
                // blank lines, are dropped. This lets later code compare header lines exactly.
                strippedData.add(data[i]);
            }
        }
        // Create a new data array
        data = null;
        // Replaces data with a compact array, so every later index refers to the stripped lines.
        data = new String[strippedData.size()];
        // Fill the new array with the previously read strings
        for (int i = 0; i < strippedData.size(); i++) {
            data[i] = (String) strippedData.elementAt(i);
        }

    }

    /**
     * Only the first "OptimizationProblem:" line is used. If none exists, headerIndex ends at
     * data.length, getFieldData finds nothing, and both fields stay null. Looking up "Class" does
     * not hit the ClassPath line, because getFieldData compares whole keys.
     */
    private void setOptimizationProblem() throws IOException {

        // Find the header line number
        int headerIndex;
        for (headerIndex = 0; headerIndex < data.length; headerIndex++) {
            // String.matches needs the whole trimmed line to equal the header, so a line with
            // anything else after the colon is not taken as this header.
            if (data[headerIndex].matches("OptimizationProblem:")) {
                break;
            }
        }

        // get the classPath
        problemClassPath = getFieldData(headerIndex, "ClassPath");

        // get the class
        problemClass = getFieldData(headerIndex, "Class");
    }

    /**
     * Uses the first "IO:" line. A missing block or key leaves projectName and workingDirectory
     * null and both flags false.
     */
    private void setIO() throws IOException {

        String str;

        // Find the header line number
        int headerIndex;
        for (headerIndex = 0; headerIndex < data.length; headerIndex++) {
            if (data[headerIndex].matches("IO:")) {
                break;
            }
        }

        // get the project name
        projectName = getFieldData(headerIndex, "ProjectName");

        // get the working directory
        str = getFieldData(headerIndex, "WorkingDirectory");
        workingDirectory = str;

        // get the dateStampFiles flag
        str = getFieldData(headerIndex, "DateStampFiles");
        // Only the exact text "true" sets a flag; "True" or "yes" give false.
        dateStampFiles = toBoolean(str);

        // get the fileOutput flag
        str = getFieldData(headerIndex, "FileOutput");
        fileOutput = toBoolean(str);

    }

    /**
     * Every control field is assigned here even when the block or key is absent. The to-helpers
     * then supply 0, 0.0 or false.
     */
    private void setControl() throws IOException {

        String str;

        // Find the header line number
        int headerIndex;
        for (headerIndex = 0; headerIndex < data.length; headerIndex++) {
            if (data[headerIndex].matches("ControlParameters:")) {
                break;
            }
        }

        // get the random seed
        str = getFieldData(headerIndex, "RandomSeed");
        randomSeed = toInt(str);

        // get the maxGenerations
        str = getFieldData(headerIndex, "MaxGenerations");
        maxGenerations = toInt(str);

        // get the maxEvaluations
        str = getFieldData(headerIndex, "MaxEvaluations");
        maxEvaluations = toInt(str);

        // get the number of threads
        str = getFieldData(headerIndex, "NumberOfThreads");
        numberOfThreads = toInt(str);

        // get the population size
        str = getFieldData(headerIndex, "PopulationSize");
        populationSize = toInt(str);

        // get the min % standard deviation
        str = getFieldData(headerIndex, "MinPercentStdDev");
        minPercentStdDev = toDouble(str);

        // get the restart flag
        str = getFieldData(headerIndex, "Restart");
        restart = toBoolean(str);

        // get the useMemory flag
        str = getFieldData(headerIndex, "UseMemory");
        useMemory = toBoolean(str);

        // get the tournament selection size
        str = getFieldData(headerIndex, "SelectionNTour");
        tournamentNTour = toInt(str);

        // get the stochastic ranking fitness probability for infeasible solutions
        str = getFieldData(headerIndex, "FitnessSRankProbInfeas");
        stochRankFitProbInfeas = toDouble(str);

        // get the monit flag
        str = getFieldData(headerIndex, "MonitorPrgogress");
        // The key in the file has to match this string character for character, since getFieldData
        // compares whole keys.
        monit = toBoolean(str);

        // get the number of trials
        str = getFieldData(headerIndex, "NumberOfTrials");
        numberOfTrials = toInt(str);

        // get the plot flag
        str = getFieldData(headerIndex, "Plot");
        plot = toBoolean(str);
    }

    /**
     * Collects every "GenericDecisionVariable:" block into temporary vectors, then splits them by
     * type into the generic arrays. name and type get one entry per block, lb, ub, step and init
     * one per non-dependent block, stringSet one per stringSet block and depVarFunc one per
     * dependent block. The second pass relies on each vector keeping file order.
     */
    private void setGenericVariables() throws IOException {

        Vector name = new Vector();
        Vector type = new Vector();
        Vector lb = new Vector();
        Vector ub = new Vector();
        Vector step = new Vector();
        Vector init = new Vector();
        Vector stringSet = new Vector();
        Vector depVarFunc = new Vector();

        int nDiscrete = 0;
        int nContinuous = 0;
        int nStringSet = 0;
        int nDepVar = 0;

        // get generic decision variables data
        for (int i = 0; i < data.length; i++) {
            // Each matching header adds one generic variable, in file order.
            if (data[i].matches("GenericDecisionVariable:")) {

                // Get variable name
                name.add(getFieldData(i, "Name"));

                // Get variable type
                String str = getFieldData(i, "Type");
                type.add(str);
                // The Type text must equal one of the four names exactly, otherwise an IOException
                // is thrown.
                if (str.matches("discrete")) {
                    nDiscrete++;
                } else if (str.matches("continuous")) {
                    nContinuous++;
                } else if (str.matches("stringSet")) {
                    nStringSet++;
                } else if (str.matches("dependent")) {
                    nDepVar++;
                } else {
                    throw new IOException("InputParser.setGenericVariables: variable type " + str
                            + " not recognised");
                }

                // get lower and upper bounds
                // set index bounds if stringSet
                double l = 0;
                double u = 0;
                // A stringSet's bounds are positions in its set, and no LB, UB or Step is read
                // from the file. Example: Set = red, green, blue gives ["red","green","blue"], LB
                // "0", UB "2" and Step "1".
                if (str.matches("stringSet")) {
                    String[] set = getFieldData(i, "Set").split(",");
                    for (int kk = 0; kk < set.length; kk++) {
                        set[kk] = set[kk].trim();
                    }
                    stringSet.add(set);
                    lb.add("0");
                    ub.add(Integer.toString(set.length - 1));
                    step.add("1");
                    l = 0;
                    u = set.length - 1.0;
                } else if (str.matches("dependent")) {
                    // A dependent variable carries only a Function and adds nothing to lb, ub,
                    // step or init.
                    depVarFunc.add(getFieldData(i, "Function"));
                } else {
                    lb.add(getFieldData(i, "LB"));
                    ub.add(getFieldData(i, "UB"));
                    step.add(getFieldData(i, "Step"));
                    // l and u are needed only to draw a random Init; the stored bounds stay as
                    // text.
                    l = toDouble(getFieldData(i, "LB"));
                    u = toDouble(getFieldData(i, "UB"));
                }

                // get the initial value of the variable
                if (!str.matches("dependent")) {
                    String initial = getFieldData(i, "Init");

                    // generate a random value if initial = "rnd"
                    if (initial.matches("rnd")) {
                        // Init = rnd draws a value with rnd.nextDouble(l, u), and its text is
                        // stored in place of "rnd".
                        double ini = rnd.nextDouble(l, u);
                        if (str.matches("discrete") || str.matches("stringSet")) {
                            // Discrete and stringSet draws are floored and kept at least l before
                            // conversion, so a draw of 1.7 with l = 0 becomes "1". Continuous
                            // draws keep the full double text.
                            int iniInt = (int) StrictMath.max(l, StrictMath.floor(ini));
                            initial = Integer.toString(iniInt);
                        } else {
                            initial = Double.toString(ini);
                        }
                    }
                    // init gains exactly one entry per non-dependent block, staying aligned with
                    // lb.
                    init.add(initial);
                }

            } // end if (data[i].matches("GenericDecisionVariable:"))
        } // end for loop

        // total number of generic variables
        int nGeneric = name.size();

        // size the arrays based on the number of generic variables of each type
        if (nDiscrete > 0) {
            // A type with no generic variables keeps its arrays null; the getGeneric*Index lookups
            // check for that before searching.
            genericDiscreteName = new String[nDiscrete];
            genericDiscreteLB = new String[nDiscrete];
            genericDiscreteUB = new String[nDiscrete];
            genericDiscreteStep = new String[nDiscrete];
            genericDiscreteInit = new String[nDiscrete];
            nDiscreteDuplicates = new int[nDiscrete];
        }
        if (nContinuous > 0) {
            genericContinuousName = new String[nContinuous];
            genericContinuousLB = new String[nContinuous];
            genericContinuousUB = new String[nContinuous];
            genericContinuousStep = new String[nContinuous];
            genericContinuousInit = new String[nContinuous];
            nContinuousDuplicates = new int[nContinuous];
        }
        if (nStringSet > 0) {
            genericStringSet = new String[nStringSet][];
            genericStringSetName = new String[nStringSet];
            genericStringSetLB = new String[nStringSet];
            genericStringSetUB = new String[nStringSet];
            genericStringSetStep = new String[nStringSet];
            genericStringSetInit = new String[nStringSet];
            nStringSetDuplicates = new int[nStringSet];
        }
        if (nDepVar > 0) {
            genericDependentVariableName = new String[nDepVar];
            genericDependentVariableFunc = new String[nDepVar];
            nDependentVariableDuplicates = new int[nDepVar];
        }

        // Populate generic variable data arrays
        int iDis = -1;
        int iCon = -1;
        int iStrSet = -1;
        int iDepVar = -1;
        // lb, ub, step and init hold no entry for dependent generics, so they have their own
        // index.
        int iBnd = -1;
        // The second pass walks the blocks in file order. iDis, iCon, iStrSet and iDepVar give the
        // position within each type.
        for (int j = 0; j < nGeneric; j++) {
            if (type.get(j).toString().matches("discrete")) {

                iDis++;
                iBnd++;
                genericDiscreteName[iDis] = name.get(j).toString();
                genericDiscreteLB[iDis] = lb.get(iBnd).toString();
                genericDiscreteUB[iDis] = ub.get(iBnd).toString();
                genericDiscreteStep[iDis] = step.get(iBnd).toString();
                genericDiscreteInit[iDis] = init.get(iBnd).toString();

            } else if (type.get(j).toString().matches("continuous")) {

                iCon++;
                iBnd++;
                genericContinuousName[iCon] = name.get(j).toString();
                genericContinuousLB[iCon] = lb.get(iBnd).toString();
                genericContinuousUB[iCon] = ub.get(iBnd).toString();
                genericContinuousStep[iCon] = step.get(iBnd).toString();
                genericContinuousInit[iCon] = init.get(iBnd).toString();

            } else if (type.get(j).toString().matches("stringSet")) {

                iStrSet++;
                iBnd++;
                genericStringSetName[iStrSet] = name.get(j).toString();
                genericStringSetLB[iStrSet] = lb.get(iBnd).toString();
                genericStringSetUB[iStrSet] = ub.get(iBnd).toString();
                genericStringSetStep[iStrSet] = step.get(iBnd).toString();
                genericStringSetInit[iStrSet] = init.get(iBnd).toString();
                // stringSet holds one entry per stringSet block in the same order, so the
                // stringSet position doubles as its index.
                genericStringSet[iStrSet] = (String[]) stringSet.get(iStrSet);

            } else if (type.get(j).toString().matches("dependent")) {

                iDepVar++;
                genericDependentVariableName[iDepVar] = name.get(j).toString();
                // depVarFunc likewise holds one entry per dependent block and is read by the
                // dependent position.
                genericDependentVariableFunc[iDepVar] = (String) depVarFunc.get(iDepVar);

            }
        } // end for j=0 to nGeneric

    }// private void setGenericVariables() throws IOException

    /**
     * Collects Name and Value from each "NonSpecificData:" block in file order; with no such
     * block, both arrays have length 0.
     */
    private void setNonSpecificData() throws IOException {

        Vector name = new Vector();
        Vector value = new Vector();

        // get non specific data
        for (int i = 0; i < data.length; i++) {
            if (data[i].matches("NonSpecificData:")) {
                // Get the data name
                name.add(getFieldData(i, "Name"));
                // Get the data value
                value.add(getFieldData(i, "Value"));
            } // end if
        } // end for i

        // total number of non specific data entries
        int nNonSpec = name.size();

        nonSpecificDataName = new String[nNonSpec];
        nonSpecificDataValue = new String[nNonSpec];

        // Populate information
        for (int j = 0; j < nNonSpec; j++) {
            nonSpecificDataName[j] = name.get(j).toString();
            nonSpecificDataValue[j] = value.get(j).toString();
        }

    }// private void setNonSpecificData()

    /**
     * Reads every "Chromosome:" block and its "Mutation;", "Recombination;" and
     * "DecisionVariable;" sub-blocks in three passes. The first gathers raw entries into parallel
     * vectors, the second counts slots per chromosome and type, and the third fills the typed
     * per-chromosome arrays. chrom, index, name and type get one entry per variable entry, lb, ub,
     * step and init one per discrete, continuous or stringSet entry, stringSet one per stringSet
     * entry and depVarFunc one per dependent entry.
     */
    private void setChromosomes() throws Exception {

        // Count number of chromosomes
        nChrom = 0;
        // Counted first so the per-chromosome arrays can be sized before the sub-blocks are read.
        for (int i = 0; i < data.length; i++) {
            if (data[i].matches("Chromosome:")) {
                nChrom++;
            }
        }

        // size arrays for chromosomes based on the number of Chromosomes
        chromosomeName = new String[nChrom];
        chromosomeClass = new String[nChrom];
        chromosomeMutationClass = new String[nChrom];
        chromosomeMutationRate = new String[nChrom];
        chromosomeMutationRealNM = new String[nChrom];
        chromosomeRecombinationClass = new String[nChrom];
        chromosomeRecombinationRate = new String[nChrom];
        chromosomeRecombinationGeneRate = new String[nChrom];
        chromosomeRecombinationRealNC = new String[nChrom];

        // Temporary storage arrays
        Vector chrom = new Vector();
        // Raw Index text of each entry, such as "4" or "2-6", parsed in the later passes.
        Vector index = new Vector();
        Vector name = new Vector();
        Vector type = new Vector();
        Vector lb = new Vector();
        Vector ub = new Vector();
        Vector step = new Vector();
        Vector init = new Vector();
        Vector stringSet = new Vector();
        Vector depVarFunc = new Vector();

        // dummy array for counting the number of variables per chromosome
        int[] nDis = new int[nChrom];
        int[] nCon = new int[nChrom];
        int[] nStr = new int[nChrom];
        int[] nDVar = new int[nChrom];
        for (int i = 0; i < nChrom; i++) {
            nDis[i] = 0;
            nCon[i] = 0;
            nStr[i] = 0;
            nDVar[i] = 0;
        }

        // get chromosome data
        int iChrom = -1;
        // Sub-block headers end in ";" and are attached to iChrom, the chromosome of the most
        // recent "Chromosome:" line, so they have to follow it in the file.
        for (int i = 0; i < data.length; i++) {
            if (data[i].matches("Chromosome:")) {

                iChrom++;
                // Name and Class have to come before the first sub-block header, because
                // getFieldData stops at any line ending in ";".
                chromosomeName[iChrom] = getFieldData(i, "Name");
                chromosomeClass[iChrom] = getFieldData(i, "Class");

            } else if (data[i].matches("Mutation;")) {

                chromosomeMutationClass[iChrom] = getFieldData(i, "Class");
                chromosomeMutationRate[iChrom] = getFieldData(i, "Rate");
                chromosomeMutationRealNM[iChrom] = getFieldData(i, "PolyRealNM");

            } else if (data[i].matches("Recombination;")) {

                chromosomeRecombinationClass[iChrom] = getFieldData(i, "Class");
                chromosomeRecombinationRate[iChrom] = getFieldData(i, "ChromosomeRate");
                chromosomeRecombinationGeneRate[iChrom] = getFieldData(i, "GeneRate");
                chromosomeRecombinationRealNC[iChrom] = getFieldData(i, "SBXNC");

            } else if (data[i].matches("DecisionVariable;")) {

                // chrom records the owning chromosome as text; the later passes convert it back
                // with toInt.
                chrom.add(String.valueOf(iChrom));

                // variable index range
                index.add(getFieldData(i, "Index"));

                // variable name
                String str = getFieldData(i, "Name");
                name.add(str);

                // variable type
                if (getGenericDiscreteVariableIndex(str) != -1) {

                    // A Name that matches a generic variable takes that generic's data. Discrete
                    // is checked first, then continuous, stringSet and dependent, and the first
                    // hit wins. Any Type, LB or Init lines of this entry are then not read.
                    int idx = getGenericDiscreteVariableIndex(str);
                    lb.add(genericDiscreteLB[idx]);
                    ub.add(genericDiscreteUB[idx]);
                    step.add(genericDiscreteStep[idx]);
                    init.add(genericDiscreteInit[idx]);
                    type.add("discrete");

                } else if (getGenericContinuousVariableIndex(str) != -1) {

                    int idx = getGenericContinuousVariableIndex(str);
                    lb.add(genericContinuousLB[idx]);
                    ub.add(genericContinuousUB[idx]);
                    step.add(genericContinuousStep[idx]);
                    init.add(genericContinuousInit[idx]);
                    type.add("continuous");

                } else if (getGenericStringSetIndex(str) != -1) {

                    int idx = getGenericStringSetIndex(str);
                    lb.add(genericStringSetLB[idx]);
                    ub.add(genericStringSetUB[idx]);
                    step.add(genericStringSetStep[idx]);
                    init.add(genericStringSetInit[idx]);
                    // The generic's set array itself is added, so every slot built from this
                    // generic shares that one array.
                    stringSet.add(genericStringSet[idx]);

                    type.add("stringSet");

                } else if (getGenericDependentVariableIndex(str) != -1) {

                    int idx = getGenericDependentVariableIndex(str);
                    // Referring to a generic dependent variable adds only its Function, and no
                    // bounds.
                    depVarFunc.add(genericDependentVariableFunc[idx]);
                    type.add("dependent");

                } else {

                    // Not a generic or repeated variable
                    // get data

                    // variable type
                    String[] strSplt = getFieldData(i, "Type").split(",");
                    // Type may carry a count after a comma, which only dependentSequence uses, as
                    // in "Type = dependentSequence, 3".
                    str = strSplt[0];
                    type.add(str);
                    if (str == null) {
                        throw new IOException(
                                "InputParser.setChromosomes: null variable type definition in chromosome "
                                        + iChrom);
                    }
                    // The accepted types are "discrete", "continuous", "stringSet", "dependent"
                    // and "dependentSequence"; any other text throws.
                    if (!(str.matches("discrete") || str.matches("continuous")
                            || str.matches("stringSet") || str.matches("dependent") || str
                            .matches("dependentSequence"))) {
                        throw new IOException("InputParser.setChromosomes: variable type " + str
                                + " not recognised");
                    }

                    // get lower and upper bounds
                    // set index bounds if stringSet
                    double l = 0;
                    double u = 0;
                    if (str.matches("stringSet")) {
                        // Same set handling as for generic stringSet variables: trimmed items, LB
                        // "0", UB the last position and Step "1".
                        String[] set = getFieldData(i, "Set").split(",");
                        for (int kk = 0; kk < set.length; kk++) {
                            set[kk] = set[kk].trim();
                        }
                        stringSet.add(set);
                        lb.add("0");
                        ub.add(Integer.toString(set.length - 1));
                        step.add("1");
                        l = 0;
                        u = set.length - 1.0;
                    } else if (str.matches("dependent")) {
                        depVarFunc.add(getFieldData(i, "Function"));
                    } else if (str.matches("dependentSequence")) {
                        // get sequence name and function
                        String nme = getFieldData(i, "Name");
                        String fnc = getFieldData(i, "Function");

                        // set the first sequence element as dependent variable
                        // with this function
                        int nv = name.size() - 1;
                        // A dependentSequence expands into plain dependent entries. The entry just
                        // added for this Name is renamed Name[1] and retyped, and the loop below
                        // adds Name[2] up to Name[N] with the same function. Example: Name = q
                        // with Type = dependentSequence, 3 gives q[1], q[2] and q[3], each with
                        // the Function text.
                        type.setElementAt("dependent", nv);
                        String seqNme = nme + "[1]";
                        name.setElementAt(seqNme, nv);
                        depVarFunc.add(fnc);

                        // add all the other sequence elements as dependent
                        // variables with the same function as the first
                        for (int ns = 1; ns < toInt(strSplt[1].trim()); ns++) {
                            // Each extra element gets its own chrom, index, type, depVarFunc and
                            // name entries, so those vectors stay aligned; it adds nothing to lb,
                            // ub, step or init.
                            chrom.add(String.valueOf(iChrom));
                            index.add(getFieldData(i, "Index"));
                            type.add("dependent");
                            depVarFunc.add(fnc);
                            seqNme = nme + "[" + (ns + 1) + "]";
                            name.add(seqNme);
                        }
                    } else {
                        lb.add(getFieldData(i, "LB"));
                        ub.add(getFieldData(i, "UB"));
                        step.add(getFieldData(i, "Step"));
                        l = toDouble(getFieldData(i, "LB"));
                        u = toDouble(getFieldData(i, "UB"));
                    }

                    // get the initial value of the variable
                    if (!(str.matches("dependent") || str.matches("dependentSequence"))) {
                        // Same rnd rule as in setGenericVariables: discrete and stringSet draws
                        // are floored and kept at least l, while continuous draws stay doubles.
                        String initial = getFieldData(i, "Init");

                        // generate a random value if initial = "rnd"
                        if (initial.matches("rnd")) {
                            double ini = rnd.nextDouble(l, u);
                            if (str.matches("discrete") || str.matches("stringSet")) {
                                int iniInt = (int) StrictMath.max(l, StrictMath.floor(ini));
                                initial = Integer.toString(iniInt);
                            } else {
                                initial = Double.toString(ini);
                            }
                        }
                        init.add(initial);
                    }
                }

            } // end if (data[i].matches("DecisionVariable;"))
        } // end for loop

        // total number of variables
        int nVar = name.size();

        // Update the counting arrays
        for (int k = 0; k < nVar; k++) {
            // get the chromosome index of this variable
            String s = chrom.get(k).toString();
            // ic is the chromosome that owns entry k.
            int ic = toInt(s);

            // Get the index range of this variable
            int iStrt = 0;
            int iEnd = 0;

            // Dependent entries have no slot range. iStrt and iEnd stay 0 for them, and each one
            // counts as a single entry below.
            if (!type.get(k).toString().matches("dependent")) {
                s = index.get(k).toString();
                // "a-b" is an inclusive range and a single number is a one-slot range, so "3-5"
                // gives iStrt 3 and iEnd 5.
                int iSplt = s.indexOf("-");
                if (iSplt != -1) {
                    iStrt = toInt(s.substring(0, iSplt).trim());
                    iEnd = toInt(s.substring(iSplt + 1).trim());
                } else {
                    iStrt = toInt(s.trim());
                    iEnd = iStrt;
                }
            }

            // check index range
            if (iEnd < iStrt) {
                // Rejects ranges such as "5-3", where the end comes before the start.
                throw new IOException(
                        "InputParser.setChromosomes: error in variable index values for chromosome "
                                + ic);
            }

            // update the variable counters
            if (type.get(k).toString().matches("discrete")) {
                // A range adds iEnd - iStrt + 1 slots, so "3-5" adds 3.
                nDis[ic] += (iEnd - iStrt + 1);
            } else if (type.get(k).toString().matches("continuous")) {
                nCon[ic] += (iEnd - iStrt + 1);
            } else if (type.get(k).toString().matches("stringSet")) {
                nStr[ic] += (iEnd - iStrt + 1);
            } else if (type.get(k).toString().matches("dependent")) {
                nDVar[ic]++;
            }

        } // end for k = 0 to nVar

        // Populate decision variable arrays
        chromosomeDiscreteName = new String[nChrom][];
        chromosomeDiscreteLB = new int[nChrom][];
        chromosomeDiscreteUB = new int[nChrom][];
        chromosomeDiscreteStep = new int[nChrom][];
        chromosomeDiscreteInit = new int[nChrom][];
        //
        chromosomeContinuousName = new String[nChrom][];
        chromosomeContinuousLB = new double[nChrom][];
        chromosomeContinuousUB = new double[nChrom][];
        chromosomeContinuousStep = new double[nChrom][];
        chromosomeContinuousInit = new double[nChrom][];
        //
        chromosomeStringSetName = new String[nChrom][];
        chromosomeStringSetLB = new int[nChrom][];
        chromosomeStringSetUB = new int[nChrom][];
        chromosomeStringSetStep = new int[nChrom][];
        chromosomeStringSetInit = new int[nChrom][];
        chromosomeStringSet = new String[nChrom][][];
        //
        chromosomeDependentVariableName = new String[nChrom][];
        chromosomeDependentVariableFunc = new String[nChrom][];

        // size the arrays based on the number of decision variables in each
        // chromosome
        for (int i = 0; i < nChrom; i++) {
            // Rows are sized from those counts. Within a chromosome, the Index values of one type
            // are expected to lie between 1 and that type's total. A value past the total has no
            // slot, and a slot that no range covers keeps null or 0.
            chromosomeDiscreteName[i] = new String[nDis[i]];
            chromosomeDiscreteLB[i] = new int[nDis[i]];
            chromosomeDiscreteUB[i] = new int[nDis[i]];
            chromosomeDiscreteStep[i] = new int[nDis[i]];
            chromosomeDiscreteInit[i] = new int[nDis[i]];
            //
            chromosomeContinuousName[i] = new String[nCon[i]];
            chromosomeContinuousLB[i] = new double[nCon[i]];
            chromosomeContinuousUB[i] = new double[nCon[i]];
            chromosomeContinuousStep[i] = new double[nCon[i]];
            chromosomeContinuousInit[i] = new double[nCon[i]];
            //
            chromosomeStringSetName[i] = new String[nStr[i]];
            chromosomeStringSetLB[i] = new int[nStr[i]];
            chromosomeStringSetUB[i] = new int[nStr[i]];
            chromosomeStringSetStep[i] = new int[nStr[i]];
            chromosomeStringSetInit[i] = new int[nStr[i]];
            chromosomeStringSet[i] = new String[nStr[i]][];
            //
            chromosomeDependentVariableName[i] = new String[nDVar[i]];
            chromosomeDependentVariableFunc[i] = new String[nDVar[i]];
        }

        // Populate decision variable data arrays
        int iVar = -1;
        // iVar follows lb, ub, step and init, and iStrVar follows stringSet. Both advance once per
        // entry, not per slot, so every slot of a range shares that entry's values. iDepVar
        // follows depVarFunc.
        int iDepVar = -1;
        int iStrVar = -1;
        // next dependent slot of each chromosome
        int[] jDepVar = new int[nChrom];
        for (int k = 0; k < nVar; k++) {
            // get the chromosome index of this variable
            String s = chrom.get(k).toString();
            int ic = toInt(s);

            // get the index of this variable
            int iStrt = 0;
            int iEnd = 0;
            if (!type.get(k).toString().matches("dependent")) {
                s = index.get(k).toString();
                int iSplt = s.indexOf("-");
                if (iSplt != -1) {
                    iStrt = toInt(s.substring(0, iSplt).trim());
                    iEnd = toInt(s.substring(iSplt + 1).trim());
                } else {
                    iStrt = toInt(s.trim());
                    iEnd = iStrt;
                }
            }

            // Get the variable type
            if (type.get(k).toString().matches("discrete")) {

                // gen is the generic variable this entry names, or -1 for a variable defined in
                // place.
                int gen = getGenericDiscreteVariableIndex(name.get(k).toString());
                iVar++;
                // loop through multi variable index range
                for (int j = iStrt - 1; j < iEnd; j++) {
                    // A generic's copies are numbered by its counter across all chromosomes:
                    // generic w used with Index 1-2 in one chromosome and Index 1 in the next
                    // gives w[1], w[2] and w[3]. A variable defined in place with a range gives
                    // each slot the same unnumbered name.
                    if (gen != -1) {
                        nDiscreteDuplicates[gen]++;
                        chromosomeDiscreteName[ic][j] = name.get(k).toString() + "["
                                + nDiscreteDuplicates[gen] + "]";
                    } else {
                        chromosomeDiscreteName[ic][j] = name.get(k).toString();
                    }
                    // Slot j is the Index minus one, so Index 1 fills slot 0.
                    chromosomeDiscreteLB[ic][j] = toInt(lb.get(iVar).toString());
                    chromosomeDiscreteUB[ic][j] = toInt(ub.get(iVar).toString());
                    chromosomeDiscreteStep[ic][j] = toInt(step.get(iVar).toString());
                    chromosomeDiscreteInit[ic][j] = toInt(init.get(iVar).toString());
                }

            } else if (type.get(k).toString().matches("continuous")) {

                int gen = getGenericContinuousVariableIndex(name.get(k).toString());
                iVar++;
                // loop through multi variable index range
                for (int j = iStrt - 1; j < iEnd; j++) {
                    if (gen != -1) {
                        nContinuousDuplicates[gen]++;
                        chromosomeContinuousName[ic][j] = name.get(k).toString() + "["
                                + nContinuousDuplicates[gen] + "]";
                    } else {
                        chromosomeContinuousName[ic][j] = name.get(k).toString();
                    }
                    chromosomeContinuousLB[ic][j] = toDouble(lb.get(iVar).toString());
                    chromosomeContinuousUB[ic][j] = toDouble(ub.get(iVar).toString());
                    chromosomeContinuousStep[ic][j] = toDouble(step.get(iVar).toString());
                    chromosomeContinuousInit[ic][j] = toDouble(init.get(iVar).toString());
                }

            } else if (type.get(k).toString().matches("stringSet")) {

                int gen = getGenericStringSetIndex(name.get(k).toString());
                iVar++;
                iStrVar++;
                // loop through multi variable index range
                for (int j = iStrt - 1; j < iEnd; j++) {
                    if (gen != -1) {
                        nStringSetDuplicates[gen]++;
                        chromosomeStringSetName[ic][j] = name.get(k).toString() + "["
                                + nStringSetDuplicates[gen] + "]";
                    } else {
                        chromosomeStringSetName[ic][j] = name.get(k).toString();
                    }
                    chromosomeStringSetLB[ic][j] = toInt(lb.get(iVar).toString());
                    chromosomeStringSetUB[ic][j] = toInt(ub.get(iVar).toString());
                    chromosomeStringSetStep[ic][j] = toInt(step.get(iVar).toString());
                    chromosomeStringSetInit[ic][j] = toInt(init.get(iVar).toString());
                    // Every slot of a range receives the same set array instance.
                    chromosomeStringSet[ic][j] = (String[]) stringSet.get(iStrVar);
                }

            } else if (type.get(k).toString().matches("dependent")) {

                iDepVar++;
                // jd is the next free dependent slot of chromosome ic, so dependent entries fill
                // their row in file order.
                int jd = jDepVar[ic]++;
                int gen = getGenericDependentVariableIndex(name.get(k).toString());
                if (gen != -1) {
                    // Dependent entries taken from a generic are numbered like other generic
                    // copies; otherwise the stored name is kept, such as q[2] for a sequence
                    // element.
                    nDependentVariableDuplicates[gen]++;
                    chromosomeDependentVariableName[ic][jd] = name.get(k).toString() + "["
                            + nDependentVariableDuplicates[gen] + "]";
                } else {
                    chromosomeDependentVariableName[ic][jd] = name.get(k).toString();
                }
                // depVarFunc has one entry per dependent entry of all chromosomes, including each
                // element of a sequence, so it is read in the same order as the dependent entries
                // in type.
                chromosomeDependentVariableFunc[ic][jd] = (String) depVarFunc.get(iDepVar);

            }

        } // end for (int k = 0; k < nVar; k++)

    }// private void setChromosomes() throws Exception

    /**
     * Only the first "Simulation:" header is used.
     */
    private void setSimulation() throws IOException {

        String str;

        // Find the header line number
        int headerIndex;
        for (headerIndex = 0; headerIndex < data.length; headerIndex++) {
            if (data[headerIndex].matches("Simulation:")) {
                break;
            }
        }
        // Without the block every simulation field stays null, and getSimulationCommandLine cannot
        // be called.
        if (headerIndex >= data.length) {
            return; // no Simulation block found
        }

        // get the command
        str = getFieldData(headerIndex, "Command");
        // is a ":" present?
        int colonIndex = str.indexOf(":");

        // process by ":" delimination if so
        if (colonIndex != -1) {
            // split on ":"
            String[] tokens = str.split(":");
            // With colons, the Command is a list of tokens: "run : ARG_IN : -v" gives cmd
            // ["run","ARG_IN","-v"]. Each ARG_ token names another field of this block that holds
            // its value.
            cmd = new String[tokens.length];
            Vector args = new Vector();
            for (int i = 0; i < tokens.length; i++) {
                // note if the token starts with ARG_
                cmd[i] = tokens[i].trim();
                // The ARG_ key is looked up as a field of the Simulation block, and a missing one
                // throws.
                if (cmd[i].startsWith("ARG_")) {
                    // get the value of this command line argument
                    str = getFieldData(headerIndex, cmd[i]);
                    if (str == null) {
                        throw new IOException(
                                "InputParser.setSimulation: no parameter value given for command line argument "
                                        + cmd[i]);
                    }
                    args.add(str);
                }
            }
            // transfer args Vector to String[]
            arg = new String[args.size()];
            for (int i = 0; i < args.size(); i++) {
                arg[i] = (String) args.get(i);
            }
        } // end if
        else {
            // no ":" so just transfer the str to the first element of the cmd
            // String[]
            cmd = new String[1];
            // Without a colon, the whole Command text becomes one token, spaces included.
            cmd[0] = str;
        }

        // get the template
        str = getFieldData(headerIndex, "Template");
        templateFile = str;

        // get the input directory
        str = getFieldData(headerIndex, "InputDirectory");
        simulationInputDir = str;

        // get the results directory
        str = getFieldData(headerIndex, "ResultsDirectory");
        simulationOutputDir = str;

        // get the simulation file name
        str = getFieldData(headerIndex, "SimulationFile");
        simulationFile = str;

        // get the simulation results file name
        str = getFieldData(headerIndex, "SimulationResultsFile");
        simulationResultsFile = str;

    }// private void setSimulation() throws IOException

    /**
     * Collects Name, DataType and Function from each "Criterion:" block in file order. The three
     * arrays are parallel and have length 0 when no such block exists.
     */
    private void setObjectives() throws IOException {

        Vector name = new Vector();
        Vector type = new Vector();
        Vector func = new Vector();

        // get objective function data
        for (int i = 0; i < data.length; i++) {
            if (data[i].matches("Criterion:")) {
                // Get the objective function name
                name.add(getFieldData(i, "Name"));
                // Get the objective function data type
                type.add(getFieldData(i, "DataType"));
                // Get the fitness function expression
                func.add(getFieldData(i, "Function"));
            } // end if
        } // end for i

        // total number of objective function
        int nCriterion = name.size();

        criterionName = new String[nCriterion];
        criterionDataType = new String[nCriterion];
        criterionFunction = new String[nCriterion];

        // Populate objective function information
        for (int i = 0; i < nCriterion; i++) {

            criterionName[i] = name.get(i).toString();
            criterionDataType[i] = type.get(i).toString();
            criterionFunction[i] = func.get(i).toString();

        } // end for i

    }// private void setObjectives() throws IOException

    /**
     * Works like setObjectives, with an extra Bound per constraint that is parsed to a double.
     */
    private void setConstraints() throws IOException {

        Vector name = new Vector();
        Vector type = new Vector();
        Vector bnd = new Vector();
        Vector func = new Vector();

        // get constraint data
        for (int i = 0; i < data.length; i++) {
            if (data[i].matches("Constraint:")) {
                // Get the constraint name
                name.add(getFieldData(i, "Name"));
                // Get the constraint data type
                type.add(getFieldData(i, "DataType"));
                // Get the constraint bound
                bnd.add(getFieldData(i, "Bound"));
                // Get the constraint expression
                func.add(getFieldData(i, "Function"));
            } // end if
        } // end for i

        // total number of constraints
        int nConstraints = name.size();

        constraintName = new String[nConstraints];
        constraintDataType = new String[nConstraints];
        constraintBound = new double[nConstraints];
        constraintFunction = new String[nConstraints];

        // Populate constraint information
        for (int i = 0; i < nConstraints; i++) {

            constraintName[i] = name.get(i).toString();
            constraintDataType[i] = type.get(i).toString();
            // Non-numeric Bound text throws NumberFormatException.
            constraintBound[i] = toDouble(bnd.get(i).toString());
            constraintFunction[i] = func.get(i).toString();

        } // end for i

    }// private void setConstraints() throws IOException

    /**
     * Returns the trimmed value of the first field after blockHeaderIndex whose key fully matches
     * fieldIdentifier as a regular expression. It returns null when the block ends first, or when
     * the header index is at or past the end of data, as happens when a header was not found.
     * Because the search stops at the next header, a chromosome's own fields have to precede its
     * sub-blocks.
     */
    private String getFieldData(int blockHeaderIndex, String fieldIdentifier) throws IOException {
        int equalIndex = -1;
        String rtn = null;

        // Loop through block data
        for (int i = blockHeaderIndex + 1; i < data.length; i++) {
            // A line counts as a header when it ends in ":" or ";", so the search never crosses
            // into the next block or sub-block.
            if (data[i].endsWith(":") || data[i].endsWith(";")) {
                // This line is the start of another block so end the loop
                break;
            } else {
                // get the "=" index
                equalIndex = data[i].indexOf("=");
                // throw an exception if no "=" found
                if (equalIndex == -1) {
                    // Every non-header line scanned before the match must contain "=", even lines
                    // holding other keys.
                    throw new IOException("InputParser.getFieldData: invalid input at line "
                            + data[i]);
                }
                // split line into the field identifier and value
                String[] strs = data[i].split("=");
                // Only the key is compared, so "Class" does not match "ClassPath". The value is
                // the second piece of the split: the text between the first "=" and any further
                // "=".
                if (strs[0].trim().matches(fieldIdentifier)) {
                    // get the field identifier value and break
                    rtn = strs[1].trim();
                    break;
                }
            } // end if else
        } // end for loop
        // null when the key is not found. Callers either store it as is or pass it to the
        // to-helpers.
        return rtn;
    }// private String getFieldData(int blockHeaderIndex, String
     // fieldIdentifier) throws IOException

    private int getGenericDiscreteVariableIndex(String name) {
        // Returns the position of the first generic discrete name that the given name, used as a
        // regular expression, matches in full. It returns -1 when none matches or when there are
        // no generic discrete variables.
        int ret = -1;
        if (genericDiscreteName == null) {
            return ret;
        }
        for (int i = 0; i < genericDiscreteName.length; i++) {
            if (genericDiscreteName[i].matches(name)) {
                ret = i;
                break;
            }
        }
        return ret;
    }// private int getGenericDiscreteVariableIndex(String name)

    private int getGenericContinuousVariableIndex(String name) {
        // Same lookup, over the generic continuous names.
        int ret = -1;
        if (genericContinuousName == null) {
            return ret;
        }
        for (int i = 0; i < genericContinuousName.length; i++) {
            if (genericContinuousName[i].matches(name)) {
                ret = i;
                break;
            }
        }
        return ret;
    }// private int getGenericContinuousVariableIndex(String name)

    private int getGenericStringSetIndex(String name) {
        // Same lookup, over the generic stringSet names.
        int ret = -1;
        if (genericStringSetName == null) {
            return ret;
        }
        for (int i = 0; i < genericStringSetName.length; i++) {
            if (genericStringSetName[i].matches(name)) {
                ret = i;
                break;
            }
        }
        return ret;
    }// private int getGenericStringSetIndex(String name)

    private int getGenericDependentVariableIndex(String name) {
        // Same lookup, over the generic dependent names.
        int ret = -1;
        if (genericDependentVariableName == null) {
            return ret;
        }
        for (int i = 0; i < genericDependentVariableName.length; i++) {
            if (genericDependentVariableName[i].matches(name)) {
                ret = i;
                break;
            }
        }
        return ret;
    }// private int getGenericDependentVariableIndex(String name)

    /**
     * A missing field (null) becomes 0. Any other text has to be a plain integer, so "2.0" or ""
     * throw NumberFormatException.
     */
    private int toInt(String str) {
        if (str != null) {
            return Integer.parseInt(str);
        }
        return 0;
    }

    /**
     * null becomes 0.0; any other text is parsed by Double.parseDouble and throws
     * NumberFormatException if it is not a number.
     */
    private double toDouble(String str) {
        if (str != null) {
            return Double.parseDouble(str);
        }
        return 0.0;
    }

    /**
     * Only the exact, case-sensitive text "true" gives true; null and any other text give false.
     */
    private boolean toBoolean(String str) {
        if (str != null) {
            if (str.matches("true")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
