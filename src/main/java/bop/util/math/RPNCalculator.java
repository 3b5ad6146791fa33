package bop.util.math;

import bop.util.properties.Psychrometric;

import java.util.StringTokenizer;

/**
 * A reverse polish notation calculator.
 * <br/>
 * Only accepts double precision arguments.<br/>
 * Accepts only single value operators.<br/>
 * The input equation should have tokens separated by white space, for example:<br/>
 * <br/>
 * 2 3 +<br/>
 * <br/>
 * The list of allowable operators or functions are given below.
 * In square brackets is the amount of items popped from the stack by the
 * operator.
 * <ul>
 * <li><b>+, -, *, /</b>[2] add, subtract, multiply, divide</li>
 * <li><b>PI</b>[0] 3.1415926...</li>
 * <li><b>abs</b>[1] absolute value</li>
 * <li><b>acos</b>[1] arc cosine</li>
 * <li><b>asin</b>[1] arc sine</li>
 * <li><b>atan</b>[1] arc tangent</li>
 * <li><b>ceil</b>[1] ceiling</li>
 * <li><b>cos</b>[1] cosine</li>
 * <li><b>exp</b>[1] exponential e^</li>
 * <li><b>floor</b>[1] floor</li>
 * <li><b>logN(x,N)</b>[2] logarithm, eg logN(x,10)=log10(x)</li>
 * <li><b>ln</b>[1] natural logarithm</li>
 * <li><b>max</b>[2] maximum of two values</li>
 * <li><b>min</b>[2] minimum of two values</li>
 * <li><b>mod</b>[2] remainder operation according to the IEEE 754 standard</li>
 * <li><b>pow</b>[2] power</li>
 * <li><b>sqrt</b>[1] square root</li>
 * <li><b>rand</b>[0] random number in [0,1]</li>
 * <li><b>rint</b>[1] round function</li>
 * <li><b>sin</b>[1] sine</li>
 * <li><b>tan</b>[1] tangent</li>
 * <li><b>toRad</b>[1] convert to radians</li>
 * <li><b>toDeg</b>[1] convert to degrees</li>
 * </ul>
 * Other functions defined by BoP:
 * <ul>
 * <li><b>w(t,rh)</b>[2] moisture content at t C and % rh</li>
 * <li><b>w(h,t)</b>[2] moisture content at h kJ/kg and t C</li>
 * <li><b>w(td,tw)</b>[2] moisture content at td C and tw C</li>
 * <li><b>tdew(w)</b>[1] dewpoint at moisture content w, kg/kg</li>
 * <li><b>tdew(h)</b>[1] dewpoint at enthalpy h, kJ/kg</li>
 * <li><b>h(t,w)</b>[2] enthalpy at t C and w kg/kg</li>
 * <li><b>ha(t)</b>[1] enthalpy of dry air at t C</li>
 * <li><b>hg(t)</b>[1] enthalpy of water vapour at t C</li>
 * <li><b>tdry(h,w)</b>[2] dry bulb temperature at h kJ/kg and w kg/kg</li>
 * <li><b>v(t,w)</b>[2] specific volume at t C and w kg/kg</li>
 * <li><b>rh(t,w)</b>[2] relative humidity at t C and w kg/kg</li>
 * <li><b>twet(t,w)</b>[2] wet bulb temperature at t C (dry bulb) and w kg/kg</li>
 * <li><b>ps(td,tw)</b>[2] vapour pressure at t dew C and at t wet C</li>
 * <li><b>pss(t)</b>[1] saturation vapour pressure at temperature t</li>
 * </ul>
 */
public class RPNCalculator
{

    /**
     * The stack grows on demand, and lastY and any values left below the top persist between calls
     * to calculate.
     */
    private double[] stack;
    private int MAXSTACK = 10;
    private String op;
    private int topStack;
    private double lastY;

    /**
     * Constructor.
     */
    public RPNCalculator()
    {
        stack = new double[MAXSTACK];
        topStack = -1;
        lastY = 0.0;
    }

