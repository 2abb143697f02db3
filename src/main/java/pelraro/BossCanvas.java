/*
 * Runs a small boxing game inside a 96x80 area of the canvas. A thread calls repaint every
 * frameDelay ms, and each paint runs drawState, which draws the current state and also advances
 * its counters, so every repaint is one game tick. keyPressed and commandAction move the game
 * between states and change the same fields from the input side. In a fight, each tick picks a new
 * arrow in bossMove, keys 1–3 raise or lower stress, and a separate Animator thread ends the round
 * when its step reaches 35. The three high-score bytes are read from record 1 of the SaveStore at
 * construction and written back after every result.
 */
package pelraro;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * The paint thread and the key and command callbacks both read and write the fields below, such as
 * state, frame, timer, stress and selectedIndex.
 */
class BossCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Each image stays null until its step of loadImages has run during STATE_LOADING, so nothing
	 * that draws it may run before loading ends.
	 */
	Image titleImage, menuImage, leftHookImage, rightHookImage,waitBossImage, upperCutImage, 
	mainImage, addImage, leftImage, startImage, defenceLeftImage, defenceRightImage;
	Image[] arrowImages = new Image[3];
	Image[] playImages1 = new Image[9];
	Image[] playImages2 = new Image[7];
	Image[] endImages = new Image[3];
	Image scrollImage, menuPointerImage;
	Image[] numberImages = new Image[3];
	
	Display display;
	Random random = new Random();
	TextBox nameBox;
	SaveStore store;
	Animator animator;
	MelodyComposer composer;
	Melody melody;
	PelraRo midlet;
	String playerName = "";
	Command okCommand = new Command( "OK", Command.OK, 1 );
	Command backCommand = new Command( "Back to menu", Command.SCREEN, 1 );

	/**
	 * Each notes array is paired index by index with its durations array by appendMelody, so the
	 * two arrays of a pair must be the same length.
	 */
	int[] introMelodyNotes = new int[]{ 40, 41, 43, 45, 41, 40, 38, 38, 40, 41, 43, 40, 38, 36, 38, 40, 41, 45, 45, 43, 41, 43 };
	int[] introMelodyDurations = new int[]{ 3, 3, 3, 2, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3, 3 };
	int[] winMelodyNotes = new int[]{ 43, 48, 52, 55, 52, 55 };
	int[] winMelodyDurations = new int[]{ 4, 4, 4, 3, 4, 1 };
	int[] sadMelodyNotes = new int[]{ 40, 38, 40, 38 };
	int[] sadMelodyDurations = new int[]{ 3, 4, 2, 2 };
	int[] firedMelodyNotes = new int[]{ 41, 42, 43, 44, 45, 44, 43, 42, 41, 40, 38, 37 };
	int[] firedMelodyDurations = new int[]{ 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1 };
	int[] unusedNotes = new int[]{ 45, 48, 50, 47, 48, 45, 41, 45, 43, 47, 40, 43, 40, 38, 35, 36 };
	int[] unusedDurations = new int[]{ 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	/**
	 * drawIntro draws one entry of introLines per intro frame, then one entry of networkLetters
	 * per frame, placing each after the width of the one before.
	 */
	static String[] introLines = { "A", "c", "m", "e", " ", "S", "t", "u", "d", "i", "o", "s/" };
	static String[] networkLetters = { "Z", "E", "D", "-", "P", "A", "R", "T", "N", "E", "R" };
	
	/**
	 * drawState and keyPressed both switch on these codes. A state that has no case in drawState
	 * draws nothing, and one with no case in keyPressed ignores keys.
	 */
	final static int STATE_INTRO = 0;
	final static int STATE_TITLE = 1;
	final static int STATE_MENU = 2;
	final static int STATE_START = 3;
	final static int STATE_HIGH_SCORE = 4;
	final static int STATE_UNUSED = 5;
	final static int STATE_LOADING = 6;
	final static int STATE_NAME_ENTRY = 7;
	final static int STATE_START_SCREEN = 8;
	final static int STATE_INSTRUCTION = 9;
	final static int STATE_OBJECTIVE = 10;
	final static int STATE_CREDITS = 11;
	final static int STATE_KEY_CONTROLS = 12;
	final static int STATE_PAUSE_MENU = 13;
	final static int STATE_PAUSED = 14;
	final static int STATE_DEMO = 15;
	final static int STATE_LEVEL_INTRO = 21;
	final static int STATE_FIGHT = 22;
	final static int STATE_ENDING = 23;
	final static int STATE_RESULT = 24;
	final static int STATE_ROUND = 25;
	final static int STATE_WIN = 26;
	
	/**
	 * drawMenu shows five consecutive entries starting at selectedIndex, and keyPressed lets the
	 * window scroll to length - 5. The empty last entry gives the final window a blank row.
	 */
	static String[] instructionLines = { "This game has 5", "levels. Stress", "levels of the", "boss increase",
			"when keys 1,2", "and 3 are pressed", "according to the","arrows featured","in the bottom of",
			"the screen.", "You can progress", "to the next level", "when the stress", "of the boss",
			"exceeds 85%.", "The stress of the", "boss reduces if", "you press the", "incorrect keys in",
			"relation to the", "arrows featured", "in the bottom of", "the screen.", "" };
	
	static String[] objectiveLines = { "You can not ", "take any more", "hassle from the", "boss, its time", 
			"to challenge them", "to a punch out!!!", "" };
	
	static String[] keyControlLines = { "Call: Start,Select", "1 : Left hook" , "2 : Upper cut" , 
		"3 : Right hook" , "" };
	
	static String[] creditLines = { "Acme Studios:", "www.acmestudios.", "example", "", "Zed-Partner:", "www.zed-partner.",
		"example", "" };
	
	/**
	 * The sound and vibrator toggles rewrite entries 5 and 6 here, and entries 3 and 4 of
	 * pauseMenuItems. The key handlers pick actions by position, so the order must match their
	 * switch cases.
	 */
	static String[] mainMenuItems = { "New game", "Score", "Objective", "Instruction", "Key controls", "Sound on",
		"Vibrator on", "Credits", "Exit" };
	static String[] pauseMenuItems = { "Pause", "Resume", "Restart","Sound on", "Vibrator on", "Key controls", "Back to menu", "Exit" };
	
	/**
	 * The game area is a fixed 96x80 whatever the canvas size. centerX is 48 and anchors the
	 * horizontally centred strings.
	 */
	int screenWidth = 96, screenHeight = 80;
	int centerX = screenWidth >> 1, frame;
	int level=1;
	int textX;
	int state = STATE_LOADING;
	/**
	 * This runs once, at construction, so offsetX keeps the canvas width from that moment.
	 */
	int offsetX = ( getWidth() - screenWidth ) >> 1;
	/**
	 * frameDelay is the sleep between ticks in run and is also handed to each new Animator.
	 * Changing it changes the game speed at once.
	 */
	int frameDelay=250, menuPhase;
	int selectedIndex;
	/**
	 * stress runs from 0 to 40 during a fight and starts each round at 15. stressPercent is
	 * derived from it only when the result is shown.
	 */
	int stress, stressPercent, menuFlip, timer, hitCount, leftStreak, upperStreak, rightStreak, hitType, hitFrame;
	int demoFrame, endingFrame, animFlag;
	int bossMove, bossChoice, resultPhase;
	int unusedCounter, spareValue, spareOffset;
	/**
	 * Holds three scores in descending order. saveHighScore keeps that order and drawHighScores
	 * prints it.
	 */
	byte[] highScores = new byte[ 3 ];
	/**
	 * volatile so the run loop sees the change made when stopGame is called from another thread.
	 */
	volatile boolean running = true;
	boolean soundOn, vibratorOn, keyControlsFromPause, screenDirty;

	

	
/**
 * Builds the canvas, turns sound and vibration on, and loads the score table. An empty store gets
 * the zeroed three-byte array appended as its first record. Otherwise record 1 replaces it. Any
 * exception leaves the zeroed array in place.
 */
public BossCanvas( Display d, PelraRo midlet ) {
	store = new SaveStore();
	
	this.display = d;
	this.midlet = midlet;
	soundOn = true;
	vibratorOn = true;
	composer = new MelodyComposer();
	setCommandListener( this );
	
	try {
		if ( store.isEmpty() ) { store.appendRecord( highScores ); }
		else { highScores = store.readRecord( 1 ); }
	} catch( Exception e ) {}
}

/**
 * The run loop exits after its current sleep, because running is checked only at the top of each
 * pass. The store is closed at once, and close failures are ignored.
 */
public void stopGame() {
	running = false;
	try { store.close(); } catch( Exception e ) {}
}

/**
 * Repaints only the 96x80 area at offsetX. repaint just queues a request, and the paint that
 * follows calls drawState once, which is where every counter advances.
 */
public void run() {
	while ( running ) {
		try { Thread.sleep( frameDelay ); } catch( Exception e ) {}
		
		repaint( offsetX, 0, screenWidth, screenHeight );
	}
}

public void paint( Graphics g ) {
	synchronized( g ) {
		// offsetX centres the 96x80 area, e.g. a 132-wide canvas gives (132 - 96) / 2 = 18. Each
		// paint gets a Graphics at origin 0, so it is applied on every paint.
		g.translate( offsetX, 0 );
		
		drawState( g );
	}
}

public void drawState(Graphics g) {

	// drawState both draws and ticks. Frame, timer and state changes made here take effect on the
	// next repaint.
	switch (state) {
	case STATE_INTRO:

		// frame stops at 23. drawIntro reads introLines for frames 0–11 and networkLetters at
		// frame - 12 after that.
		if (frame < 23)
			frame++;

		timer++;

		// At 150 ms per tick, 29 ticks is about 4.4 s. The steps below match those in keyPressed,
		// where a key skips the intro early.
		if (timer == 29) {
			// Both letter arrays are dropped before System.gc so their memory can be reclaimed
			// once the intro is over.
			introLines = null;
			networkLetters = null;
			composer.setBPM(123);
			this.appendMelody(introMelodyNotes, introMelodyDurations);
			melody = composer.getMelody();
			this.playMelody();

			state = STATE_TITLE;
			timer = 0;
			frame = 0;
			animFlag = 1;
			frameDelay = 250;
			System.gc();
			break;
		}
		// Exceptions from drawIntro are dropped so the intro keeps ticking until the timer ends
		// it.
		try {
			drawIntro(g);

		} catch (Exception exception) {
		}
		break;

	// animFlag flips every tick. drawTitle uses timer & 3, so the menu prompt shows for two ticks
	// and hides for two, e.g. timer 4,5 shown and 6,7 hidden.
	case STATE_TITLE:
		if (animFlag == 0)
			animFlag = 1;
		else
			animFlag = 0;
		drawTitle(g);
		timer++;
		break;

	// menuPhase alternates 0 and 1 on each tick while the main menu is shown.
	case STATE_MENU:
		if (menuFlip == 0) {
			menuPhase = 0;
			menuFlip = 1;
		} else {
			menuPhase = 1;
			menuFlip = 0;
		}
		drawDialog(g, "Main menu", mainMenuItems);
		break;

	case STATE_HIGH_SCORE:
		drawHighScores(g);
		break;

	// Loading steps 0–9 run one per tick through loadImages(g, frame), then frame 10 switches to
	// the intro. If a step throws, frame still advances, so that step's images stay null.
	case STATE_LOADING:
		try {

			if (frame >= 10) {
				// Set to -1 so the intro's first tick increments it to 0 and drawIntro starts
				// with the first letter.
				frame = -1;
				// This sleep runs inside paint, so the screen holds for 700 ms before the intro
				// starts.
				Thread.sleep(700);
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				state = STATE_INTRO;
				frameDelay = 150;
				// leaves the switch without advancing the frame counter
				break;
			} else
				loadImages(g, frame);
		} catch (Exception ee) {
			System.out.println(frame);
		}
		frame++;
		break;

	case STATE_START_SCREEN:
		drawStartScreen(g);
		break;

	case STATE_INSTRUCTION:
		drawMenu(g, "Instruction", instructionLines);
		break;

	case STATE_OBJECTIVE:
		drawMenu(g, "Objective", objectiveLines);
		break;

	case STATE_CREDITS:
		drawMenu(g, "Credits", creditLines);
		break;

	case STATE_KEY_CONTROLS:
		drawMenu(g, "Key Controls", keyControlLines);
		break;

	case STATE_PAUSE_MENU:
		drawDialog(g, "Killing Boss", pauseMenuItems);
		break;

	case STATE_PAUSED:
		drawPause(g);
		break;

	case STATE_DEMO:
		drawDemo(g);
		demoFrame++;
		break;

	// Frame 0 draws the background, frame 4 the level banner, frame 8 the start picture, and frame
	// 11 starts the fight. The frames in between draw nothing, so the last picture stays on
	// screen.
	case STATE_LEVEL_INTRO:

		if (frame == 0) {
			g.drawImage(mainImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			g.drawImage(waitBossImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			g.drawImage(addImage, 0, 54, Graphics.TOP|Graphics.LEFT);
			g.drawImage(numberImages[0], 14, 63, Graphics.TOP|Graphics.LEFT);
			g.drawImage(numberImages[1], 42, 63, Graphics.TOP|Graphics.LEFT);
			g.drawImage(numberImages[2], 70, 63, Graphics.TOP|Graphics.LEFT);
		} else if (frame == 4) {
			g.setColor(0xffffff);
			g.fillRect(15, 17, screenWidth - 30, 30);
			g.setColor(0x000000);
			g.drawRect(14, 16, screenWidth - 29, 31);
			Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			g.setFont(f);

			g.drawString("Level " + level, centerX, 26, Graphics.HCENTER|Graphics.TOP);
		} else if (frame == 8) {
			g.drawImage(waitBossImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			g.drawImage(startImage, 18, 16, Graphics.TOP|Graphics.LEFT);
			g.drawImage(addImage, 0, 54, Graphics.TOP|Graphics.LEFT);

		} else if (frame == 11) {
			// Higher levels tick faster, from 600 ms at level 1 down to 300 ms at level 5. Any
			// other level keeps the current frameDelay.
			if(level==5) frameDelay=300;
			else if(level==4)frameDelay=400;
			else if(level==3)frameDelay=470;
			else if(level==2)frameDelay=550;
			else if(level==1)frameDelay=600;
			// Resets the round. stress starts at 15 of 40 and the streaks start from zero.
			frame = 0;
			stress = 15;
			hitCount = 0;
			timer = 0;
			leftStreak = 0;
			upperStreak = 0;
			rightStreak = 0;
			state = STATE_FIGHT;
			g.drawImage(waitBossImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			g.setColor(0x000000);
			// The stress bar grows upward from y 43. For example, stress 15 fills y 28 to 42.
			g.fillRect(87, 43-stress, 5, stress);
			// A full 35-pixel time bar from y 8. drawGame whitens it from the top as animator.step
			// grows.
			g.fillRect(4, 8, 5, 35);
			// The Animator thread runs on its own with this Graphics and delay. The fight ends
			// when its step reaches 35.
			animator = new Animator(g, frameDelay);
			new Thread(animator).start();
			break;
		}
		frame++;
		break;

	case STATE_FIGHT:
		
		// randomInt(1, 4) yields 1–3. The loop repeats until the value differs from the last one,
		// so the arrow changes on every tick.
		do { bossChoice = randomInt(1, 4); } while (bossMove == bossChoice);
		bossMove = bossChoice;
		
		// Time is up. hitType is then reused by STATE_RESULT as its blink toggle, and the animator
		// is stopped and released.
		if (animator.step >= 35 ) {
			hitType = 0;
			timer = 0;
			state = STATE_RESULT;
			animator.stop();
			animator = null;
			break;
		}
		
		drawGame(g);
		break;

	// drawEnding adds a piece at frames 3, 6 and 9. At frame 20 the title returns. endingFrame is
	// reset only by a key in keyPressed.
	case STATE_ENDING:
		drawEnding(g);

		endingFrame++;

		if (endingFrame == 20)
			state = STATE_TITLE;
		break;

	case STATE_RESULT:
		
		// hitType flips between 0 and 1 here, and resultPhase records which one it was on this
		// tick.
		if (hitType == 0) { resultPhase = 0; hitType = 1; } 
		else { resultPhase = 1; hitType = 0; }
		
		// Only the first result tick draws the screen and saves the score. Later ticks leave that
		// picture on screen and count timer up, which keyPressed waits on before leaving.
		if (timer == 0) {
			selectedIndex = 0;
			menuFlip = 1;
			drawResult(g);
			saveHighScore();
		}
		
		timer++;
		break;

	// keyPressed switches to STATE_ROUND after each key that does not end the fight. This tick
	// does the same work as a fight tick and then returns to STATE_FIGHT.
	case STATE_ROUND:

		do {
			bossChoice = randomInt(1, 4);
		} while (bossMove == bossChoice);
		bossMove = bossChoice;
		if (animator.step >= 35) {
			hitType = 0;
			timer = 0;
			state = STATE_RESULT;
			animator.stop();
			animator = null;
			break;
		}
		state = STATE_FIGHT;
		drawGame(g);

		break;

	
	// keyPressed enters this with hitFrame 0, which draws nothing. Frames 1–8 play a sequence of
	// boss poses, and frame 9 hands over to the result screen.
	case STATE_WIN:
		switch (hitFrame) {
		case 1:
			g.drawImage(mainImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			g.drawImage(waitBossImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 2:
			g.drawImage(waitBossImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 3:
			g.drawImage(upperCutImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 4:
			g.drawImage(playImages2[1], 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 5:
			g.drawImage(leftHookImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 6:
			g.drawImage(leftImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 7:
			g.drawImage(rightHookImage, 14, 1, Graphics.TOP|Graphics.LEFT);
			break;

		case 8:
			g.drawImage(playImages2[0], 14, 1, Graphics.TOP|Graphics.LEFT);
			break;
			
		case 9:
			state = STATE_RESULT;
			break;
		}
		hitFrame++;
		break;
	}
}

/**
 * The title is drawn only at endingFrame 0. The three end images are never cleared, so they build
 * up left to right at x 8, 29 and 50.
 */
void drawEnding( Graphics g ) {
	if ( endingFrame == 0 ) {
		g.drawImage( titleImage, 0, 0, Graphics.TOP|Graphics.LEFT );
	}
	
	switch( endingFrame ) {
		case 3: g.drawImage( endImages[ 0 ], 8, 42, Graphics.TOP|Graphics.LEFT ); break;
		case 6: g.drawImage( endImages[ 1 ], 29, 42, Graphics.TOP|Graphics.LEFT ); break;
		case 9: g.drawImage( endImages[ 2 ], 50, 42, Graphics.TOP|Graphics.LEFT ); break;
	}
}

 /**
  * Each step loads one group of images and fills one 5x8 cell of the progress bar at x = 18 + 6 *
  * progress. For example, step 9 fills x 72 to 76, inside the 60-wide outline drawn at x 17 in
  * step 0.
  */
 void loadImages( Graphics g, int progress ) throws Exception {
	g.setColor( 0x000000 );
	
	switch ( progress ) {
	case 0:
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, screenWidth, screenHeight );
		g.setColor( 0x000000 );
		g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
		g.drawString( "Killing Boss", centerX, 10, Graphics.HCENTER|Graphics.TOP );
		g.drawString( "Loading....", centerX, 34, Graphics.HCENTER|Graphics.TOP );
		mainImage = Image.createImage( "/main.png" );
		titleImage = Image.createImage( "/title.png" );
		menuImage = Image.createImage( "/menu.png" );
		
		// The outline is drawn only in step 0. Later steps add cells inside it, since the screen
		// is not cleared between ticks.
		g.drawRect ((screenWidth-62) >> 1, 50,60,9);
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 1:
		leftHookImage = Image.createImage( "/lefthook.png" );
		rightHookImage = Image.createImage( "/righthook.png" );
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;
	
	case 2:
		upperCutImage = Image.createImage( "/uppercut.png" );
		waitBossImage = Image.createImage( "/waitboss.png" );
		scrollImage = Image.createImage( "/scroll.png" );
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 3:
		// playImages1 is split over steps 3 and 4, and playImages2 over steps 5 and 6, so each
		// tick does a smaller share of the loading.
		for (int i = 0; i < 5; i++) {
			playImages1[i] = Image.createImage("/play_img1_" + i + ".png");
		}
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		
		Thread.sleep(50);
		break;
	case 4:

		for (int i = 5; i < 9; i++) {
			playImages1[i] = Image.createImage("/play_img1_" + i + ".png");
		}
		
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 5:

		for (int i = 0; i < 4; i++) {
			playImages2[i] = Image.createImage("/play_img2_" + i + ".png");
		}
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 6:
		
		for (int i = 4; i < 7; i++) {
			playImages2[i] = Image.createImage("/play_img2_" + i + ".png");
		}

		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 7:
		defenceLeftImage = Image.createImage("/defenceleft.png");
		leftImage = Image.createImage("/left.png");
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 8:
		defenceRightImage = Image.createImage("/defenceright.png");
		addImage = Image.createImage("/add_img.png");
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		Thread.sleep(50);
		break;

	case 9:
		for (int i = 0; i < 3; i++) {
			arrowImages[i] = Image.createImage("/arrow" + i + ".png");
			endImages[i] = Image.createImage("/end" + i + ".png");
			numberImages[i] = Image.createImage("/num" + (i + 1) + ".png");
		}
		// The last step has no sleep. The tick after it moves to the intro, and that sleep is 700
		// ms.
		startImage = Image.createImage("/startimg.png");
		menuPointerImage = Image.createImage("/menupointer.png");
		g.fillRect (((screenWidth-60) >> 1) + 6 * progress++, 51, 5, 8);
		break;
	}
}

/**
 * Clears the area and prints the two demo lines centred at x 48.
 */
void drawDemo( Graphics g ) {
	g.setColor( 0xffffff );
	g.fillRect( 0, 0, screenWidth, screenHeight );
	g.setColor( 0x000000 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
	g.drawString( "This is demo.", screenWidth >> 1, 26, Graphics.HCENTER|Graphics.TOP );
	g.drawString( "Press any key", screenWidth >> 1, 52, Graphics.HCENTER|Graphics.TOP );
}

/**
 * Frame 0 centres the whole first line, using its full width, and draws its first letter. Each
 * later frame moves textX right by the width of the letter before. textX is a field, so this works
 * only when frames arrive one after another. For example, a 60-pixel line starts at (96 - 60) >> 1
 * = 18.
 */
void drawIntro( Graphics g ) throws IOException {
	Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
	g.setFont( f );
	g.setColor( 0x000000 );
	
	if ( frame == 0 ) {
		textX = (screenWidth - f.stringWidth( "Acme Studios/" ) ) >> 1;
		g.drawString( introLines[ frame ], textX, 24, Graphics.LEFT|Graphics.TOP );
	} else if ( frame < 12 ) {
		textX += f.stringWidth( introLines[ frame - 1 ] );
		g.drawString( introLines[ frame ], textX, 24, Graphics.LEFT|Graphics.TOP );
	} else if ( frame == 12 ) {
		textX = (screenWidth - f.stringWidth( "ZED-PARTNER") ) >> 1;
		g.drawString( networkLetters[ frame - 12 ], textX, 42, Graphics.LEFT|Graphics.TOP );
	} else {
		textX += f.stringWidth( networkLetters[ frame - 13 ] );
		g.drawString( networkLetters[ frame - 12 ], textX, 42, Graphics.LEFT|Graphics.TOP );
	}
}

/**
 * The prompt image is drawn only when timer mod 4 is 0 or 1, so it blinks with a four-tick period.
 */
void drawTitle( Graphics g ) {
	g.drawImage( titleImage, 0, 0, Graphics.TOP|Graphics.LEFT );
	g.drawImage( menuPointerImage, screenWidth - 1, screenHeight - 1, Graphics.BOTTOM|Graphics.RIGHT );
	
	if ( (timer & 3) == 0 || (timer & 3) == 1 ) {
		g.drawImage( menuImage, screenWidth - 1, screenHeight - 7, Graphics.BOTTOM|Graphics.RIGHT );
	}
}

/**
 * Draws lines[selectedIndex] to lines[selectedIndex + 4], 12 pixels apart, plus a scroll thumb of
 * height H / (length - 4), where H is the scroll image height. For example, instructionLines has
 * 24 entries, so the thumb is H/20 and moves down h per step until selectedIndex 19, where it is
 * pinned to the bottom. lines needs at least five entries, or the divisor is zero or negative.
 */
void drawMenu( Graphics g, String title, String[] lines ) {
	Font f = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	
	g.setColor( 0xffffff );
	g.fillRect( 0, 0, screenWidth, screenHeight );
	g.setColor( 0x000000 );
	g.setFont( f );
	g.drawString( title, 2, 1, Graphics.TOP|Graphics.LEFT );
	g.drawLine( 0, 12, screenWidth - 1, 12 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
	
	// This needs selectedIndex + 4 < lines.length, which the length - 5 limit in keyPressed keeps.
	for ( int i = selectedIndex; i < selectedIndex + 5; i++ ) { 
		g.drawString( lines[ i ], 0, 14 + ((i - selectedIndex) * 12), Graphics.TOP|Graphics.LEFT );
	}
	
	g.drawImage( scrollImage, screenWidth - 2, 12, Graphics.TOP|Graphics.LEFT );
	
	int h = (scrollImage.getHeight() / (lines.length - 4)); 
	
	if ( selectedIndex < lines.length - 5 ) {
		g.fillRect( screenWidth - 3, 12 + (h * selectedIndex), 3, h );
	} else {
		g.fillRect( screenWidth - 3, 12 + scrollImage.getHeight() - h, 3, h ); 
	}
	
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
	g.fillRect( screenWidth - 40, screenHeight - 12, 40, 12 );
	g.setColor( 0xffffff );
	g.drawString( "OK", screenWidth - 20, screenHeight - 11, Graphics.HCENTER|Graphics.TOP );
}

void drawKeyControls( Graphics g ) {
	Font f = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	
	g.setColor( 0xffffff );
	g.fillRect( 0, 0, screenWidth, screenHeight );
	g.setColor( 0x000000 );
	g.setFont( f );
	g.drawString( "Key Controls", 3, 1, Graphics.TOP|Graphics.LEFT );
	g.drawLine( 0, 12, screenWidth - 1, 12 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
	
	for ( int i = 0; i < keyControlLines.length; i++ ) {
		g.drawString( keyControlLines[ i ], 0, 14 + (10 * i), Graphics.TOP|Graphics.LEFT );
	}
}

/**
 * The prompt image is loaded from its resource on every paint. If that fails, the screen shows
 * without it.
 */
void drawStartScreen( Graphics g ) {
	g.setColor( 0xffffff );
	g.fillRect( 0, 0, screenWidth, screenHeight );
	g.setColor( 0x000000 );
	g.drawRect( 0, 0, screenWidth - 1, screenHeight - 1 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
	g.drawString( "Kill your Boss", centerX, 5, Graphics.HCENTER|Graphics.TOP );
	g.drawString( playerName, centerX, 30, Graphics.HCENTER|Graphics.TOP );
	
	try {
		Image handImg = Image.createImage( "/pressanykey.png" );
		g.drawImage( handImg, screenWidth >> 1, screenHeight - handImg.getHeight() - 2, Graphics.HCENTER|Graphics.TOP );
	} catch( Exception e ) {}
}

/**
 * Shows a three-row wheel: the previous item, the selected item in white on a black bar at y 35,
 * and the next item. It wraps at both ends, so with selectedIndex 0 the row above shows the last
 * item, and on the last item the row below shows the first.
 */
void drawDialog( Graphics g, String title, String[] lines ) {

	Font f = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	
	g.setColor( 0xffffff );
	g.fillRect( 4, 5, screenWidth - 8, screenHeight - 20 );
	g.setFont( f );
	g.setColor( 0x000000 );
	g.drawRect( 4, 5, screenWidth - 9, screenHeight - 21 );
	g.drawRect( 3, 4, screenWidth - 7, screenHeight - 19 );
	g.drawString( title, 5, 6, Graphics.TOP|Graphics.LEFT );
	g.drawLine( 4, 17, screenWidth - 4, 17 );
	g.fillRect( 4, 35, screenWidth - 8, f.getHeight() + 2 );
	g.fillRect( screenWidth - 40, screenHeight - 12, 40, 12 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
	
	if ( selectedIndex < 1 ) {
		g.drawString( lines[ lines.length - 1 ], 6, 21, Graphics.TOP|Graphics.LEFT );
	} else {
		g.drawString( lines[ selectedIndex - 1 ], 6, 21, Graphics.TOP|Graphics.LEFT );
	}
	
	g.setColor( 0xffffff );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
	g.drawString( lines[ selectedIndex ], 6, 36, Graphics.TOP|Graphics.LEFT );
	g.drawString( "Select", screenWidth - 20, screenHeight - 11, Graphics.HCENTER|Graphics.TOP );
	g.setColor( 0x000000 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
	
	if ( selectedIndex >= (lines.length - 1) ) {
			g.drawString( lines[ 0 ], 6, 51, Graphics.TOP|Graphics.LEFT );
	} else {
		g.drawString( lines[ selectedIndex + 1 ], 6, 51, Graphics.TOP|Graphics.LEFT );
	}
}

/**
 * The scores are printed as signed bytes. The values written by saveHighScore are 0–100, so they
 * print as is.
 */
void drawHighScores( Graphics g ) {
	g.setColor( 0xffffff );
	g.fillRect( 0, 0, screenWidth, screenHeight );
	g.setColor( 0x000000 );
	g.drawLine( 0, 12,  screenWidth - 1, 12 );

	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
	g.drawString( "High Score", 3, 0, Graphics.TOP|Graphics.LEFT );
	
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
	
	for ( int i = 0; i < 3; i++ ) {
		g.drawString( "" + (i + 1) + " : Stress " + highScores[ i ] + "%", 5, 17 + (15 * i), Graphics.TOP|Graphics.LEFT );
	}

	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
	g.fillRect( screenWidth - 40, screenHeight - 12, 40, 12 );
	g.setColor( 0xffffff );
	g.drawString( "OK", screenWidth - 20, screenHeight - 11, Graphics.HCENTER|Graphics.TOP );
}

/**
 * Draws the current fight frame first and puts the pause box on top. drawGame reads animator.step,
 * so the animator must still exist.
 */
void drawPause( Graphics g ) {
	drawGame( g );
	
	g.setColor(0xffffff);
	g.fillRect(12, 16, screenWidth - 24, screenHeight - 32);
	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
	g.setColor(0x000000); 
	g.drawRect(12, 16, screenWidth - 25, screenHeight - 33);
	g.drawRect(13, 17, screenWidth - 27, screenHeight - 35);
	g.drawString("Pause", screenWidth >> 1, (screenHeight >> 1) - 6,
			Graphics.HCENTER | Graphics.TOP);
}

/**
 * Draws one fight frame. animator must be non-null, since its step sets the time bar.
 */
void drawGame(Graphics g) {

	// The full background is redrawn only when screenDirty is set, after the pause or key-controls
	// screens. Otherwise only the boss, stress bar, time bar and arrows are painted over the last
	// frame.
	if(screenDirty){
	
	g.drawImage(mainImage, 0, 0,  Graphics.TOP|Graphics.LEFT);
	g.setColor(0x000000);
	g.fillRect(87, 43-stress, 5, stress);
	g.fillRect(4, 8, 5, 35);
	
	screenDirty=false;
	}
	
	// The Animator's own lines fall outside the paint, where the host keeps no Graphics, so each
	// tick whitens the time bar's elapsed part here.
	g.setColor(0xffffff);
	// Whitens step pixels from y 7. At step 35 this covers y 7 to 41, the whole time bar.
	g.fillRect(4, 7, 5, animator.step);
	
	drawHitEffect(g);

	g.setColor(0xffffff);
	// Clears the whole stress column before redrawing the bar, so the bar can shrink when stress
	// drops.
	g.fillRect(86, 7, 7, 36);
	g.setColor(0x000000);
	g.fillRect(87, 43-stress, 5, stress);

	drawBossPose(g);
	
	g.drawImage(menuPointerImage,
			screenWidth - 1, screenHeight - 1, Graphics.BOTTOM|Graphics.RIGHT);
	
}

/**
 * Draws the boss pose for the last key. 1–3 are correct hits, and 4 and 5 are the defence poses
 * for wrong keys. hitType is then reset to 0, so a pose lasts one tick before the waiting pose
 * returns.
 */
void drawHitEffect( Graphics g ) {
	switch(hitType){
	case 0: g.drawImage(waitBossImage, 14, 1, Graphics.TOP|Graphics.LEFT); break;
	case 1: g.drawImage(leftHookImage, 14, 1, Graphics.TOP|Graphics.LEFT); break;
	case 2: g.drawImage(upperCutImage, 14, 1, Graphics.TOP|Graphics.LEFT); break;
	case 3: g.drawImage(rightHookImage, 14, 1, Graphics.TOP|Graphics.LEFT); break;
	case 4: g.drawImage( defenceRightImage, 14, 1, Graphics.TOP|Graphics.LEFT); break;
	case 5: g.drawImage(defenceLeftImage, 14, 1, Graphics.TOP|Graphics.LEFT); break;
	}
	
	hitType = 0;
}

/**
 * Each bossMove has its own arrow and key column: 2 at x 14 for key 1, 3 at x 42 for key 2, and 1
 * at x 70 for key 3. keyPressed scores with the same pairing.
 */
void drawBossPose( Graphics g ) {
	g.drawImage(addImage, 0, 54, Graphics.TOP|Graphics.LEFT);

	switch(bossMove){
	case 1: g.drawImage(arrowImages[1], 70, 63, Graphics.TOP|Graphics.LEFT); break;
	case 2: g.drawImage(arrowImages[0], 14, 63, Graphics.TOP|Graphics.LEFT); break;
	case 3: g.drawImage(arrowImages[2], 42, 63, Graphics.TOP|Graphics.LEFT); break;
	}
}

/**
 * The outcome depends on the final stress. At 24 or less the player is fired and the level drops,
 * but not below 1. From 25 to 33 a sad tune plays. From 34 to 40 the level rises, to at most 6.
 * Each branch builds and plays its own melody.
 */
void drawResult( Graphics g ) {
	g.setColor( 0xffffff );
	g.fillRect( 0, 0, screenWidth, screenHeight );
	g.setColor( 0x000000 );
	g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
	g.drawImage( playImages1[ 8 ], screenWidth - 41, 0, Graphics.TOP|Graphics.LEFT );
	g.drawRect( 0, 50, screenWidth - 1, 13 );
	g.drawRect( 0, 0, screenWidth - 1, 51 );
	// resetMelody is called first so the new tune does not get appended after the notes of the
	// last one.
	composer.resetMelody();
		
	composer.setBPM(120);

		if(stress<=24){
			if(level>1)level--;
			g.drawString("You are fired", centerX, 53, Graphics.HCENTER|Graphics.TOP);
			g.drawImage( playImages2[ 3 ], 1, 1, Graphics.TOP|Graphics.LEFT );
			this.appendMelody(firedMelodyNotes, firedMelodyDurations);	
			melody = composer.getMelody();
			this.playMelody();

		}else if(stress<34){
			g.drawString("I feel terrible", centerX, 53, Graphics.HCENTER|Graphics.TOP);
			g.drawImage( playImages2[ 4 ], 1, 1, Graphics.TOP|Graphics.LEFT );			
			this.appendMelody(sadMelodyNotes, sadMelodyDurations);
			melody = composer.getMelody();
			this.playMelody();
			
		}else if(  stress <= 40  ){
			if(level<6)level++;
			g.drawString("You're the boss", centerX, 53, Graphics.HCENTER|Graphics.TOP);
			g.drawImage( playImages2[ 5 ], 1, 1, Graphics.TOP|Graphics.LEFT );	
			this.appendMelody(winMelodyNotes, winMelodyDurations);
			melody = composer.getMelody();
			this.playMelody();
		}

	g.drawString( "" + hitCount, screenWidth - 20, 16, Graphics.HCENTER|Graphics.TOP );
	// 40 stress is 100%. For example, 34 gives 3400 / 40 = 85, which is the lowest winning value.
	stressPercent = (stress * 100) / 40;
	stressPercent = (stressPercent < 0) ? 0 : stressPercent;
	g.drawString( "" + stressPercent, screenWidth - 20, 39, Graphics.HCENTER|Graphics.TOP );
	
	try { 
		Image handImg = Image.createImage( "/pressanykey.png" );
		g.drawImage( handImg, screenWidth >> 1, screenHeight - handImg.getHeight() - 2, Graphics.HCENTER|Graphics.TOP );
	} catch( Exception e ) {}
}


/**
 * Keys that are not one of the five game actions keep their raw keyCode in action. Number keys and
 * the negative codes are compared against keyCode directly.
 */
public void keyPressed( int keyCode ) {
	int action = getGameAction( keyCode );

	switch( action ) {
	case Canvas.UP: case Canvas.DOWN: case Canvas.LEFT: case Canvas.RIGHT: case Canvas.FIRE: break;
	default: action = keyCode;
	}

	switch ( state ) {
	// Any key skips the intro, with the same steps drawState takes when its timer reaches 29.
	case STATE_INTRO:

		introLines = null;
		networkLetters = null;
		composer.setBPM(123);
		this.appendMelody(introMelodyNotes, introMelodyDurations);
		melody = composer.getMelody();
		this.playMelody();

		state = STATE_TITLE;

		timer = 0;
		frame = 0;
		animFlag = 1;
		frameDelay = 250;
		System.gc();
		break;

	case STATE_TITLE:       
		// Only key code -4 leaves the title for the main menu, which starts at its first item.
		if ( keyCode == -4 ) {
			selectedIndex = 0;
			menuFlip = 1;
			state = STATE_MENU;
		}
		break;

	case STATE_MENU:
		// UP and DOWN wrap around the nine menu items, e.g. UP from 0 goes to 8.
		switch( action ) {
		case Canvas.UP:
			selectedIndex--;
			if ( selectedIndex < 0 )  selectedIndex = mainMenuItems.length - 1;
			break;
		case Canvas.DOWN:
			selectedIndex++;
			if ( selectedIndex > mainMenuItems.length - 1 ) selectedIndex = 0;
			break;
		}

		if ( keyCode == -4 ) {
			switch( selectedIndex ) {            
			case 0: // New game
				level=1;
				selectedIndex = 0;
				state = STATE_NAME_ENTRY;
				// The name box allows at most 16 characters, with constraints 0. Its OK and Back
				// commands are handled in commandAction.
				nameBox = new TextBox( "Boss's Name", "", 16, 0 );
				nameBox.setCommandListener( this );
				nameBox.addCommand( okCommand );
				nameBox.addCommand( backCommand );
				display.setCurrent( nameBox );
				break;
			case 1: // High Score
				state = STATE_HIGH_SCORE;
				selectedIndex = 0;
				break;
			case 2: // Objectives
				state = STATE_OBJECTIVE;
				selectedIndex = 0;
				break;
			case 3: // Instruction
				selectedIndex = 0;
				state = STATE_INSTRUCTION;
				break;
			case 4: // Key controls
				selectedIndex = 0;
				state = STATE_KEY_CONTROLS;
				keyControlsFromPause = false;
				break;
			case 5: // Sound off/on
				// Both menus' labels are updated together so they stay in step with soundOn.
				soundOn = !soundOn;
					if ( soundOn ) { 
						mainMenuItems[ 5 ] = "Sound on";
						pauseMenuItems[ 3 ] = "Sound on";
					} else { 
						mainMenuItems[ 5 ] = "Sound off";
						pauseMenuItems[ 3 ] = "Sound off";
					}
					break;
				case 6: // Vibrator off/on
					vibratorOn = !vibratorOn;
					if ( vibratorOn ) { 
						mainMenuItems[ 6 ] = "Vibrator on";
						pauseMenuItems[ 4 ] = "Vibrator on";
					} else { 
						mainMenuItems[ 6 ] = "Vibrator off";
						pauseMenuItems[ 4 ] = "Vibrator off";
					}
					break;
				case 7: // Credits
					selectedIndex = 0;
					state = STATE_CREDITS;
					break;
				case 8: // Exit
					midlet.destroyApp( true );
					break;
				}
			break;
		}

		// Key code -12 also returns to the title, with the blink timer and selection reset.
		if ( keyCode == -12 ) {
			state = STATE_TITLE;
			timer = 0;
			selectedIndex = 0;
		}
		break;

	case STATE_HIGH_SCORE:
		if ( keyCode == -4 ) {
			state = STATE_TITLE;
			timer = 0;
		}
		break;
	
	case STATE_START_SCREEN:
		// Any key begins the level intro, whose sequence starts from frame 0.
		state = STATE_LEVEL_INTRO;
		break;
		
	case STATE_INSTRUCTION:
		switch( action ) {
		case Canvas.UP: 
			if ( selectedIndex > 0 )
				selectedIndex--; 
			break;
		case Canvas.DOWN:
			// The limit keeps drawMenu's five-line window inside the array. For example, 24
			// instruction lines allow selectedIndex up to 19.
			if ( selectedIndex < instructionLines.length - 5 ) selectedIndex++;
			break;
		}
		
		if ( keyCode == -4 ) {
			state = STATE_TITLE;
			selectedIndex = 0;
			timer = 0;
		}
		break;
		
	case STATE_OBJECTIVE:
		switch( action ) {
		case Canvas.UP:
			if ( selectedIndex > 0 )
				selectedIndex--; 
			break;
		case Canvas.DOWN:
			if ( selectedIndex < objectiveLines.length - 5 ) selectedIndex++;
			break;
		}
		
		if ( keyCode == -4 ) {
			state = STATE_TITLE;
			selectedIndex = 0;
			timer = 0;
		}
		break;
	
	case STATE_CREDITS:
		switch( action ) {
		case Canvas.UP:
			if ( selectedIndex > 0 )
				selectedIndex--; 
			break;
		case Canvas.DOWN:
			if ( selectedIndex < creditLines.length - 5 ) selectedIndex++;
			break;
		}
		
		if ( keyCode == -4 ) {
			state = STATE_TITLE;
			selectedIndex = 0;
			timer = 0;
		}
		break;
	
	case STATE_KEY_CONTROLS:
		switch( action ) {
		case Canvas.UP:
			if ( selectedIndex > 0 )
				selectedIndex--; 
			break;
		case Canvas.DOWN:
			if ( selectedIndex < keyControlLines.length - 5 ) selectedIndex++;
			break;
		}
		
		if ( keyCode == -4 ) {
			// Key controls opened from the pause menu return to the fight and restart the
			// animator. Opened from the main menu, they return to the title.
			if ( keyControlsFromPause ) {
				state = STATE_FIGHT;
				// screenDirty makes drawGame repaint the full background over the text screen.
				screenDirty = true;
				animator.paused = false;
			} else {
				state = STATE_TITLE;
			}
			selectedIndex = 0;
			timer = 0;
		}
		break;

	case STATE_PAUSE_MENU:
		switch( action ) {
		case Canvas.UP:
			selectedIndex--;
			if ( selectedIndex < 0 )  selectedIndex = pauseMenuItems.length - 1;
			break;
		case Canvas.DOWN:
			selectedIndex++;
			if ( selectedIndex > pauseMenuItems.length - 1 ) selectedIndex = 0;
			break;
		}
		
		if ( keyCode == -4 ) {
			// The cases follow the order of pauseMenuItems: show pause, resume, restart, sound,
			// vibrator, key controls, back to menu, exit.
			switch( selectedIndex ) {
			case 0: state = STATE_PAUSED; selectedIndex = 0; screenDirty = true; break;
			case 1: state = STATE_FIGHT; selectedIndex = 0; screenDirty = true; animator.paused = false; break;
			// Restart clears the old animator's running flag. The level intro then creates a fresh
			// animator when it reaches frame 11.
			case 2: state = STATE_LEVEL_INTRO; menuFlip = 1; timer = 0; selectedIndex = 0; animator.running = false; break;
			case 3:
				soundOn = !soundOn;
					if ( soundOn ) { 
						mainMenuItems[ 5 ] = "Sound on";
						pauseMenuItems[ 3 ] = "Sound on";
					} else { 
						mainMenuItems[ 5 ] = "Sound off";
						pauseMenuItems[ 3 ] = "Sound off";
					}
					break;
				case 4:
					vibratorOn = !vibratorOn;
					if ( vibratorOn ) { 
						mainMenuItems[ 6 ] = "Vibrator on";
						pauseMenuItems[ 4 ] = "Vibrator on";
					} else { 
						mainMenuItems[ 6 ] = "Vibrator off";
						pauseMenuItems[ 4 ] = "Vibrator off";
					}
					break;
			case 5: state = STATE_KEY_CONTROLS; selectedIndex = 0; keyControlsFromPause = true; break;
			// Leaving for the title also resets the tick speed, which the fight had changed by
			// level.
			case 6: state = STATE_TITLE; frameDelay = 250; selectedIndex = 0; animator.running = false; break;
			case 7: midlet.destroyApp( true ); break;
			}
		}
		break;
		
	case STATE_PAUSED:
		if ( keyCode == -4 ) state = STATE_PAUSE_MENU;
		break;
		
	case STATE_DEMO:
		// DEMO is entered with demoFrame 200 and gains one per tick, so a key exits only after
		// about five ticks, never on the key that opened it.
		if ( demoFrame > 204 ) {
			midlet.destroyApp( true );
		}
		break;

	case STATE_FIGHT:
		// Each number key scores only against its arrow: 1 on bossMove 2, 2 on 3, 3 on 1. A hit
		// adds 1 stress, counts the hit and may vibrate for 150 ms. A miss takes 1 stress and
		// shows a defence pose. Any key clears the other two streaks.
		switch (keyCode) {
		case Canvas.KEY_NUM2:
			timer = 0;

			if (bossMove == 3) {
				hitType = 2;
				
				hitCount++;
				stress += 1;
				
				if ( vibratorOn ) Vibrator.triggerVibrator( 150 );

				// When the same correct key lands a second time in a row, timer is set to 2 (1 for
				// key 1, 3 for key 3).
				if (upperStreak == 1) {
					timer = 2;
				}

				upperStreak++;

			} else {
				hitType = 4;
				stress -= 1;
				upperStreak = 0;
				timer = 0;
			}
			leftStreak = 0;
			rightStreak = 0;
			break;

		case Canvas.KEY_NUM1:
			timer = 0;

			if (bossMove == 2) {
				hitType = 1;
				
				hitCount++;
				stress += 1;
				
				if ( vibratorOn ) Vibrator.triggerVibrator( 150 );

				if (leftStreak == 1) {
					timer = 1;
				}
				leftStreak++;
			} else {
				hitType = 5;
				stress -= 1;
				leftStreak = 0;
				timer = 0;
			}
			upperStreak = 0;
			rightStreak = 0;
			break;

		case Canvas.KEY_NUM3:
			timer = 0;
			
			if (bossMove == 1) {
				hitType = 3;
				
				hitCount++;
				stress += 1;
				
				if ( vibratorOn ) Vibrator.triggerVibrator( 150 );

				if (rightStreak == 1) {
					timer = 3;
				}
				rightStreak++;
			} else {
				hitType = 4;
				stress -= 1;
				rightStreak = 0;
				timer = 0;
			}
			leftStreak = 0;
			upperStreak = 0;
			break;

		// Key code -4 pauses the fight. The return skips the stress checks below, so pausing never
		// ends the fight.
		case -4	: 
			state = STATE_PAUSE_MENU;
			animator.paused = true;
			return;

		default:
			break;
		}

		// Stress at or below 0 ends the fight with stress clamped to 0. Stress of 40 or more plays
		// the win sequence from hitFrame 0. Either way the animator is stopped before the state
		// changes.
		if (stress <= 0) {
			frameDelay = 300;
			hitType = 0;
			stress = 0;
			state = STATE_RESULT;

			animator.stop();
			animator = null;
			break;

		} else if (stress >= 40) {
			animator.stop();
			animator = null;

			frameDelay = 300;
			hitType = 0;
			hitFrame = 0;
			timer = 0;
			state = STATE_WIN;
			break;

		} else
			state = STATE_ROUND;

		break;

	case STATE_RESULT:
		// A key leaves the result only after more than three ticks, so the key that ended the
		// fight cannot skip the result screen.
		if( timer > 3 ) { state = STATE_DEMO; demoFrame = 200; }

		break;

	case STATE_ENDING:
		// A key cuts the ending short and resets endingFrame for the next time.
		endingFrame = 0;
		state = STATE_TITLE;
		break;
	}
}

/**
 * OK stores the typed name and shows the canvas on the start screen. Back returns to the title.
 * Commands from any other screen are ignored.
 */
public void commandAction( Command c, Displayable d ) {
	if ( c == okCommand && d == nameBox ) {
		playerName = nameBox.getString();
		display.setCurrent( this );
		state = STATE_START_SCREEN;
	} else if ( c == backCommand && d == nameBox ) {
		display.setCurrent( this );
		state = STATE_TITLE;
	}
}

/**
 * Returns a value from min up to but not including max. For example, (1, 4) gives |n| % 3 + 1,
 * which is 1, 2 or 3.
 */
int randomInt(int min, int max) {
	int term = this.random.nextInt();
	if (term < 0) {
		term = -term;
	}
	return term % (max - min) + min;
}

/**
 * Adds notes to the composer's current melody without clearing it, so callers that need a fresh
 * tune call resetMelody first, as drawResult does.
 */
public void appendMelody( int[] notes, int[] durations )
{
	try
	{
		// Pairs notes[i] with durations[i]. If the second array is shorter, the exception ends the
		// loop and leaves a partial melody.
		for(int i=0; i<notes.length;i++)
			composer.appendNote(notes[i], durations[i]);   
	} catch( Exception e ) {}
}

/**
 * Does nothing when sound is off, though the melody has still been built. Otherwise it stops any
 * melody that is playing before starting this one.
 */
public void playMelody()
{
	if ( !soundOn ) return;
	Melody.stop();
	melody.play();
	
}
/**
 * Inserts stressPercent into the descending table, shifting the lower entries down. For example,
 * {80, 60, 40} with 70 becomes {80, 70, 60}. A score equal to an entry does not get in, since the
 * comparisons are strict. Record 1 is rewritten on every call, and a failure leaves the table
 * changed only in memory.
 */
void saveHighScore() {
	try {
       	if ( stressPercent > highScores[ 0 ] ) {
       		byte first = highScores[ 0 ];
       		byte second = highScores[ 1 ];
       		highScores[ 0 ] = (byte) stressPercent;
       		highScores[ 1 ] = first;
       		highScores[ 2 ] = second;
       	} else if ( stressPercent > highScores[ 1 ] ) {
       		byte second = highScores[ 1 ];
       		highScores[ 1 ] = (byte) stressPercent;
       		highScores[ 2 ] = second;
       	} else if ( stressPercent > highScores[ 2 ] ) {
       		highScores[ 2 ] = (byte) stressPercent;
       	}
       	
       	store.writeRecord( 1, highScores );
	} catch( Exception e ) {}
}
}
