/*
 * Checks a least-squares polynomial fit in x and z, where the two degrees set the powers used. A
 * quadratic through three points is fitted exactly, with zero error. Coefficients come back in a
 * fixed flat order that value uses, with the z power varying fastest. GaussElimination must pivot
 * past a zero diagonal and leave b unchanged.
 */
package bop.util.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CurvefitTest {

    @Test
    void quadraticThroughThreePointsGivesMouldRiskCoefficients() {
        double[] x = {20, 25, 30};
        double[] y = {70.88235294, 70.25210084, 70.00000000};
        double[] z = {0, 0, 0};
        // Degree 2 in x and 0 in z with three points gives three unknowns for three equations, so
        // the fit is exact and the error is 0.
        double[] coef = Curvefit.fit(y, x, z, 2, 0);
        assertArrayEquals(new double[] {77.18487394, -0.46638655, 0.00756303}, coef, 1e-7);
        assertEquals(0.0, Curvefit.error(y, x, z, 2, 0, coef), 1e-9);
    }

    @Test
    void twoDimensionalFitRecoversCoefficientsInFlatIndexOrder() {
        // y = 1 + 2z + 3x + 4xz + 5x^2 + 6x^2 z on a grid; the z power varies fastest
        double[] c = {1, 2, 3, 4, 5, 6};
        double[] x = new double[12], z = new double[12], y = new double[12];
        // x runs 0..3 along each row and z runs -1..1 between rows, giving twelve distinct points
        // for six coefficients.
        for (int i = 0; i < 12; i++) {
            x[i] = i % 4;
            z[i] = i / 4 - 1;
            y[i] = Curvefit.value(x[i], z[i], 2, 1, c);
        }
        assertEquals(1 + 2 * 1 + 3 * 2 + 4 * 2 + 5 * 4 + 6 * 4, Curvefit.value(2, 1, 2, 1, c), 1e-12);
        assertArrayEquals(c, Curvefit.fit(y, x, z, 2, 1), 1e-8);
    }

    @Test
    void gaussEliminationPivotsPastAZeroDiagonal() {
        double[][] a = {{0, 2, 1}, {1, 1, 1}, {2, 1, 0}};
        double[] b = {5, 4, 4};
        assertArrayEquals(new double[] {1, 2, 1}, GaussElimination.gauss(a, b), 1e-12);
        // A tolerance of 0 checks that b comes back exactly as given.
        assertArrayEquals(new double[] {5, 4, 4}, b, 0.0);
    }
}