    /**
     * Calculates and returns the result of the RPN calculator.
     * @param eqn RPN expression for evaluation.
     * @return result of calculation.
     */
    public double calculate(String eqn) throws Exception
    {
        // Tokens split only on white space, so names such as logN(x,N) must be written as one
        // token with no spaces.
        StringTokenizer st = new StringTokenizer(eqn);
        while(st.hasMoreTokens())
        {
            String word = st.nextToken();
            int length = word.length();
            char[] chars = word.toCharArray();
            // A token is a number only if it starts with a digit or with '-' followed by a digit.
            // So "-" alone subtracts, "-3" is a literal, and ".5" or "+3" fall through to the
            // unrecognised-input error.
            if(!Character.isDigit(chars[0]) &&
                    !(length>1 && chars[0]=='-' && Character.isDigit(chars[1])))
            {
                // copy duplicates the top value, and lastY pushes the previous result, which is 0
                // before any call.
                if(word.equals("copy"))
                {
                    double lstval = pop();
                    push(lstval);
                    push(lstval);
                }
                else if(word.equals("lastY"))
                {
                    push(lastY);
                }
                else if(word.equals("+")) // add
                {
                    push(pop() + pop());
                }
                else if(word.equals("-")) // subtract
                {
                    // The top of the stack is the right operand: "5 2 -" gives 3. The same order
                    // holds for /, mod, pow and the two-argument functions.
                    double lstval = pop();
                    push(pop() - lstval);
                }
                else if(word.equals("*")) // multiply
                {
                    push(pop() * pop());
                }
                else if(word.equals("/")) // divide
                {
                    double lstval = pop();
                    push(pop() / lstval);
                }
                else if(word.equals("PI"))
                {
                    push(StrictMath.PI);
                }
                else if(word.equals("abs"))
                {
                    push(StrictMath.abs(pop()));
                }
                else if(word.equals("acos"))
                {
                    push(StrictMath.acos(pop()));
                }
                else if(word.equals("asin"))
                {
                    push(StrictMath.asin(pop()));
                }
                else if(word.equals("atan"))
                {
                    push(StrictMath.atan(pop()));
                }
                else if(word.equals("ceil"))
                {
                    push(StrictMath.ceil(pop()));
                }
                else if(word.equals("cos"))
                {
                    push(StrictMath.cos(pop()));
                }
                else if(word.equals("exp"))
                {
                    push(StrictMath.exp(pop()));
                }
                else if(word.equals("floor"))
                {
                    push(StrictMath.floor(pop()));
                }
                else if(word.equals("ln"))
                {
                    push(StrictMath.log(pop()));
                }
                else if(word.equals("max"))
                {
                    push(StrictMath.max(pop(), pop()));
                }
                else if(word.equals("min"))
                {
                    push(StrictMath.min(pop(), pop()));
                }
                else if(word.equals("rand"))
                {
                    // This draws from StrictMath.random in [0,1), not from MersenneTwisterRandom.
                    push(StrictMath.random());
                }
                else if(word.equals("rint"))
                {
                    push(StrictMath.rint(pop()));
                }
                else if(word.equals("sin"))
                {
                    push(StrictMath.sin(pop()));
                }
                else if(word.equals("sqrt"))
                {
                    push(StrictMath.sqrt(pop()));
                }
                else if(word.equals("tan"))
                {
                    push(StrictMath.tan(pop()));
                }
                else if(word.equals("toRad"))
                {
                    push(StrictMath.toRadians(pop()));
                }
                else if(word.equals("toDeg"))
                {
                    push(StrictMath.toDegrees(pop()));
                }
                else if(word.equals("mod"))
                {
                    double lstval = pop();
                    // IEEEremainder rounds the quotient to the nearest integer: "5 3 mod" gives
                    // 5-2*3=-1.
                    push(StrictMath.IEEEremainder(pop(), lstval));
                }
                else if(word.equals("pow"))
                {
                    double lstval = pop();
                    push(StrictMath.pow(pop(), lstval));
                }
                else if(word.equals("logN(x,N)"))
                {
                    double lstval = pop();
                    // For example, "100 10 logN(x,N)" gives 2.
                    push(Maths.logN(pop(), lstval));
                }
                else if(word.equals("w(t,rh)"))
                {
                    double lstval = pop();
                    // Push arguments in the order the token names them, for example t then rh.
                    push(Psychrometric.moistureContentAtTRH(pop(), lstval));
                }
                else if(word.equals("w(h,t)"))
                {
                    double lstval = pop();
                    push(Psychrometric.moistureContentAtHT(pop(), lstval));
                }
                else if(word.equals("w(td,tw)"))
                {
                    double lstval = pop();
                    push(Psychrometric.moistureContent(pop(), lstval));
                }
                else if(word.equals("tdew(w)"))
                {
                    push(Psychrometric.saturationTemperatureAtG(pop()));
                }
                else if(word.equals("tdew(h)"))
                {
                    push(Psychrometric.saturationTemperatureAtH(pop()));
                }
                else if(word.equals("h(t,w)"))
                {
                    double lstval = pop();
                    push(Psychrometric.enthalpy(pop(), lstval));
                }
                else if(word.equals("ha(t)"))
                {
                    push(Psychrometric.dryEnthalpy(pop()));
                }
                else if(word.equals("hg(t)"))
                {
                    push(Psychrometric.vapourEnthalpy(pop()));
                }
                else if(word.equals("tdry(h,w)"))
                {
                    double lstval = pop();
                    push(Psychrometric.dryBulbAtHG(pop(), lstval));
                }
                else if(word.equals("v(t,w)"))
                {
                    double lstval = pop();
                    push(Psychrometric.specificVolume(pop(), lstval));
                }
                else if(word.equals("rh(t,w)"))
                {
                    double lstval = pop();
                    push(Psychrometric.relativeHumidity(pop(), lstval));
                }
                else if(word.equals("twet(t,w)"))
                {
                    double lstval = pop();
                    push(Psychrometric.wetBulb(pop(), lstval));
                }
                else if(word.equals("ps(td,tw)"))
                {
                    double lstval = pop();
                    push(Psychrometric.vapourPressure(pop(), lstval));
                }
                else if(word.equals("pss(t)"))
                {
                    push(Psychrometric.saturationVapourPressure(pop()));
                }
                else
                {
                    // Values pushed before the bad token stay on the stack.
                    throw new Exception("Error in RPNCalculator: unrecognised input " + word);
                }
            }
            else
            {
                // Double.valueOf accepts forms like 2.5 and 1e3. A token such as 3x throws
                // NumberFormatException.
                push(Double.valueOf(word));
            }
        }
        // The result is the top of the stack, and an empty expression throws the empty-stack
        // error. For example, "1 2" returns 2 and leaves 1 for the next call.
        lastY = pop();
        return lastY;
    }

