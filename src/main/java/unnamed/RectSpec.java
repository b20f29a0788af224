/*
 * Parses five comma-separated integers, such as "10,20,100,40,2", into values. Widgets read 0-3 as
 * x, y, width and height, and the canvas sorts by 4.
 */
package unnamed;

public final class RectSpec {
	public int[] values = new int[5];

	public RectSpec(String s) {
		// A missing comma makes substring throw, and a non-number throws NumberFormatException.
		int comma = s.indexOf(',');
		values[0] = Integer.parseInt(s.substring(0, comma));
		int start = comma + 1;
		comma = s.indexOf(',', start);
		values[1] = Integer.parseInt(s.substring(start, comma));
		start = comma + 1;
		comma = s.indexOf(',', start);
		values[2] = Integer.parseInt(s.substring(start, comma));
		start = comma + 1;
		comma = s.indexOf(',', start);
		values[3] = Integer.parseInt(s.substring(start, comma));
		values[4] = Integer.parseInt(s.substring(comma + 1));
	}

	public final void bindTo(String name, AppContext app) {
		ExecActor factory = app.findElement(name);
		if (factory != null)
			factory.bounds = this;
	}
}
