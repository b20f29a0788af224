/*
 * Turns an expression string into a Countable. Spaces and tabs are removed and redundant outer
 * parentheses stripped. A plain integer becomes a ConstantInt; anything else goes to
 * ResolvedValue, which evaluates it when constructed and throws NumberFormatException out of parse
 * when it finds no operator.
 */
package unnamed;

public final class ExpressionParser {
	private ExpressionParser() {
	}

	public static Countable parse(String expr) {
		expr = stripOuterParentheses(stripWhitespace(expr));
		try {
			return new ConstantInt(Integer.valueOf(expr).intValue());
		} catch (NumberFormatException e) {
			return new ResolvedValue(negateLeadingMinus(expr));
		}
	}

	private static String negateLeadingMinus(String s) {
		if (s.length() < 2)
			return s;
		if (s.charAt(0) != '-' || Character.isDigit(s.charAt(1)))
			return s;
		// A minus before a non-digit becomes multiplication by -1, e.g. "-(3+4)" becomes
		// "-1*(3+4)"; "-5" is left for Integer.valueOf.
		return new StringBuffer().append("-1*").append(s.substring(1))
				.toString();
	}

	private static String stripOuterParentheses(String s) {
		// Parentheses are stripped only when no operator stands at depth 0, since removing the
		// ends of "(a)+(b)" would change it.
		boolean hasOperator = false;
		int depth = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '(')
				depth++;
			if (s.charAt(i) == ')')
				depth--;
			if (s.charAt(i) == '+' && depth == 0) {
				hasOperator = true;
				break;
			}
			if (s.charAt(i) == '-' && depth == 0) {
				hasOperator = true;
				break;
			}
			if (s.charAt(i) == '*' && depth == 0) {
				hasOperator = true;
				break;
			}
			if (s.charAt(i) == '/' && depth == 0) {
				hasOperator = true;
				break;
			}
			if (s.charAt(i) == '^' && depth == 0) {
				hasOperator = true;
				break;
			}
		}
		if (hasOperator)
			return s;
		int leadCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '(')
				break;
			leadCount++;
		}
		int tailCount = 0;
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) != ')')
				break;
			tailCount++;
		}
		// Removes as many as match on both ends: "((a)+b)" has two leading and one trailing, so
		// one pair goes, giving "(a)+b".
		int removeCount = Math.min(leadCount, tailCount);
		if (removeCount > 0) {
			s = s.substring(0, s.length() - removeCount);
			s = s.substring(removeCount);
		}
		return s;
	}

	private static String stripWhitespace(String s) {
		if (s.indexOf(' ') == -1 && s.indexOf('\t') == -1)
			return s;
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\t')
				result.append(c);
		}
		return result.toString();
	}
}
