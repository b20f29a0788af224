/*
 * Scrolls a Widget's content one line per key press and paints its scrollbars. paintScrollbar
 * draws a vertical or horizontal bar from the content length. Based on where the slider sits, it
 * registers or unregisters this handler on the screen for key codes "50", "56", "52" and "54".
 * onIndex then moves view.index or view.originX by lineHeight and calls updateClip. releaseKeys
 * removes the registrations indicated by the flags and offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBarHandler implements IntCallback 
{    private Widget view;

    public ScrollBarHandler(Widget view)
    {
        canScrollDown = false;
        canScrollRight = false;
        vertical = false;
        horizontal = false;

        this.view = view;
    }

    public final void onIndex(int key) 
    {
        
        switch(key)
        {
            case 50://Up
                // Up and Left stop at zero. Down and Right depend on flags set during the last
                // paint, so a paint must come before those keys work.
                if(view.index <= 0)
                    return;
                view.index -= view.lineHeight;
                break;
            case 56://Down
                if(!canScrollDown)
                    return;
                view.index += view.lineHeight;
                break;
            case 52://Left
                if(this.view.originX <= 0)
                    return;
                this.view.originX -= this.view.lineHeight;
                break;
            case 54://Right
                if(!canScrollRight)
                    return;
                this.view.originX += this.view.lineHeight; 
                break;
            default:
                return;
            
        }
        this.view.updateClip();
    }

    public final void paintScrollbar(int length, int width, Graphics g, boolean active) 
    {
        // dim holds the owner's bounds as x, y, width and height, judging by how the bar lines use
        // them.
        int[] dim = this.view.owner.bounds.values;

        int slider, sliderStart;

        if(active)//true: vertical bar, false: horizontal bar
        {
          // The bar is drawn only when length minus dim[1] is greater than width, and the slider's
          // position and size scale by width over that extent. With length 300, dim[1] 100, width
          // 100 and index 50: the start is 100*50/200 = 25 and the size is 100*100/200 = 50. Since
          // 75 < 100, scrolling down stays enabled.
          if(length - dim[1] > width)
          {
                sliderStart = ((width * this.view.index) / (length - dim[1]));
                slider = width * width / (length - dim[1]);

                g.setColor(0xCCCCCC);//set scroll background color
                g.drawLine(dim[0] + dim[2], dim[1], dim[0] + dim[2],  dim[1] + dim[3]);
                g.setColor(0xFF663300);//set scroll foreground color
                g.drawLine(dim[0] + dim[2], dim[1] + sliderStart,  dim[0] + dim[2], dim[1] + sliderStart + slider);
                canScrollDown = ((sliderStart + slider) < width);
                if(canScrollDown)
                  this.view.screen.registerHandler("56", this);
                else
                  this.view.screen.unregisterHandler("56");
                if(sliderStart <= 0)
                  this.view.screen.unregisterHandler("50");
                else
                  this.view.screen.registerHandler("50", this);
            }
        }
        else if(length - dim[0] > width) 
        {
            int indentL = width * this.view.originX / (length - dim[0]);
            slider = width * width / (length - dim[0]);

            g.setColor(0xCCCCCC);
            g.drawLine(dim[0], dim[1] + dim[3], dim[0] + dim[2],  dim[1] + dim[3]);
            g.setColor(0xFF663300);
            g.drawLine(dim[0] + indentL, dim[1] + dim[3],
                dim[0] + indentL + slider, dim[1] + dim[3]);

            // The horizontal bar uses the same test. Right stays enabled while the slider's end
            // falls short of the bar width, and Left while the slider is past its start.
            this.canScrollRight = indentL + slider < width;
            if(this.canScrollRight)
              this.view.screen.registerHandler("54", this);
            else
              this.view.screen.unregisterHandler("54");

            if(indentL > 0)
              this.view.screen.registerHandler("52", this);
            else
              this.view.screen.unregisterHandler("52");    
        }
    }
    
    public final void releaseKeys() 
    {
      if(this.canScrollDown)
        this.view.screen.unregisterHandler("56");
      if(this.view.index > 0)
        this.view.screen.unregisterHandler("50");
      if(this.canScrollRight)
        this.view.screen.unregisterHandler("54");
      if(this.view.originX > 0)
        this.view.screen.unregisterHandler("52");
    }

    public final void release() 
    {
      this.view = null;
    }

    public boolean canScrollDown, canScrollRight;
    public boolean vertical;
    public boolean horizontal;
}
