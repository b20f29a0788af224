/*
 * A binary arithmetic node. splitIndex marks the operator character in an expression string,
 * parseOperands parses the text on each side with ExpressionParser, and evaluate applies the
 * operator code to the operands' getCount values.
 */
package unnamed;

public final class ArithmeticOp {
    public int splitIndex;
    public int operator;

    public ArithmeticOp(int splitPos, int opCode) {
        operator = opCode;
        splitIndex = splitPos;
    }

    public final Countable[] parseOperands(String expr) {
        Countable[] sources = new Countable[2];
        // For "12+3" with splitIndex 2, the operands are parsed from "12" and "3"; the operator
        // character itself is skipped.
        sources[0] = ExpressionParser.parse(expr.substring(0, splitIndex));
        sources[1] = ExpressionParser.parse(expr.substring(splitIndex + 1));
        return sources;
    }

    public final int evaluate(Countable[] operands) {
        switch (operator) {
            case 0:
                // Codes 0 to 4 are remainder, add, subtract, multiply and divide. Codes 0 and 4
                // throw ArithmeticException when the right count is zero.
                return operands[0].getCount() % operands[1].getCount();
            case 1:
                return operands[0].getCount() + operands[1].getCount();
            case 2:
                return operands[0].getCount() - operands[1].getCount();
            case 3:
                return operands[0].getCount() * operands[1].getCount();
            case 4:
                return operands[0].getCount() / operands[1].getCount();
            default:
                throw new RuntimeException("Unknown type: " + operator);
        }
    }
}
