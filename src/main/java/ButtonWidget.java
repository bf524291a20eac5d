import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Class that represents a button or other object which
 * is clicked.
 */
public final class ButtonWidget
{
    public int left;
    public int top;
    public int width;
    public int height;
    
     // 0 for not clicked,
     // 1 for clicked (and not released)
    public byte state = 0;

     /*  1 for images, hit tested against the bounding box
      *  2 for images, hit tested by pixel collision
      */
    public byte imageMode = 2;

        //  two images, for up and down states.
    public Image images[];
    
    public Sprite sprite;
     //  fill colours for the up and down states when no images are set
    public int[] stateColors = { 0x000000, 0xff0000 };
    public String label = "button";
    public int textColor = 0x000000;
   
    public int textX; // position of the label text
    public int textY;
    public static byte buttonCount = 0;
    public boolean enabled;

    public final void setPosition(int left, int top)
    {
        this.left = left;
        this.top  = top;
    }

    public ButtonWidget()
    {
     images = new Image[2];
    }

   public ButtonWidget(int left, int top, String image1, String image2)
    {
        this.left = left;
        this.top = top;

        if ( this.images == null )
            this.images = new Image[2];

        try
        {
            // A failed load leaves the slot null. If both slots fail, width and height stay 0.
            images[0] = Image.createImage(image1);
        }
        catch ( Exception e )
        {
        }

        try
        {
            images[1] = Image.createImage(image2);
        }
        catch ( Exception e )
        {
        }

        // The down slot reuses the up image, so paint still draws something when the button is
        // pressed.
        if ( images[1] == null && images[0] != null )
            images[1] = images[0];

        if ( images[0] != null )
        {
            width  = images[0].getWidth();
            height = images[0].getHeight();
        }
        else if ( images[1] != null )
        {
            width  = images[1].getWidth();
            height = images[1].getHeight();
        }
        // Image constructors switch to bounding-box testing. The default constructor keeps mode 2.
        imageMode = 1;
        // buttonCount is a static byte shared by all buttons. After 127 it wraps to -128, so
        // labels can repeat.
        buttonCount++;
        label = "button" + buttonCount;
    }

    public ButtonWidget(int left, int top, Image imageUp, Image imageDown)
    {
        this.left = left;
        this.top = top;

        if ( this.images == null )
            this.images = new Image[2];

        images[0] = imageUp;        //image for up
        images[1] = imageDown;      //image for down

        if ( images[1] == null && images[0] != null )
        {
            images[1] = images[0];
        }                

        if ( images[0] != null )
        {
            width  = images[0].getWidth();
            height = images[0].getHeight();
        }
        else if ( images[1] != null )
        {
            width  = images[1].getWidth();
            height = images[1].getHeight();
        }
        imageMode = 1;                  //imageset by default.
        buttonCount++;
        label = "button" + buttonCount;
    }

   
    /*update the states of the button and check if the button has been clicked
     *@param x and y the coordinates of the starting point of touch
     *@return true if the button has been clicked , false otherwise
     */
    
   
    public final boolean checkHit(int startX, int startY)
    {
        boolean hit = false;
        if ( state == 0 )
        {
            if ( imageMode == 2 && images != null && ( images[0] != null || images[1] != null ) )
            {  
                if (sprite == null)
                {
                    // A 2x2 sprite is created once and reused as the touch point. It is tested
                    // against the image placed at left, top.
                    sprite = new Sprite(Image.createImage(2, 2));
                }

             
                sprite.setPosition(startX, startY);
                if ( images[0] != null )
                {
                    hit = sprite.collidesWith(images[0], left, top, true);
                }
                else
                {
                    hit = sprite.collidesWith(images[1], left, top, true);
                }
            }
            else
            {
                // With left 10 and width 20, x from 10 to 29 hits. With width 0 nothing hits.
                hit = (( startX >= left && startX < (left + width)) &&
                       ( startY >= top  && startY < (top + height)));
            }

            if ( hit )
                state = 1;
        }
        return hit;
    }

    /**updates the states and returns whether it has been released
     *@param x and y coordinates where the drag has ended
     *@return true if the button has been released. false otherwise
     */
    public final boolean handleRelease(int x, int y)
    {
        if ( state == 1 )
        {
            state = 0;
            // checkHit only tests while state is 0, so state is cleared first. If the release
            // point still hits, checkHit sets it back to 1, which marks a release over the button.
            checkHit(x, y);
            if ( state == 1 )//it was released over the button
            {
                state = 0;
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics g)
    {
        // state indexes the two-slot arrays, so it must stay 0 or 1.
        if ( images != null && images[state] != null )
        {
            g.drawImage(images[state], left, top, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(stateColors[state]);
            g.fillRect(left,top,width,height);
            g.setColor(textColor);
            g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**draw the button at the given position.
     *@param g the graphics where the button has to be drawn at
     *@param offsetX position from left
     *@param offsetY position from top
     */
    public final void paintAt(Graphics g, int offsetX, int offsetY)
    {
        if ( images != null && images[state] != null )
        {
            g.drawImage(images[state], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(stateColors[state]);
            g.fillRect(offsetX, offsetY, width, height);

            g.setColor(textColor);
            // Only the fill moves with the offset. The label is still drawn at textX, textY.
            g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
