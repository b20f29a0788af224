/*
 * Extends Element with parsing of semicolon-separated "name:value" pairs into attributes and with
 * resolving a resource reference to a numeric id.
 */
package unnamed;

import java.util.Vector;

public class ParameterElement extends Element
{

	public ParameterElement(AppContext document, String elemName)
	{
		super(document, elemName);
	}

	public void parseParameters(String params)
	{
		int idx;

		Vector vec = new Vector(4);
		// Splits on every ';' and keeps the text after the last one. "a:1;b;c:x:y" sets a to "1"
		// and c to "x:y", and skips "b" because it has no colon.
		while ( (idx = params.indexOf(';')) != -1)
		{
			vec.addElement(params.substring(0, idx));
			String temp = params.substring(idx + 1);
			params = temp;
		}

		vec.addElement(params);
		for (int i = 0; i < vec.size(); i++)
		{
			String nvPair = (String) vec.elementAt(i);
			if ( (idx = nvPair.indexOf(':')) != -1)
			{
				setAttribute(nvPair.substring(0, idx),
							 nvPair.substring(idx + 1));
			}
		}
	}

	public final int resolveResourceId(String nameOrId, ScreenListener node)
	{
		int resId = -1;

		// Names holding "{$" are template-expanded and looked up by name; others must be a decimal
		// id, and a non-number leaves -1.
		if (nameOrId.indexOf("{$") != -1)
		{
			nameOrId = expandTemplate(nameOrId, node, null);

			resId = document.midlet.findResFromName(nameOrId);
		}
		else
		{
			try
			{
				resId = Integer.parseInt(nameOrId);
			}
			catch (Exception e)
			{}
		}

		return resId;
	}
}
