/*
 * Post-processes the optimisation run logs in the RawData folder of a working directory. Each log
 * is reduced to per-evaluation objective and infeasibility trajectories, which are written as
 * filtered CSV tables, and summary analyses are written to Analysis. The constructor drives
 * everything in a fixed order. Bounds are read from Setup, then getData fills a group of parallel
 * Vectors (one entry per matched log) and sets nRnd, nSim and bestSol, and every later step reads
 * those Vectors by shared index. saveOptima must run before euclid because it supplies each run's
 * best raw row, and stats must run before testDifference because it supplies the values compared.
 * Infeasibility throughout is the sum of positive constraint values when any is positive,
 * otherwise the sum of the non-positive ones, so a value of 0 or below means feasible.
 */
package bop.optimization.ea.algorithms.barebones.analysis;

import bop.optimization.ea.io.InputParser;
import bop.util.io.FiledData;
import bop.util.io.OutputFile;
import bop.util.math.Maths;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

public class OutputAnalysis
{
    // definitions for output columns
    private String[] gaParTags={"4000"};
    private String workDir;
    /**
     * nProbVar counts continuous, discrete and string-set variables together, and with nCons it
     * fixes the raw column layout: variables, then constraints, then objective, then evaluation
     * number.
     */
    private int nCons, nProbVar;
    /**
     * Bounds in the same concatenated order as the variables, used only to normalise distances in
     * euclid.
     */
    private double[] lb, ub;
    /**
     * objCol, iEvalCol and conCol are offsets from the right-hand end of a raw row: with nCol
     * columns the objective is read at nCol-4, the evaluation number at nCol-3, and the nCons
     * constraint columns end at nCol-5.
     */
    private int objCol=3, iEvalCol=2, conCol=4, iEpoch=0;
    /**
     * nRnd is the number of runs found for the first tag and is assumed for every tag; nSim is the
     * trajectory length of the first matched log and sets the reduction-ratio length.
     */
    private int nRnd=0, nSim=0;
    /**
     * The Vectors below are parallel: index k in each refers to the k-th matched log, in tag order
     * then directory-listing order; nFunc and nEpoch are filled inside getBest, so they stay
     * aligned too.
     */
    private Vector tag=new Vector();
    private Vector rnd=new Vector();
    /**
     * The b Vectors hold, per run, the best objective and infeasibility reached by each
     * evaluation; the u Vectors hold the values of that evaluation itself.
     */
    private Vector bObj=new Vector(), bInf=new Vector();
    private Vector uObj=new Vector(), uInf=new Vector();
    private Vector rStrt=new Vector();
    /**
     * One-element arrays holding the data-row index of each run's final best evaluation.
     */
    private Vector iBest=new Vector();
    private Vector fileNm=new Vector();
    private Vector nEpoch=new Vector();
    private Vector nFunc=new Vector();
    /**
     * Index into the parallel Vectors of the overall best run; -1 until getData reads the first
     * log.
     */
    private int bestSol=-1;
    
    /**
     * Final objective and infeasibility of run bestSol, compared against each newly read log.
     */
    private double bestObj, bestInf;
    
