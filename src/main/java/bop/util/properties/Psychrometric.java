/*
 * Computes properties of moist air from temperatures in degC, with the total pressure fixed at
 * 101.325 kPa throughout. saturationVapourPressure, vapourPressure and moistureContent form the
 * forward chain from dry and wet bulb to moisture content. Enthalpy is a dry-air part plus a
 * vapour part, each a piecewise fit in temperature. The inverse functions keep no state and share
 * one pattern: start at a bound, step toward the answer, undo any step that overshoots, and halve
 * the step until it is tiny.
 */
package bop.util.properties;

import bop.util.math.Maths;

public class Psychrometric {
    /*
  Psychrometric
         public static double  saturationVapourPressure(double dry_bulb) [kPa]
         public static double  vapourPressure(double dry_bulb, double wet_bulb) [kPa]
         public static double  moistureContent(double dry_bulb,double wet_bulb)
         public static double  specificVolume(double dry_bulb, double g) [m^3/kg]
         public static double  relativeHumidity(double dry_bulb,double g)
         public static double  enthalpy(double dry_bulb, double g)
         public static double  dryEnthalpy(double dry_bulb)
         public static double  vapourEnthalpy(double dry_bulb)
         public static double  wetBulb(double dry_bulb, double g)
         public static double  dryBulbAtHG(double enth, double g)
         public static double  dryBulbAtHDry(double enth)
         public static double  saturationTemperatureAtG(double g)
         public static double  saturationTemperatureAtH(double h)
         public static double  moistureContentAtHT(double h, double dryBulb)
         public static double  moistureContentAtTRH(double dry_bulb, double rh)
    */

