/*
 * Starts the game MIDlet once under MicroEmulator's headless host, stops its canvas thread, then
 * drives BossCanvas by hand from the test thread. Tests set state fields directly, press keys
 * through keyPressed, and advance frames by calling drawState on an off-screen image. Checks read
 * canvas fields, look for black pixels with inked, and capture the lines Melody and Vibrator print
 * through out. The canvas, MIDlet and image are static and shared, so tests set the state they
 * need before acting.
 */
package pelraro;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * One test a job of ../shared/jobs.md, then the rules they rest on, through the PelraRo that
 * MicroEmulator's headless host starts. The test stops the canvas loop and drives the ticks itself.
 */
public class BossCanvasTest {

	static PelraRo midlet;
	static BossCanvas canvas;
	/**
	 * Off-screen 96 by 80 image that tick paints into; the coordinates the tests probe stay inside
	 * it, up to x 95 and y 79.
	 */
	static Image screen = null;
	static Graphics g;

	/** Starts the MIDlet the way its host does and returns the PelraRo it made. */
	static PelraRo start() throws Exception {
		System.setProperty( "java.awt.headless", "true" );
		// Comparing with the MIDlet that was current before proves Headless.main made a new one,
		// which matters when start runs again for each exit case.
		Object before = MIDletBridge.getCurrentMIDlet();
		// Loading through the system class loader lets the cast below succeed, because the PelraRo
		// the host makes must be the same class the test sees.
		Headless.main( new String[] { "--appclassloader", "system", "pelraro.PelraRo" } );
		assertNotSame( before, MIDletBridge.getCurrentMIDlet() );
		return (PelraRo) MIDletBridge.getCurrentMIDlet();
	}

	@BeforeClass
	public static void startHost() throws Exception {
		midlet = start();
		canvas = midlet.canvas;
		shown( canvas );
		// Stopping and joining the canvas thread first means only the test thread calls drawState
		// afterwards, so state cannot advance between a test's steps.
		canvas.running = false;
		midlet.canvasThread.join();
		canvas.serviceRepaints();
		screen = Image.createImage( 96, 80 );
		g = screen.getGraphics();
		load();
	}

	/**
	 * Ten ticks from frame and timer 0 fill the progress bar up to its tenth block without leaving
	 * the loading state; job01 shows one more tick moving on to the intro.
	 */
	static void load() {
		canvas.state = BossCanvas.STATE_LOADING;
		canvas.frame = 0;
		canvas.timer = 0;
		tick( 10 );
	}

	/** Waits until the host, which switches screens on its own thread, shows d and has painted it. */
	static void shown( Displayable d ) throws Exception {
		// Polls for up to 300 times 10 ms, about 3 s, since the host switches screens on its own
		// thread.
		for ( int i = 0; i < 300 && canvas.display.getCurrent() != d; i++ ) Thread.sleep( 10 );
		assertSame( d, canvas.display.getCurrent() );
		// The pause gives the host time to paint the new screen before pending repaints are
		// flushed.
		Thread.sleep( 100 );
		canvas.serviceRepaints();
	}

	static void tick( int n ) {
		// Each drawState call is one game frame, run synchronously here instead of by the stopped
		// loop.
		for ( int i = 0; i < n; i++ ) canvas.drawState( g );
	}

	static void key( int code ) {
		// Calling keyPressed directly skips the host's key queue, so the effect is in place when
		// the next line runs.
		canvas.keyPressed( code );
	}

	/** Confirms the item of the main or pause menu. */
	static void select( int menu, int item ) {
		canvas.state = menu;
		canvas.selectedIndex = item;
		// -4 confirms; job02 shows -12 going back from the main menu to the title.
		key( -4 );
	}