    /**
     * Runs the whole analysis at construction; any I/O or parse failure propagates as an Exception
     * and stops all later steps.
     */
    public OutputAnalysis(String workingDirectory) throws Exception
    {
        workDir=workingDirectory;
        // get the ranges
        InputParser pars=new InputParser(workDir+"/Setup/", "OptimizationInput.inp");
        nCons=pars.getNumberOfConstraints();
        double[] cLB=pars.getContinuousLB(0);
        double[] cUB=pars.getContinuousUB(0);
        int[] dLB=pars.getDiscreteLB(0);
        int[] dUB=pars.getDiscreteUB(0);
        int[] sLB=pars.getStringSetLB(0);
        int[] sUB=pars.getStringSetUB(0);
        // A null bound array from the parser means no variables of that kind, so its count stays
        // 0.
        int nC=0;
        int nD=0; int nS=0;
        if (cLB!=null) nC=cLB.length;
        if (dLB!=null) nD=dLB.length;
        if (sLB!=null) nS=sLB.length;
        nProbVar=nC+nD+nS;
        lb=new double[nC+nD+nS];
        ub=new double[nC+nD+nS];
        // k starts at -1 and is pre-incremented, so continuous bounds fill from index 0, then
        // discrete, then string-set; e.g. 2 continuous and 3 discrete variables put the discrete
        // bounds at 2..4.
        int k=-1;
        for (int i=0; i<nC; i++)
        {
            k++;
            lb[k]=cLB[i];
            ub[k]=cUB[i];
        }        
        for (int i=0; i<nD; i++)
        {
            k++;
            lb[k]=dLB[i];
            ub[k]=dUB[i];
        }
        for (int i=0; i<nS; i++)
        {
            k++;
            lb[k]=sLB[i];
            ub[k]=sUB[i];
        }
        // get all the run files
        File dir=new File(workDir+"/RawData/");
        // File.list returns null when RawData is not a directory, so the folder must exist; only
        // names whose second underscore part matches a tag are used.
        String[] files=dir.list();
        // get data off all the lengths
        getData(files);
        // filter and save the data
        saveFilteredData(tag, rnd, uObj, uInf, workingDirectory+"/FilteredData/", "UniqueSolutions");
        saveFilteredData(tag, rnd, bObj, bInf, workingDirectory+"/FilteredData/", "BestSolutions");
        // Returns the full raw row of each run's best evaluation, indexed like the parallel
        // Vectors, for use by euclid.
        double[][] best=saveOptima(tag, rnd, fileNm, iBest, workingDirectory+"/FilteredData/", "Optima");
        
        // save run parameters
        saveFunctionCalls();
        
        // calculate reduction ratios
        reductionRatio(tag, uObj, 5, workingDirectory+"/Analysis/", "ReductionRatios_SimSols");
        reductionRatio(tag, bObj, 5, workingDirectory+"/Analysis/", "ReductionRatios_BestSols");
        // Without constraints every infeasibility value is 0, so these ratios are only written
        // when constraints exist.
        if (nCons!=0)
        {
            reductionRatio(tag, uInf, 5, workingDirectory+"/Analysis/", "ReductionRatiosInfeasibility_SimSols");
            reductionRatio(tag, bInf, 5, workingDirectory+"/Analysis/", "ReductionRatiosInfeasibility_BestSols");        
        }
        // calculate statistics
        double[][] minima=stats(tag, bObj, workingDirectory+"/Analysis/", "Statistics_BestSols");
        // perform paired t-test
        testDifference(minima);
        // calculate euclidion distances for each and save
        euclid(best, workDir+"/FilteredData/Euclid/", "Euclid");
    }
    
