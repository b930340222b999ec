/*
 * Turns infix expression strings into numbers and into LaTeX, using the same operator-precedence
 * scan in two methods. The text gets a '$' terminator and is read as tokens: numbers, '#n'
 * references to value objects, words (constants, or function names when followed by '('), and
 * single-character operators. Operators wait on a stack ordered by get_priority until a weaker one
 * arrives. generate_suffix applies each popped operator at once against a value stack and also
 * records the postfix order, which calculate can replay later. generate_latex keeps rendered text
 * fragments tagged with their source positions instead of values, and shows what it cannot resolve
 * in red rather than throwing; double_to_latex separately formats a double to a fixed number of
 * decimals with half-up rounding.
 */
package io.github.lanrano.geometry.geometry_calculation;

import android.util.Log;

import com.google.gson.Gson;

import io.github.lanrano.geometry.geometry_objects.Value;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表达式处理中的一些任务被封装于此，都是静态方法。
 */

public class calculate_utils {

    /**
     * Priority 0 is below every operator except the '$' terminator. A ')' therefore pops and
     * applies everything above the nearest '(' entry, and it is never pushed itself.
     */
    static final int RIGHT_BRACELET_PRIORITY = 0;  //右括号的优先级，是最低的。

    /**
     * Kept as a named constant because the pop loops compare against it. A '^' arriving while '^'
     * is on top does not pop it, which makes powers right-associative: 2^3^2 gives 2^(3^2) = 512
     * rather than 64.
     */
    static final int POW_PRIORITY = 3; //乘方的优先级

    /**
     * An incoming '(' at 8 cannot pop anything; at most it meets another '(' and stops. Once
     * stacked, every incoming priority is at most 8, so each pop loop reaches it and halts there,
     * and only a ')' removes it.
     */
    static final int LEFT_BRACELET_PRIORITY = 8;  //左括号的优先级，显然是最高的。

    /**
     * The '$' terminator at -1 sits below ')', so the final token flushes every pending operator
     * down to any unclosed '('. The default 5 covers function names and any other unknown
     * character. A function stays below its own '(' and is applied when a later token of priority
     * 5 or less arrives after the ')': in sin(x)+1 the '+' pops sin.
     */
    static int get_priority(String word) {  //返回一个运算符的优先级
        switch (word) {
            case "$":  //终止符
                return -1;
            case ")":
                return RIGHT_BRACELET_PRIORITY;
            case "+":
            case "-":
                return 1;
            case "*":
            case "/":
                return 2;
            case "^":
                return POW_PRIORITY;
            case "(":
                return LEFT_BRACELET_PRIORITY;
            default:
                return 5;  //内置函数的优先级
        }
    }

    /**
     * 调用一个字符串（函数）得到对应的计算类
     * @param word 一个字符串表示要调用的函数
     * @return 对应的函数对象
     */
    public static calculate_function generate_calculate_function(String word) {
        // Builds a fresh object on every call, and aliases such as asin and arcsin give the same
        // class. Any other string, including "$", ")" and unknown names, gives null, which
        // generate_latex uses to spot unknown function names.
        switch (word) {
            case "sin":
                return new function_sin();
            case "cos":
                return new function_cos();
            case "tan":
                return new function_tan();
            case "arcsin":
            case "asin":
                return new function_arcsin();
            case "arccos":
            case "acos":
                return new function_arccos();
            case "arctan":
            case "atan":
                return new function_arctan();
            case "sinh":
                return new function_sinh();
            case "cosh":
                return new function_cosh();
            case "tanh":
                return new function_tanh();
            case "sgn":
                return new function_sgn();
            case "abs":
                return new function_abs();
            case "rad":
                return new function_rad();
            case "deg":
                return new function_deg();
            case "ln":
                return new function_ln();
            case "lg":
                return new function_lg();
            case "sqrt":
                return new function_sqrt();
            case "cbrt":
                return new function_cbrt();
            case "ceil":
                return new function_ceil();
            case "floor":
                return new function_floor();
            case "round":
                return new function_round();
            case "+":
                return new function_add();
            case "-":
                return new function_minus();
            case "*":
                return new function_multiply();
            case "/":
                return new function_division();
            case "^":
                return new function_pow();
            case "(":
                return new function_bracelet();
            default:
                return null;
        }
    }

    /**
     * 调用一个字符串（常量）得到对应的计算类
     * @param word 一个字符串表示要调用的常量
     * @param is_child 表示每个几何对象是否为子节点，子节点不可被引用
     * @param values 从名字到每一个量的映射
     * @param allow_x 是否允许表达式中使用x作为变量
     * @return 一个表达式树中叶子节点对象（值）
     */
    public static calculate_value generate_const(String word, boolean[] is_child, HashMap<String, Value> values, boolean allow_x) {
        // e and pi are checked before the named values, so a stored value with either name is
        // never reached. When allow_x is false, the word "x" falls through to the name lookup like
        // any other word. A name gives null when it is absent, or when is_child is set at the
        // found value's own index.
        switch (word) {
            case "e":
                return new value_const_e();
            case "pi":
                return new value_const_pi();
            case "x":
                if (allow_x) {
                    return new value_x();
                }
                break;
        }
        Value ret = values.get(word);
        if (ret == null || is_child[ret.index]) {
            return null;
        }
        return new value_geometry_number(ret);
    }

