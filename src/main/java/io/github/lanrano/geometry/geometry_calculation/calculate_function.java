/*
 * Base for expression functions and operators: each reports its operand count, computes a result
 * from a list of operands starting at an index, and supplies a name, a LaTeX template and a layout
 * kind.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public abstract class calculate_function extends calculate_unit {
    enum latex_type {
        FUNCTION,
        FUNCTION_NO_BRACELET,
        OPERATOR,
        OPERATOR_NO_BRACELET,
        OPERATOR_HALF_BRACELET
    }

    public abstract int get_param_num();
    public abstract double calculate(List<Double> stk,int id);
    public abstract String get_function_name();
    public String get_latex_template() {
        // The operand's text goes straight after the name, and no brackets are added here.
        return "\\text{"+get_function_name()+"}%1$s";
    }
    public latex_type get_latex_type() {
        return latex_type.FUNCTION;
    }
}
