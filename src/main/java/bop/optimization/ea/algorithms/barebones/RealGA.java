package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;
import bop.util.math.Maths;
import bop.util.math.MersenneTwisterRandom;
import bop.util.plot.Plotter;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Real-coded genetic algorithm for mixed continuous, discrete and set design variables.
 * Uses tournament selection, simulated binary crossover and polynomial mutation, with an
 * optional memory of evaluated points and an optional re-start once the population has converged.
 */

public class RealGA implements EA {

    /**
     * defines the unmodified possible state settings of the real design variables
     */
    protected double[] xLB;
    protected double[] xUB;
    protected double[] xStep;
    protected double[] xInit;
    protected int nCon;
    protected int nDis;
    protected int nSet;
    protected String[] xName;
    /**
     * population chromosomes previous epoch values
     */
    protected double[][] xold;
    /**
     * population chromosomes
     */
    protected double[][] x;
    /**
     * number of design variables/genes in the chromosome
     */
    protected int nGene;
    protected int popSize;
    protected int iBest;

    // The memory matrix has a row specific to a function evaluation that
    // stores all of the design variables, the constraints, the objective
    // function, the evaluation number and the epoch in which a new function
    // evaluation occurred. It can be used to control the number of function
    // evaluations by not performing duplicate evaluations.
    protected double[][] memory;
    protected int nMemoryEntries = 0;
    protected boolean useMemory = true;
    protected int[] index; //ONLY used if printing
    protected int totEvals = -1;
    protected int maxTotalFuncEvals = 0;
    /**
     * Objective Value 2D array indexed by chromosome and objective vector index
     */
    protected double[][] objective;
    protected String[] objName;
    protected double[] infeasibility;
    protected double[][] constraints;
    protected String[] conName;
    protected double[] fitness;
    int nConstraints;
    int nObjectives;
    protected int nTour = 2;
    protected double pFeas = 0.45;
    protected int rndInit = 0;
    protected double pChromCross = 0.7;
    protected double pGeneCross = 0.5;
    protected double pMutate = 0.03;
    protected double nm = 50.0;
    protected double nc = 3.0;
    protected int nEval = 0;
    protected int epoch = 0;
    /**
     * maximum number of new function evaluations
     */
    protected int maxNewEval;
    protected double minStdDev = 0.0;
    protected boolean restart = true;
    protected boolean monit = false;
    protected OptimizationProblem prob;
    /**
     * setting for main writing file
     */
    protected PrintWriter output;
    protected MersenneTwisterRandom rnd = new MersenneTwisterRandom();
    /**
     * sets whether or not to plot the fits over time
     */
    protected boolean plot;
    protected Plotter plotObj;
    protected Plotter plotInf;
    protected Plotter plotVar;

