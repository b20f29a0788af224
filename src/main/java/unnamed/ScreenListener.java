/*
 * Interface declaring onShow and onHide; implementers supply both bodies.
 */
package unnamed;

public interface ScreenListener {
	public void onShow();

	public void onHide();
}