    /**
     * 根据一个输入的字符串表达式生成计算单元（一个节点为值或带有两个值计算时的运算符）的数组，即后缀表达式，该数组是从左到右顺序的该表达式树的后序遍历。
     * @param expression 一个字符串，表示表达式
     * @param geometry_objects 当前环境下存在的所有的几何对象
     * @param values 从名字到每一个量的映射
     * @param allow_x 是否允许表达式中使用x作为变量
     * @return 该表达式对应的计算单元的数组
     * @throws Exception 若表达式无法解析则抛出异常
     */
    public static calculate_unit[] generate_suffix(String expression, List<geometry_object> geometry_objects, HashMap<String, Value> values, boolean allow_x) throws Exception {
        // By default no object counts as a child. The array is sized to the object list, or has
        // length zero when the list is null.
        return generate_suffix(expression, geometry_objects, new boolean[geometry_objects == null ? 0 : geometry_objects.size()], values, allow_x);
    }

    /**
     * 同上，只是多了一个参数。
     * @param is_child 表示每个几何对象是否为子节点，子节点不可被引用
     */
    public static calculate_unit[] generate_suffix(String expression, List<geometry_object> geometry_objects, boolean[] is_child, HashMap<String, Value> values, boolean allow_x) throws Exception {
        // Holds value and function units in postfix order. Brackets and the '$' terminator are
        // never added, so calculate can replay the list without them.
        List<calculate_unit> calculate_units = new ArrayList<>();  //存放生成的后缀表达式
        // Each popped operator is applied during the scan, so this stack holds intermediate
        // results, and at the end it must hold exactly the final value.
        List<calculate_value> calculate_values = new ArrayList<>();  //存放建立表达式树过程中需要用到的结果值的栈
        List<calculate_function> calculate_functions = new ArrayList<>();  //存放建立表达式树过程中需要用到的运算符（函数）的栈
        // Kept parallel to calculate_functions: every push and removal touches both lists at the
        // same index.
        List<Integer> calculate_functions_priority = new ArrayList<>();  //存放建立表达式树过程中需要用到的运算符（函数）对应的优先级的栈
        //括号是在此看成广义的运算符，不实际进入最终表达式。
        int i = 0;
        // Priority -1 makes the terminator pop all pending operators. The terminator is then
        // pushed and stays as the single remaining entry that the final check expects.
        expression += '$'; //表达式加一个终止符。
        while (i < expression.length()) {
            char current_char = expression.charAt(i);
            // Digits and dots form one literal. Integer digits are built as val*10+d, and after
            // the dot each digit adds d times a shrinking power: "12.5" goes 1, 12, then 12 +
            // 0.1*5 = 12.5. A leading dot starts from 0, so ".5" is 0.5 and a lone "." is 0.
            if ((current_char >= '0' && current_char <= '9') || current_char == '.') {  //数字
                double val;
                if (current_char == '.') {
                    val = 0;
                } else {
                    val = current_char - '0';
                }
                i++;
                boolean is_dot_appeared = (current_char == '.');  //判断小数点是否已经出现
                double dot_pow = 1;  //小数数位
                while (i < expression.length()) {
                    char c = expression.charAt(i);
                    if (c >= '0' && c <= '9') {  //数字
                        if (is_dot_appeared) {
                            dot_pow /= 10;
                            val += (c - '0') * dot_pow;
                        } else {
                            val *= 10;
                            val += c - '0';
                        }
                        i++;
                    } else if (c == '.') {
                        if (is_dot_appeared) {  //小数点只能出现一次
                            throw new Exception("Two dot appeared in a single number!");
                        }
                        is_dot_appeared = true;
                        i++;
                    } else {
                        break;
                    }
                }
                // A literal is both a postfix unit and an operand on the value stack.
                calculate_value calculate_value = new value_number(val);  //右边一整个数字都以“数字”类型的值放入计算值栈中
                calculate_units.add(calculate_value);
                calculate_values.add(calculate_value);
            } else if (current_char == '#') {  //特殊符号，表示引用一个定义的量的值
                int j = i + 1;
                boolean formatted = true;
                int index = 0;
                while (j < expression.length()) {
                    char c = expression.charAt(j);
                    if (c >= '0' && c <= '9') {  //数字
                        index *= 10;
                        index += c - '0';
                        j++;
                    } else if (c == '+' || c == '-' || c == '*' || c == '/' || c == '^' || c == '(' || c == ')' || c == '$') {  //遇到任何本语言的运算符都表示这个引用部分已经截断。
                        break;
                    } else {  //如果中间有字母等，则这部分表达式不合法。
                        formatted = false;
                        j++;
                    }
                }
                if (!formatted) {  //不合法则抛出异常。
                    throw new Exception("Invalid object index!");
                }
                // Nothing stands between '#' and the next operator, as in "#+1".
                if (j == i + 1) {  //表达式刚好为一个#，视为无引用。
                    throw new Exception("# without index!");
                }
                // A valid n runs from 1 to the list size. The index-- below converts it to the
                // list's 0-based position, which is also the position checked in is_child.
                if (index > geometry_objects.size() || index <= 0) {  //超出范围，显然报错。
                    Log.e("calculate_utils", "Error: index out of range. expression: " + expression);
                    throw new Exception("Index out of range!");
                }
                index--;
                if (is_child[index]) {
                    throw new Exception("Can't include child objects!");
                }
                geometry_object geometry_object = geometry_objects.get(index);
                if (!(geometry_object instanceof Value)) {  //只能是数字类型的几何对象。
                    throw new Exception("Object is not a value!");
                }
                value_geometry_number calculate_value = new value_geometry_number((Value) geometry_object);
                calculate_units.add(calculate_value);  //放入表达式树
                calculate_values.add(calculate_value);  //放入值栈
                // Implicit multiplication: when a digit or dot directly precedes, as in "2#1", a
                // '*' of priority 2 is pushed straight onto the stack without popping anything
                // first. It therefore binds only the number just before it: in "3^2#1" the stack
                // ends '^','*' and the result is 3^(2·#1). The reference is already on the value
                // stack, which still works because the '*' runs only when popped and then takes
                // the top two values.
                if (i != 0) {  //考虑遍处理过程隐含的乘法的步骤，在之前见到的值后面必须先放一个乘法整体计算完才能放本项。
                    current_char = expression.charAt(i - 1);
                    if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                        calculate_functions.add(new function_multiply());
                        calculate_functions_priority.add(2);
                    }
                }
                i = j;
            } else {
                int j = i + 1;
                boolean is_word = false;  //是否为连续字母串
                boolean is_func = false;
                String word;
                // A word is a letter followed by letters or digits, so "pi2" or "x1" is one word.
                // It is a function only if the very next character is '('; otherwise it is a
                // constant or variable.
                if ((current_char >= 'a' && current_char <= 'z') || (current_char >= 'A' && current_char <= 'Z')) {  //字符串，要处理字符串其实是常量还是函数
                    is_word = true;
                    while (j < expression.length()) {  //看连续字母串的末尾
                        char c = expression.charAt(j);
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                            j++;
                        } else {
                            if (expression.charAt(j) == '(') {  //连续字母串后面跟左括号，即为函数
                                is_func = true;
                            }
                            break;
                        }
                    }
                }
                if (is_word && !is_func) {  //是常量
                    // Resolution order and null rules are those of generate_const, and the
                    // resolved leaf enters both the postfix list and the value stack.
                    calculate_value calculate_value = generate_const(expression.substring(i, j), is_child, values, allow_x);  //试着转化成常量对象
                    calculate_units.add(calculate_value);
                    calculate_values.add(calculate_value);
                    // Same rule as for '#' references: "2pi" becomes 2*pi with the '*' pushed
                    // directly. Only a digit or dot before the word triggers this; a preceding ')'
                    // does not.
                    if (i != 0) {  //考虑隐含计算，如2pi，数字在前、常量在后，这应该是乘法。之前也有类似的。
                        current_char = expression.charAt(i - 1);
                        if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                            calculate_functions.add(new function_multiply());
                            calculate_functions_priority.add(2);
                        }
                    }
                } else {  //是函数或运算符
                    // Without a leading letter, the token is the single character at i, since j is
                    // still i+1. A function word keeps its letters, and its '(' is read as the
                    // next token.
                    word = expression.substring(i, j);
                    boolean is_unary = false;  //判断是否为单目运算符（正负号）
                    int p;
                    // A run of signs collapses to one: each '-' flips the sign and '+' leaves it,
                    // so "--" acts as "+" and "+-+" as "-". j moves past the whole run.
                    if (word.equals("+") || word.equals("-")) {
                        boolean positive = word.equals("+");
                        while (j < expression.length()) {  //看符号后面跟了多少个正负号
                            char c = expression.charAt(j);
                            if (c == '-') {
                                positive = !positive;
                            } else if (c == '+') {
                            } else {
                                break;
                            }
                            j++;
                        }
                        word = (positive == true ? "+" : "-");  //根据正负号是偶数还是奇数个判断整体是正负号
                        // The sign is unary at the start, or when the character before the run
                        // does not end an operand (')', digit, letter, dot), for example after
                        // '(', '*' or '^'.
                        if (i == 0) {  //前面为空显然是单目运算符
                            is_unary = true;
                        } else {
                            current_char = expression.charAt(i - 1);
                            is_unary = !(current_char == ')' || (current_char >= '0' && current_char <= '9') || (current_char >= 'a' && current_char <= 'z') || (current_char >= 'A' && current_char <= 'Z') || current_char == '.');
                            //前面是右括号，数字，常量，字母均不属于单目运算符
                        }
                    }
                    // A unary sign becomes 0 followed by the sign: a 0 operand is pushed and the
                    // sign is stacked at priority 1 without popping. "2*-3" thus ends as 2*(0-3) =
                    // -6, and "-2^2" as 0-(2^2) = -4, because '^' still binds tighter than the
                    // stacked '-'.
                    if (is_unary) {  //考虑单目运算符，转成0-x的形式
                        value_number calculate_value = new value_number(0);  //加一个0
                        calculate_units.add(calculate_value);
                        calculate_values.add(calculate_value);
                        calculate_functions.add(generate_calculate_function(word));  //加一个数字，加一个运算符（减或加）。
                        calculate_functions_priority.add(1);
                    } else {
                        // "2(3+1)" gets the same direct '*' push as "2pi" before the '(' itself is
                        // handled.
                        if (word.equals("(")) {  //左括号会引发隐含乘法处理
                            if (i != 0) {
                                current_char = expression.charAt(i - 1);
                                if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                                    calculate_functions.add(new function_multiply());
                                    calculate_functions_priority.add(2);
                                }
                            }
                        }
                        int priority = get_priority(word);  //得到运算符的优先级
                        p = calculate_functions.size() - 1;
                        // Pops while the incoming priority is at most the top's, so equal
                        // priorities pop first and + - * / are left-associative. In "8-3-2" the
                        // second '-' pops the first, giving 5, then 5-2 = 3.
                        while (p >= 0 && priority <= calculate_functions_priority.get(p)) {  //逐个出栈运算，直到空栈或栈上的算符优先低于该算符为止或者运算符是乘方且栈顶是乘方（右结合）。
                            if (priority == POW_PRIORITY && calculate_functions_priority.get(p) == POW_PRIORITY) {
                                break;
                            }
                            // '(' acts as a floor. Only ')' removes it, which ends that reduction;
                            // any other operator stops here and is pushed above it.
                            if (calculate_functions_priority.get(p) == LEFT_BRACELET_PRIORITY) {  //如果碰到左括号
                                if (priority == RIGHT_BRACELET_PRIORITY) {  //如果刚结束的运算是因为碰到右括号（因为右括号的优先级是最低的）
                                    calculate_functions.remove(p);
                                    calculate_functions_priority.remove(p);  //直接删除栈顶的左括号
                                }
                                break;  //跳出
                            }
                            // The popped operator goes into the postfix list and is also evaluated
                            // now.
                            calculate_units.add(calculate_functions.get(p));  //弹出一个运算符就放入后缀表达式中
                            int param_num = calculate_functions.get(p).get_param_num();
                            List<Double> params = new ArrayList<>();
                            // Values are taken from the top and inserted at index 0, which
                            // restores left-to-right order: with [8, 3] on the stack, '-' receives
                            // [8, 3] and yields 5.
                            for (int k = 0; k < param_num; k++) {  //运算符需要的参数个数
                                params.add(0, calculate_values.get(calculate_values.size() - 1).get_value());  //获取参数值
                                calculate_values.remove(calculate_values.size() - 1);  //在值栈中删去参数
                            }
                            // Evaluated from offset 0 of the fresh parameter list. The result
                            // re-enters the value stack as a plain number, not as a postfix unit.
                            value_number ret = new value_number(calculate_functions.get(p).calculate(params, 0));  //进行运算并将结果放在值栈中
                            calculate_values.add(ret);
                            calculate_functions.remove(p);
                            calculate_functions_priority.remove(p);
                            p--;
                        }
                        // ')' is consumed once its matching '(' is removed. Every other token,
                        // including the '$' terminator whose function object is null, is pushed
                        // with its priority.
                        if (priority != RIGHT_BRACELET_PRIORITY) {  //若不是右括号，则加入栈
                            calculate_functions.add(generate_calculate_function(word));
                            calculate_functions_priority.add(priority);
                        }
                    }
                }
                // j already points past the token, including a collapsed sign run or a whole
                // function name.
                i = j;
            }
        }
        // A well-formed expression leaves one value and only the terminator on the operator stack.
        // "(1" leaves both '(' and '$' stacked, and "(1)2" leaves the values 1 and 2, because a
        // ')' before a number inserts no multiplication.
        if (calculate_values.size() != 1 || calculate_functions.size() != 1) {
            throw new Exception("Expression invalid!");
        }
        // The value is already known here because operators were applied during parsing.
        Log.v("calculate_utils", "result: " + calculate_values.get(0).get_value());
        calculate_unit[] ret = new calculate_unit[calculate_units.size()];
        calculate_units.toArray(ret);
        return ret;
    }

    /**
     * 计算一个生成好的计算单元（后缀）表达式得到结果。
     * @param calculate_units 后缀表达式计算单元的数组
     * @return 计算结果转为double类型。
     */
    public static double calculate(calculate_unit[] calculate_units) {
        // Replays postfix units with a result stack. Each function reads its param_num arguments
        // starting at offset size - param_num of the shared list; those entries are then removed
        // and the result pushed. Units 8, 3, -, 2, - go [8,3] → [5] → [5,2] → [3], and the answer
        // is the entry left at index 0.
        List<Double> result_list = new ArrayList<>();
        for (calculate_unit calculate_unit: calculate_units) {
            if (calculate_unit instanceof calculate_value) {
                result_list.add(((calculate_value)calculate_unit).get_value());
            } else {  //看到计算的运算符号或函数就根据其需要的参数个数从后往前去参数算出结果压回结果栈中。
                int param_num = ((calculate_function)calculate_unit).get_param_num();
                double result = ((calculate_function)calculate_unit).calculate(result_list, result_list.size() - param_num);
                for (int i = 0; i < param_num; i++) {  //逐个将参数出栈
                    result_list.remove(result_list.size() - 1);
                }
                result_list.add(result);
            }
        }
        return result_list.get(0);
    }

    /**
     * 辅助类，记录一个fragment片段
     */
    static class latex_fragment {
        /**
         * Already rendered LaTeX for a finished sub-expression, not the raw source text.
         */
        String text;  //字符串表示
        /**
         * Set when the fragment was closed by a ')', so an operator using it as an operand can
         * restore \left( \right) around it.
         */
        boolean has_bracelet;
        /**
         * Operators decide which fragments are their operands by comparing this position with
         * their own recorded one.
         */
        int start_pos;  //在表达式中的起始位置

        latex_fragment(String text, int start_pos, boolean has_bracelet) {
            this.text = text;
            this.start_pos = start_pos;
            this.has_bracelet = has_bracelet;
        }
    }

    /**
     * 根据一个输入的字符串表达式生成对应的LaTeX字符串，无法解析的部分标红。
     * @param expression 一个字符串，表示表达式
     * @param geometry_objects 当前环境下存在的所有的几何对象
     * @param values 从名字到每一个量的映射
     * @param allow_x 是否允许表达式中使用x作为变量
     * @return 该表达式对应的LaTeX字符串
     */
    public static String generate_latex(String expression, List<geometry_object> geometry_objects, HashMap<String, Value> values, boolean allow_x) {
        // Same default as the generate_suffix overload.
        return generate_latex(expression, geometry_objects, new boolean[geometry_objects == null ? 0 : geometry_objects.size()], values, allow_x);
    }

    /**
     * 同上，只是多了一个参数。
     * @param is_child 表示每个几何对象是否为子节点，子节点不可被引用
     */
    public static String generate_latex(String expression, List<geometry_object> geometry_objects, boolean[] is_child, HashMap<String, Value> values, boolean allow_x) {
        // Stack of rendered operands; each popped operator merges the top fragments into one
        // fragment.
        List<latex_fragment> fragments = new ArrayList<>();
        // Operator names as source text (red-wrapped for unknown functions), kept parallel to
        // functions_pos and functions_priority and mirroring the operator stack in
        // generate_suffix.
        List<String> functions = new ArrayList<>();
        // Source index of each stacked operator; fragments starting at or after it are its right
        // operand or function argument.
        List<Integer> functions_pos = new ArrayList<>();
        List<Integer> functions_priority = new ArrayList<>();
        int i = 0;
        // Same '$' terminator as in generate_suffix, so the final token pops every pending
        // operator.
        expression += '$';
        char current_char;

        Gson gson = new Gson();

        while (i < expression.length()) {
            current_char = expression.charAt(i);
            // Logs the state at each step, serialising the stacks to JSON with Gson.
            Log.e("debug", current_char + " " + gson.toJson(fragments) + " " + gson.toJson(functions) + " " + gson.toJson(functions_pos) + " " + gson.toJson(functions_priority));
            // Numbers are kept as their source text. A literal with two or more dots is shown in
            // red where generate_suffix would throw.
            if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                int j = i + 1;

                int number_of_dots = 0;
                if (current_char == '.') {
                    number_of_dots = 1;
                }

                while (j < expression.length()) {
                    char c = expression.charAt(j);
                    if (c >= '0' && c <= '9') {
                        j++;
                    } else if (c == '.') {
                        j++;
                        number_of_dots++;
                    } else {
                        break;
                    }
                }
                if (number_of_dots >= 2) {
                    fragments.add(new latex_fragment("\\textcolor{red}{" + expression.substring(i, j) + "}", i, false));
                } else {
                    fragments.add(new latex_fragment(expression.substring(i, j), i, false));
                }
                i = j;
            } else if (current_char == '#') {
                int j = i + 1;
                int index = 0;
                boolean formatted = true;
                while (j < expression.length()) {
                    char c = expression.charAt(j);
                    if (c >= '0' && c <= '9') {
                        index *= 10;
                        index += c - '0';
                        j++;
                    } else if (c == '+' || c == '-' || c == '*' || c == '/' || c == '^' || c == '(' || c == ')' || c == '$') {
                        break;
                    } else {
                        formatted = false;
                        j++;
                    }
                }
                String latex_string;
                // The conditions are tested left to right, so is_child is indexed only after the
                // index is known to lie in 1..size.
                if (!formatted || j == i + 1 || index > geometry_objects.size() || index <= 0 || is_child[index - 1]) {
                    latex_string = "\\textcolor{red}{" + expression.substring(i, j) + "}";
                } else {
                    index--;
                    geometry_object geometry_object = geometry_objects.get(index);
                    // A valid reference shows the object's own LaTeX rather than "#n".
                    latex_string = geometry_object.get_latex(false);
                }
                fragments.add(new latex_fragment(latex_string, i, false));
                // Implicit multiplication again, recorded at position i. The reference fragment
                // starting at i becomes the right operand and the number before it the left
                // operand.
                if (i != 0) {
                    current_char = expression.charAt(i - 1);
                    if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                        functions.add("*");
                        functions_priority.add(2);
                        functions_pos.add(i);
                    }
                }
                i = j;
            } else {
                int j = i + 1;
                String word;
                boolean is_word = false;
                boolean is_func = false;
                if ((current_char >= 'a' && current_char <= 'z') || (current_char >= 'A' && current_char <= 'Z')) {
                    is_word = true;
                    while (j < expression.length()) {
                        char c = expression.charAt(j);
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                            j++;
                        } else {
                            if (expression.charAt(j) == '(') {
                                is_func = true;
                            }
                            break;
                        }
                    }
                }
                if (is_word && !is_func) {
                    // pi is shown as \pi and other names verbatim. Validity is judged by
                    // generate_const, so unknown or child-only names turn red.
                    String const_name = expression.substring(i, j);
                    if (const_name.equals("pi")) {
                        const_name = "\\pi";
                    }
                    calculate_value calculate_value = generate_const(expression.substring(i, j), is_child, values, allow_x);
                    if (calculate_value != null) {
                        fragments.add(new latex_fragment(const_name, i, false));
                    } else {
                        fragments.add(new latex_fragment("\\textcolor{red}{" + const_name + "}", i, false));
                    }
                    if (i != 0) {
                        current_char = expression.charAt(i - 1);
                        if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                            functions.add("*");
                            functions_priority.add(2);
                            functions_pos.add(i);
                        }
                    }
                    i = j;
                    // Constants need no operator handling, and i has already moved past the word.
                    continue;
                }
                String first_word = expression.substring(i, j);
                // Unknown function names are still stacked. They are later formatted through the
                // generic \text template, since generate_calculate_function returns null for the
                // red-wrapped name.
                if (is_word && generate_calculate_function(first_word) == null) {  //未知的函数名标红
                    word = "\\textcolor{red}{" + first_word + "}";
                } else {
                    word = first_word;
                }
                boolean is_unary = false;
                int p;
                // Sign collapsing and the unary test follow generate_suffix.
                if (word.equals("+") || word.equals("-")) {
                    boolean positive = word.equals("+");
                    while (j < expression.length()) {
                        char c = expression.charAt(j);
                        if (c == '-') {
                            positive = !positive;
                        } else if (c == '+') {
                        } else {
                            break;
                        }
                        j++;
                    }
                    word = (positive == true ? "+" : "-");
                    if (i == 0) {
                        is_unary = true;
                    } else {
                        current_char = expression.charAt(i - 1);
                        is_unary = !(current_char == ')' || (current_char >= '0' && current_char <= '9') || (current_char >= 'a' && current_char <= 'z') || (current_char >= 'A' && current_char <= 'Z') || current_char == '.');
                    }
                }
                if (is_unary) {
                    // The empty fragment at i is the left operand and the '-' is recorded at i+1.
                    // The operand after the signs becomes its right side, so the output reads as a
                    // leading minus.
                    if (word.equals("-")) {  //单目负号视为空片段与后续部分相减，单目正号直接忽略
                        fragments.add(new latex_fragment("", i, false));
                        functions.add(word);
                        functions_priority.add(1);
                        functions_pos.add(i + 1);
                    }
                } else {
                    // As in generate_suffix, "2(" gets a '*' recorded at the position of the '('.
                    if (word.equals("(")) {
                        if (i != 0) {
                            current_char = expression.charAt(i - 1);
                            if ((current_char >= '0' && current_char <= '9') || current_char == '.') {
                                functions.add("*");
                                functions_priority.add(2);
                                functions_pos.add(i);
                            }
                        }
                    }
                    int priority = get_priority(word);
                    p = functions.size() - 1;
                    // Same pop order as generate_suffix, including right-associative '^' and '('
                    // as a floor; popping here builds LaTeX instead of numbers.
                    while (p >= 0 && priority <= functions_priority.get(p)) {
                        if (priority == POW_PRIORITY && functions_priority.get(p) == POW_PRIORITY) {
                            break;
                        }
                        if (functions_priority.get(p) == LEFT_BRACELET_PRIORITY) {
                            if (priority == RIGHT_BRACELET_PRIORITY) {
                                // The result is marked as bracketed only if some fragment started
                                // inside the brackets. For "()" the last fragment, if any, lies
                                // before '(' and is left unmarked.
                                if (!fragments.isEmpty() && fragments.get(fragments.size() - 1).start_pos > functions_pos.get(p)) {
                                    fragments.get(fragments.size() - 1).has_bracelet = true;
                                }
                                functions.remove(p);
                                functions_priority.remove(p);
                                functions_pos.remove(p);
                            }
                            break;
                        }
                        // Unknown names and stray characters get a generic template that prints
                        // the name as text followed by the argument. Known functions supply their
                        // own template and latex_type.
                        String function_type = functions.get(p);
                        calculate_function temp_f = generate_calculate_function(function_type);
                        calculate_function.latex_type latex_type;
                        String latex_template;
                        if (temp_f == null) {
                            latex_type = calculate_function.latex_type.FUNCTION;
                            // A '%' in the name is doubled so that String.format keeps it, as \%.
                            latex_template = "\\text{" + functions.get(p).replace("%", "\\%%") + "}%1$s";
                        } else {
                            latex_type = temp_f.get_latex_type();
                            latex_template = temp_f.get_latex_template();
                        }
                        Log.e("add_function", temp_f + " " + latex_type + " " + latex_template);
                        // Function case: every fragment starting at or after the function's
                        // position is joined in source order as its argument and removed, or a red
                        // '?' is used when there is none. FUNCTION adds \left( \right) and
                        // FUNCTION_NO_BRACELET does not. The result is stored at the function's
                        // position so an enclosing operator can collect it.
                        if (latex_type == calculate_function.latex_type.FUNCTION || latex_type == calculate_function.latex_type.FUNCTION_NO_BRACELET) {
                            StringBuilder param = new StringBuilder();
                            int find = 0;
                            int pushed_j = fragments.size() - 1;
                            while (pushed_j >= 0 && fragments.get(pushed_j).start_pos >= functions_pos.get(p)) {
                                find++;
                                param.insert(0, fragments.get(pushed_j).text);
                                fragments.remove(pushed_j);
                                pushed_j--;
                            }
                            if (find == 0) {
                                param = new StringBuilder("\\textcolor{red}{?}");
                            }
                            if (latex_type == calculate_function.latex_type.FUNCTION) {
                                param.insert(0, "\\left(").append("\\right)");
                            }
                            fragments.add(new latex_fragment(String.format(latex_template, param), functions_pos.get(p), false));
                        } else {
                            // Operator case: fragments starting at or after the operator's
                            // position form the right operand. With the OPERATOR type a bracketed
                            // one gets \left( \right) back; other operator types don't add them on
                            // this side.
                            StringBuilder param = new StringBuilder();
                            boolean g_find = false;
                            int pushed_j = fragments.size() - 1;
                            while (pushed_j >= 0 && fragments.get(pushed_j).start_pos >= functions_pos.get(p)) {
                                g_find = true;
                                param.append(fragments.get(pushed_j).text);
                                if (fragments.get(pushed_j).has_bracelet && latex_type == calculate_function.latex_type.OPERATOR) {
                                    param.insert(0, "\\left(").append("\\right)");
                                }
                                fragments.remove(pushed_j);
                                pushed_j--;
                            }
                            // The left operand is the single fragment just below. It is taken only
                            // if no operator lies below on the stack, or if the fragment starts at
                            // or after that operator's position. In "2+(*3)" the fragment "2"
                            // starts before the '(' at 2, so the '*' gets a red '?' on its left
                            // instead of taking "2".
                            StringBuilder param_left = new StringBuilder();
                            boolean g_left_find = false;
                            if (pushed_j >= 0 && (p == 0 || fragments.get(pushed_j).start_pos >= functions_pos.get(p - 1))) {
                                g_left_find = true;
                                // On the left, bracketed operands regain \left( \right) for every
                                // type except OPERATOR_NO_BRACELET.
                                if (fragments.get(pushed_j).has_bracelet && latex_type != calculate_function.latex_type.OPERATOR_NO_BRACELET) {
                                    param_left.insert(0, "\\left(").append(fragments.get(pushed_j).text).append("\\right)");
                                } else {
                                    param_left.append(fragments.get(pushed_j).text);
                                }
                                fragments.remove(pushed_j);
                            }
                            if (!g_left_find) {
                                param_left.append("\\textcolor{red}{?}");
                            }
                            if (!g_find) {
                                param.append("\\textcolor{red}{?}");
                            }
                            // The template receives the left operand, then the right one. The
                            // combined fragment takes the operator's position and stays
                            // unbracketed until a later ')' marks it.
                            fragments.add(new latex_fragment(String.format(latex_template, param_left, param), functions_pos.get(p), false));
                        }
                        functions.remove(p);
                        functions_priority.remove(p);
                        functions_pos.remove(p);
                        p--;
                    }
                    // As in generate_suffix, ')' is dropped after its '(' is removed, while the
                    // terminator and every other token are stacked.
                    if (priority != RIGHT_BRACELET_PRIORITY) {
                        functions.add(word);
                        functions_priority.add(priority);
                        functions_pos.add(i);
                    }
                }
                i = j;
            }
        }
        // The first fragment is the rendered expression. Any fragments left beside it were not
        // joined by an operator and are appended in red: "(1)2" renders 1 followed by a red 2.
        StringBuilder final_ret = new StringBuilder();
        final_ret.append(fragments.get(0).text);
        if (fragments.size() >= 2) {
            final_ret.append("\\textcolor{red}{");
            for (int k = 1; k < fragments.size(); k++) {
                final_ret.append(fragments.get(k).text);
            }
            final_ret.append("}");
        }
        return final_ret.toString();
    }

    /**
     * 把一个double按保留max_decimal位小数（四舍五入）转为LaTeX字符串。
     * @param has_double_dots 是否在末尾添加\cdots
     */
    public static String double_to_latex(double value, int max_decimal, boolean has_double_dots) {
        // NaN and the infinities get fixed text before any string handling.
        if (Double.isNaN(value)) {
            return "\\text{NaN}";
        }
        if (Double.isInfinite(value)) {
            if (value > 0) {
                return "∞";
            } else {
                return "-∞";
            }
        }
        // Works on the text of Double.toString: plain "d.ddd" with at least one decimal digit for
        // magnitudes from 10^-3 up to 10^7, otherwise "d.dddE±n". The loop walks this text,
        // counting decimal digits and rounding at the digit just past max_decimal.
        String str = String.valueOf(value);
        // decimal_print counts digits seen after the dot, first_part holds the rounded mantissa
        // once known, and special with end_pos marks a positive exponent to be shown as a power of
        // ten.
        int decimal_print = 0;
        String first_part = null;
        int end_pos = 0;
        boolean special = false;
        boolean is_dot_appeared = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // On reaching the exponent, a mantissa with at most max_decimal decimals has not been
            // rounded yet, so it is padded with zeros to exactly max_decimal decimals.
            if (c == 'E') {
                if (decimal_print <= max_decimal) {
                    StringBuilder builder = new StringBuilder(str.substring(0, i));
                    for (int j = decimal_print; j < max_decimal; j++) {
                        builder.append('0');
                    }
                    first_part = builder.toString();
                }
                // Negative exponent: the exponent digits are parsed so the value can be written
                // out as 0.000… instead.
                if (str.charAt(i + 1) == '-') {
                    int power = 0;
                    for (int j = i + 2; j < str.length(); j++) {
                        power *= 10;
                        power += str.charAt(j) - '0';
                    }
                    // The value is too small to reach the last shown decimal even after rounding:
                    // 1.0E-5 with max_decimal 3 has power 5 > 4 and gives "0.000".
                    if (power > max_decimal + 1) {
                        if (max_decimal == 0) {
                            return "0";
                        } else {
                            StringBuilder ret_builder = new StringBuilder("0.");
                            for (int j = 0; j < max_decimal; j++) {
                                ret_builder.append("0");
                            }
                            if (has_double_dots) {
                                ret_builder.append("\\cdots");
                            }
                            return ret_builder.toString();
                        }
                    } else {
                        // The mantissa, sign removed, is padded to max_decimal decimals. split_pos
                        // is the mantissa index of the first digit that falls beyond max_decimal
                        // once the value is shifted right by power places. For 1.25E-3 with
                        // max_decimal 4: "1.2500", split_pos 4-3+2 = 3, and its digit '5' rounds
                        // "12" up to "13", which is zero-filled to "0.0013".
                        StringBuilder str_builder = new StringBuilder();
                        String no_power = str.substring(0, i);
                        boolean is_negative = false;
                        if (no_power.charAt(0) == '-') {
                            is_negative = true;
                            no_power = no_power.substring(1);
                        }
                        StringBuilder no_power_builder = new StringBuilder(no_power);
                        for (int j = no_power.length() - 2; j < max_decimal; j++) {
                            no_power_builder.append('0');
                        }
                        no_power = no_power_builder.toString();
                        int split_pos = power > max_decimal ? 0 : max_decimal - power + 2;
                        // Rounding up walks left from split_pos, turning 9s into 0s, skipping the
                        // dot and bumping the first other digit. With power = max_decimal+1
                        // (split_pos 0) and a leading digit of 5 or more, only the '1' is
                        // produced: 5.0E-5 at 4 decimals gives 0.0001.
                        if  (no_power.charAt(split_pos) >= '5' && no_power.charAt(split_pos) <= '9') {  //需要向下一位进一，最终结果实际要舍去尾部
                            for (int j = split_pos - 1; j >= -1; j--) {
                                if (j == -1) {
                                    str_builder.insert(0, '1');
                                    break;
                                }
                                char c2 = no_power.charAt(j);
                                if (c2 == '9' || c2 == '.') {
                                    if (c2 != '.') {
                                        str_builder.insert(0, '0');
                                    }
                                } else if (j == 0) {
                                    str_builder.insert(0, (char)(c2 + 1));
                                    break;
                                } else {
                                    str_builder.insert(0, (char)(c2 + 1)).insert(0, no_power.substring(2, j)).insert(0, no_power.charAt(0));
                                    break;
                                }
                            }
                        } else if (split_pos != 0) {
                            str_builder.append(no_power.charAt(0)).append(no_power.substring(2, split_pos));
                        } else {
                            is_negative = false;
                        }
                        // Zero-filling on the left up to max_decimal digits puts the kept digits
                        // at the right decimal places.
                        for (int j = str_builder.length(); j < max_decimal; j++) {
                            str_builder.insert(0, '0');
                        }
                        str_builder.insert(0, "0.");
                        if (is_negative) {
                            str_builder.insert(0, '-');
                        }
                        if (has_double_dots) {
                            str_builder.append("\\cdots");
                        }
                        return str_builder.toString();
                    }
                } else {
                    special = true;
                    end_pos = i;
                    break;
                }
            } else if (c == '.') {
                is_dot_appeared = true;
            } else if (is_dot_appeared) {
                decimal_print++;
                // Only the first digit beyond max_decimal decides rounding. Later digits are still
                // counted but never change first_part.
                if (decimal_print == max_decimal + 1) {
                    char char_next = str.charAt(i);
                    // Half-up rounding on the text: walking left, 9s become 0s, the dot is kept
                    // only when decimals are wanted, and the first other digit is incremented with
                    // everything before it copied. Reaching the start gives a leading '1', and
                    // reaching '-' gives "-1". For 9.96 at 1 decimal, the '6' triggers the walk,
                    // which builds "0", ".0", "0.0", then "10.0".
                    if (char_next >= '5' && char_next <= '9') {  //需要向下一位进一，最终结果实际要舍去尾部
                        StringBuilder str_builder = new StringBuilder();
                        for (int j = i - 1; j >= -1; j--) {
                            if (j == -1) {
                                str_builder.insert(0, '1');
                                break;
                            }
                            char c2 = str.charAt(j);
                            if (c2 == '9' || c2 == '.') {
                                if (c2 != '.') {
                                    str_builder.insert(0, '0');
                                } else if (max_decimal > 0) {
                                    str_builder.insert(0, '.');
                                }
                            } else if (c2 == '-') {
                                str_builder.insert(0, "-1");
                                break;
                            } else {
                                str_builder.insert(0, (char)(c2 + 1)).insert(0, str.substring(0, j));
                                break;
                            }
                        }
                        first_part = str_builder.toString();
                    } else {
                        // Rounding down cuts before this digit, and with max_decimal 0 the dot
                        // goes too, so 3.4 gives "3".
                        first_part = str.substring(0, max_decimal == 0 ? i - 1 : i);
                    }
                }
            }
        }
        // With fewer decimals than max_decimal and no exponent, the text is zero-padded: 2.5 with
        // max_decimal 3 gives "2.500".
        if (first_part == null) {
            StringBuilder builder = new StringBuilder(str);
            for (int j = decimal_print; j < max_decimal; j++) {
                builder.append('0');
            }
            first_part = builder.toString();
        }
        // A negative value that rounded to all zeros loses its sign, so -0.004 at 2 decimals
        // becomes "0.00" rather than "-0.00".
        if (first_part.charAt(0) == '-') {
            boolean all_zero = true;
            for (int j = 1; j < first_part.length(); j++) {
                char c = first_part.charAt(j);
                if (c == '.' || c == '0') {
                    continue;
                }
                all_zero = false;
                break;
            }
            if (all_zero) {
                first_part = first_part.substring(1);
            }
        }
        StringBuilder ret_builder = new StringBuilder(first_part);
        // The \cdots marker is not added when an exponent is shown.
        if (special) {
            ret_builder.append("\\times10^{").append(str.substring(end_pos + 1)).append('}');
        } else if (has_double_dots) {
            ret_builder.append("\\cdots");
        }
        return ret_builder.toString();
    }
}