    /**
     * main constructor of the class
     *
     * @param prob              OptimizationProblem to set up
     * @param objectiveNames    Names for the objective functions
     * @param constraintNames   Names for the constraint functions
     * @param xcLB              continuous variable lower bounds
     * @param xcUB              continuous variable upper bounds
     * @param xcStep            continuous variable step sizes
     * @param xcInit            continuous variable initial values
     * @param xcNames           continuous variable names
     * @param xdLB              discrete variable lower bounds
     * @param xdUB              discrete variable upper bounds
     * @param xdStep            discrete variable step size
     * @param xdInit            discrete variable initialization values
     * @param xdNames           discrete variable names for output
     * @param xsLB              set values lower bounds
     * @param xsUB              set values upper bounds
     * @param xsStep            set values step size
     * @param xsInit            set values initial values
     * @param xsNames           set values output names
     * @param popSize           GA population size
     * @param nTour             GA tournament size
     * @param pChromCross       GA probability of chromosomal crossover (probability of two chromosomes to GA_crossover given that they were selected for GA_crossover
     * @param pGeneCross        GA probability of per-gene crossover (given that two chromosomes identified for crossover
     * @param nc                crossover improvement exponent
     * @param pMut              probability of mutation per chromosome (per-gene probability is pMut/nGene)
     * @param nm                mutation improvement exponent
     * @param pFeas             GA's probability to not consider constraints
     * @param rndInit           initial random seed
     * @param maxNewEval        total number of maximum NEW function evaluations
     * @param minStdDev         convergence threshold for the spread of the population
     * @param restart           re-start flag
     * @param output            PrintWriter into which to write the output
     * @param useMemory         useMemory flag
     * @param monit             monitor flag
     * @param plot              plot flag
     */
    public RealGA(OptimizationProblem prob, String[] objectiveNames, String[] constraintNames,
                  double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, String[] xcNames,
                  int[] xdLB, int[] xdUB, int[] xdStep, int[] xdInit, String[] xdNames,
                  int[] xsLB, int[] xsUB, int[] xsStep, int[] xsInit, String[] xsNames,
                  int popSize, int nTour, double pChromCross, double pGeneCross,
                  double nc, double pMut, double nm, double pFeas,
                  int rndInit, int maxNewEval, double minStdDev, boolean restart, java.io.PrintWriter output, boolean useMemory, boolean monit, boolean plot) throws Exception {
        set(prob, objectiveNames, constraintNames,
                xcLB, xcUB, xcStep, xcInit, xcNames,
                xdLB, xdUB, xdStep, xdInit, xdNames,
                xsLB, xsUB, xsStep, xsInit, xsNames,
                popSize, nTour, pChromCross, pGeneCross,
                nc, pMut, nm, pFeas,
                rndInit, maxNewEval, minStdDev, restart, output,
                useMemory, monit, plot);
    }


    protected void set(OptimizationProblem prob, String[] objectiveName, String[] constraintName,
                       double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, String[] xcName,
                       int[] xdLB, int[] xdUB, int[] xdStep, int[] xdInit, String[] xdName,
                       int[] xsLB, int[] xsUB, int[] xsStep, int[] xsInit, String[] xsName,
                       int popSize, int nTour, double pChromCross, double pGeneCross,
                       double nc, double pMut, double nm, double pFeas,
                       int rndInit, int maxNewEval, double minStdDev, boolean restart, PrintWriter output,
                       boolean useMemory, boolean monit, boolean plot) throws IOException {
        // A population of one would hold only the elite in slot 0, with nothing bred.
        if (popSize <= 1) throw new IOException("RealGA.set: population size must be > 1.");
        this.prob = prob;

        // Count the design variables of each kind
        if (xcLB != null) {
            nCon = xcLB.length;
        } else {
            nCon = 0;
        }
        if (xdLB != null) {
            nDis = xdLB.length;
        } else {
            nDis = 0;
        }
        if (xsLB != null) {
            nSet = xsLB.length;
        } else {
            nSet = 0;
        }
        // Inventory the design variables
        nGene = nCon + nDis + nSet;
        // Set the bounds, steps, initial values and names
        xLB = new double[nCon + nDis + nSet];
        xUB = new double[nCon + nDis + nSet];
        xStep = new double[nCon + nDis + nSet];
        xInit = new double[nCon + nDis + nSet];
        xName = new String[nCon + nDis + nSet];
        int k = -1;
        // Genes are laid out as continuous, then discrete, then set variables, and prob.evaluate
        // receives nCon, nDis and nSet to tell them apart. Each step, initial-value and name array
        // must be at least as long as its lower-bound array.
        for (int i = 0; i < nCon; i++) {
            k++;
            xLB[k] = xcLB[i];
            xUB[k] = xcUB[i];
            xStep[k] = xcStep[i];
            xInit[k] = xcInit[i];
            xName[k] = xcName[i];
        }
        for (int i = 0; i < nDis; i++) {
            k++;
            xLB[k] = xdLB[i];
            xUB[k] = xdUB[i];
            xStep[k] = xdStep[i];
            xInit[k] = xdInit[i];
            xName[k] = xdName[i];
        }
        for (int i = 0; i < nSet; i++) {
            k++;
            xLB[k] = xsLB[i];
            xUB[k] = xsUB[i];
            xStep[k] = xsStep[i];
            xInit[k] = xsInit[i];
            xName[k] = xsName[i];
        }

        // Set the population size
        this.popSize = popSize;

        // Set storage of the chromosomes
        x = new double[popSize][nGene];
        xold = new double[popSize][nGene];

        // Number of objectives comes from the problem itself
        nObjectives = prob.getNumberOfObjectives();
        objective = new double[popSize][nObjectives];
        objName = objectiveName;

        infeasibility = new double[popSize];
        fitness = new double[popSize];
        // Set storage of constraints dynamically
        nConstraints = prob.getNumberOfConstraints();
        constraints = new double[popSize][nConstraints];
        conName = constraintName;
        // Each row holds the genes, then the constraints, the objectives, the evaluation number
        // and the epoch. With 3 genes, 2 constraints and 1 objective, a row has 8 columns: 0-2
        // genes, 3-4 constraints, 5 objective, 6 evaluation number and 7 epoch.
        memory = new double[maxNewEval][nGene + nConstraints + nObjectives + 2];
        this.useMemory = useMemory;
        // With memory on, index takes one entry per visited solution, new or reused. A run
        // therefore stops before it would visit more than 100 × maxNewEval solutions.
        maxTotalFuncEvals = maxNewEval * 100; //ONLY used if printing
        index = new int[maxTotalFuncEvals]; //ONLY used if printing

        // Set GA parameters
        this.nTour = nTour;
        this.pChromCross = pChromCross;
        this.pGeneCross = pGeneCross;
        pMutate = pMut;
        this.pFeas = pFeas;
        this.nm = nm;
        this.nc = nc;

        this.rndInit = rndInit;
        this.maxNewEval = maxNewEval;
        this.minStdDev = minStdDev;

        // Set misc
        nEval = 0; //number of new function evaluations
        this.restart = restart;

        // Prep for output
        if (output != null) this.output = output;
        this.monit = monit;
        this.plot = plot;
        if (plot) {
            plotVar = new Plotter("Variables", "Index", "Value", "various", false);
            plotInf = new Plotter("Infeasibility Function", "Evaluation", "Infeasibility", "various", true);
            plotObj = new Plotter("Objective Function", "Evaluation", "Objective", "various", true);
        }
    }


