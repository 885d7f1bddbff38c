/*
 * Keeps the calculator's expression as one string that the keypad methods edit a character at a
 * time, plus flags for a shown result, an error, and one stored memory value. Each key method
 * first drops a shown result or error where needed, then uses numberStart, endsWith and
 * openParentheses to decide what to append so the text stays parseable. selectEquals trims
 * dangling operators, closes open groups on a copy, and evaluates it with the recursive-descent
 * Parser, where × and ÷ bind tighter than + and −. The formatted result then replaces the
 * expression, and getExpression is what the display reads after every key.
 */
package com.dorralix.calculator.Logic;

import android.content.Context;

import com.dorralix.worksclocks.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Expression keypad logic of the floating calculator. Keys build an expression string such as
 * "2+3×(4−1)"; equals evaluates it with × and ÷ before + and −, and the result becomes the new
 * expression. A division by zero (or a malformed expression) shows the error text; the next key
 * starts a new expression.
 */
public class Calculator {

    /**
     * The operators are the typographic minus, times and division signs, not ASCII characters, and
     * every method compares against these constants.
     */
    public static final char ADD = '+', SUBTRACT = '−', MULTIPLY = '×', DIVIDE = '÷';

    /**
     * Loaded once in the constructor; getExpression shows it in place of the expression while
     * error is set.
     */
    private final String errorText;
    /**
     * The only text the display shows; it is final and only ever changed in place, so every helper
     * sees the same text.
     */
    private final StringBuilder expression = new StringBuilder();
    /** The expression holds a result (or the error) of the last equals. */
    private boolean showingResult;
    /**
     * Set only by a failed evaluation in selectEquals and reset only by clear().
     */
    private boolean error;
    /**
     * Holds one stored number string or null; null means the memory key stores on its next press,
     * and non-null means it inserts.
     */
    private String memory;

    public Calculator(Context context) {
        errorText = context.getString(R.string.calculatorError);
    }

    public String getExpression() {
        // While error is set the expression is not shown, though it still holds the trimmed text
        // that failed.
        if (error) return errorText;
        // An empty expression displays as "0" without storing it.
        return expression.length() == 0 ? "0" : expression.toString();
    }

    public void selectDigit(int digit) {
        startNewIfResult();
        // A lone leading zero is replaced rather than followed.
        int start = numberStart();
        // Example: in "3+0" the trailing number starts at index 2 and is just '0', so pressing 5
        // gives "3+5" rather than "3+05"; "0.0" is longer than one character and is kept.
        if (expression.length() - start == 1 && expression.charAt(start) == '0')
            expression.setLength(start);
        // A digit right after a closing parenthesis implies multiplication: "(2)" then 3 becomes
        // "(2)×3".
        if (endsWith(')')) expression.append(MULTIPLY);
        expression.append(digit);
    }

    public void selectDecimal() {
        startNewIfResult();
        // The trailing run of digits and dots; it is empty when the expression is empty or ends in
        // an operator or parenthesis.
        String number = expression.substring(numberStart());
        // A second dot in the same number is ignored.
        if (number.indexOf('.') >= 0) return;
        if (endsWith(')')) expression.append(MULTIPLY);
        // A bare dot gets a leading zero: "2+" then . gives "2+0.".
        if (number.isEmpty()) expression.append('0');
        expression.append('.');
    }

    public void selectAdd() {
        selectOperator(ADD);
    }

    public void selectSubtract() {
        selectOperator(SUBTRACT);
    }

    public void selectMultiply() {
        selectOperator(MULTIPLY);
    }

    public void selectDivide() {
        selectOperator(DIVIDE);
    }

    private void selectOperator(char op) {
        // After an error the operator starts from an empty expression; a plain result is kept so
        // the operator continues from it, e.g. result "5" then + gives "5+".
        if (error) clear();
        showingResult = false;
        // Example: on an empty expression − gives "−" and + gives "0+"; after "(" only − is taken
        // and any other operator is ignored.
        if (expression.length() == 0 || endsWith('(')) {
            // Only a sign may open an expression or a parenthesis.
            if (op == SUBTRACT) expression.append(op);
            else if (expression.length() == 0) expression.append('0').append(op);
            return;
        }
        char last = expression.charAt(expression.length() - 1);
        // A new operator replaces the previous one, so "3+" then × gives "3×"; if removing it
        // leaves nothing or an open parenthesis, it was a sign and only − can take its place.
        if (isOperator(last)) {
            expression.setLength(expression.length() - 1);
            if (expression.length() == 0 || endsWith('(')) {
                if (op == SUBTRACT) expression.append(op);
                return;
            }
        } else if (last == '.') {
            // A number ending in a dot is completed before the operator: "2." then + gives "2.0+".
            expression.append('0');
        }
        expression.append(op);
    }