    /**
     * For each run, writes how far every logged evaluation lies from that run's best row, then
     * compares each run's best with the overall best run bestSol. best[i] must line up with
     * fileNm, tag and rnd, as saveOptima builds it.
     */
    private void euclid(double[][] best, String workingDirectory, String fileName) throws Exception
    {
        System.out.print("\nCalculating and saving Euclidean distances: ->");
        String[] header=null;
        // run through each of the best
        for (int i=0; i<fileNm.size(); i++)
        {
            System.out.print(" ->");
            String fName=(String)fileNm.get(i);
            String tg=(String)tag.get(i);
            String rd=(String)rnd.get(i);
            PrintWriter output=OutputFile.newOutputFile(workingDirectory, fileName+"_"+tg+"_"+rd+".csv");
            // get the data for this entry
            FiledData dat=new FiledData(workingDirectory+"../../RawData/", fName);
            // data is used as [row][column] with row 0 as the header, so evaluation rows run
            // 1..nFuncCall.
            double[][] data=dat.getDoubleColumnData();
            String[][] strDat=dat.getStringColumnData();
            // The first run's header is kept for EuclidBest.csv, which assumes every log has the
            // same columns.
            if (header==null)
                header=strDat[0].clone();
            int nFuncCall=dat.getNumberOfRows()-1;
            // print the header
            for (int j=0; j<nProbVar; j++)
                output.print(strDat[0][j]+",");
            output.println("EuclideanDistance, InfeasibilityDifference, ObjectiveDifference, EvaluationNumber");
            // run through the columns
            for (int j=1; j<=nFuncCall; j++)
            {
                double euclid=0.;
                for (int k=0; k<nProbVar; k++)
                {
                    // Each difference is scaled by that variable's range so that all variables
                    // carry equal weight.
                    double norm=(data[j][k]-best[i][k])/(ub[k]-lb[k]);
                    euclid=euclid+StrictMath.pow(norm, 2.);
                    output.print(norm+",");
                }
                // A root-mean-square over the variables: normalised differences of 0.3 and 0.4
                // give sqrt((0.09+0.16)/2), about 0.354.
                euclid=StrictMath.sqrt(euclid/nProbVar);
                output.print(euclid+",");
                // calculate the infeasibility difference
                if (nCons>0)
                {
                    // Totals follow the same rule as getBest: positive constraint values sum as
                    // infeasibility, the others as a feasible margin.
                    double inf=0., feas=0., infBest=0., feasBest=0.;
                    for (int k=nProbVar; k<nProbVar+nCons; k++)
                    {
                        if (data[j][k]>0.) inf+=data[j][k];
                        else feas+=data[j][k];
                        if (best[i][k]>0.) infBest+=best[i][k];
                        else feasBest+=best[i][k];
                    }
                    double infDif=0.;
                    if (inf>0.) infDif=inf;
                    else infDif=feas;
                    // Percentage against the best row's own total: its positive sum if it is
                    // infeasible, otherwise the absolute value of its feasible sum; e.g. infDif 3
                    // against infBest 2 gives 50.
                    if (infBest>0.) infDif=(infDif-infBest)*100./infBest;
                    else infDif=(infDif-feasBest)*100./StrictMath.abs(feasBest);
                    output.print(infDif+",");
                }
                else output.print("0.0,");
                // calculate objective difference as a percentage
                double objDif=(data[j][nProbVar+nCons]-best[i][nProbVar+nCons])*100./best[i][nProbVar+nCons];
                // The objective sits right after the constraints and the evaluation number right
                // after it; objDif is the percent change from the best objective, e.g. 110 against
                // 100 gives 10.
                output.println(objDif+","+data[j][nProbVar+nCons+1]);
            }
            output.close();
        }
        // save the differences from the best solution
        PrintWriter output=OutputFile.newOutputFile(workingDirectory+"../../Analysis/", "EuclidBest.csv");
        // print the header
        for (int j=0; j<nProbVar; j++)
            output.print(header[j]+",");
        output.println("EuclideanDistance, InfeasibilityDifference, ObjectiveDifference");        
        // run through the columns
        for (int i=0; i<fileNm.size(); i++)
        {
            double euclid=0.;
            for (int k=0; k<nProbVar; k++)
            {
                // Here both points are optima, run i's best against the overall best run bestSol,
                // so the bestSol row shows zero distance.
                double norm=(best[i][k]-best[bestSol][k])/(ub[k]-lb[k]);
                euclid=euclid+StrictMath.pow(norm, 2.);
                output.print(norm+",");
            }
            euclid=StrictMath.sqrt(euclid/nProbVar);   
            output.print(euclid+",");
            if (nCons>0)
            {
                // calculate the infeasibility difference
                double inf=0., feas=0., infBest=0., feasBest=0.;
                for (int k=nProbVar; k<nProbVar+nCons; k++)
                {
                    if (best[i][k]>0.) inf+=best[i][k];
                    else feas+=best[i][k];
                    if (best[bestSol][k]>0.) infBest+=best[bestSol][k];
                    else feasBest+=best[bestSol][k];
                }
                double infDif=0.;
                if (inf>0.) infDif=inf;
                else infDif=feas;
                if (infBest>0.) infDif=(infDif-infBest)*100./infBest;
                else infDif=(infDif-feasBest)*100./StrictMath.abs(feasBest);
                output.print(infDif+",");
            }
            else output.print("0.0,");

            // calculate objective difference as percentage
            double objDif=(best[i][nProbVar+nCons]-best[bestSol][nProbVar+nCons])*100./best[bestSol][nProbVar+nCons];
            output.println(objDif);
        }
        output.close();
        System.out.println();
    }    
    
    /**
     * Writes, per tag, the evaluation count and last epoch of each run, their means, and the
     * evaluation overhead relative to nSim.
     */
    private void saveFunctionCalls() throws Exception
    {
        System.out.println("\nSaving number of function calls and epoch.");
        PrintWriter output=OutputFile.newOutputFile(workDir+"/FilteredData/", "NumberFuncCallsAndEpoch.csv");
        output.print("ParameterSet,");
        for (int i=0; i<nRnd; i++)
            output.print("NFuncCall"+rnd.get(i)+",NEpoch"+rnd.get(i)+",");
        output.println("MeanFuncCalls, FuncCallPcntOverhead, MeanEpoch");
        // get the number of function calls for each run, and calculate the mean
        for (int i=0; i<gaParTags.length; i++)
        {
            double[] nFn=new double[nRnd];
            double[] nEp=new double[nRnd];
            output.print("["+gaParTags[i]+"],");
            int iR=-1;
            // Runs are taken in Vector order; values line up with the header only if each tag
            // lists its runs in the same rnd order as the first tag.
            for (int j=0; j<tag.size(); j++)
            {
                if (tag.get(j).toString().matches(gaParTags[i]))
                {
                    iR++;
                    // nFunc holds the number of data rows in the log and nEpoch the final column
                    // of its last row, both recorded by getBest.
                    nFn[iR]=Integer.parseInt(nFunc.get(j).toString());
                    nEp[iR]=Double.parseDouble(nEpoch.get(j).toString());
                    output.print(nFunc.get(j)+","+nEpoch.get(j)+",");
                    if (iR>=nRnd) break;
                }
            }
            double mnFunc=Maths.mean(nFn);
            double mnEpoc=Maths.mean(nEp);
            // Overhead compares logged rows with the trajectory length: a mean of 4400 with nSim
            // 4000 gives 10 percent.
            double nFOhead=(mnFunc/nSim-1.)*100.;
            output.println(mnFunc+","+nFOhead+","+mnEpoc);
        }
        output.close();
    }
    