    /**
     * Calculates and returns the result of the RPN calculator.
     * Substitutes array variables for variables with index, for example:
     * %1 in equation string will be substituted with x[0].
     * @param eqn RPN expression for evaluation.
     * @param x values substituted for the indexed variables.
     * @return result of calculation.
     */
    public double calculate(String eqn, double[] x) throws Exception
    {
        String equation = new String();
        StringTokenizer st = new StringTokenizer(eqn);
        while(st.hasMoreTokens())
        {
            String word = st.nextToken();
            char[] chars = word.toCharArray();
            // Variables are 1-based: %1 takes x[0]. %0 or an index at or past x.length throws.
            if(chars[0]=='%' && Character.isDigit(chars[1]))
            {
                int index = Integer.parseInt(word.substring(1,word.length())) - 1;
                if(index < 0 || index >= x.length)
                    throw new Exception("RPNCalculator.calculate: input variable index "+index+" beyond the input array size.");
                // Negative values print as "-2.0", which the number test accepts. NaN and Infinity
                // print as words and are rejected as unrecognised operators.
                equation = equation + Double.toString(x[index]) + " ";
            }
            else
            {
                equation = equation + word + " ";
            }
        }
        return calculate(equation);
    }

    private double pop() throws Exception
    {
        if(topStack >= 0)
        {
            double rtn = stack[topStack];
            // The popped slot is cleared so stale values do not linger above the top.
            stack[topStack] = 0.0;
            topStack--;
            return rtn;
        }
        else
        {
            throw new Exception("Error in RPNCalculator: reference to empty stack");
        }
    }

    private void push(double val)
    {
        // When full, capacity doubles (10, 20, 40...) and the old entries are copied across.
        if(topStack == MAXSTACK-1)
        {
            double[] temp = stack;
            int nOldStack = MAXSTACK;
            stack = null;
            MAXSTACK *= 2;
            stack = new double[MAXSTACK];
            for(int i=0; i< nOldStack; i++)
            {
                stack[i] = temp[i];
            }
            temp = null;
        }
        stack[++topStack] = val;
    }
}