    /**
     * @return {xVector, conVector, objVector, {infeasibility}} of the best solution found
     * @throws Exception if the problem evaluation fails
     */
    @Override
    public double[][] run() throws Exception {
        rnd.runRand(rndInit);
        // Set initial x population
        initialize(xInit);
        // Assign fitness, only place where infeasibility is updated.

        assignFitness();

        // A pass visits at most two populations (a re-start and the bred one), and it starts only
        // while index can take them, so a search that finds no new designs still ends.
        while (nEval < maxNewEval && totEvals + 2 * popSize < maxTotalFuncEvals) {
            double[] ob = new double[popSize];
            for (int iSol = 0; iSol < popSize; iSol++) {
                ob[iSol] = objective[iSol][0];
            }
            // Convergence looks only at the first objective. It uses the objective spread when
            // there are no constraints or some solution is feasible, and otherwise the spread of
            // infeasibility.
            if ((nConstraints == 0 && Maths.maxPercentDifferenceMin(ob) <= minStdDev)
                    || (nConstraints > 0 && Maths.min(infeasibility) == 0.0 && Maths.maxPercentDifferenceMin(ob) <= minStdDev)
                    || (nConstraints > 0 && Maths.min(infeasibility) > 0.0 && Maths.maxPercentDifferenceMin(infeasibility) <= minStdDev)) {
                if (!restart) {
                    break;
                } else // We have converged, but will do a re-start anyway
                {
                    System.out.println("Re-start@epoch:" + (epoch + 1));
                    // Seed position 0 with the current best solution and refill the rest at random
                    initialize(x[iBest]);
                    assignFitness();
                    // The re-evaluation may have used up the budget, leaving nEval above
                    // maxNewEval; breeding must not run then.
                    if (nEval > maxNewEval) break;
                }
            }
            // Increment epoch and breed a new population
            epoch++;

            copyPop();

            int[] parents = new int[2];
            double[][] children = new double[2][nGene];
            int i = 0;
            // Slot 0 holds the best solution placed there by copyPop and is never written here. i
            // is advanced before each store, so children fill slots 1 onward, and any leftover
            // child of the last pair is dropped.
            while (i < popSize) {
                parents = select();
                children = recombine(xold[parents[0]], xold[parents[1]]);
                children = mutate(children);
                i++;
                if (i == popSize) break;
                // The clone keeps each row of x from sharing an array with the children.
                x[i] = children[0].clone();
                i++;
                if (i == popSize) break;
                x[i] = children[1].clone();
            }
            assignFitness();
        }

        // If an output writer is set, print the memory
        if (output != null) {
            if (useMemory) {
                output.print("%");
                for (int i = 0; i < nGene; i++) {
                    // Print out the gene names
                    output.print(xName[i] + ", ");
                }
                for (int i = 0; i < nConstraints; i++) {
                    // Print out the constraint names
                    output.print(conName[i] + ", ");
                }
                for (int i = 0; i < nObjectives; i++) {
                    // Print out the objective names
                    output.print(objName[i] + ", ");
                }
                output.println("Evaluation Number, Originating Epoch, Epoch");

                // Print every memory row visited, followed by its generation number
                int iGen = -1;
                for (int i = 0; i < totEvals + 1; i++) {
                    int iPos = index[i];
                    // iGen rises every popSize visited rows. With popSize 4, rows 0-3 print 0 and
                    // rows 4-7 print 1.
                    if (StrictMath.IEEEremainder(i, popSize) == 0.0) iGen++;
                    for (int j = 0; j < nGene + nConstraints + nObjectives + 2; j++) {
                        output.print(memory[iPos][j] + ", ");
                    }
                    output.println(iGen);
                }

                output.flush();
            }
        }
        double[] obj = new double[nObjectives];
        for (int iObj = 0; iObj < nObjectives; iObj++) {
            obj[iObj] = objective[iBest][iObj];
        }
        double[] inf = {infeasibility[iBest]};
        // The rows returned are the population arrays themselves, not copies.
        double[][] ret = {x[iBest], constraints[iBest], obj, inf};
        // This is what is returned:
        //  x - global solution found by the algorithm
        //  constraints - for each constraint, evaluated at the final x
        //  obj - for each objective, evaluated at the final x
        //  inf - total infeasibility at the final x (0 means a feasible final x)
        return ret;

    }


