package unnamed;

public final class ExecActor extends Element
{

	public ParameterElement attributes;

	public View currentElement;

	public RootElement rootElement;

	public boolean closed = false;

	public ExecActor(Document document)
	{
		super(document, "ExecActor");
	}

	public final View getElement()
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
		String type = ( (TypedElement) attributes).type.toLowerCase();
		if (type.startsWith("text"))
		{
			currentElement = new TextView(this);
		}
		else if (type.startsWith("bitmaptext"))
		{
			currentElement = new BitmapTextView(this);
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
			currentElement = new VideoView(this);
		}
		else if (type.startsWith("var"))
		{
			currentElement = new VarView(this);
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
			if (currentElement.isReady())
			{
				currentElement.markIdle();
			}
			currentElement.reset();
			currentElement = null;
		}
	}

}
