/*
 * A base class holding a type string, with empty text by default.
 */
package unnamed;

public abstract class ItemBase {
    
    public String type;

    public String getText() 
    {
        return "";
    } 
}
