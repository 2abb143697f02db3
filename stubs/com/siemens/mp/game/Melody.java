/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves.
 * The phone's speaker is a device: play() writes one line telling what it would play.
 */
package com.siemens.mp.game;

public class Melody {

	int noteCount, bpm;

	Melody( int noteCount, int bpm ) {
		this.noteCount = noteCount;
		this.bpm = bpm;
	}

	public void play() {
		System.out.println( "Melody: " + noteCount + " notes at " + bpm + " BPM" );
	}

	/** Stops the melody that is playing; the stand-in plays none for long, so there is nothing to stop. */
	public static void stop() {
	}
}
