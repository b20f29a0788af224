/*
 * A timed container step whose type string decides how its children run. "par" starts every child
 * whose time window covers the current time. "seq" runs one child at a time and starts the next
 * sibling when one is removed. "excl" keeps a single active child. activeChildren tracks the
 * running children: suspendTasks creates it, startTasks fills it, and activateChild and
 * removeChild swap entries only while the container is in state 2. An optional keyMap is bound to
 * the document on suspend and hold, and on reset it is unbound and all children are dropped.
 */
package unnamed;

import java.util.Vector;

public class CompositeItem extends TimedStep
{
    public CompositeItem(AppContext appContext, String type, int offset, int period)
    {
        super(appContext, type);
        super.period = period;
        super.offset = offset;
    }
    
    public final boolean isContainer() 
    {
        return true;
    }
    
    public CompositeItem(AppContext appContext, String type, int offset, int period, int repeat, String label)
    {
      this(appContext, type, offset, period);
      repeatLimit = repeat;
      setAttribute("ID", label);
    }
   
    public final void releaseSelected()
    {
        if(isExclusive())
          activateChild((TimedStep)firstChild());
    }
    
    public final void selectChild(TimedStep timedStep) 
    {     
        activateChild(timedStep);
    }
    
    public final void activateChild(TimedStep timedStep) 
    {
        // Requests made outside state 2 are ignored, so children switch only while the container
        // runs.
        if(state != 2) 
            return;
        
        // An excl container stops every running child first, and a seq stops only its first active
        // entry. Any other type keeps the running children and just adds this one.
        if(isExclusive())
        {
            int n = activeChildren.size();
            
            for (int i = 0; i < n; i++) {
                ((TimedStep)activeChildren.elementAt(i)).stop();
            }
            activeChildren.removeAllElements();
        }
        else if(type.equals("seq"))
        {
            if (!activeChildren.isEmpty())
                ((TimedStep)activeChildren.elementAt(0)).stop();
            activeChildren.removeAllElements();
        }
        
        activeChildren.addElement(timedStep);
        timedStep.scheduleStart(0);
    }

    public final void removeChild(TimedStep timedStep)
    {
        if(state == 2) 
        {//stop the child and, in a sequence, start the next one
           activeChildren.removeElement(timedStep);
            timedStep.stop();
            if(type != "par") 
            {
              if(type.equals("seq")) 
              {
                TimedStep sibling;
                if((sibling = (TimedStep)timedStep.nextSibling()) != null) 
                {
                  activeChildren.addElement(sibling);
                  // The next sibling starts with its offset negated, which is the elapsed - offset
                  // form startTasks uses, taken at elapsed 0.
                  sibling.scheduleStart(-sibling.offset);
                }
              }
              else
                isExclusive();
            }
            timedStep.retryIfFlagged();
        }
    }
    
    public final void clearTasks() 
    {
        if(children != null) 
        {
            int n = children.size();
            // Each child is destroyed before the base tasks are cleared. The children list itself
            // is kept.
            for(int i=0;i<n;i++)
            {
                ((TimedStep)children.getItem(i)).destroy();
            }
        }
        super.clearTasks();
    }

    public final void suspendTasks() 
    {
	registerKeys();
        super.suspendTasks();
	    
	// Created only once, on the first suspend, before startTasks adds to it. Its initial capacity
	// is either 1 or the child count.
	if(activeChildren == null)
            activeChildren = type != "par" || children == null ?new Vector(1):new Vector(children.size());
    }
    
    public final boolean isExclusive() 
    { 
       return type.equals("excl");
    }
    
    public final void holdTasks() 
    {
     registerKeys();
     super.holdTasks();
    }
    