    /**
     * first individual is input, the rest across full range
     *
     * @param xinitial initial x position
     */
    protected void initialize(double[] xinitial) {
        for (int i = 0; i < popSize; i++) {
            for (int j = 0; j < nGene; j++) {
                if (i == 0) {
                    x[i][j] = xinitial[j];
                } else {
                    x[i][j] = rnd.nextDouble(xLB[j], xUB[j]);
                }
                // Every gene, including a supplied initial one, is snapped to its xStep.
                x[i][j] = Maths.discreteValue(x[i][j], xStep[j]);
            }
        }
    }

    /**
     * Evaluates the new solutions of the population (reusing the memory for repeated ones)
     * and ranks the population.
     * <p/>
     * only place where infeasibility is updated.
     */
    protected void assignFitness() throws Exception {
        int nRank = popSize;
        int nMatch;
        for (int i = 0; i < popSize; i++) {
            // Check first if this point has been evaluated before
            nMatch = 0;
            // Without memory nMatch stays 0, so every solution counts as new. With memory, a match
            // needs exact equality on all genes, searching from the newest row back.
            int iPos = nMemoryEntries;
            if (useMemory) {
                for (iPos = nMemoryEntries - 1; iPos >= 0; iPos--) {
                    nMatch = 0;
                    // Search the memory from the most recent entry backwards
                    for (int k = 0; k < nGene; k++) {
                        if (memory[iPos][k] == x[i][k]) nMatch++;
                    }
                    if (nMatch == nGene) break;
                }
            }
            boolean newSol = false;
            if (nMatch != nGene) {
                newSol = true; // New solution
                nEval++;

                // nEval is counted before this test, so an exhausted budget leaves it at
                // maxNewEval + 1, and run relies on that to stop. Solutions from position i onward
                // keep their old values and are left out of the ranking. The shorter fitness array
                // is never read by select, because run's loop ends right after.
                if (nEval > maxNewEval) {
                    // Out of new evaluations: rank only the solutions handled so far
                    nRank = i;
                    break;
                }
                prob.evaluate(x[i], nCon, nDis, nSet);
                double[] allObj = prob.getObjectives();
                System.out.print(nEval + " ");
                for (int iObj = 0; iObj < nObjectives; iObj++) {
                    objective[i][iObj] = allObj[iObj];
                    System.out.print(objective[i][iObj] + " ");
                }
                // The clone gives each solution its own constraint array rather than the array the
                // problem returns. Without constraints the row stays empty and infeas gives 0.
                if (nConstraints > 0) constraints[i] = prob.getConstraints().clone();

                for (int iCon = 0; iCon < nConstraints; iCon++) System.out.print(constraints[i][iCon] + " ");
                System.out.println();
                System.out.flush();

                // Rows are stored only while nEval is at most maxNewEval, so nMemoryEntries never
                // exceeds the maxNewEval rows allocated in set.
                if (useMemory) {
                    nMemoryEntries++;

                    for (int k = 0; k < nGene; k++) memory[nMemoryEntries - 1][k] = x[i][k];
                    for (int k = 0; k < nConstraints; k++) memory[nMemoryEntries - 1][nGene + k] = constraints[i][k];
                    for (int k = 0; k < nObjectives; k++)
                        memory[nMemoryEntries - 1][nGene + nConstraints + k] = objective[i][k];
                    memory[nMemoryEntries - 1][nGene + nConstraints + nObjectives] = nEval;
                    memory[nMemoryEntries - 1][nGene + nConstraints + nObjectives + 1] = epoch;

                    totEvals++; //ONLY used if printing the memory
                    index[totEvals] = nMemoryEntries - 1; //ONLY used if printing the memory
                }
            } else {
                // Repeated solution: reuse the stored results
                for (int j = 0; j < nConstraints; j++) {
                    constraints[i][j] = memory[iPos][nGene + j];
                }

                for (int j = 0; j < nObjectives; j++) {
                    objective[i][j] = memory[iPos][nGene + nConstraints + j];
                }

                totEvals++; //ONLY used if printing
                index[totEvals] = iPos; //ONLY used if printing
            }
            infeasibility[i] = infeas(constraints[i]);

            if (newSol && plot) {
                plotObj.plot(1, nEval, objective[i][0]);
                plotInf.plot(1, nEval, infeasibility[i]);
            }
        }
        fitness = rank(nRank, objective, infeasibility).clone();

        // Plot the current best solution
        if (plot) {
            plotObj.plot(2, nEval, objective[iBest][0]);
            plotInf.plot(2, nEval, infeasibility[iBest]);
            double[] xn = normalize(x[iBest], xLB, xUB);
            for (int iv = 0; iv < xn.length; iv++) plotVar.plot(iv, iv, xn[iv]);
        }
    }