    /**
     * Collects the last value of each run's trajectory for each tag and writes the min, mean, max
     * and standard deviation across runs. The returned rows hold those per-run final values, not
     * only the minima.
     */
    private double[][] stats(Vector tag, Vector dat, String workingDirectory, String fileName) throws Exception
    {
        double[][] mins=new double[gaParTags.length][nRnd];
        double[] min=new double[gaParTags.length];
        double[] mean=new double[gaParTags.length];
        double[] max=new double[gaParTags.length];
        double[] std=new double[gaParTags.length];
        System.out.println("\nCalculating and saving basic statistics: "+fileName);
        PrintWriter output=OutputFile.newOutputFile(workingDirectory, fileName+".csv");
        output.println("ParameterSet,Minimum,Mean,Maximum,StandardDeviation");
        for (int i=0; i<gaParTags.length; i++)
        {
            // get all the data for this parameter set
            Vector dats=new Vector();
            for (int j=0; j<tag.size(); j++)
            {
                if (tag.get(j).toString().matches(gaParTags[i]))
                {
                    dats.add(dat.get(j));
                }
            }
            // Only the first nRnd matching runs are used; a tag with fewer runs makes Vector.get
            // throw.
            double[][] data=new double[nRnd][];
            for (int j=0; j<nRnd; j++)
                data[j]=(double[])dats.get(j);
            // get the last entry of each row
            double[] row=new double[nRnd];
            for (int k=0; k<nRnd; k++)
                row[k]=data[k][data[0].length-1];
            // get the minimum of the last entries
            mins[i]=row.clone();
            mean[i]=Maths.mean(row);
            min[i]=Maths.min(row);
            max[i]=Maths.max(row);
            std[i]=Maths.std(row);
        }
        for (int j=0; j<min.length; j++)
            output.println("["+gaParTags[j]+"],"+min[j]+","+mean[j]+","+max[j]+","+std[j]);
        output.close();
        return mins;
    }
    
    /**
     * Averages the per-evaluation values of all runs of a tag and groups them into blocks of nAve.
     * Each block mean is written divided by the first block's mean, so the first ratio is 1 and
     * falling ratios show improvement.
     */
    private void reductionRatio(Vector tag, Vector dat, int nAve, String workingDirectory, String fileName) throws Exception
    {
        System.out.println("\nCalculating and saving reduction ratios: "+fileName);
        PrintWriter output=OutputFile.newOutputFile(workingDirectory, fileName+"_"+nAve+"_SampleAve.csv");
        output.print("%SampleNumber,");
        for (int i=0; i<gaParTags.length; i++)
            output.print("["+gaParTags[i]+"],");
        output.println();
        // run through all the parameter combinations
        double[][] mn=new double[gaParTags.length][nSim];
        for (int i=0; i<gaParTags.length; i++)
        {
            // get all the data for this parameter set
            Vector dats=new Vector();
            for (int j=0; j<tag.size(); j++)
                if (tag.get(j).toString().matches(gaParTags[i]))
                    dats.add(dat.get(j));
            double[][] data=new double[nRnd][];
            for (int j=0; j<nRnd; j++)
                data[j]=(double[])dats.get(j); 
            // calculate mean of each vector
            for (int j=0; j<data[0].length; j++)
            {
                // Negative values are clipped to 0 before averaging, so for infeasibility every
                // feasible margin counts as zero.
                double[] row=new double[nRnd];
                // get the entry for each random run
                for (int k=0; k<nRnd; k++)
                    if (data[k][j]<0.) row[k]=0.;
                    else row[k]=data[k][j];
                // get the mean and increase the counters
                mn[i][j]=Maths.mean(row);
            }
        }
        // average over set number of samples
        int nRatio=nSim/nAve;
        double[] samples=new double[nAve];
        // base is set once per tag through baseSet; a zero first-block mean makes that tag's
        // ratios non-finite under double division.
        double base=0.;
        // set up the arrays for the samples and get the mean over each sample
        double[][] ratio=new double[gaParTags.length][nRatio];
        for (int i=0; i<gaParTags.length; i++)
        {
            // run through the entire simulation
            int k=-1, iRat=-1;
            boolean baseSet=false;
            for (int j=0; j<nSim; j++)
            {
                // get all the x measuments for this sample
                k++;
                samples[k]=mn[i][j];
                // if samples are filled take the average and add to output
                if (k==nAve-1)
                {
                    // set the base if need be
                    if (!baseSet)
                    {
                        base=Maths.mean(samples);
                        baseSet=true;
                    }
                    // take the ratio
                    ratio[i][++iRat]=Maths.mean(samples)/base;
                    // reset the counter
                    k=-1;
                }
            }
        }
        for (int j=0; j<nRatio; j++)
        {
            // Labels each row with the evaluation count at the end of its block: 5, 10, 15 for
            // nAve 5.
            output.print(((j*nAve)+nAve)+",");
            for (int i=0; i<gaParTags.length; i++)
            {
                output.print(ratio[i][j]+",");
            }
            output.println();
        }
        output.close();
    }
    
