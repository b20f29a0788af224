/*
 * A variable whose "value" attribute executeVarOp changes, as text when its type attribute is 0 or
 * as an integer when it is 1. After each call, every registered observer gets onShow and the
 * canvas is repainted.
 */
package unnamed;

import java.util.Vector;

public final class VarElement extends ParameterElement
{

	public Vector observers = new Vector(2);

	public VarElement(AppContext document)
	{
		super(document, "Var");
	}

	public final void handle(Object o)
	{
		// Duplicate registrations are ignored, so each observer is notified once per change.
		if (!observers.contains(o))
		{
			observers.addElement(o);
		}
	}

	public final void executeVarOp(String varOp, String varValue)
	{
		int type;
		int op;
		String value;
		type = getIntAttribute("type");

		// The operand is expanded through variables, indexes and templates, in that order, before
		// use.
		varValue = expandVariables(varValue, null);
		varValue = expandIndexes(varValue, null);
		varValue = expandTemplate(varValue, null, null);

		value = getAttribute("value");

		try
		{
			// A non-numeric operation code becomes -1, which matches no case but still notifies
			// observers.
			op = Integer.parseInt(varOp);
		}
		catch (NumberFormatException e)
		{
			op = -1;
		}

		if (type == 0)
		{
			switch (op)
			{
				case 0: // Concatenate
					setAttribute("value", value + varValue);
					break;
				case 1: // Set
					setAttribute("value", varValue);
					break;
			}
		}
		else if (type == 1)
		{
			int number1 = 0;
			try
			{
				// A non-numeric current value counts as 0, as does an operand that fails to parse.
				// With value "5" and an operand evaluating to 2, op 10 stores "3".
				number1 = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				number1 = 0;
			}

			int number2 = 0;
			try
			{
				number2 = ExpressionParser.parse(varValue).getCount();
			}
			catch (Exception e)
			{
				number2 = 0;
			}

			switch (op)
			{
				case 10: // Subtract
					setAttribute("value", String.valueOf(number1 - number2));
					break;
				case 11: // Add
					setAttribute("value", String.valueOf(number1 + number2));
					break;
				case 12: // Set
					setAttribute("value", String.valueOf(number2));
					break;
			}
		}
		// Observers are notified after every call, even when no case matched.
		notifyObservers();
	}

	private void notifyObservers()
	{
		for (int i = 0, count = observers.size(); i < count; i++)
		{
			ScreenListener observer = (ScreenListener) observers.elementAt(i);
			observer.onShow();
		}

		document.canvas.repaint();
	}

}