    protected double infeas(double[] cons) {
        double ret = 0;
        for (int i = 0; i < cons.length; i++) {
            // Only positive constraint values count as violations. For example, {0.5, -2, 1} gives
            // 0.25 + 1 = 1.25, and a result of 0 means feasible.
            if (cons[i] > 0) ret += StrictMath.pow(cons[i], 2);
        }
        return ret;
    }

    /**
     * Ranks the solutions with a bubble sort. Two feasible solutions, or with probability pFeas
     * any two solutions, are compared by their first objective; otherwise by infeasibility.
     * Also sets iBest to the feasible solution with the lowest first objective, or to the least
     * infeasible solution if none is feasible.
     *
     * @param nSolutions       number of solutions
     * @param objective        objective function values
     * @param infeasibility    infeasibility values
     * @return rank position of each solution
     */
    protected double[] rank(int nSolutions, double[][] objective, double[] infeasibility) {
        double[] fit = new double[nSolutions];
        int[] bubble = new int[nSolutions];
        // Create original position indexer
        for (int i = 0; i < nSolutions; i++) {
            bubble[i] = i;
        }
        int i = 0;
        boolean swap;
        int j;
        while (i < nSolutions) {
            swap = false;
            for (j = 0; j < nSolutions - 1; j++) {
                // The random pFeas test makes comparisons non-repeatable, so a pass may keep
                // swapping. i caps the passes at nSolutions, and a pass with no swap ends the sort
                // early.
                if ((infeasibility[bubble[j]] <= 0 && infeasibility[bubble[j + 1]] <= 0) || rnd.next() < pFeas) {
                    if (objective[bubble[j]][0] > objective[bubble[j + 1]][0]) {
                        int temp = bubble[j];
                        bubble[j] = bubble[j + 1];
                        bubble[j + 1] = temp;
                        swap = true;
                    }
                } else if (infeasibility[bubble[j]] > infeasibility[bubble[j + 1]]) {
                    int temp = bubble[j];
                    bubble[j] = bubble[j + 1];
                    bubble[j + 1] = temp;
                    swap = true;
                }
            }
            if (!swap) {
                break;
            } else {
                i++;
            }
        }
        // Fitness is the sorted position
        for (int i1 = 0; i1 < nSolutions; i1++) {
            // Lower fit is better. With bubble {2, 0, 1}, solution 2 gets 0, solution 0 gets 1 and
            // solution 1 gets 2.
            fit[bubble[i1]] = i1;
        }
        // Until a feasible solution is found the least infeasible is best;
        // afterwards only feasible solutions with a lower objective replace it.
        boolean feasFound = false;
        // iBest does not depend on the random ordering above. The first feasible solution met
        // becomes or stays best, since its infeasibility of 0 is below any positive one. After
        // that, only the first objective decides among feasible solutions.
        iBest = 0;
        for (int i1 = 0; i1 < nSolutions; i1++) {
            if (!feasFound) {
                if (infeasibility[i1] <= 0) feasFound = true;
                if (infeasibility[i1] < infeasibility[iBest]) iBest = i1;
            } else {
                if (infeasibility[i1] <= 0 && objective[i1][0] < objective[iBest][0]) iBest = i1;
            }
        }
        return fit;
    }