	/** What the phone's speaker and vibrator stand-ins report while r runs. */
	static String out( Runnable r ) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut( new PrintStream( b ) );
		// The finally block puts System.out back even if r throws, so later output is not captured
		// by a stale buffer; an empty result means nothing played or vibrated.
		try { r.run(); } finally { System.setOut( old ); }
		return b.toString();
	}

	/** Whether any pixel in the rectangle of img is black. */
	static boolean inked( Image img, int x, int y, int w, int h ) {
		int[] p = new int[ w * h ];
		// With scan length w, the w times h pixels are copied row by row; inked(screen, 72, 51, 5,
		// 8) reads 40 of them.
		img.getRGB( p, 0, w, x, y, w, h );
		// Masking off the alpha byte lets a black pixel count whatever its alpha.
		for ( int i = 0; i < p.length; i++ ) if ( (p[ i ] & 0xffffff) == 0 ) return true;
		return false;
	}

	static void fight() {
		canvas.state = BossCanvas.STATE_START_SCREEN;
		canvas.level = 1;
		canvas.selectedIndex = 0;
		// KEY_NUM5 on the start screen at level 1 opens the level intro, and 12 ticks reach the
		// fight; both steps are asserted so a broken setup fails here.
		key( Canvas.KEY_NUM5 );
		assertEquals( BossCanvas.STATE_LEVEL_INTRO, canvas.state );
		tick( 12 );
		assertEquals( BossCanvas.STATE_FIGHT, canvas.state );
	}

	static String result( int stress ) {
		// job05 shows stress 34 giving 85 percent and 24 giving 60, that is stress out of 40 as a
		// percent; the captured tick is the one that plays the result melody.
		canvas.stress = stress;
		canvas.state = BossCanvas.STATE_RESULT;
		canvas.timer = 0;
		return out( () -> tick( 1 ) );
	}

	@Test
	public void job01StartLoadsThenPlaysTheIntroIntoTheTitle() throws Exception {
		// The canvas loop has the host paint each tick, centred on the host's wider canvas.
		canvas.state = BossCanvas.STATE_LOADING;
		// Starting at frame 7 and waiting for frame 8 lets the real loop run and paint at least
		// one tick through the host.
		canvas.frame = 7;
		canvas.running = true;
		Thread loop = new Thread( canvas );
		loop.start();
		while ( canvas.frame < 8 ) Thread.sleep( 10 );
		canvas.running = false;
		loop.join();
		canvas.serviceRepaints();
		Image host = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
		// Blocks sit 6 pixels apart, so the eighth starts at x 60 and the tenth at 72; 22 is the
		// height of the host's status bar above the canvas.
		assertTrue( "the eighth block, on the canvas below the host's status bar", inked( host, canvas.offsetX + 60, 22 + 51, 5, 8 ) );

		load();
		assertTrue( "the tenth block of the progress bar", inked( screen, 72, 51, 5, 8 ) );
		assertNotNull( canvas.menuPointerImage );
		tick( 1 );
		assertEquals( BossCanvas.STATE_INTRO, canvas.state );
		// The intro lasts 30 ticks: 28 more after the first still show the two text lines, and the
		// next one plays the tune and shows the title.
		tick( 28 );
		assertTrue( "Acme Studios/", inked( screen, 0, 24, 96, 16 ) );
		assertTrue( "ZED-PARTNER", inked( screen, 0, 42, 96, 16 ) );
		assertEquals( BossCanvas.STATE_INTRO, canvas.state );
		assertTrue( out( () -> tick( 1 ) ).contains( "Melody: 22 notes at 123 BPM" ) );
		assertEquals( BossCanvas.STATE_TITLE, canvas.state );

		canvas.state = BossCanvas.STATE_INTRO;
		// KEY_NUM7 skips the rest of the intro.
		key( Canvas.KEY_NUM7 );
		assertEquals( BossCanvas.STATE_TITLE, canvas.state );
	}

	@Test
	public void job02MainMenuOpensWrapsAndReturns() {
		canvas.state = BossCanvas.STATE_TITLE;
		key( -4 );
		assertEquals( BossCanvas.STATE_MENU, canvas.state );
		assertEquals( 0, canvas.selectedIndex );
		key( canvas.getKeyCode( Canvas.UP ) );
		// Nine items, 0 to 8: UP from 0 wraps to 8 and DOWN from 8 wraps to 0.
		assertEquals( 8, canvas.selectedIndex );
		key( canvas.getKeyCode( Canvas.UP ) );
		key( canvas.getKeyCode( Canvas.DOWN ) );
		assertEquals( 8, canvas.selectedIndex );
		key( canvas.getKeyCode( Canvas.DOWN ) );
		assertEquals( 0, canvas.selectedIndex );
		tick( 1 );
		key( -12 );
		assertEquals( BossCanvas.STATE_TITLE, canvas.state );
	}

	@Test
	public void job03NewGameAsksTheBossName() throws Exception {
		select( BossCanvas.STATE_MENU, 0 );
		TextBox box = canvas.nameBox;
		// The name box is shown on the host's thread, so the test waits for it before typing.
		shown( box );
		assertEquals( "Boss's Name", box.getTitle() );
		assertEquals( 16, box.getMaxSize() );
		box.setString( "Smith" );
		canvas.commandAction( canvas.okCommand, box );
		shown( canvas );
		assertEquals( BossCanvas.STATE_START_SCREEN, canvas.state );
		assertEquals( "Smith", canvas.playerName );

		select( BossCanvas.STATE_MENU, 0 );
		shown( canvas.nameBox );
		canvas.commandAction( canvas.backCommand, canvas.nameBox );
		shown( canvas );
		assertEquals( BossCanvas.STATE_TITLE, canvas.state );
	}

	@Test
	public void job04FightChangesTheArrowAndDrawsBothBars() throws Exception {
		fight();
		// A fight starts at stress 15, and each tick below changes bossMove to a new value.
		assertEquals( 15, canvas.stress );
		int last = canvas.bossMove;
		for ( int i = 0; i < 5; i++ ) {
			tick( 1 );
			assertNotEquals( last, canvas.bossMove );
			last = canvas.bossMove;
		}
		assertTrue( "stress bar", inked( screen, 87, 42, 5, 1 ) );
		canvas.animator.paused = true;
		// Pausing the time bar and fixing its step keeps its drawing from racing the test; at step
		// 20 the elapsed part covers rows 7 to 26 and the time left starts at row 27.
		canvas.animator.step = 20;
		tick( 1 );
		assertFalse( "elapsed time", inked( screen, 4, 7, 5, 20 ) );
		assertTrue( "time left", inked( screen, 4, 27, 5, 16 ) );

		// A repeated punch just before the time runs out still leads to the result.
		Animator timeBar = canvas.animator;
		for ( int i = 0; i < 2; i++ ) {
			canvas.bossMove = 2;
			key( Canvas.KEY_NUM1 );
			tick( 1 );
		}
		// Step 35 runs the time out on the next tick, even after two punches in a row.
		timeBar.step = 35;
		tick( 1 );
		assertEquals( BossCanvas.STATE_RESULT, canvas.state );
		assertFalse( timeBar.running );
		assertTrue( out( () -> tick( 1 ) ).contains( "Melody" ) );
	}

	@Test
	public void job04PunchesHitOnTheirArrowAndMissOnTheOthers() {
		fight();
		// Each punch key hits one arrow: NUM1 on move 2, NUM2 on 3, NUM3 on 1.
		int[][] pairs = { { Canvas.KEY_NUM1, 2 }, { Canvas.KEY_NUM2, 3 }, { Canvas.KEY_NUM3, 1 } };
		for ( int i = 0; i < pairs.length; i++ ) {
			int stress = canvas.stress, punch = pairs[ i ][ 0 ];
			canvas.bossMove = pairs[ i ][ 1 ];
			assertTrue( out( () -> key( punch ) ).contains( "Vibrator: 150 ms" ) );
			assertEquals( stress + 1, canvas.stress );
			tick( 1 );
			canvas.bossMove = pairs[ (i + 1) % 3 ][ 1 ];
			// The next pair's move makes a miss, which vibrates nothing and takes the hit's point
			// back, so 15 goes to 16 and back to 15.
			assertEquals( "", out( () -> key( punch ) ) );
			assertEquals( stress, canvas.stress );
			tick( 1 );
		}
		assertEquals( 3, canvas.hitCount );
		// Stopping the time bar keeps its thread from running into the next test.
		canvas.animator.stop();
	}

	@Test
	public void job04FightEndsAtStress40AndAt0() {
		fight();
		// Two hits from 38 reach 40, which wins, drops the time bar and reaches the result after
		// 10 ticks.
		canvas.stress = 38;
		for ( int i = 0; i < 2; i++ ) {
			tick( 1 );
			canvas.bossMove = 2;
			key( Canvas.KEY_NUM1 );
		}
		assertEquals( BossCanvas.STATE_WIN, canvas.state );
		assertNull( canvas.animator );
		tick( 10 );
		assertEquals( BossCanvas.STATE_RESULT, canvas.state );
		assertTrue( out( () -> tick( 1 ) ).contains( "Melody: 6 notes" ) );

		fight();
		canvas.stress = 1;
		canvas.bossMove = 1;
		// NUM1 on move 1 misses, so stress 1 drops to 0 and the fight ends straight in the result.
		key( Canvas.KEY_NUM1 );
		assertEquals( BossCanvas.STATE_RESULT, canvas.state );
		assertEquals( 0, canvas.stress );
	}

	@Test
	public void job05ResultSavesThePercentToTheRecordStore() throws Exception {
		canvas.highScores = new byte[ 3 ];
		canvas.level = 1;
		assertTrue( result( 34 ).contains( "Melody: 6 notes at 120 BPM" ) );
		assertEquals( 85, canvas.stressPercent );
		assertEquals( 2, canvas.level );
		// The record at id 1 holds the table, and its first byte is the new best of 85.
		assertEquals( 85, new SaveStore().readRecord( 1 )[ 0 ] );
	}

	@Test
	public void job05ResultBandsAtTheirEdges() {
		canvas.level = 3;
		// Stress 24 or less drops a level, 25 to 33 keeps it, and 34 or more raises it; level 1
		// does not go below 1.
		assertTrue( result( 24 ).contains( "Melody: 12 notes" ) );
		assertEquals( 60, canvas.stressPercent );
		assertEquals( 2, canvas.level );
		assertTrue( result( 25 ).contains( "Melody: 4 notes" ) );
		assertTrue( result( 33 ).contains( "Melody: 4 notes" ) );
		assertEquals( 2, canvas.level );
		assertTrue( result( 34 ).contains( "Melody: 6 notes" ) );
		assertEquals( 3, canvas.level );
		canvas.level = 1;
		result( 0 );
		assertEquals( 1, canvas.level );
	}

	@Test
	public void job05HighScoresStayInOrderAndTiesDoNotClimb() {
		canvas.highScores = new byte[] { 50, 30, 10 };
		int[] scores = { 20, 40, 60, 40 };
		// Scores go in descending order and push out the lowest; a second 40 lands below the first
		// one, so a tie leaves the table as it was.
		byte[][] tables = { { 50, 30, 20 }, { 50, 40, 30 }, { 60, 50, 40 }, { 60, 50, 40 } };
		for ( int i = 0; i < scores.length; i++ ) {
			canvas.stressPercent = scores[ i ];
			canvas.saveHighScore();
			assertArrayEquals( tables[ i ], canvas.highScores );
		}
	}

	@Test
	public void job06ResultKeysWaitBeforeTheDemoEnd() {
		result( 30 );
		// Keys are ignored for the first ticks of the result: after two ticks NUM1 still leaves
		// it, after a third it opens the demo screen.
		tick( 2 );
		key( Canvas.KEY_NUM1 );
		assertEquals( BossCanvas.STATE_RESULT, canvas.state );
		tick( 1 );
		key( Canvas.KEY_NUM1 );
		assertEquals( BossCanvas.STATE_DEMO, canvas.state );
		tick( 1 );
		assertTrue( "This is demo.", inked( screen, 20, 26, 56, 12 ) );
		assertFalse( "the result's frame", inked( screen, 0, 0, 1, 80 ) );
		tick( 3 );
		key( Canvas.KEY_NUM1 );
		// A key this soon after the demo opens does not end the MIDlet; ExitTest shows the later
		// key that does.
		assertSame( midlet, MIDletBridge.getCurrentMIDlet() );
	}

	@Test
	public void job07ScoreReadsTheTableFromTheStore() throws Exception {
		canvas.highScores = new byte[ 3 ];
		canvas.stressPercent = 90;
		canvas.saveHighScore();
		// A new canvas reads the table from the store, which shows saveHighScore wrote it.
		assertArrayEquals( new byte[] { 90, 0, 0 }, new BossCanvas( canvas.display, midlet ).highScores );

		select( BossCanvas.STATE_MENU, 1 );
		assertEquals( BossCanvas.STATE_HIGH_SCORE, canvas.state );
		tick( 1 );
		key( -4 );
		assertEquals( BossCanvas.STATE_TITLE, canvas.state );
	}

	@Test
	public void job08TextScreensScrollWithinTheirBounds() {
		int[] items = { 2, 3, 4, 7 };
		String[][] texts = { BossCanvas.objectiveLines, BossCanvas.instructionLines, BossCanvas.keyControlLines,
				BossCanvas.creditLines };
		// Items 2, 3, 4 and 7 open the text screens, with selectedIndex as the top line shown.
		for ( int i = 0; i < items.length; i++ ) {
			select( BossCanvas.STATE_MENU, items[ i ] );
			key( canvas.getKeyCode( Canvas.UP ) );
			assertEquals( 0, canvas.selectedIndex );
			for ( int k = 0; k < 30; k++ ) key( canvas.getKeyCode( Canvas.DOWN ) );
			// Five lines fit on screen, so 30 DOWNs stop at the text's length minus 5, and UP at 0
			// stays at 0.
			assertEquals( texts[ i ].length - 5, canvas.selectedIndex );
			tick( 1 );
			assertTrue( "scroll thumb at the bottom", inked( screen, 93, 67, 3, 1 ) );
			key( -4 );
			assertEquals( BossCanvas.STATE_TITLE, canvas.state );
		}
	}

	@Test
	public void job09And10SoundAndVibratorTogglesFollowInBothMenus() {
		select( BossCanvas.STATE_MENU, 5 );
		// Both menus share the same toggled label, so turning sound off in one shows in the other.
		assertEquals( "Sound off", BossCanvas.mainMenuItems[ 5 ] );
		assertEquals( "Sound off", BossCanvas.pauseMenuItems[ 3 ] );
		assertEquals( "", result( 30 ) );
		select( BossCanvas.STATE_PAUSE_MENU, 3 );
		assertEquals( "Sound on", BossCanvas.mainMenuItems[ 5 ] );
		assertTrue( result( 30 ).contains( "Melody" ) );

		select( BossCanvas.STATE_MENU, 6 );
		assertEquals( "Vibrator off", BossCanvas.pauseMenuItems[ 4 ] );
		fight();
		canvas.bossMove = 2;
		assertEquals( "", out( () -> key( Canvas.KEY_NUM1 ) ) );
		canvas.state = BossCanvas.STATE_FIGHT;
		key( -4 );
		canvas.selectedIndex = 4;
		// From the fight -4 opens the pause menu, whose item 4 turns the vibrator back on.
		key( -4 );
		assertEquals( "Vibrator on", BossCanvas.mainMenuItems[ 6 ] );
		canvas.animator.stop();
	}

	@Test
	public void job11PauseMenuItems() throws Exception {
		fight();
		Animator first = canvas.animator;
		// Waiting lets the time bar's thread take some steps before the pause menu freezes it.
		Thread.sleep( 700 );
		assertTrue( first.step > 0 );
		key( -4 );
		assertEquals( BossCanvas.STATE_PAUSE_MENU, canvas.state );
		Thread.sleep( 50 );
		int step = first.step;
		Thread.sleep( 1300 );
		assertEquals( "time bar paused", step, first.step );
		// Confirming the item the pause menu opens on shows the paused screen; item 1 resumes the
		// fight and unpauses the same time bar.
		key( -4 );
		assertEquals( BossCanvas.STATE_PAUSED, canvas.state );
		tick( 1 );
		key( -4 );
		assertEquals( BossCanvas.STATE_PAUSE_MENU, canvas.state );
		canvas.selectedIndex = 1;
		key( -4 );
		assertEquals( BossCanvas.STATE_FIGHT, canvas.state );
		assertFalse( first.paused );

		key( -4 );
		canvas.selectedIndex = 5;
		key( -4 );
		assertEquals( BossCanvas.STATE_KEY_CONTROLS, canvas.state );
		tick( 1 );
		key( -4 );
		assertEquals( BossCanvas.STATE_FIGHT, canvas.state );
		tick( 1 );

		key( -4 );
		canvas.selectedIndex = 2;
		key( -4 );
		// Item 2 stops the old time bar and restarts the level, which makes a new one after the
		// intro.
		assertEquals( BossCanvas.STATE_LEVEL_INTRO, canvas.state );
		assertFalse( first.running );
		tick( 12 );
		assertEquals( BossCanvas.STATE_FIGHT, canvas.state );
		assertNotSame( first, canvas.animator );

		key( -4 );
		// Item 6 returns to the title and stops the time bar.
		canvas.selectedIndex = 6;
		key( -4 );
		assertEquals( BossCanvas.STATE_TITLE, canvas.state );
		assertFalse( canvas.animator.running );
	}
}