    /**
     * Writes one CSV per tag with an Objective and Infeasibility column pair per run and one row
     * per evaluation index; the header line starts with %.
     */
    private void saveFilteredData(Vector tag, Vector rnd, Vector obj, Vector inf, String workingDirectory, String fileName) throws Exception
    {
        System.out.println("\nSaving filtered data: "+fileName);
        // create an identical data file for each parameter set
        for (int i=0; i<gaParTags.length; i++)
        {
            PrintWriter output=OutputFile.newOutputFile(workingDirectory, fileName+"_"+gaParTags[i]+".csv");
            output.print("%");
            // extract all the data for this parameter set
            Vector objs=new Vector();
            Vector infs=new Vector();
            Vector rnds=new Vector();
            for (int j=0; j<tag.size(); j++)
            {
                if (tag.get(j).toString().matches(gaParTags[i]))
                {
                    objs.add(obj.get(j));
                    infs.add(inf.get(j));
                    rnds.add(rnd.get(j));
                }   
            }
            // print all the headers for each of the random values
            double[][] ob=new double[rnds.size()][];
            double[][] in=new double[rnds.size()][];
            for (int j=0; j<rnds.size(); j++)
            {
                String srnd=rnds.get(j).toString();
                output.print("Objective["+srnd+"],Infeasibility["+srnd+"],");
                ob[j]=(double[])objs.get(j);
                in[j]=(double[])infs.get(j);
            }
            output.println();
            // run through the length of the data
            int nData=ob[0].length;
            for (int j=0; j<nData; j++)
            {
                for (int k=0; k<rnds.size(); k++)
                    output.print(ob[k][j]+","+in[k][j]+",");
                output.println();
            }
            output.close();
        }
    }

    /**
     * Rereads each run's log to fetch the raw row of its final best evaluation and writes it
     * labelled [tag:rnd].
     */
    private double[][] saveOptima(Vector tag, Vector rnd, Vector fileNm, Vector iBest, String workingDirectory, String fileName) throws Exception
    {
        double[][] ret=new double[iBest.size()][];
        System.out.println("\nSaving filtered data: "+fileName);
        PrintWriter output=OutputFile.newOutputFile(workingDirectory, fileName+".csv");
        for (int i=0; i<iBest.size(); i++)
        {
            double[] iBst=(double[])iBest.get(i);
            String fName=(String)fileNm.get(i);
            String tg=(String)tag.get(i);
            String rd=(String)rnd.get(i);
            // workingDirectory is FilteredData/, so ../RawData/ points back to the RawData folder
            // of workDir.
            FiledData dat=new FiledData(workingDirectory+"../RawData/",fName);
            // iBest indexes the data rows, which are read from file row 1, so +1 turns it into a
            // file row; e.g. iBest 0 fetches row 1, the first evaluation.
            double[] row=dat.getDoubleRowData((int)iBst[0]+1);
            ret[i]=row.clone();
            output.print("["+tg+":"+rd+"],");
            for (int j=0; j<row.length; j++)
                output.print(row[j]+",");
            output.println();
        }
        output.close();
        return ret;
    }
    