    public void selectLeftParenthesis() {
        startNewIfResult();
        if (expression.length() > 0) {
            char last = expression.charAt(expression.length() - 1);
            // An opening parenthesis after a number or a closed group implies multiplication: "2"
            // then ( gives "2×(".
            if (Character.isDigit(last) || last == ')' || last == '.') expression.append(MULTIPLY);
        }
        expression.append('(');
    }

    public void selectRightParenthesis() {
        // A shown result or error makes this key do nothing rather than clearing.
        if (error || showingResult) return;
        // Closes only while a group is open and only after a complete operand, so "(2+" or "("
        // stays unchanged; this keeps openParentheses from going below zero.
        if (openParentheses() <= 0 || expression.length() == 0) return;
        char last = expression.charAt(expression.length() - 1);
        if (Character.isDigit(last) || last == ')' || last == '.') expression.append(')');
    }

    /** Deletes the last character; after a result or an error it clears. */
    public void selectRightArrow() {
        if (error || showingResult) {
            clear();
            return;
        }
        // Each operator is a single character, so one press removes a whole operator; removing a
        // ')' reopens that group for openParentheses.
        if (expression.length() > 0) expression.setLength(expression.length() - 1);
    }

    public void selectAc() {
        clear();
    }

    /** Changes the sign of the number being typed (or of the result). */
    public void selectPlusMinus() {
        if (error) return;
        showingResult = false;
        // With no digits typed, start equals the length, so any sign goes at the end.
        int start = numberStart();
        boolean typed = start < expression.length();
        // A minus acting as a sign, at the start or after an operator or '(', is removed: "3×−4"
        // becomes "3×4".
        if (start > 0 && expression.charAt(start - 1) == SUBTRACT && isUnary(start - 1)) {
            expression.deleteCharAt(start - 1);
        } else if (!typed && endsWith(')')) {
            return;
        } else if (typed && start > 0 && expression.charAt(start - 1) == SUBTRACT) {
            expression.setCharAt(start - 1, ADD);
        } else if (typed && start > 0 && expression.charAt(start - 1) == ADD) {
            expression.setCharAt(start - 1, SUBTRACT);
        } else {
            // Otherwise a sign minus is inserted before the number, or appended when none is typed
            // yet: "3×4" becomes "3×−4".
            expression.insert(start, SUBTRACT);
        }
    }

    /**
     * Tells a sign from a subtraction by what precedes the minus.
     */
    private boolean isUnary(int index) {
        return index == 0 || isOperator(expression.charAt(index - 1)) || expression.charAt(index - 1) == '(';
    }

    public void selectEquals() {
        if (error || expression.length() == 0) return;
        // A trailing operator or open parenthesis is dropped, unclosed parentheses are closed.
        while (expression.length() > 0 && (isOperator(expression.charAt(expression.length() - 1)) || endsWith('(')))
            expression.setLength(expression.length() - 1);
        // Trimming can leave nothing, for example from "(−"; then the key does nothing.
        if (expression.length() == 0) return;
        // Parentheses are closed only in a copy, so the typed text keeps its open groups if
        // evaluation fails: "2×(3+1" evaluates as "2×(3+1)" = 8.
        StringBuilder closed = new StringBuilder(expression);
        for (int i = openParentheses(); i > 0; i--) closed.append(')');
        try {
            String result = format(evaluate(closed.toString()));
            expression.setLength(0);
            // BigDecimal writes an ASCII '-', which is swapped for the keypad minus so that later
            // keys treat the result like typed text: "-4" shows as "−4".
            expression.append(result.startsWith("-") ? SUBTRACT + result.substring(1) : result);
            showingResult = true;
        } catch (ArithmeticException | IllegalArgumentException e) {
            error = true;
            showingResult = true;
        }
    }

    /** Memory key: the first press stores the shown value, the next inserts it and empties the memory. */
    public void selectMemMode() {
        if (error) return;
        if (memory == null) {
            // Only the trailing number is stored; with no number or a lone dot the memory stays
            // empty, so the next press tries to store again.
            String number = expression.substring(numberStart());
            if (!number.isEmpty() && !number.equals(".")) memory = number;
        } else {
            // Inserting after a result starts a new expression from the stored number.
            startNewIfResult();
            // After a number, dot or ')', the inserted value is multiplied in: "2" with memory "5"
            // gives "2×5".
            if (expression.length() > 0 && !isOperator(expression.charAt(expression.length() - 1))
                    && !endsWith('(')) expression.append(MULTIPLY);
            expression.append(memory);
            memory = null;
        }
    }

    // ---- evaluation ----