    /**
     * Copies the population to xold, clears x and keeps the current best in position 0.
     */
    protected void copyPop() {
        for (int i = 0; i < popSize; i++) {
            for (int j = 0; j < nGene; j++) {
                xold[i][j] = x[i][j];
                x[i][j] = 0.0;
            }
        }
        for (int j = 0; j < nGene; j++) {
            x[0][j] = xold[iBest][j];
        }
    }

    /**
     * Tournament selection of two parents by fitness rank.
     */
    protected int[] select() {
        int[] ret = new int[2];
        for (int i = 0; i < 2; i++) {
            int iWin = rnd.nextInt(0, popSize - 1);
            for (int j = 1; j < nTour; j++) {
                int iOpponent = rnd.nextInt(0, popSize - 1);
                // A lower fitness is a better rank, and ties go to the opponent. With nTour 1 the
                // pick is a single random draw.
                if (fitness[iOpponent] <= fitness[iWin]) iWin = iOpponent;
            }
            ret[i] = iWin;
        }
        return ret;
    }


    /**
     * Simulated binary crossover applied gene by gene, with each child gene snapped to its step.
     *
     * @param parent_1 1st parent chromosome
     * @param parent_2 2nd parent chromosome
     */
    protected double[][] recombine(double[] parent_1, double[] parent_2) {
        if (rnd.flip(pChromCross)) {
            double[] child_1 = new double[nGene];
            double[] child_2 = new double[nGene];
            for (int i = 0; i < nGene; i++) {
                double u, x1, x2, a, b, delta, // Variables for calculating beta_k
                        beta, alpha, beta_bar, ex;
                if (rnd.flip(pGeneCross)) {
                    if (parent_1[i] < parent_2[i]) {
                        x1 = parent_1[i];
                        x2 = parent_2[i];
                    } else {
                        x1 = parent_2[i];
                        x2 = parent_1[i];
                    }
                    // Equal genes are copied rather than crossed, since x2 - x1 would be a zero
                    // divisor in beta.
                    if (x1 != x2) {
                        u = rnd.next();
                        a = x1 - xLB[i];
                        b = xUB[i] - x2;
                        delta = StrictMath.min(a, b);
                        beta = 1 + 2 / (x2 - x1) * delta;
                        alpha = 2 - StrictMath.pow(beta, -1 * (nc + 1));
                        // Allowing improvement exponent (nc)
                        ex = 1 / (nc + 1);
                        if (u <= 1 / alpha) beta_bar = alpha * u;
                        else beta_bar = 1 / (2 - alpha * u);
                        beta_bar = StrictMath.pow(beta_bar, ex);
                        // Children sit symmetrically about the parents' midpoint. For genes 2 and
                        // 4 with bounds 0 and 10, delta is 2, beta is 3 and, with nc 3, alpha is 2
                        // - 3^-4, about 1.988. With u 0.25, beta_bar is about 0.840 and the
                        // children are about 2.160 and 3.840. As u nears 1, beta_bar reaches beta,
                        // giving x1 - delta and x2 + delta, so a child never leaves [xLB, xUB].
                        child_1[i] = .5 * (x1 + x2 - beta_bar * (x2 - x1));
                        child_2[i] = .5 * (x1 + x2 + beta_bar * (x2 - x1));
                    } else { // identical genes are copied
                        child_1[i] = x1;
                        child_2[i] = x2;
                    }
                } else { // gene not crossed: copy the parents
                    child_1[i] = parent_1[i];
                    child_2[i] = parent_2[i];
                }
                // Crossed and copied genes alike are snapped to xStep; parents returned without
                // crossover are not.
                child_1[i] = Maths.discreteValue(child_1[i], xStep[i]);
                child_2[i] = Maths.discreteValue(child_2[i], xStep[i]);
            }
            double[][] ret = {child_1, child_2};
            return ret;
        } else { // no crossover: return copies of the parents
            double[][] ret = {parent_1.clone(), parent_2.clone()};
            return ret;
        }
    }