    public void startTasks()
     {
        super.startTasks();
        if(!hasChildren())
            return;
        
        int childCount = children.size();
        int accum;
        
	if(type.equals("par"))
	{
            for(int k =0;k<childCount;k++)
            {            
                TimedStep step = (TimedStep)children.getItem(k);
                // A child joins if its offset is set and its window from offset to offset + period
                // still covers elapsed, where a MAX_VALUE period means the window is open-ended.
                // With offset 2, period 5 and elapsed 4, 7 > 4, so the child starts 2 units in.
                if(step.offset != Integer.MAX_VALUE && (step.period == Integer.MAX_VALUE || step.offset + step.period > elapsed)) 
                {
                    step.scheduleStart(elapsed - step.offset);
                    activeChildren.addElement(step);
                }
            }
        }
        else if(type.equals("seq"))
         {
            accum = 0;
            for (int k = 0;k<childCount;k++)
            {
                TimedStep step = (TimedStep)children.getItem(k);
                // accum is the end time of child k, with each child's offset counted as a gap
                // after the previous child. For children (0,3) and (1,4) at elapsed 5: the first
                // accum is 3, which is not past 5; the second is 8, so that child starts 5 - 8 + 4
                // = 1 into its period.
                if((accum += step.offset + step.period) > elapsed)
                {
                    activeChildren.addElement(children.getItem(k));
                    step.scheduleStart(elapsed - accum + step.period);
                    break;
                }
            }
        }
        else if(type.equals("excl"))
        {
          chooseExclusive();
        }
    }

    private void chooseExclusive()
    {
        TimedStep activePar = null;

        int childCount = children.size();

        for(int k = 0;k<childCount;k++)
        {
            // A child listed in the document's exclusiveItems is chosen before any timing check.
            if(document.exclusiveItems.contains(children.getItem(k)))
            {
                activePar = (TimedStep)children.getItem(k);
            
                break;
            }
        }
        
        if (activePar == null) 
        {
            if(activePar == null)
            {
                for (int k = 0;k<childCount;k++) {
                    TimedStep step = (TimedStep)children.getItem(k);
                    if(step.offset != Integer.MAX_VALUE&& (step.period == Integer.MAX_VALUE||step.offset + step.period > elapsed)) 
                    {
                        // Among the timed candidates, the last one that has already begun is
                        // chosen. Candidates that have not begun yet are scheduled with a negative
                        // start instead.
                        if(elapsed - step.offset >= 0)
                            activePar = step;
                        else
                          step.scheduleStart(elapsed - step.offset);
                    }
                }
            }
        }
        
        if(activePar != null) 
          activateChild(activePar);
    }

    public final void activate()
    {
	if (!isExclusive())
		return;
	
	TimedStep iterator;
	
	//find the first container child, starting at index 1
	for (iterator = (TimedStep) children.getItem(1); iterator != null && !iterator.isContainer(); iterator = (TimedStep) iterator.nextSibling())
	{
		
	}
	
	if (iterator != null)
		activateChild(iterator);
    }

    public final void resetTasks() 
    {       
        super.resetTasks();
        
        // Every active child is stopped before the list is emptied. releaseChildren then drops the
        // children only if a keyMap was set.
        int n = activeChildren.size();
	for (int i = 0;i<n;i++) {
            
            ((TimedStep)activeChildren.elementAt(i)).stop();
	}
	activeChildren.removeAllElements();
	releaseChildren();
    }
    
    public final void destroy() 
    {
        super.destroy();
        if(children != null) 
        {
          children.removeAllElements();
	  children = null;
        }
    }
    
    private void registerKeys()
    {
      if(keyMap != null)
        document.bindKeys(keyMap,this);
    } 
    
    public final boolean hasKeyMap()
    {
        return keyMap != null;
    }
   
    private void releaseChildren()
    {
      if(keyMap != null) 
      {
        document.unbindKeys();
        
        for(int i=0;i<children.size();i++) {
            ((TimedStep)children.getItem(i)).destroy();
        }
        
        children.removeAllElements();
        children = null;
        System.gc();
      }
    }

    public Vector activeChildren;
    public String[][] keyMap = null;
}
