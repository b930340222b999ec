/*
 * Checks two paths for each expression: evaluation through generate_suffix and calculate, and
 * LaTeX output through generate_latex. Every call passes null, an empty map and false as the other
 * arguments. Malformed input throws when evaluated but still renders, with the bad part marked in
 * red.
 */
package io.github.lanrano.geometry.geometry_calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class calculate_utils_test {
    /**
     * Converts the expression to suffix form, then evaluates it.
     */
    static double value(String expression) throws Exception {
        return calculate_utils.calculate(calculate_utils.generate_suffix(expression, null, new HashMap<>(), false));
    }

    static String latex(String expression) {
        return calculate_utils.generate_latex(expression, null, new HashMap<>(), false);
    }

    @Test
    public void expressions_evaluate_and_render() throws Exception {
        assertEquals(7, value("1+2*3"), 0);
        assertEquals("1+2\\cdot 3", latex("1+2*3"));
        // '^' is right-associative: 2^(3^2)
        assertEquals(512, value("2^3^2"), 0);
        assertEquals("{2}^{{3}^{2}}", latex("2^3^2"));
        // sqrt(4+5) = 3; a tolerance is needed because the square root is computed in floating
        // point.
        assertEquals(3, value("sqrt(4+5)"), 1e-12);
        assertEquals("\\sqrt{4+5}", latex("sqrt(4+5)"));
        // "1..2" cannot be evaluated, yet generate_latex still returns it, wrapped in red.
        assertThrows(Exception.class, () -> value("1..2"));
        assertEquals("\\textcolor{red}{1..2}", latex("1..2"));
    }

    @Test
    public void empty_brackets_and_percent_render() {
        // An empty argument list renders a red "?" inside the brackets.
        assertEquals("\\text{sin}\\left(\\textcolor{red}{?}\\right)", latex("sin()"));
        assertEquals("5\\textcolor{red}{\\text{\\%}\\left(3\\right)}", latex("5%3"));
    }
}