    protected double[][] mutate(double[][] children) {
        // pMutate is the per chromosome probability of mutation
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < nGene; j++) {
                // The per-gene chance is pMutate/nGene. For example, 0.03 over 6 genes gives 0.005
                // per gene, which is about pMutate mutated genes per child.
                if (rnd.flip(pMutate / nGene)) {
                    double deltaMax, delta, // Variables for calculating deltabar, the mutation
                            deltaBar, u, a, b;        // factor (equal to Beta_bar in the crossover case)

                    deltaMax = xUB[j] - xLB[j];
                    // delta is the distance to the nearer bound as a fraction of the range.
                    // deltaBar runs from -delta at u 0, through 0 at u 0.5, to delta at u 1, so
                    // the step never carries the gene past xLB or xUB. A larger nm keeps deltaBar
                    // closer to 0.
                    delta = StrictMath.min(children[i][j] - xLB[j], xUB[j] - children[i][j]) / deltaMax;

                    // Allowing improvement exponent (nm)
                    u = rnd.next();

                    if (u <= .5) {
                        a = StrictMath.pow(1 - delta, nm + 1);
                        b = 2 * u + (1 - 2 * u) * a;
                        deltaBar = StrictMath.pow(b, 1 / (nm + 1)) - 1;
                    } else {
                        a = StrictMath.pow(1 - delta, nm + 1);
                        b = 2 * (1 - u) + 2 * (u - .5) * a;
                        deltaBar = 1 - StrictMath.pow(b, 1 / (nm + 1));
                    }

                    // Children are changed in place; recombine returns copies when no crossover
                    // took place, so the parent rows are left as they were.
                    children[i][j] = children[i][j] + deltaBar * deltaMax;
                    children[i][j] = Maths.discreteValue(children[i][j], xStep[j]);
                }
            }
        }
        double[][] ret = {children[0], children[1]};
        return ret;
    }


    /**
     * normalizes the x values
     *
     * @param x  x vector
     * @param lb lower bounds
     * @param ub upper bounds
     */
    protected double[] normalize(double[] x, double[] lb, double[] ub) {
        double[] ret = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            // Maps xLB to 0 and xUB to 1. For example, bounds 2 and 6 with x 3 give 0.25.
            ret[i] = (x[i] - lb[i]) / (ub[i] - lb[i]);
        }
        return ret;
    }
}
