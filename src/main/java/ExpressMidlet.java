/*
 * Application entry point that builds the canvas once, then shows it and starts its game loop
 * whenever startApp runs; exit shuts the MIDlet down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ExpressMidlet
    extends MIDlet {
	public ExpressCanvas expressCanvas;
    public Display display;

    public ExpressMidlet() {
    
        expressCanvas = new ExpressCanvas(this);
        display = Display.getDisplay(this);
  }

    public void startApp() {

        display.setCurrent(expressCanvas);
        expressCanvas.startGameLoop();

    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }
    
    public void exit() 
    {
      destroyApp(true);
      // Tells the platform the MIDlet has ended, after destroyApp has run.
      notifyDestroyed();
    
    }
    
}
