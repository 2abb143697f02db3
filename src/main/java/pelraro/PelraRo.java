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

  BossCanvas animator = new BossCanvas(display, this);
  Thread animThread = new Thread(animator);

  /**Sets display and runs canvas thread; a resume after pauseApp finds it running already*/
  public void startApp(){
    display.setCurrent(animator);
    if (!animThread.isAlive())
      animThread.start();
  }

  /**Nothing to do on pause*/
  public void pauseApp(){}


  /**Tells canvas to stop and nullifys the member objects*/
  public void destroyApp(boolean unconditional){
    // Stop the canvas loop before dropping the references.
    animator.stopGame();
    animator = null;
    display = null;
    animThread = null;
    notifyDestroyed();
  }

}
