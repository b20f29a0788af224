/*
 * A callback interface through which an integer index is handed to the implementer.
 */
package unnamed;

public interface IntCallback {
    void onIndex(int index);
}