    /**
     * Matches each file to a tag, reads its trajectories and appends one entry to each parallel
     * Vector, while counting runs and tracking the overall best run.
     */
    private void getData(String[] fileNames) throws Exception
    {
        System.out.print("Extracting data: ");
        boolean nRndSet=false;
        boolean nSimSet=false;
        nRnd=0;
        // k is the index the next matched log takes in the Vectors, and is used to set bestSol.
        int k=-1;
        for (int i=0; i<gaParTags.length; i++)
        {
            for (int j=0; j<fileNames.length; j++)
            {
                String[] tags=paramTags(fileNames[j]);
                // Names with fewer than three underscore parts give null tags and are skipped;
                // String.matches compares the whole tag, so each gaParTags entry acts as a regular
                // expression.
                if (tags[0]!=null)
                {
                    // get the data if the tags match
                    if (tags[0].matches(gaParTags[i]))
                    {
                        k++;
                        System.out.print("-> ");
                        double[][] best=getBest(fileNames[j]);
                        double[][] unique=getUnique(fileNames[j]);
                        // add the tags
                        tag.add(gaParTags[i]);
                        rnd.add(tags[1]);
                        // add the data and increase counter
                        bObj.add(best[0]);
                        bInf.add(best[1]);
                        uObj.add(unique[0]);
                        uInf.add(unique[1]);
                        // add the filename and best
                        fileNm.add(fileNames[j]);
                        iBest.add(best[2]);
                        // nRnd is counted only during the first tag's pass, since nRndSet turns
                        // true after it.
                        if (!nRndSet) nRnd++;
                        if (!nSimSet)
                        {
                            nSim=best[0].length;
                            nSimSet=true;
                        }
                        // get the best value for this run
                        int recentIBest=best[0].length-1;
                        double recentBObj=best[0][recentIBest];
                        double recentBInf=best[1][recentIBest];
                        // if best solution not set do so now
                        if (bestSol==-1)
                        {
                            bestSol=k;
                            bestObj=best[0][recentIBest];
                            bestInf=best[1][recentIBest];
                        }
                        // if feasible solution then just compare objectives, unless best is infeasible
                        else if (recentBInf<=0)
                        {
                            // A feasible run replaces the overall best if its objective is lower
                            // or the current best is infeasible.
                            if (recentBObj<bestObj || bestInf>0.)
                            {
                                bestSol=k;
                                bestObj=best[0][recentIBest];
                                bestInf=best[1][recentIBest];
                            }
                        }
                        // otherwise compare infeasibility values unless best is feasible
                        else if (bestInf>0.)
                        {
                            // Between two infeasible runs the lower infeasibility wins; an
                            // infeasible run never replaces a feasible best.
                            if (recentBInf<bestInf)
                            {
                                bestSol=k;
                                bestObj=best[0][recentIBest];
                                bestInf=best[1][recentIBest];
                            }
                        }
                    }
                }
            }
            nRndSet=true;
        }
    }
    
    /**
     * Splits on underscores, returning the second part as the tag and the third part, minus its
     * last four characters, as the run label; e.g. "R_4000_7.csv" gives {"4000","7"}. Fewer than
     * three parts gives two nulls.
     */
    private String[] paramTags(String fileName)
    {
        String[] ret=new String[2];
        String[] splt=fileName.split("_");
        if (splt.length<3) return ret;
        ret[0]=splt[1];
        ret[1]=splt[2].substring(0, splt[2].length()-4);
        return ret;
    }
    
    /**
     * Builds a trajectory indexed by evaluation number minus one, holding the objective and total
     * infeasibility of the first logged row that carries each evaluation number.
     */
    private double[][] getUnique(String file) throws Exception
    {
        FiledData dat=new FiledData(workDir+"/RawData/", file);
        // The column count is taken from row 1, the first data row.
        int nCol=dat.getNumberOfColumns(1);
        int nRow=dat.getNumberOfRows();
        double[] obj=dat.getDoubleColumnData(nCol-objCol-1, 1, nRow-1);
        double[] iEval=dat.getDoubleColumnData(nCol-iEvalCol-1, 1, nRow-1);
        // The trajectory length is the largest evaluation number, rounded up.
        int maxEval=(int)StrictMath.ceil(Maths.max(iEval));
        // calculate the total infeasibility
        double[] con=new double[nRow-1];
        if (nCons!=0)
        {
            // get all the pentalty columns
            double[][] cons=new double[nCons][];
            for (int i=0; i<nCons; i++)
            {
                cons[i]=dat.getDoubleColumnData(nCol-conCol-nCons+i, 1, nRow-1);
            }
            // run through the data
            for (int i=0; i<nRow-1; i++)
            {
                // find the feasible and infeasible parts
                double cInfeas=0.;
                double cFeas=0.;
                for (int j=0; j<nCons; j++)
                    if (cons[j][i]<=0.0) cFeas+=cons[j][i]; 
                    else cInfeas+=cons[j][i];
                // E.g. constraint values {0.5,-1,0.2} give 0.7, while {-1,-2} give -3, so a value
                // of 0 or below means feasible.
                if (cInfeas>0.) con[i]=cInfeas;
                else con[i]=cFeas;
            }
        }
        else for (int i=0; i<nRow-1; i++) con[i]=0.;
        // get the optimal for each epoch
        double[] oUnique=new double[maxEval];
        double[] cUnique=new double[maxEval];
        // Slot 0 always takes the first data row, whatever its evaluation number.
        oUnique[0]=obj[0];
        cUnique[0]=con[0];
        for (int i=1; i<maxEval; i++)
        {
            // The search starts at row 1; an evaluation number with no matching row leaves its
            // slot at 0.0.
            for (int k=1; k<nRow-1; k++)
            {
                if (iEval[k]==i+1)
                {
                    oUnique[i]=obj[k];
                    cUnique[i]=con[k];
                    break;
                }
            }
        }
        double[][] ret={oUnique, cUnique};
        return ret;
    }
    
