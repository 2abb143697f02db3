/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves.
 * The phone's vibrator is a device: triggerVibrator writes one line telling how long it would vibrate.
 */
package com.siemens.mp.game;

public class Vibrator {

	public static void triggerVibrator( int duration ) {
		System.out.println( "Vibrator: " + duration + " ms" );
	}
}
