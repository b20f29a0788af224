/*
 * Loads a bitmap font from a resource and uses it to draw or measure strings. load reads a table
 * of character codes and pixel widths, followed by one encoded image strip. readGlyphs cuts that
 * strip into one image per glyph and then sorts the three parallel arrays by code. toCharIndices
 * turns a string into glyph indices by binary search, and drawGlyphs draws those indices from left
 * to right. stringWidth adds up widths the same way. load must run before the other calls, because
 * the arrays start null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
    private void readGlyphs(DataInputStream dataInput) throws IOException 
    {
        Image appearance = null;
        System.out.println("DataInputStream 1 -> ");
        int count = dataInput.readInt();
        System.out.println("DataInputStream 2 -> " + count);
        charCodes = new char[count];
        glyphs = new Image[count];
        charWidths = new byte[count];
        for(int i=0;i<count;i++) 
        {
            charCodes[i] = dataInput.readChar();
            charWidths[i] = dataInput.readByte();
        }

        int imageByteLength;
        // The image bytes follow the table as a block prefixed by its length.
        byte byteArray[] = new byte[imageByteLength = dataInput.readInt()];
        dataInput.readFully(byteArray, 0, imageByteLength);
               
	// Widths are read in file order, so the strip must hold the glyphs side by side in that same
	// order. For example, a glyph following widths 5 and 4 is cut from x = 9.
	if((appearance = Image.createImage(byteArray, 0, imageByteLength)) != null) 
        {
            fontHeight = appearance.getHeight();
            int appearanceWidth = appearance.getWidth();
            int xOffset = 0;
            //cut each glyph out of the strip image
            for(int i = 0;i<count;i++)
            {
                byte itemCode;
                // A glyph whose width is zero or less gets no image and takes no strip space, and
                // drawGlyphs then skips it.
                if((itemCode = charWidths[i]) > 0) 
                {
                    int pixels[]= new int[itemCode * fontHeight];
                    appearance.getRGB(pixels, 0, itemCode, xOffset, 0, itemCode, fontHeight);
                    try
                    {
                      glyphs[i] = Image.createRGBImage(pixels, itemCode, fontHeight, true);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    xOffset += itemCode;
                }
            }

            //sort by character code for the binary search
            for(int i=0;i<count;i++) 
            {
                // An exchange sort swaps all three arrays together so they stay aligned, because
                // findIndex needs charCodes in ascending order.
                for(int j=i+1;j<count;j++) 
                {
                    if(charCodes[j] < charCodes[i])
                    {
                        char c = charCodes[i];
                        charCodes[i] = charCodes[j];
                        charCodes[j] = c;
                        byte w = charWidths[i];
                        charWidths[i] = charWidths[j];
                        charWidths[j] = w;
                        Image glyph = glyphs[i];
                        glyphs[i] = glyphs[j];
                        glyphs[j] = glyph;
                    }
                }
            }
        }
    }

    public final void load(String filePath)
    throws IOException 
    {
     InputStream resourceInput;
     
         if ((resourceInput = getClass().getResourceAsStream(filePath)) != null) 
         {
            readGlyphs(new DataInputStream(resourceInput));
            resourceInput.close();
        } 
         else 
        {
          throw new IOException("Bitmap font file doesn't exist -> " + filePath);
        }
    }

    public final int[] toCharIndices(String s)
    {
        int n = 0;
        int indice[] = new int[n = s.length()];
        for (int i = 0; i < n; i++) 
        {
            indice[i] = findIndex(s.charAt(i));
        }
        return indice;
    }

    public final void drawGlyphs(Graphics g, int indices[], int x, int y)
    {
        int xOffset = x;
        for (int i = 0; i < indices.length; i++) 
        {
            int index;
            // An entry without an image is skipped without moving x. This happens when its width
            // was not positive or createRGBImage failed.
            if((index = indices[i]) != -1 && glyphs[index] != null)
            {
                g.drawImage(glyphs[index], xOffset, y, Graphics.TOP | Graphics.LEFT);
                xOffset += charWidths[index];
            }
        }
    }
    private int findIndex(char c)
    {
        int length = charCodes.length;
        // left and right are exclusive bounds, and the loop ends with right at the first code not
        // below c. For codes {A,C,E} and c = 'C': i = 1 sets right = 1, then i = 0 sets left = 0,
        // and the loop stops with right = 1, which matches.
        int left = -1;
        int right = length;
        do
        {
            if(right - left <= 1)
                break;
            int i = (right + left) / 2;
            if(charCodes[i] < c)
                left = i;
            else
                right = i;
        } while(true);

        // After the sort, the last glyph is the one with the highest code.
        if(right == length || charCodes[right] != c)//unknown characters map to the last glyph
        {
            return length - 1;
        } else {
            return right;
        }
    }

    private int widthOf(char c) 
    {
        return charWidths[findIndex(c)];
    }

    public final int stringWidth(String s) 
    {
        int width = 0;
        int length = s.length();
        for(int i = 0; i < length; i++) 
        {
          width += widthOf(s.charAt(i));
        }
        return width;
    }

    public int fontHeight;
    private char charCodes[];
    private byte charWidths[];
    private Image glyphs[];
}
