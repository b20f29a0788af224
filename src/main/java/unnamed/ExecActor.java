/*
 * Holds one element's parameters and bounds and builds its widget lazily on the first getElement.
 * The widget class follows the lower-cased type prefix, with TextView as the fallback.
 * disposeElement idles a ready widget, resets it and drops it, so the next getElement builds a new
 * one.
 */
package unnamed;

public final class ExecActor extends Element
{

	public ParameterElement attributes;

	public BaseWidget currentElement;

	public RectSpec bounds;

	public boolean closed = false;

	public ExecActor(AppContext document)
	{
		super(document, "ExecActor");
	}

	public final BaseWidget getElement()
	{
		if (currentElement == null)
		{
			attributes.getAttribute("Player");
			createElement();
		}
		return currentElement;
	}

	private void createElement()
	{
		String type = attributes.type.toLowerCase();
		if (type.startsWith("text"))
		{
			currentElement = new TextView(this);
		}
		else if (type.startsWith("bitmaptext"))
		{
			currentElement = new WrappedText(this);
		}
		else if (type.startsWith("image"))
		{
			currentElement = new ImageView(this);
		}
		else if ("rectangle|roundrectangle|ellipse".indexOf(type) != -1)
		{
			currentElement = new ShapeView(this);
		}
		else if (type.startsWith("audio"))
		{
			currentElement = new AudioView(this);
		}
		else if (type.startsWith("video"))
		{
			currentElement = new VideoScreen(this);
		}
		else if (type.startsWith("var"))
		{
			currentElement = new TextInputScreen(this);
		}
		else if (type.startsWith("dynamicmenu"))
		{
			currentElement = new DynamicMenuView(this);
		}
		else
		{
			currentElement = new TextView(this);
		}
	}

	public final void disposeElement()
	{
		if (currentElement != null)
		{
			// Only a ready widget is marked idle before it is reset.
			if (currentElement.isReady())
			{
				currentElement.markIdle();
			}
			currentElement.reset();
			currentElement = null;
		}
	}

}
