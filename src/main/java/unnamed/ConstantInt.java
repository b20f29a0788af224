/*
 * A Countable that always reports the integer it was built with.
 */
package unnamed;

public final class ConstantInt implements Countable
{
	private int value;

	public ConstantInt(int value)
	{
		this.value = value;
	}

	public int getCount()
	{
		return value;
	}
}
