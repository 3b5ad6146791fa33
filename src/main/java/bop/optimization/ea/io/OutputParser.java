/*
 * Turns the optimizer's continuous, discrete and set variables, plus dependent variables described
 * by small function strings, into a two-row table of names and string values for the simulation
 * codes. parseVariables writes row 0 with names and row 1 with values, in a fixed order:
 * continuous, then discrete, then set, then dependent. Each dependent definition is split by
 * splitFunction into a keyword and its arguments. valueOf resolves reference tokens such as %3c,
 * %2d, %1s and %1sx into current values. RPNFunction uses valueOf to substitute values into a
 * postfix expression that RPNCalculator evaluates. Dependent definitions read only the independent
 * arrays, never other dependent values.
 */
package bop.optimization.ea.io;

import bop.util.math.RPNCalculator;

import java.util.StringTokenizer;

/**
 * Class to parse, from the objective function variables, the variables used by
 * the simulation and ancillary codes.
 */
public class OutputParser {

    /**
     * Constructor.
     */
    public OutputParser() {
    }

    /**
     * Parsing of the objective function variables to get the variables that
     * each of the simulation and ancillary codes use.
     * @param nameCon Names of the continuous objective function variables
     * @param xCon Values of the continuous objective function variables
     * @param nameDis Names of the discrete objective function variables
     * @param xDis Values of the discrete objective function variables
     * @param nameSet Names of the set objective function variables
     * @param xSet Values of the set objective function variables
     * @param sSet Set values of each of the set objective function variables
     * @param nameDep Names of the objective function variables dependent on the
     * other objective function variables
     * @param funcDep Definitions of how the objective function variables
     * dependent on the other objective function variables are determined
     */
    public static String[][] parseVariables(String[] nameCon, double[] xCon,
            String[] nameDis, int[] xDis, String[] nameSet, int[] xSet,
            String[][] sSet, String[] nameDep, String[] funcDep)
            throws Exception {

        // Counts come from the name arrays, so each value array must be at least as long as its
        // name array; a null name array counts as zero variables of that kind.
        int nCon = 0;
        int nDis = 0;
        int nSet = 0;
        int nDep = 0;
        int nVar = 0;

        if (nameCon != null) {
            nCon = nameCon.length;
            nVar += nCon;
        }
        if (nameDis != null) {
            nDis = nameDis.length;
            nVar += nDis;
        }
        if (nameSet != null) {
            nSet = nameSet.length;
            nVar += nSet;
        }
        if (nameDep != null) {
            nDep += nameDep.length;
            nVar += nDep;
        }

        // Row 0 holds names and row 1 holds values, so ret[0][k] and ret[1][k] describe the same
        // variable for every column k.
        String[][] ret = new String[2][nVar];

        // Starts at -1 and is incremented before each write, so the first write lands in column 0
        // and the four loops fill consecutive columns.
        int iVar = -1;
        // load the continuous variables into the array of variables
        for (int i = 0; i < nCon; i++) {
            iVar++;
            ret[0][iVar] = nameCon[i];
            ret[1][iVar] = Double.toString(xCon[i]);
        }

        // load the discrete variables into the array of variables
        for (int i = 0; i < nDis; i++) {
            iVar++;
            ret[0][iVar] = nameDis[i];
            ret[1][iVar] = Integer.toString(xDis[i]);
        }

        // load the set variables into the array of variables
        for (int i = 0; i < nSet; i++) {
            iVar++;
            ret[0][iVar] = nameSet[i];
            // xSet[i] is a 0-based position in that variable's option list, so with sSet[0] =
            // {"a","b"} and xSet[0] = 1 the value written is "b".
            ret[1][iVar] = sSet[i][xSet[i]];
        }

        // load the dependent variables into the array of variables
        for (int i = 0; i < nDep; i++) {

            // For "Sequence(%1d,5.0,0.0)" the result is ["Sequence","%1d","5.0","0.0"], with the
            // keyword always at position 0.
            String[] funcElements = splitFunction(funcDep[i]);

            // String.matches needs the whole keyword to match, so a keyword with extra text falls
            // through to the exception at the end.
            if (funcElements[0].matches("RPN")) {
                RPNCalculator calc = new RPNCalculator();
                // The expression's tokens are separated by whitespace; with xCon[0] = 3.0, "%1c 2
                // *" becomes "3.0 2 * " before RPNCalculator.calculate evaluates it.
                String eqn = RPNFunction(funcElements[1], xCon, xDis, xSet, sSet);
                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = Double.toString(calc.calculate(eqn));

            } else if (funcElements[0].matches("Sequence")) {
                int opn, cls, seqNum;
                // The sequence number is the integer between the last '[' and the last ']' of the
                // dependent's name, so "layer[3]" gives 3; a name without brackets makes substring
                // or parseInt throw.
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // The count may be a literal or a reference, but it must parse as an int, so a
                // continuous reference such as "3.0" throws NumberFormatException.
                int numOf = Integer.parseInt(valueOf(funcElements[1], xCon, xDis, xSet, sSet));
                // An "RPN" marker takes the next element as its expression, which shifts every
                // later argument one place to the right; iElem tracks that shift.
                int iElem = 2;
                String trueVal = new String();
                if (funcElements[iElem].matches("RPN")) {
                    RPNCalculator calc = new RPNCalculator();
                    iElem++;
                    String eqn = RPNFunction(funcElements[iElem], xCon, xDis, xSet, sSet);
                    trueVal = Double.toString(calc.calculate(eqn));

                } else {
                    trueVal = valueOf(funcElements[iElem], xCon, xDis, xSet, sSet);
                }

                iElem++;
                String falseVal = new String();
                if (funcElements[iElem].matches("RPN")) {
                    RPNCalculator calc = new RPNCalculator();
                    iElem++;
                    String eqn = RPNFunction(funcElements[iElem], xCon, xDis, xSet, sSet);
                    falseVal = Double.toString(calc.calculate(eqn));

                } else {
                    falseVal = valueOf(funcElements[iElem], xCon, xDis, xSet, sSet);
                }

                iVar++;
                ret[0][iVar] = nameDep[i];
                // With numOf = 3, names ending [1] to [3] take trueVal and [4] onward take
                // falseVal.
                if (seqNum <= numOf) {
                    ret[1][iVar] = trueVal;
                } else {
                    ret[1][iVar] = falseVal;
                }

            } else if (funcElements[0].matches("StringVarOnOffDependence")) {
                int opn, cls, seqNum;
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // This control set variable is a single fixed 1-based index, shared by every
                // member of the sequence.
                int iControl = Integer.parseInt(funcElements[1].trim());
                String[] trueVars = funcElements[2].split("-");
                int iTrueStrt = Integer.parseInt(trueVars[0].trim());
                int iTrueEnd = Integer.parseInt(trueVars[1].trim());
                String trueTest = funcElements[3].trim();
                String falseVal = funcElements[4].trim();

                // Only the start of the "start-end" range sets the offset: for range 5-8 and the
                // name ending [2], set variable 6 supplies the true value.
                int iTrue = iTrueStrt + seqNum - 1;

                // Builds a token such as "%4s", so valueOf returns the selected option string of
                // that set variable.
                String testVar = "%" + iControl + "s";
                // trueTest is a regular expression that must match the whole option string, for
                // example "on|yes".
                boolean test = (valueOf(testVar, xCon, xDis, xSet, sSet).matches(trueTest));

                String trueVar = "%" + iTrue + "s";
                String trueVal = valueOf(trueVar, xCon, xDis, xSet, sSet);

                String val;
                if (test) {
                    val = trueVal;
                } else {
                    val = falseVal;
                }

                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = val;

            } else if (funcElements[0].matches("StringVarDependence")) {
                int opn, cls, seqNum;
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // Control and true variables both move with the sequence number: with control 1-4,
                // true 5-8 and the name ending [3], set variable 3 is tested and set variable 7
                // supplies the value.
                String[] controlVars = funcElements[1].split("-");
                int iControlStrt = Integer.parseInt(controlVars[0].trim());
                int iControlEnd = Integer.parseInt(controlVars[1].trim());
                String[] trueVars = funcElements[2].split("-");
                int iTrueStrt = Integer.parseInt(trueVars[0].trim());
                int iTrueEnd = Integer.parseInt(trueVars[1].trim());
                String trueTest = funcElements[3].trim();
                String falseVal = funcElements[4].trim();

                int iControl = iControlStrt + seqNum - 1;
                int iTrue = iTrueStrt + seqNum - 1;

                String testVar = "%" + iControl + "s";
                boolean test = (valueOf(testVar, xCon, xDis, xSet, sSet).matches(trueTest));

                String trueVar = "%" + iTrue + "s";
                String trueVal = valueOf(trueVar, xCon, xDis, xSet, sSet);

                String val;
                if (test) {
                    val = trueVal;
                } else {
                    val = falseVal;
                }

                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = val;

            } else if (funcElements[0].matches("StringVarDoubleAndDependence")) {
                int opn, cls, seqNum;
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // Two control ranges are offset by the same sequence number, and both tests must
                // pass.
                String[] controlVars1 = funcElements[1].split("-");
                int iControlStrt1 = Integer.parseInt(controlVars1[0].trim());
                int iControlEnd1 = Integer.parseInt(controlVars1[1].trim());
                String[] controlVars2 = funcElements[2].split("-");
                int iControlStrt2 = Integer.parseInt(controlVars2[0].trim());
                int iControlEnd2 = Integer.parseInt(controlVars2[1].trim());
                String trueTest1 = funcElements[3].trim();
                String trueTest2 = funcElements[4].trim();
                // In this branch both outcomes are literal strings from the definition rather than
                // variable lookups.
                String trueVal = funcElements[5].trim();
                String falseVal = funcElements[6].trim();

                int iControl1 = iControlStrt1 + seqNum - 1;
                int iControl2 = iControlStrt2 + seqNum - 1;

                String testVar1 = "%" + iControl1 + "s";
                boolean test1 = (valueOf(testVar1, xCon, xDis, xSet, sSet).matches(trueTest1));

                String testVar2 = "%" + iControl2 + "s";
                boolean test2 = (valueOf(testVar2, xCon, xDis, xSet, sSet).matches(trueTest2));

                String val;
                if (test1 && test2) {
                    val = trueVal;
                } else {
                    val = falseVal;
                }

                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = val;

            } else if (funcElements[0].matches("StringVarDoubleDependence")) {
                int opn, cls, seqNum;
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // Same as the double test above, but the true outcome is read from a third offset
                // set variable instead of being a literal.
                String[] controlVars1 = funcElements[1].split("-");
                int iControlStrt1 = Integer.parseInt(controlVars1[0].trim());
                int iControlEnd1 = Integer.parseInt(controlVars1[1].trim());
                String[] controlVars2 = funcElements[2].split("-");
                int iControlStrt2 = Integer.parseInt(controlVars2[0].trim());
                int iControlEnd2 = Integer.parseInt(controlVars2[1].trim());
                String[] trueVars = funcElements[3].split("-");
                int iTrueStrt = Integer.parseInt(trueVars[0].trim());
                int iTrueEnd = Integer.parseInt(trueVars[1].trim());
                String trueTest1 = funcElements[4].trim();
                String trueTest2 = funcElements[5].trim();
                String falseVal = funcElements[6].trim();

                // Example: ranges 1-3, 4-6, 7-9 and the name ending [2] test set variables 2 and 5
                // and read set variable 8.
                int iControl1 = iControlStrt1 + seqNum - 1;
                int iControl2 = iControlStrt2 + seqNum - 1;
                int iTrue = iTrueStrt + seqNum - 1;

                String testVar1 = "%" + iControl1 + "s";
                boolean test1 = (valueOf(testVar1, xCon, xDis, xSet, sSet).matches(trueTest1));

                String testVar2 = "%" + iControl2 + "s";
                boolean test2 = (valueOf(testVar2, xCon, xDis, xSet, sSet).matches(trueTest2));

                String trueVar = "%" + iTrue + "s";
                String trueVal = valueOf(trueVar, xCon, xDis, xSet, sSet);

                String val;
                if (test1 && test2) {
                    val = trueVal;
                } else {
                    val = falseVal;
                }

                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = val;

            } else if (funcElements[0].matches("CreateStringVarFromAndOrDependence")) {
                int opn, cls, seqNum;
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // Three control ranges share the same offset; the result is true when either of
                // the first two tests passes and the third also passes.
                String[] controlVars1 = funcElements[1].split("-");
                int iControlStrt1 = Integer.parseInt(controlVars1[0].trim());
                int iControlEnd1 = Integer.parseInt(controlVars1[1].trim());
                String[] controlVars2 = funcElements[2].split("-");
                int iControlStrt2 = Integer.parseInt(controlVars2[0].trim());
                int iControlEnd2 = Integer.parseInt(controlVars2[1].trim());
                String[] controlVars3 = funcElements[3].split("-");
                int iControlStrt3 = Integer.parseInt(controlVars3[0].trim());
                int iControlEnd3 = Integer.parseInt(controlVars3[1].trim());
                String trueTest1 = funcElements[4].trim();
                String trueTest2 = funcElements[5].trim();
                String trueTest3 = funcElements[6].trim();
                String trueVal = funcElements[7].trim();
                String falseVal = funcElements[8].trim();

                int iControl1 = iControlStrt1 + seqNum - 1;
                int iControl2 = iControlStrt2 + seqNum - 1;
                int iControl3 = iControlStrt3 + seqNum - 1;

                String testVar1 = "%" + iControl1 + "s";
                boolean test1 = (valueOf(testVar1, xCon, xDis, xSet, sSet).matches(trueTest1));

                String testVar2 = "%" + iControl2 + "s";
                boolean test2 = (valueOf(testVar2, xCon, xDis, xSet, sSet).matches(trueTest2));

                String testVar3 = "%" + iControl3 + "s";
                boolean test3 = (valueOf(testVar3, xCon, xDis, xSet, sSet).matches(trueTest3));

                String val;
                // With test1 false, test2 true and test3 true the true value is used; with test3
                // false the false value is used whatever the first two give.
                if ((test1 || test2) && (test3)) {
                    val = trueVal;
                } else {
                    val = falseVal;
                }

                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = val;

            } else if (funcElements[0].matches("StagedSequence")) {
                int opn, cls, seqNum;
                opn = nameDep[i].lastIndexOf('[') + 1;
                cls = nameDep[i].lastIndexOf(']');
                seqNum = Integer.parseInt(nameDep[i].substring(opn, cls));
                // The stage count sizes both arrays, so listing more start/value pairs than this
                // count overflows them with ArrayIndexOutOfBoundsException.
                int numOfStages = Integer.parseInt(valueOf(funcElements[1], xCon, xDis, xSet, sSet));
                int[] stageStrt = new int[numOfStages];
                String[] stageVal = new String[numOfStages];
                // Starts at 1 so the first increment reads element 2, the first stage start after
                // the count; the elements after the count must come in start/value pairs, each
                // optionally preceded by "RPN".
                int iElem = 1;
                int iStage = -1;
                // read pairs of stage start and stage value
                while (true) {
                    iElem++;
                    if (iElem >= funcElements.length) {
                        break;
                    }
                    iStage++;
                    if (funcElements[iElem].matches("RPN")) {
                        RPNCalculator calc = new RPNCalculator();
                        iElem++;
                        String eqn = RPNFunction(funcElements[iElem], xCon, xDis, xSet, sSet);
                        // An RPN stage start is rounded to the nearest integer, so 2.5 becomes 3
                        // and 2.4 becomes 2.
                        stageStrt[iStage] = (int) StrictMath.round(calc.calculate(eqn));
                    } else {
                        stageStrt[iStage] = Integer.parseInt(valueOf(funcElements[iElem], xCon, xDis, xSet, sSet));
                    }
                    iElem++;
                    if (funcElements[iElem].matches("RPN")) {
                        RPNCalculator calc = new RPNCalculator();
                        iElem++;
                        String eqn = RPNFunction(funcElements[iElem], xCon, xDis, xSet, sSet);
                        stageVal[iStage] = Double.toString(calc.calculate(eqn));
                    } else {
                        stageVal[iStage] = valueOf(funcElements[iElem], xCon, xDis, xSet, sSet);
                    }
                }
                iVar++;
                ret[0][iVar] = nameDep[i];
                // Scanning from the last stage listed picks the latest stage whose start does not
                // exceed seqNum, so stages must be listed in ascending start order. With starts 1
                // and 4, the name ending [3] gets stage 1 and [5] gets stage 2. If seqNum is below
                // every start, the value stays null.
                for (int iStge = iStage; iStge >= 0; iStge--) {
                    if (seqNum >= stageStrt[iStge]) {
                        ret[1][iVar] = stageVal[iStge];
                        break;
                    }
                }

            } else if (funcElements[0].matches("Value")) {
                iVar++;
                ret[0][iVar] = nameDep[i];
                // Copies a literal or a resolved reference straight through, for example "%2d"
                // with xDis[1] = 7 gives "7".
                ret[1][iVar] = valueOf(funcElements[1], xCon, xDis, xSet, sSet);

            } else if (funcElements[0].matches("Selection")) {
                // The index is 0-based into the options after it: "Selection(%1d,a,b,c)" with
                // xDis[0] = 1 gives "b"; an index past the options throws
                // ArrayIndexOutOfBoundsException.
                int index = Integer.parseInt(valueOf(funcElements[1], xCon, xDis, xSet, sSet));
                iVar++;
                ret[0][iVar] = nameDep[i];
                ret[1][iVar] = funcElements[index + 2];

            } else {
                // An unknown keyword stops all parsing, so no partial table is returned.
                throw new Exception("OutputParser.parseVariables: function type " + funcDep[i] + " not recognised.");
            }

        }

        return ret;
    }

