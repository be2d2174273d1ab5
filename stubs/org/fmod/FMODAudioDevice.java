/*
 * Stand-in for FMODAudioDevice of the FMOD audio library (org.fmod), which no registry serves.
 * The real device feeds FMOD's native mixer to the Android audio output; this one only keeps
 * whether it is started.
 */
package org.fmod;

public class FMODAudioDevice {

	private boolean started = false;

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}
}
