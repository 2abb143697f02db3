package pelraro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**GAME MIDlet class, extends MIDlet class
 *
 *The midlet class is designed around the boss canvas
 */
public class PelraRo extends MIDlet{

  /**
   * Field initializers run when the MIDlet is constructed, so the canvas and its thread exist
   * before startApp.
   */
  Display display = Display.getDisplay(this);

  BossCanvas canvas = new BossCanvas(display, this);
  Thread canvasThread = new Thread(canvas);

  /**Sets display and runs canvas thread; a resume after pauseApp finds it running already*/
  public void startApp(){
    display.setCurrent(canvas);
    if (!canvasThread.isAlive())
      canvasThread.start();
  }

  /**Nothing to do on pause*/
  public void pauseApp(){}


  /**Tells canvas to stop and nullifys the member objects*/
  public void destroyApp(boolean unconditional){
    // Stop the canvas loop before dropping the references.
    canvas.stopGame();
    canvas = null;
    display = null;
    canvasThread = null;
    notifyDestroyed();
  }

}