    /** Evaluates an expression of this keypad. Throws ArithmeticException on a division by zero. */
    public static BigDecimal evaluate(String text) {
        Parser p = new Parser(text);
        // The parser consumes what it can; any leftover character, such as an extra ')', is
        // rejected.
        BigDecimal value = p.expression();
        if (p.pos != text.length()) throw new IllegalArgumentException("Unexpected: " + text.charAt(p.pos));
        return value;
    }

    public static String format(BigDecimal value) {
        // Rounds to 12 significant digits before trimming zeros, so 1÷3 (0.3333333333333333 after
        // division) shows "0.333333333333", and 2÷3×3 (2.0000000000000001) shows "2".
        BigDecimal rounded = value.round(new MathContext(12));
        // A zero of any scale is written as plain "0".
        if (rounded.signum() == 0) return "0";
        // toPlainString avoids exponent notation, so 1E+3 prints as "1000".
        return rounded.stripTrailingZeros().toPlainString();
    }

    /**
     * A recursive-descent parser: expression handles + and −, term handles × and ÷, and factor
     * handles signs, parentheses and numbers; each reads from pos and leaves it after what it
     * consumed.
     */
    private static final class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        BigDecimal expression() {
            BigDecimal value = term();
            // The left-to-right loop makes 8−3−2 equal 3, not 7.
            while (pos < s.length() && (s.charAt(pos) == ADD || s.charAt(pos) == SUBTRACT)) {
                char op = s.charAt(pos++);
                BigDecimal right = term();
                value = op == ADD ? value.add(right) : value.subtract(right);
            }
            return value;
        }

        BigDecimal term() {
            BigDecimal value = factor();
            while (pos < s.length() && (s.charAt(pos) == MULTIPLY || s.charAt(pos) == DIVIDE)) {
                char op = s.charAt(pos++);
                BigDecimal right = factor();
                if (op == MULTIPLY) {
                    value = value.multiply(right);
                } else {
                    // Division rounds to DECIMAL64 (16 digits), so a non-terminating quotient such
                    // as 1÷3 does not throw; only a zero divisor ends in an error.
                    if (right.signum() == 0) throw new ArithmeticException("Division by zero");
                    value = value.divide(right, MathContext.DECIMAL64);
                }
            }
            return value;
        }

        BigDecimal factor() {
            if (pos >= s.length()) throw new IllegalArgumentException("Missing number");
            char c = s.charAt(pos);
            // A sign applies only to the following factor, so −2×3 is (−2)×3 and −−2 is 2; the
            // keypad minus and ASCII '-' both count.
            if (c == SUBTRACT || c == '-') {
                pos++;
                return factor().negate();
            }
            if (c == '(') {
                pos++;
                BigDecimal value = expression();
                // An unbalanced group is malformed text; selectEquals closes groups before
                // parsing.
                if (pos >= s.length() || s.charAt(pos) != ')') throw new IllegalArgumentException("Missing )");
                pos++;
                return value;
            }
            // Reads a run of digits and dots; if none is found here, the text lacks an operand.
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
            if (start == pos) throw new IllegalArgumentException("Missing number");
            String number = s.substring(start, pos);
            if (number.equals(".")) throw new IllegalArgumentException("Missing number");
            // A trailing dot is completed, so "5." reads as "5.0"; a run with two dots makes the
            // BigDecimal constructor throw NumberFormatException, which selectEquals catches as an
            // IllegalArgumentException.
            return new BigDecimal(number.endsWith(".") ? number + "0" : number);
        }
    }

    // ---- helpers ----

    private void clear() {
        // The memory survives a clear; only the expression and the two flags reset.
        expression.setLength(0);
        showingResult = false;
        error = false;
    }

    /** A digit after a result starts a new expression. */
    private void startNewIfResult() {
        if (showingResult) clear();
    }

    private boolean endsWith(char c) {
        return expression.length() > 0 && expression.charAt(expression.length() - 1) == c;
    }

    private static boolean isOperator(char c) {
        return c == ADD || c == SUBTRACT || c == MULTIPLY || c == DIVIDE;
    }

    /** Index where the trailing number (digits and dot) begins. */
    private int numberStart() {
        int i = expression.length();
        while (i > 0 && (Character.isDigit(expression.charAt(i - 1)) || expression.charAt(i - 1) == '.')) i--;
        return i;
    }

    /**
     * Net count of unclosed '('; selectRightParenthesis only adds ')' while this is positive.
     */
    private int openParentheses() {
        int open = 0;
        for (int i = 0; i < expression.length(); i++) {
            if (expression.charAt(i) == '(') open++;
            else if (expression.charAt(i) == ')') open--;
        }
        return open;
    }
}