    public static double saturationVapourPressure(double temp) {

        double sat_pressure;
        // Temperatures at or above 0 use a formula with a 273.16 offset. Below 0 the formula uses
        // 273.15, and its power of ten is divided by 1000 before it is returned.
        if (temp >= 0)  {
            double x = 30.59051 - 8.2 * Maths.logN(temp + 273.16, 10.) + 0.0024804 * (temp + 273.16);
            x = x - 3142.31 / (temp + 273.16);
            sat_pressure = StrictMath.pow(10, x);
        }
        else {
            double x = 12.5380997 - 2663.91 / (temp + 273.15);
            sat_pressure = StrictMath.pow(10, x) / 1000;
        }
        return sat_pressure;
    }
    /**
     * Takes the saturation pressure at the wet bulb and subtracts
     * 101.325·(a/10000)·(dryBulb−wetBulb), where a is 5.94 below a 0 wet bulb and 6.66 otherwise.
     * For dryBulb 25 and wetBulb 20 the deduction is about 0.3374. Equal temperatures return the
     * saturation pressure unchanged.
     */
    public static double vapourPressure(double dryBulb, double wetBulb) {

        //caution must be taken if wet bulb < 0 degC
        double a = 6.66;
        if (wetBulb < 0.) { a = 5.94; }
        double pssw = Psychrometric.saturationVapourPressure(wetBulb);
        double rtn = pssw - 101.325 * (a / 10000.) * (dryBulb - wetBulb);
        return rtn;
    }
    /**
     * Picks fs from one of three linear fits by dryBulb (below 11, from 11 to under 26, 26 and
     * up), then applies 0.62197·fs·p/(101.325 − fs·p) to the vapour pressure p. Passing the same
     * temperature as both bulbs makes p the saturation pressure; the saturation searches use this
     * to get the saturation moisture content.
     */
    public static double moistureContent(double dryBulb,double wetBulb) {
      double fs;
      // check temps
      if (dryBulb < 11.) {
        //change fs
        fs = - 0.0000073*dryBulb + 1.00444;
      }
      else if(dryBulb >= 11. && dryBulb < 26.) {
        //change fs
        fs = 0.0000132*dryBulb + 1.004205;
      }
      else  {
       //change fs
        fs = 0.0000405*dryBulb + 1.003497;
      }

    // get vapour pressure
      double ps = Psychrometric.vapourPressure(dryBulb,wetBulb);

      //calculate humidity ratio and return
      double rtn = 0.62197*fs*ps/(101.325 - fs*ps);
      return rtn;
   }
    /**
     * Recovers the wet bulb from g to get the vapour pressure ps. xa = 0.62197/(0.62197+g) is the
     * dry-air mole fraction that weights the banded coefficients aaa, aaw and aww.
     */
    public static double specificVolume(double dry_bulb, double g) {
        double tw = Psychrometric.wetBulb(dry_bulb,g);
        double ps = Psychrometric.vapourPressure(dry_bulb,tw);
        double xa = 0.62197 / (0.62197 + g);
        double aaw = (1.45 - 0.097 * dry_bulb + 0.32 * StrictMath.pow(dry_bulb / 100.,2)) / 1000.;
        double aaa, aww;
        if (dry_bulb <= 0) {
            aaa = (4.56 - 0.083 * dry_bulb) / 10000.;
        }
        else if (dry_bulb > 0 && dry_bulb <= 30) {
            aaa = (4.43 - 0.069 * dry_bulb) / 10000.;
        }
        else {
            aaa = (4.084 - 0.057 * dry_bulb) / 10000.;
        }
        if (dry_bulb <= 0) {
            aww = (6.318 - 0.1622 * dry_bulb) / 100.;
        }
        else if (dry_bulb > 0 && dry_bulb <= 10.) {
            aww = (6.318 - 0.1105 * dry_bulb) / 100.;
        }
        else if (dry_bulb > 10 && dry_bulb <= 20.) {
            aww = (6.076 - 0.0863 * dry_bulb) / 100.;
        }
        else if (dry_bulb > 20 && dry_bulb <= 30.) {
            aww = (5.634 - 0.0642 * dry_bulb) / 100.;
        }
        else if (dry_bulb > 30 && dry_bulb <= 40.) {
            aww = (5.262 - 0.0518 * dry_bulb) / 100.;
        }
        else if (dry_bulb > 40 && dry_bulb <= 50.) {
            aww = (4.862 - 0.0418 * dry_bulb) / 100.;
        }
        else {
            aww = (4.462 - 0.0338 * dry_bulb) / 100.;
        }
        // The ideal-gas term uses the dry-air partial pressure as a fraction of 101.325. The
        // xa-weighted terms then adjust it, the sum is divided by 1000, and a negative result is
        // clamped to 0.
        double vol = 82.0567 * (273.15 + dry_bulb) / (28.966 * (101.325 - ps) / 101.325);
        vol = vol - StrictMath.pow(xa,2) * aaa + xa * (1 - xa) * 2 * aaw + StrictMath.pow(1 - xa,2) * aww;
        vol = vol / 1000.;
        if (vol < 0.) { vol = 0.; }
        return vol;
    }
    /**
     * Goes through wetBulb to rebuild the actual vapour pressure from g, then divides it by the
     * saturation pressure at dry_bulb. For saturated air the wet bulb equals dry_bulb to within
     * the search tolerance, so the result is about 100.
     */
    public static double relativeHumidity(double dry_bulb,double g) {
      double tw = Psychrometric.wetBulb(dry_bulb,g);
      double pv = Psychrometric.vapourPressure(dry_bulb, tw);
      double ps = Psychrometric.saturationVapourPressure(dry_bulb);
      return (pv / ps) * 100.;
    }
    /**
     * Adds the dry-air fit ha to g times the vapour fit hg. For dry_bulb 25 and g 0.01: ha =
     * 1.0062·25 − 0.0045 = 25.1505 and hg = 2537.62 + 1.82·5 = 2546.72, which gives 50.6177.
     */
    public static double enthalpy(double dry_bulb, double g) {
        double ha, hg;
        if (dry_bulb < 0) {
            ha = 1.00545 * dry_bulb;
        }
        else if (dry_bulb >= 0 && dry_bulb <= 20) {
            ha = 1.00597 * dry_bulb;
        }
        else if (dry_bulb > 20 && dry_bulb <= 30) {
            ha = 1.0062 * dry_bulb - 0.0045;
        }
        else if (dry_bulb > 30 && dry_bulb <= 40) {
            ha = 1.00676 * dry_bulb - 0.0213;
        }
        else if (dry_bulb > 40 && dry_bulb <= 50) {
            ha = 1.00707 * dry_bulb - 0.0337;
        }
        else {
            ha = 1.00778 * dry_bulb - 0.0692;
        }

        if (dry_bulb < 0) {
            hg = 2500.822 + 1.8375 * dry_bulb;
        }
        else if (dry_bulb >= 0 && dry_bulb <= 10) {
            hg = 2500.92 + 1.84 * dry_bulb;
        }
        else if (dry_bulb > 10 && dry_bulb <= 20) {
            hg = 2519.32 + 1.83 * (dry_bulb - 10);
        }
        else if (dry_bulb > 20 && dry_bulb <= 30) {
            hg = 2537.62 + 1.82 * (dry_bulb - 20);
        }
        else if (dry_bulb > 30 && dry_bulb <= 40) {
            hg = 2555.82 + 1.8 * (dry_bulb - 30);
        }
        else if (dry_bulb > 40 && dry_bulb <= 50) {
            hg = 2573.82 + 1.77 * (dry_bulb - 40);
        }
        else {
            hg = 2591.52 + 1.76 * (dry_bulb - 50);
        }

      return ha + g * hg;
    }
    /**
     * Uses the same banded fit as the ha part of enthalpy and moistureContentAtHT, so a change to
     * the bands has to be made in all three.
     */
    public static double dryEnthalpy(double dry_bulb) {
        double ha;
        if (dry_bulb < 0) {
            ha = 1.00545 * dry_bulb;
        }
        else if (dry_bulb >= 0 && dry_bulb <= 20) {
            ha = 1.00597 * dry_bulb;
        }
        else if (dry_bulb > 20 && dry_bulb <= 30) {
            ha = 1.0062 * dry_bulb - 0.0045;
        }
        else if (dry_bulb > 30 && dry_bulb <= 40) {
            ha = 1.00676 * dry_bulb - 0.0213;
        }
        else if (dry_bulb > 40 && dry_bulb <= 50) {
            ha = 1.00707 * dry_bulb - 0.0337;
        }
        else {
            ha = 1.00778 * dry_bulb - 0.0692;
        }
        return ha;
    }
    /**
     * Each band starts where the one before it ends, e.g. 2500.92 + 1.84·10 = 2519.32 at 10, so
     * the fit is continuous from 0 upward.
     */
    public static double vapourEnthalpy(double dry_bulb) {
    double hg;
        if (dry_bulb < 0) {
        hg = 2500.822 + 1.8375 * dry_bulb;
        }
        else if (dry_bulb >= 0 && dry_bulb <= 10) {
            hg = 2500.92 + 1.84 * dry_bulb;
        }
        else if (dry_bulb > 10 && dry_bulb <= 20) {
            hg = 2519.32 + 1.83 * (dry_bulb - 10);
        }
        else if (dry_bulb > 20 && dry_bulb <= 30) {
            hg = 2537.62 + 1.82 * (dry_bulb - 20);
        }
        else if (dry_bulb > 30 && dry_bulb <= 40) {
            hg = 2555.82 + 1.8 * (dry_bulb - 30);
        }
        else if (dry_bulb > 40 && dry_bulb <= 50) {
            hg = 2573.82 + 1.77 * (dry_bulb - 40);
        }
        else {
            hg = 2591.52 + 1.76 * (dry_bulb - 50);
        }
        return hg;
    }
    /**
     * Steps down from dryBulb, since a lower wet bulb gives a lower moisture content. A step whose
     * moisture content falls below g is undone, and the step halves from 64 on each pass. That
     * makes 17 passes, so the answer lies within 128 degrees below dryBulb and is resolved to
     * about 0.001.
     */
    public static double wetBulb(double dryBulb, double g) {

        double tstep, gwet;

        tstep = 64.;
        double wet = dryBulb;

        // step the wet bulb down from the dry bulb, halving the step each pass
        while (tstep > 0.0005)  {
            double told = wet;
            wet = wet - tstep;
            gwet = Psychrometric.moistureContent(dryBulb,wet);
            if (gwet == g) {
                break;
            }

            // A negative moisture content also undoes the step, even when g itself is negative.
            if (gwet < 0 || gwet < g) {
                wet = told;
            }

            tstep = tstep / 2.;
        }
        return wet;
    }
    /**
     * Searches upward from the saturation temperature for g, because enthalpy rises with
     * temperature, and undoes any step that overshoots enth. The 1e-10 limit allows 40 halvings of
     * the 64 step. An enth below the saturated enthalpy leaves the saturation temperature
     * unchanged.
     */
    public static double dryBulbAtHG(double enth, double g) {
        // search upwards from the saturation temperature for the given enthalpy
      double h;
      double tstep = 64.;
      double tdry = Psychrometric.saturationTemperatureAtG(g);

      while (tstep > 0.0000000001) {
        double told = tdry;
        tdry = tdry + tstep;
        h = Psychrometric.enthalpy(tdry,g);
        if (h == enth) {
            break;
        }
        if (h > enth) {
            tdry = told;
        }

        tstep = tstep / 2.;
      }
      return tdry;
    }
    /**
     * The search only moves down from enth. For positive enth the dry enthalpy is at least the
     * temperature, so the answer lies at or below enth and within 128 of it.
     */
    public static double dryBulbAtHDry(double enth) {
      double h;
      double tstep = 64.;
      double tdry = enth;

      while (tstep > 0.0000000001) {
        double told = tdry;
        tdry = tdry -  tstep;
        h = Psychrometric.dryEnthalpy(tdry);
        if (h == enth) {
            break;
        }
        if (h < enth) {
            tdry = told;
        }

        tstep = tstep / 2.;
      }

      return tdry;
    }
    /**
     * Finds the temperature whose saturation moisture content equals g. It steps down from 80 and
     * undoes any step that falls below g. Only about −48 to 80 is reachable, and a g above
     * saturation at 80 returns 80.
     */
    public static double saturationTemperatureAtG(double g) {
      double sat;

      double tstep = 64.;
      sat = 80.;
      double gsat;

      // initialize loop to find temp that gives correct moisture content
      while(tstep > .0005) {
          //save current temp
          double told = sat;
          sat = sat - tstep;
          gsat = Psychrometric.moistureContent(sat,sat);

          if (gsat == g) {
              break;
          }

          if(gsat < g) {
              sat = told;
          }

          tstep = tstep / 2.;
      }
      return sat;
    }
    /**
     * Runs the same search with saturated enthalpy in place of moisture content, starting from 60,
     * so results lie between about −68 and 60.
     */
    public static double saturationTemperatureAtH(double h) {
      double sat;

      double tstep = 64.;
      sat = 60.;
      double gsat,hsat;

      // initialize loop to find temp that gives correct enthalpy at saturation
      while(tstep > .0005) {
          //save current temp
          double told = sat;
          sat = sat - tstep;
          gsat = Psychrometric.moistureContent(sat,sat);
          hsat = Psychrometric.enthalpy(sat,gsat);

          if (hsat == h) {
              break;
          }

          if (hsat < h) {
          	sat = told;
          }

          tstep = tstep / 2.;
      }
      return sat;

    }
    /**
     * Solves h = ha + g·hg for g with the same bands as enthalpy. At dryBulb 20, ha = 20.1194 and
     * hg = 2537.62, so h 40 gives about 0.00783.
     */
    public static double moistureContentAtHT(double h, double dryBulb) {
      double ha, hg;
      if (dryBulb < 0) {
        ha = 1.00545 * dryBulb;
      }
      else if (dryBulb >= 0 && dryBulb <= 20) {
        ha = 1.00597 * dryBulb;
      }
      else if (dryBulb > 20 && dryBulb <= 30) {
        ha = 1.0062 * dryBulb - 0.0045;
      }
      else if (dryBulb > 30 && dryBulb <= 40) {
        ha = 1.00676 * dryBulb - 0.0213;
      }
      else if (dryBulb > 40 && dryBulb <= 50) {
        ha = 1.00707 * dryBulb - 0.0337;
      }
      else {
        ha = 1.00778 * dryBulb - 0.0692;
      }
      if (dryBulb < 0) {
        hg = 2500.822 + 1.8375 * dryBulb;
      }
      else if (dryBulb >= 0 && dryBulb <= 10) {
        hg = 2500.920 + 1.84 * dryBulb;
      }
      else if (dryBulb > 10 && dryBulb <= 20) {
        hg = 2519.32 + 1.83 * (dryBulb - 10.);
      }
      else if (dryBulb > 20 && dryBulb <= 30) {
        hg = 2537.62 + 1.82 * (dryBulb - 20);
      }
      else if (dryBulb > 30 && dryBulb <= 40) {
        hg = 2555.820 + 1.80 * (dryBulb - 30.);
      }
      else if (dryBulb > 40 && dryBulb <= 50) {
        hg = 2573.82 + 1.77 * (dryBulb - 40.);
      }
      else {
        hg = 2591.52 + 1.76 * (dryBulb - 50.);
      }
      return (h - ha) / hg;
    }
    /**
     * Starts at the saturation moisture content and steps g down from 0.5, undoing any step whose
     * relative humidity falls below rh. The search takes 19 halvings to reach the 1e-6 limit, and
     * each one runs a full wetBulb search.
     */
    public static double moistureContentAtTRH(double dryBulb, double rh) {
  /*
    Returns a moisture content for a Dry Bulb and Relative Humidity
  */
  double gtest,rhtest ;
  double gstep,gold;
  // initialize g_test to saturation value
  gtest = Psychrometric.moistureContent(dryBulb,dryBulb);

  // initialize step
  gstep = .5;

  // loop until error is small
  while (gstep > .000001) {
    // gold
    gold = gtest;
    gtest = gtest - gstep;
    // Clamping at 0 keeps wetBulb from being asked for a negative moisture content.
    if (gtest < 0.){ gtest = 0.;}

   // tw
   double tw = Psychrometric.wetBulb(dryBulb,gtest);

   // pv
   double pv = Psychrometric.vapourPressure(dryBulb,tw);

   // ps
   double ps = Psychrometric.saturationVapourPressure(dryBulb);

   // rh
   rhtest = (pv/ps)*100.;

   // if rhtest = rh then done, otherwise we need to move in the other direction
   if (rhtest == rh) {
     break;
   }
   if (rhtest < rh) {
     gtest = gold;
   }
      // inc loop
   gstep = gstep / 2.;

  }
  // now return test value
  return gtest;
 }
    /**
     * Checks the class at −5 degC with equal dry and wet bulbs, i.e. saturated air. Each value is
     * printed with its percentage error |calc − ref|/|ref|·100. The inverse functions are checked
     * by feeding the forward results back in.
     */
    public static void main(String[] args) throws Exception {
        double ta_dry = -5.;
        double ta_wet = -5.;

        double pss_true = .4015;
        double pv_true = 0.4015;
        double g_true = 0.002486;
        double vol_true = 0.7621;
        double ts_true = -5.;
        double h_true = 1.166;
        double rh_true = 100.;
        double tsh_true = -5.;

        double pss = Psychrometric.saturationVapourPressure(ta_dry);
        double pv = Psychrometric.vapourPressure(ta_dry,ta_wet);
        double g = Psychrometric.moistureContent(ta_dry,ta_wet);
        double vol = Psychrometric.specificVolume(ta_dry,g);
        double rhc = Psychrometric.relativeHumidity(ta_dry,g);
        double h = Psychrometric.enthalpy(ta_dry,g);
        double twg = Psychrometric.wetBulb(ta_dry,g);
        double ts = Psychrometric.saturationTemperatureAtG(g);
        double tsh = Psychrometric.saturationTemperatureAtH(h);
        double gh = Psychrometric.moistureContentAtHT(h,ta_dry);
        double grh =  Psychrometric.moistureContentAtTRH(ta_dry,rhc);

        System.out.println("Tdry:   " + ta_dry + " (degC)\nTwet:   " + ta_wet + " (degC)");
        System.out.println("Pss:    " + pss + " (kPa)     Err: " + (StrictMath.abs(pss - pss_true) / StrictMath.abs(pss_true)) * 100. + " (%)" );
        System.out.println("Pv:     " + pv + " (kPa)     Err: " + (StrictMath.abs(pv - pv_true) / StrictMath.abs(pv_true)) * 100. + " (%)");
        System.out.println("g:      " + g + " (kg/kg) Err: " + (StrictMath.abs(g - g_true) / StrictMath.abs(g_true)) * 100. + " (%)");
        System.out.println("Vol:    " + vol + " (m^3/kg)  Err: " + (StrictMath.abs(vol - vol_true) / StrictMath.abs(vol_true)) * 100. + " (%)");
        System.out.println("RH:     " + rhc + " (%)        Err: " + (StrictMath.abs(rhc - rh_true) / StrictMath.abs(rh_true)) * 100. + " (%)");
        System.out.println("h:      " + h + " (kJ/kg)    Err: " + (StrictMath.abs(h - h_true) / StrictMath.abs(h_true)) * 100. + " (%)");
        System.out.println("Twet_g: " + twg + " (kJ/kg)     Err: " + (StrictMath.abs(twg - ta_wet) / StrictMath.abs(ta_wet)) * 100. + " (%)");
        System.out.println("Tdew_g: " + ts + " (kJ/kg)     Err: " + (StrictMath.abs(ts - ts_true) / StrictMath.abs(ts_true)) * 100. + " (%)");
        System.out.println("Tdew_h: " + tsh + " (kJ/kg)     Err: " + (StrictMath.abs(tsh - tsh_true) / StrictMath.abs(tsh_true)) * 100. + " (%)");
        System.out.println("g_h:    " + gh + " (kJ/kg) Err: " + (StrictMath.abs(gh - g_true) / StrictMath.abs(g_true)) * 100. + " (%)");
        System.out.println("g_rh:   " + grh + " (kJ/kg) Err: " + (StrictMath.abs(grh - g_true) / StrictMath.abs(g_true)) * 100. + " (%)");
    }
}
