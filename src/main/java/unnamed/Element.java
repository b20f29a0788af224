package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Node;

public class Element extends ItemBase
{

	public AppContext document;

	private Hashtable attributeTable = new Hashtable(8);

	public Element(AppContext document, String name)
	{
		this.document = document;
		type = name;
	}

	public void setAttribute(String name, String value)
	{
		attributeTable.put(name, value);
	}

	public String getAttribute(String name)
	{
		String value = (String) attributeTable.get(name);
		return value == null ? "" : value;
	}

	// -1 when the attribute is absent or not a number
	public int getIntAttribute(String name)
	{
		try
		{
			return Integer.parseInt(getAttribute(name).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	// an RRGGBB colour; -1 when absent or not hexadecimal
	public int getHexAttribute(String name)
	{
		try
		{
			return Integer.parseInt(getAttribute(name).trim(), 16);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public final String expandVariables(String s, ScreenListener listener)
	{
		return expand(s, listener, null, 1);
	}

	public final String expandIndexes(String s, ScreenListener listener)
	{
		return expand(s, listener, null, 2);
	}

	public final String expandTemplate(String s, ScreenListener listener,
									   Node contextNode)
	{
		return expand(s, listener, contextNode, 7);
	}

	// kinds: 1 variables, 2 dynamic menu indexes, 4 XPaths; the innermost template first
	private String expand(String s, ScreenListener listener,
						  Node contextNode, int kinds)
	{
		if (s.indexOf("{$") == -1)
		{
			return s;
		}

		StringBuffer out = new StringBuffer(s.length());
		Vector open = new Vector(2); // where each open "{$" stands in out
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '{' && s.startsWith("{$", i))
			{
				open.addElement(new Integer(out.length()));
			}
			else if (c == '}' && !open.isEmpty())
			{
				int start = ( (Integer) open.lastElement()).intValue();
				open.removeElementAt(open.size() - 1);
				String value = resolve(out.toString().substring(start + 2),
									   listener, contextNode, kinds);
				if (value != null)
				{
					out.setLength(start);
					out.append(value);
					continue;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	// the value of one template name, or null when it is not of the kinds asked
	private String resolve(String name, ScreenListener listener,
						   Node contextNode, int kinds)
	{
		ExecActor actor = document.findElement(name);
		if (actor != null && actor.attributes instanceof VarElement)
		{
			if ( (kinds & 1) == 0)
			{
				return null;
			}
			VarElement var = (VarElement) actor.attributes;
			if (listener != null)
			{
				var.handle(listener);
			}
			return var.getAttribute("value");
		}

		DynamicMenu menu = null;
		if (document.menuByName != null)
		{
			menu = (DynamicMenu) document.menuByName.get(name);
		}
		if (menu != null)
		{
			if ( (kinds & 2) == 0)
			{
				return null;
			}
			if (listener != null)
			{
				menu.handle(listener);
			}
			return menu.getAttribute("index");
		}

		if ( (kinds & 4) == 0)
		{
			return null;
		}
		Vector nodes = selectNodes(name, listener, contextNode);
		for (int i = 0; nodes != null && i < nodes.size(); i++)
		{
			Object node = nodes.elementAt(i);
			if (node instanceof Node)
			{
				return ElementFilter.textOf( (Node) node);
			}
			if (node != null)
			{
				return (String) node;
			}
		}
		return "";
	}

	/*
	 * A path is read from the context node, unless it is absolute or there is
	 * none: then from the document of an XmlData, "id:/path" naming the one in
	 * dataById, else firstData. null while that document is not there (an http
	 * source still loading, or data that failed to parse) or when there is no
	 * such XmlData.
	 */
	public final Vector selectNodes(String path, ScreenListener listener,
									Node contextNode)
	{
		XmlData data = null;
		boolean fromData = true;
		int colon = path.indexOf(":/");
		if (colon > 0 && path.indexOf('/') == colon + 1)
		{
			if (document.dataById != null)
			{
				data = (XmlData) document.dataById.get(path.substring(0, colon));
			}
			path = path.substring(colon + 1);
		}
		else if (contextNode != null && !path.startsWith("/"))
		{
			fromData = false;
		}
		else
		{
			data = document.firstData;
		}

		Vector nodes = new Vector(4);
		if (fromData)
		{
			if (data == null)
			{
				return null;
			}
			Document doc = data.getDocument(listener);
			if (doc == null)
			{
				return null;
			}
			nodes.addElement(doc);
		}
		else
		{
			nodes.addElement(contextNode);
		}

		XPathStep step = new XPathStep();
		int length = path.length();
		int i = path.startsWith("/") && !path.startsWith("//") ? 1 : 0;
		while (i < length)
		{
			int begin = i;
			if (path.startsWith("//", i))
			{
				i += 2;
			}
			int depth = 0;
			for (; i < length; i++)
			{
				char c = path.charAt(i);
				if (c == '[')
				{
					depth++;
				}
				else if (c == ']')
				{
					depth--;
				}
				else if (c == '/' && depth == 0)
				{
					break;
				}
			}
			step.parseStep(path.substring(begin, i));
			nodes = step.selectFrom(nodes);
			if (i < length && !path.startsWith("//", i))
			{
				i++;
			}
		}

		if (data != null)
		{
			data.releaseIfFree();
		}
		return nodes;
	}
}
