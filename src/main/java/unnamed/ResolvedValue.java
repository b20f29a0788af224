package unnamed;

// a binary expression: split at its last lowest-precedence operator outside
// parentheses (a sign at the start or after another operator is no operator)
public final class ResolvedValue implements Countable
{
	private static final String OPERATORS = "%+-*/"; // ArithmeticOp codes 0..4

	private int value;

	public ResolvedValue(String expr)
	{
		int sumPos = -1, sumCode = 0, productPos = -1, productCode = 0;
		int depth = 0;
		for (int i = 0; i < expr.length(); i++)
		{
			char c = expr.charAt(i);
			int code = OPERATORS.indexOf(c);
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (code != -1 && depth == 0 && i > 0
					 && OPERATORS.indexOf(expr.charAt(i - 1)) == -1)
			{
				if (code == 1 || code == 2)
				{
					sumPos = i;
					sumCode = code;
				}
				else
				{
					productPos = i;
					productCode = code;
				}
			}
		}

		ArithmeticOp op;
		if (sumPos != -1)
			op = new ArithmeticOp(sumPos, sumCode);
		else if (productPos != -1)
			op = new ArithmeticOp(productPos, productCode);
		else
			throw new NumberFormatException("Not an expression: " + expr);
		value = op.evaluate(op.parseOperands(expr));
	}

	public int getCount()
	{
		return value;
	}
}