    /**
     * Reads like getUnique, but the trajectory keeps the best value seen up to each evaluation and
     * also returns, as a one-element third array, the data row of the final best. It appends to
     * nFunc and nEpoch as well, so it must be called once per matched log to keep the Vectors
     * aligned.
     */
    private double[][] getBest(String file) throws Exception
    {
        FiledData dat=new FiledData(workDir+"/RawData/", file);
        int nCol=dat.getNumberOfColumns(1);
        int nRow=dat.getNumberOfRows();
        nFunc.add(Integer.valueOf(nRow-1));
        // Rows are counted from 0 with the header as row 0, so nRow-1 is both the data-row count
        // and the index of the last row.
        double[] row=dat.getDoubleRowData(nRow-1);
        nEpoch.add(Double.valueOf(row[nCol-1]));
        double[] obj=dat.getDoubleColumnData(nCol-objCol-1, 1, nRow-1);
        double[] iEval=dat.getDoubleColumnData(nCol-iEvalCol-1, 1, nRow-1);
        int maxEval=(int)StrictMath.ceil(Maths.max(iEval));
        // calculate the total infeasibility
        double[] con=new double[nRow-1];
        if (nCons!=0)
        {
            // get all the pentalty columns
            double[][] cons=new double[nCons][];
            for (int i=0; i<nCons; i++)
            {
                cons[i]=dat.getDoubleColumnData(nCol-conCol-nCons+i, 1, nRow-1);
            }
            // run through the data
            for (int i=0; i<nRow-1; i++)
            {
                // find the feasible and infeasible parts
                double cInfeas=0.;
                double cFeas=0.;
                for (int j=0; j<nCons; j++)
                    if (cons[j][i]<=0.0) cFeas+=cons[j][i]; 
                    else cInfeas+=cons[j][i];
                if (cInfeas>0.) con[i]=cInfeas;
                else con[i]=cFeas;
            }
        }
        else for (int i=0; i<nRow-1; i++) con[i]=0.;
        // get the optimal for each epoch
        double[] oBest=new double[maxEval];
        double[] cBest=new double[maxEval];
        int iBest=0;
        boolean feasFound=false;
        oBest[0]=obj[0];
        cBest[0]=con[0];
        // An initial row with infeasibility of 0 or below counts as feasible.
        if (con[0]<=0.) feasFound=true;
        for (int i=1; i<maxEval; i++)
        {
            for (int k=1; k<nRow-1; k++)
            {
                if (iEval[k]==i+1)
                {
                    // check if this value is better, then if feasible, then the feasible value is better
                    if (con[k]<=0.0) // is feasible
                    {
                        // The first feasible row always replaces an infeasible best, whatever its
                        // objective; after that, only a lower objective does.
                        if (!feasFound)
                        {
                            oBest[i]=obj[k];
                            cBest[i]=con[k];
                            feasFound=true;
                            iBest=k;
                        }
                        else if (obj[k]<oBest[i-1])
                        {
                            oBest[i]=obj[k];
                            cBest[i]=con[k];         
                            iBest=k;
                        }
                        else
                        {
                            oBest[i]=oBest[i-1];
                            cBest[i]=cBest[i-1];
                        }
                    }
                    else if (!feasFound && con[k]<cBest[i-1])
                    {
                        // Before any feasible row, lower infeasibility wins, and equal
                        // infeasibility is settled by the lower objective in the next branch.
                        oBest[i]=obj[k];
                        cBest[i]=con[k];
                        iBest=k;
                    }
                    else if (!feasFound && con[k]==cBest[i-1] && obj[k]<oBest[i-1])
                    {
                        oBest[i]=obj[k];
                        cBest[i]=con[k];
                        iBest=k;
                    }
                    else
                    {
                        // Otherwise the previous best carries forward, so the trajectory never
                        // worsens and iBest keeps pointing at the row that set it.
                        oBest[i]=oBest[i-1];
                        cBest[i]=cBest[i-1];
                    }
                    // Only the first row carrying each evaluation number is considered.
                    break;
                }
            }
        }
        double[] iBst=new double[1];
        iBst[0]=iBest;
        double[][] ret={oBest, cBest, iBst};
        return ret;
    }
    
