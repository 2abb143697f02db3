/*
 * Checks the ways the game ends, the demo screen and the exit item of either menu, each on a new
 * MIDlet started through BossCanvasTest.start with its canvas thread left running. assertEnded
 * requires that thread to finish within 2 s, the host to have dropped the MIDlet, and the record
 * store to be closed, which isEmpty shows by throwing RecordStoreNotOpenException.
 */
package pelraro;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The ways out of the game, each on a MIDlet of its own that the host starts and runs. */
public class ExitTest {

	static void assertEnded( PelraRo midlet, BossCanvas canvas, Thread loop ) throws Exception {
		loop.join( 2000 );
		assertFalse( "canvas loop", loop.isAlive() );
		assertNotSame( midlet, MIDletBridge.getCurrentMIDlet() );
		try {
			canvas.store.isEmpty();
			fail( "record store left open" );
		} catch ( RecordStoreNotOpenException e ) {}
	}

	@Test
	public void job06DemoEndEndsTheMidletAFewTicksLater() throws Exception {
		PelraRo midlet = BossCanvasTest.start();
		BossCanvas canvas = midlet.canvas;
		Thread loop = midlet.canvasThread;
		// The first key at demo frame 200 is too early; the running loop advances demoFrame past
		// 204, after which a key ends the MIDlet.
		canvas.demoFrame = 200;
		canvas.state = BossCanvas.STATE_DEMO;
		canvas.keyPressed( Canvas.KEY_NUM1 );
		assertSame( midlet, MIDletBridge.getCurrentMIDlet() );
		while ( canvas.demoFrame <= 204 ) Thread.sleep( 20 );
		canvas.keyPressed( Canvas.KEY_NUM1 );
		assertEnded( midlet, canvas, loop );
	}

	@Test
	public void job12ExitFromEitherMenuEndsTheMidlet() throws Exception {
		int[][] exits = { { BossCanvas.STATE_MENU, 8 }, { BossCanvas.STATE_PAUSE_MENU, 7 } };
		for ( int i = 0; i < exits.length; i++ ) {
			PelraRo midlet = BossCanvasTest.start();
			BossCanvas canvas = midlet.canvas;
			Thread loop = midlet.canvasThread;
			// The host pauses and resumes the MIDlet when its window is minimised and restored.
			MIDletBridge.getMIDletAccess( midlet ).pauseApp();
			MIDletBridge.getMIDletAccess( midlet ).startApp();
			canvas.state = exits[ i ][ 0 ];
			canvas.selectedIndex = exits[ i ][ 1 ];
			canvas.keyPressed( -4 );
			assertEnded( midlet, canvas, loop );
		}
	}
}
