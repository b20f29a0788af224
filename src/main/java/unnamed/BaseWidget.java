/*
 * Keeps an ExecActor owner, that owner's attributes object and an integer state code, which the
 * mark, finish and terminate methods set. setText, onShow and canFocus are hooks with empty or
 * false defaults.
 */
package unnamed;

public abstract class BaseWidget implements ScreenListener
{
    public BaseWidget(ExecActor owner) 
    {
      attach(owner);
      // Construction and reset both leave the code at 5, and finish and terminate move it to 6.
      state = 5;
    }
    public final void attach(ExecActor owner) 
    {
      this.owner = owner;
      // Copied from the owner here, so a later change to owner.attributes is not seen until attach
      // runs again.
      registry = owner.attributes;
    }
    public boolean isReady() 
    {
        return state == 1;
    }
    
    public boolean canFocus()
    {
        return false;
    }
    public void reset()
    {
      owner = null;
      registry = null;
      state = 5;
    }
    public final void finish() 
    {
        clearText();
        state = 6;
    } 
    
    public void markReady() 
    {
        state = 1;
    } 
  
    public void markPaused() 
    {
        state = 4;
    }
    public void onTimer(int elapsed, long period)
    {
      markRunning();
    }
    
    public final void markRunning() 
    {
        state = 2;
    }
    public void markActive()
    {
        state = 2;
    }
    public void markDone()
    {
        state = 3;
    } 
    public final void terminate() 
    {
        setText(null);
        state = 6;
    } 
    
    public void markIdle()
    {
      state = 0;
    } 
    public final void clearText() 
    {
      setText(null);
    }
    
    public void setText(String g)
    {
        
    }

    public void onShow() 
    {
        
    } 
    public final void onHide()
    {
        disposed = true;
    }
    
    public ExecActor owner;
    public ParameterElement registry;
    public int state;
    public boolean disposed = false;
    
}