    /**
     * Runs a paired t-test for every pair of tags over the per-run final values from stats,
     * pairing runs by position. It writes a summary list, an upper-triangle matrix of t values, a
     * matrix of mean differences as percentages, and the share of comparisons each tag lost.
     */
    private void testDifference(double[][] minima) throws Exception
    { 
        // The critical value is fixed rather than derived from nSample; per its note it fits nine
        // degrees of freedom, that is, ten paired runs.
        double tTest=2.26216; // 9 degrees of freedom
        System.out.println("\nPerforming and saving paried t-tests.");
        // get the comparison file
        PrintWriter writer=OutputFile.newOutputFile(workDir+"/Analysis/", "Paired_t_Test.csv");
        writer.println("Sets, MeanDifference, StandardDeviation, t, SignificantDifference[t="+tTest+"]");
        // set the matrix for the t values
        PrintWriter t_writer=OutputFile.newOutputFile(workDir+"/Analysis/", "Paired_t_Test_tValues.csv");
        t_writer.print(",");
        for (int i=0; i<gaParTags.length; i++)
            t_writer.print("["+gaParTags[i]+"]"+",");
        t_writer.println();
        PrintWriter diff_writer=OutputFile.newOutputFile(workDir+"/Analysis/", "Paired_t_Test_MeanPcntDiff.csv");
        diff_writer.print(",");
        for (int i=0; i<gaParTags.length; i++)
            diff_writer.print("["+gaParTags[i]+"]"+",");
        diff_writer.println();
        PrintWriter worse_writer=OutputFile.newOutputFile(workDir+"/Analysis/", "Paired_t_Test_ProbWorse.csv");
        int nSet=gaParTags.length; int nSample=minima[0].length;
        int[] nWorse=new int[nSet];
        // step through the sets in turn
        for (int i=0; i<nSet; i++)
        {
            t_writer.print("["+gaParTags[i]+"]"+",");
            diff_writer.print("["+gaParTags[i]+"]"+",");
            // i+1 blank cells push the values for k>i under their column headers, leaving the
            // diagonal and lower triangle empty.
            for (int j=0; j<i+1; j++)
            {
                t_writer.print(",");
                diff_writer.print(",");              
            }
            for (int k=i+1; k<nSet; k++)
            {
                // calculate the mean difference and standard deviation
                double[] diff=new double[nSample];
                double minOfSet=0.0;
                for (int j=0; j<nSample; j++)
                {
                    // get the minimum of the set to use to percentage change
                    if (j==0) minOfSet=StrictMath.min(minima[i][j], minima[k][j]);
                    else if (StrictMath.min(minima[i][j], minima[k][j])<minOfSet)
                        minOfSet=StrictMath.min(minima[i][j], minima[k][j]);
                    // minOfSet ends as the smallest final value across both tags and all runs, and
                    // is the base for the percentage in the difference matrix.
                    diff[j]=minima[i][j]-minima[k][j];
                }
                double mean=Maths.mean(diff);
                // t is |mean|/(std/sqrt(n)); e.g. mean 2, std 2 and n 10 give about 3.16, above
                // the threshold.
                double std=Maths.std(diff);
                // get the probability that the set is x% worse
                double t=StrictMath.abs(mean/(std/StrictMath.sqrt(nSample)));
                // increase significant number
                if (t>tTest)
                {
                    // A significant negative mean means tag i ended lower, so k counts as worse;
                    // lower final values are treated as better.
                    if (mean<0.0) nWorse[k]++;
                    else nWorse[i]++;
                }
                // write to file
                writer.print("["+gaParTags[i]+"]-["+gaParTags[k]+"]"+","+mean+","+std+","+t+",");
                t_writer.print(t+",");
                diff_writer.print(mean/minOfSet*100.+",");
                if (t>tTest) writer.println("Yes");
                else writer.println("No");
            }
            t_writer.println();
            diff_writer.println();
        }
        // save the probability of worse
        for (int i=0; i<nSet; i++)
        {
            // The share of the nSet-1 other tags against which this tag was significantly worse;
            // with a single tag there are no pairs and this is 0/0, giving NaN.
            double prob=(double)nWorse[i]/(nSet-1)*100.;
            worse_writer.println("["+gaParTags[i]+"]"+","+prob);
        }
        writer.close();
        t_writer.close();
        diff_writer.close();
        worse_writer.close();
    }
    
    /**
     * Runs the analysis on a fixed working directory and prints the stack trace of any failure.
     */
    public static void main(String[] args) 
    {
        String dir="C:\\Documents and Settings\\analyst\\My Documents\\Data\\Work\\Research\\Publications\\Conference\\IBPSA\\IBPSA_2007\\OptimizationProblem\\FixedSizing15Options4000Evals\\";
        try
        {
            new OutputAnalysis(dir);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