    /**
     * Each whitespace-separated token goes through valueOf, so references become numbers or option
     * strings and literals and operators pass unchanged; the result carries a trailing space.
     */
    private static String RPNFunction(String func, double[] xCon, int[] xDis,
            int[] xSet, String[][] sSet) throws Exception {

        String eqn = new String();

        StringTokenizer st = new StringTokenizer(func);
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            eqn += valueOf(word, xCon, xDis, xSet, sSet) + " ";
        }

        return eqn;
    }

    /**
     * Turning both parentheses into commas lets a single split separate the keyword from its
     * arguments; a comma inside an argument cannot be escaped. Spaces around arguments are kept,
     * which is why callers trim some elements.
     */
    private static String[] splitFunction(String function) {

        function = function.replace('(', ',');
        function = function.replace(')', ',');
        function = function.trim();

        // String.split drops trailing empty strings, so the comma left by the closing parenthesis
        // adds no element.
        return function.split(",");
    }

    /**
     * A token is a reference only if it starts with '%' followed by a digit; the number is 1-based
     * and the last letters choose the array. For example, "%2c" reads xCon[1], "%2d" reads
     * xDis[1], "%2s" reads the chosen option of set variable 2 and "%2sx" reads its 0-based option
     * index. Any other token is returned unchanged.
     */
    private static String valueOf(String var, double[] xCon, int[] xDis,
            int[] xSet, String[][] sSet) throws Exception {

        String ret = new String();

        char[] chars = var.toCharArray();

        // The token needs at least two characters, since chars[1] is read before the test can
        // fail; a one-character token such as "*" throws ArrayIndexOutOfBoundsException here.
        if (chars[0] == '%' && Character.isDigit(chars[1])) {

            int index;
            int n_char = chars.length;

            if (chars[n_char - 1] == 'c') {
                index = Integer.parseInt(var.substring(1, var.length() - 1)) - 1;
                // Only the upper bound is checked, so "%0c" gives index -1 and fails with
                // ArrayIndexOutOfBoundsException rather than with this message.
                if (index >= xCon.length) {
                    throw new Exception("OutputParser.parseVariables: variable index "
                            + index + " beyond the size of continuous variable array.");
                }
                ret = Double.toString(xCon[index]);
            }

            if (chars[n_char - 1] == 'd') {
                index = Integer.parseInt(var.substring(1, var.length() - 1)) - 1;
                if (index >= xDis.length) {
                    throw new Exception("OutputParser.parseVariables: variable index "
                            + index + " beyond the size of discrete variable array.");
                }
                ret = Integer.toString(xDis[index]);
            }

            if (chars[n_char - 1] == 's') {
                index = Integer.parseInt(var.substring(1, var.length() - 1)) - 1;
                if (index >= xSet.length) {
                    throw new Exception("OutputParser.parseVariables: variable index "
                            + index + " beyond the size of set variable array.");
                }
                // The set variable's index picks its option list, and its current value picks the
                // option within that list.
                ret = sSet[index][xSet[index]];
            }

            // A token ending in 'x' has no single-letter match above, so only this test applies;
            // the two trailing letters are removed before the number is parsed.
            if (chars[n_char - 1] == 'x' && chars[n_char - 2] == 's') {
                index = Integer.parseInt(var.substring(1, var.length() - 2)) - 1;
                if (index >= xSet.length) {
                    throw new Exception("OutputParser.parseVariables: variable index "
                            + index + " beyond the size of set variable array.");
                }
                ret = Integer.toString(xSet[index]);
            }

        } else {
            ret = var;
        }

        return ret;
    }
}
