/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves.
 * It keeps what BossCanvas composes; the Melody it makes stands for the phone's speaker.
 */
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer {

	Vector notes = new Vector();
	int bpm;

	public void setBPM( int bpm ) {
		this.bpm = bpm;
	}

	/** Adds one note, with its length, to the end of the melody. */
	public void appendNote( int note, int length ) {
		notes.addElement( new int[]{ note, length } );
	}

	public Melody getMelody() {
		return new Melody( notes.size(), bpm );
	}

	/** Drops the notes appended so far. */
	public void resetMelody() {
		notes.removeAllElements();
	}
}
