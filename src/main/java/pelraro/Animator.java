/*
 * Draws a white 5-by-1 bar on its own thread every delay milliseconds, one row lower each pass,
 * skipping paused passes, until stop ends the loop.
 */
package pelraro;

import javax.microedition.lcdui.Graphics;

/**Class to animate*/
class Animator
implements Runnable
{
// a reference to the graphics object to draw on
  Graphics graphics;
  int delay;
  int step;
  volatile boolean running;
  volatile boolean paused;

  Animator(Graphics g, int d) {
    graphics = g;
    delay = d;
    running = true;
  }

  public void run() {
    while (running) {
      try { Thread.sleep(delay); }
      catch (Exception e) { }
      if (!paused) {
        paintBar();
        step++;
       }
    }
  }

  public void stop() {
    running = false;
  }

  void paintBar() {
    graphics.setColor(0xffffff);
    // At step 3 the bar lands on row 10.
    graphics.fillRect(4, 7 + step, 5, 1);
  }
}
