/*
 * Finds real roots by recursing on the derivative. real_roots first gets the derivative's real
 * roots and evaluates the polynomial there and at the Cauchy bounds, then bisects each sign
 * change. solveCubic and solveQuartic are the same routine and accept any degree. sol must have a
 * slot for every root found, since solve writes one per root.
 */
package io.github.lanrano.geometry.geometry_objects;

import java.util.Arrays;

/**
 * Polynomial roots and the few functions Conic and Calculation need. Coefficients are ascending:
 * c[i] belongs to x^i. The real roots are written into sol in descending order, the slots left
 * over become NaN, and the number of real roots is returned. For example {-6, 11, -6, 1} (the
 * cubic (x - 1)(x - 2)(x - 3)) gives {3, 2, 1}.
 */
public class MyMath {
    public static int solveQuartic(double[] c, double[] sol, double eps) {
        return solve(c, sol, eps);
    }

    public static int solveCubic(double[] c, double[] sol, double eps) {
        return solve(c, sol, eps);
    }

    static int solve(double[] c, double[] sol, double eps) {
        double[] r = real_roots(c, eps);
        // Filling first leaves NaN in every slot past the returned count.
        Arrays.fill(sol, Double.NaN);
        for (int i = 0; i < r.length; i++)
            sol[i] = r[r.length - 1 - i];
        return r.length;
    }

    /**
     * Ascending real roots. Leading coefficients below eps times the largest one are dropped. The
     * roots of the derivative split the line into pieces on which the polynomial is monotonic, so
     * each sign change between them holds one root, found by bisection; a derivative root where
     * the value is within eps of zero (relative to the terms' size) without a sign change is a
     * double root. The outer ends are the Cauchy bound 1 + max|c[i] / c[d]|.
     */
    static double[] real_roots(double[] c, double eps) {
        // m is the largest coefficient magnitude; it scales eps so that trimming is relative. An
        // all-zero c gives m 0, every degree is dropped and no roots come back.
        double m = 0;
        for (double v : c)
            m = Math.max(m, Math.abs(v));
        int d = c.length - 1;
        // NaN coefficients make m NaN, which drops every degree and gives no roots.
        while (d >= 0 && !(Math.abs(c[d]) > eps * m))
            d--;
        // A nonzero constant, or nothing left after trimming, has no root.
        if (d < 1)
            return new double[0];
        // The linear case, e.g. {-4, 2} gives 2. It also ends the recursion.
        if (d == 1)
            return new double[] {-c[0] / c[1]};
        // dc is the derivative. For {-6, 11, -6, 1} it is {11, -12, 3}, whose roots 2 ± 1/sqrt(3)
        // (about 1.42 and 2.58) separate the roots 1, 2 and 3.
        double[] dc = new double[d];
        double bound = 1;
        for (int i = 0; i < d; i++) {
            dc[i] = (i + 1) * c[i + 1];
            // For the cubic above the bound is 1 + 11 = 12, so the pieces are [-12, 1.42], [1.42,
            // 2.58] and [2.58, 12].
            bound = Math.max(bound, 1 + Math.abs(c[i] / c[d]));
        }
        // The recursion returns ascending roots, which keeps xs sorted from -bound to bound.
        double[] crit = real_roots(dc, eps);
        int n = crit.length + 2;
        // roots has room for d entries, the most real roots a degree-d polynomial can have.
        double[] xs = new double[n], vs = new double[n], roots = new double[d];
        xs[0] = -bound;
        xs[n - 1] = bound;
        System.arraycopy(crit, 0, xs, 1, crit.length);
        for (int i = 0; i < n; i++)
            vs[i] = eval(c, d, xs[i]);
        int k = 0;
        for (int i = 1; i < n; i++) {
            // Only strictly opposite signs count here. A value of exactly zero gives signum 0 and
            // is left to the double-root test below, so it is not counted twice.
            if (Math.signum(vs[i - 1]) * Math.signum(vs[i]) < 0)
                roots[k++] = bisect(c, d, xs[i - 1], xs[i]);
            // An inner point counts as a root when neither neighbouring piece changes sign and its
            // value is within eps of the term size. For example, {1, -2, 1} at its critical point
            // 1 gives 0 ≤ eps · 4.
            if (i < n - 1 && Math.signum(vs[i - 1]) * Math.signum(vs[i]) >= 0
                    && Math.signum(vs[i]) * Math.signum(vs[i + 1]) >= 0
                    && Math.abs(vs[i]) <= eps * eval_abs(c, d, xs[i]))
                roots[k++] = xs[i];
        }
        return Arrays.copyOf(roots, k);
    }

    /**
     * Horner's rule over c[0..d], so trimmed higher entries are ignored.
     */
    static double eval(double[] c, int d, double x) {
        double v = 0;
        for (int i = d; i >= 0; i--)
            v = v * x + c[i];
        return v;
    }

    /**
     * Horner's rule on absolute values. It gives the sum of |c[i]|·|x|^i, the scale against which
     * a near-zero value is judged.
     */
    static double eval_abs(double[] c, int d, double x) {
        double v = 0;
        for (int i = d; i >= 0; i--)
            v = v * Math.abs(x) + Math.abs(c[i]);
        return v;
    }

    /**
     * p(lo) and p(hi) have opposite signs. Halving stops when the midpoint no longer lies strictly
     * between lo and hi, that is at full double precision.
     */
    static double bisect(double[] c, int d, double lo, double hi) {
        double s = Math.signum(eval(c, d, lo));
        for (;;) {
            double mid = (lo + hi) / 2, v = eval(c, d, mid);
            if (mid <= lo || mid >= hi || v == 0)
                return mid;
            // Moving the end whose sign matches lo's keeps p(lo) and p(hi) on opposite sides of
            // zero.
            if (Math.signum(v) == s)
                lo = mid;
            else
                hi = mid;
        }
    }

    /**
     * Defined for x ≥ 1; any smaller x gives NaN.
     */
    public static double acosh(double x) {
        return Math.log(x + Math.sqrt(x * x - 1));
    }

    /**
     * Odd by construction, so large negative x loses no precision.
     */
    public static double asinh(double x) {
        return Math.signum(x) * Math.log(Math.abs(x) + Math.sqrt(x * x + 1));
    }

    public static boolean isZero(double a, double eps) {
        // The comparison is strict, so a value exactly eps away does not count as zero.
        return Math.abs(a) < eps;
    }

    /**
     * Inverse of t / (1 - |t|), which Calculation uses to turn a fraction in (-1, 1) into a curve
     * parameter: u / (1 + |u|) maps the real line back onto (-1, 1), e.g. 1 gives 0.5 and -3 gives
     * -0.75.
     */
    public static double inverseInfFunction(double u) {
        return u / (1 + Math.abs(u));
    }
}
