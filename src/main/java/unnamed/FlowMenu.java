/*
 * A navigable menu container that handles arrow and fire keys only while in state 2. The
 * constructor reads a semicolon-separated key list into seven flags. With four or more direction
 * tokens it switches to cyclic mode, where each move follows the current item's getTarget
 * neighbour instead of an index. Items added through performSwitch form the list that moveNext and
 * movePrevious walk, wrapping around at the ends. Without items, seq and excl menus walk their
 * children by index through activateChild. startTasks adds the menu to the document's runningItems
 * and activates the item at currentIndex, and stop removes it again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class FlowMenu extends CompositeItem {
    public Vector items;

    public FlowMenu(AppContext ctx, String type, int offset, int period,int repeat,String keys, String id) {
        super(ctx, type, offset, period, repeat,id);

        currentIndex = 0;
        cyclic = false;
        // Flag order: 0 left, 1 right, 2 Ctrl-R, 3 Ctrl-Q, 4 enter, 5 down, 6 up.
        keyFlags = new boolean[]{false, false, false, false, false, false, false};

        int directionKeys = 0;
        int tokenEnd;
        // The added separator lets the loop read the last token too. For "VK_UP;VK_DOWN" the
        // tokens are VK_UP and then VK_DOWN.
        keys = keys + ";";
        while((tokenEnd = keys.indexOf(";")) != -1)
        {
            String key = keys.substring(0, tokenEnd);
            keys = keys.substring(tokenEnd + 1);
            if(key.equals("VK_RIGHT") || keys.equals("VK_RIGHT"))
            {
                keyFlags[1] = true;
                // The count grows once per matching token, so a repeated key is counted each time
                // it appears.
                directionKeys++;
            }
            if(key.equals("VK_LEFT") || keys.equals("VK_LEFT"))
            {
                keyFlags[0] = true;
                directionKeys++;
            }
            if(key.equals("VK_CTRL-VK_R") || keys.equals("VK_CTRL-VK_R"))
                keyFlags[2] = true;
            if(key.equals("VK_CTRL-VK_Q") || keys.equals("VK_CTRL-VK_Q"))
                keyFlags[3] = true;
            if(key.equals("VK_ENTER") || keys.equals("VK_ENTER"))
                keyFlags[4] = true;
            if(key.equals("VK_DOWN") || keys.equals("VK_DOWN"))
            {
                keyFlags[5] = true;
                directionKeys++;
            }
            if(key.equals("VK_UP") || keys.equals("VK_UP"))
            {
                keyFlags[6] = true;
                directionKeys++;
            }
        }
        
        //with all four direction keys, navigation follows each item's own neighbours
        if(directionKeys >= 4)
            cyclic = true;
    }

    public final boolean isFocusable() 
    {
        return true;
    }

    public final void performSwitch(TimedStep menuitem) 
    {
        if(items == null)
            items = new Vector(4);
           
        items.addElement(menuitem);
    }

    public final void startTasks() 
    {
        super.startTasks();

        document.runningItems.add(this);
        if(items != null)
          if(currentIndex >= 0 && currentIndex < items.size())
          {
            currentItem = (TimedStep)items.elementAt(currentIndex);
            currentItem.activate();
          }
        
    }

    public final void stop() 
    {
        super.stop();
        document.runningItems.remove(this);
    }

    public final boolean handleKey(int key) 
    {
       if(state == 2) 
       {
            // t starts true and is returned to the caller. It becomes false only after fire
            // handling or a successful non-cyclic move; cyclic moves leave it true.
            boolean t = true;
            switch(key)
            {
                case Canvas.DOWN:
                    if(keyFlags[5])
                      if(cyclic)
                        selectSibling(2);
                      else
                        t = moveNext();
                    break;
                case Canvas.LEFT:
                    if(keyFlags[0])
                      if(cyclic)
                        selectSibling(3);
                      else
                        t = movePrevious();
                    break;
                case Canvas.RIGHT:
                    if(keyFlags[1])
                      if(cyclic)
                        selectSibling(1);
                      else
                        t = moveNext();
                    break;
                case Canvas.FIRE:
                    if(keyFlags[4]) 
                    {
                      if(items != null) 
                        if(cyclic && currentItem != null) 
                        {
                          currentItem.runActions(0);
                        } 
                        else if(currentIndex != -1) 
                        {
                          ((TimedStep)items.elementAt(currentIndex)).runActions(0);
                        }
                      t = false;
                    }
                    break;
                case Canvas.UP:
                    if(keyFlags[6])
                      if(cyclic)
                        selectSibling(0);
                      else
                        t = movePrevious();
                    break;
                default:
                    break;
            }
            
            return t;
        }
        else
            return true;
    }

    private boolean moveNext() 
    {//false once the selection has moved
       boolean f = true;

       if(items != null)
       {
            f = false;
            
            int lastIndex = items.size() - 1;
            if(currentIndex != -1)
              ((TimedStep)items.elementAt(currentIndex)).releaseSelected();
            // Wraps to the first item after the last, so with three items, index 2 moves to 0.
            currentIndex = currentIndex < lastIndex ? currentIndex + 1 : 0;
            ((TimedStep)items.elementAt(currentIndex)).activate();

            
        } 
        else if(type.equals("seq") || type.equals("excl"))
        {
            f = false;
            // Starting from -1 jumps to child 1. Otherwise the index steps forward and wraps to 0
            // after the last child.
            currentIndex = currentIndex == -1 ? 1 : currentIndex < children.size() - 1 ? currentIndex + 1 : 0;
            activateChild((TimedStep)children.getItem(currentIndex));
         }
         
         return f;
    }

    private boolean movePrevious() 
    {//false once the selection has moved
        boolean f = true;
        if(items != null) 
        {
            f = false;
            int lastIndex = items.size() - 1;
            if(currentIndex != -1)
                ((TimedStep)items.elementAt(currentIndex)).releaseSelected();
            
            // Wraps backwards, so index 0 moves to the last item.
            currentIndex = currentIndex > 0 ? currentIndex - 1 : lastIndex;
            ((TimedStep)items.elementAt(currentIndex)).activate();
	} 
        else if(type.equals("seq") || type.equals("excl"))
        {
            f = false;
            // Subtracts one from a base value. An index of -1 or 0 gives the last child, and any
            // other index k gives k - 1. With 4 children, index 2 moves to 1 and index 0 moves to
            // 3.
            currentIndex = (currentIndex == -1 ? children.size() : currentIndex > 0 ? currentIndex : children.size()) - 1;
            activateChild((TimedStep)children.getItem(currentIndex));
        }
        return f;
    }

    private void selectSibling(int direction)
    {
        TimedStep sibling;
        if(items != null) 
        {
           // Direction codes are those handleKey passes: 0 up, 1 right, 2 down, 3 left.
           // currentItem must already be set by startTasks, and a null target leaves the selection
           // unchanged.
           sibling = currentItem.getTarget(direction); 
           
           if(sibling != null)
           {
              currentItem.releaseSelected();
              currentItem = sibling;
              currentItem.activate();
           }
        }
    }

    /**
     * An index into items, or into children when there are no items. The checks treat -1 as no
     * selection.
     */
    private int currentIndex;
    public boolean cyclic;
    private boolean[] keyFlags;//one flag per accepted key
    private TimedStep currentItem;
}
