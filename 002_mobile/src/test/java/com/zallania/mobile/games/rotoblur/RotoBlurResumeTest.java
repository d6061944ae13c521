/*
 * Checks that pausing and resuming RotoBlur leaves a single splash animation running. Threads are
 * counted by whether any frame of their stack is SplashScreen.run.
 */
package com.zallania.mobile.games.rotoblur;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.zallania.mobile.Phone;

/* Alone in its JVM, so the animations counted are this MIDlet's. */
public class RotoBlurResumeTest {
	static int animations() {
		// The count covers every live thread of the JVM, not only this MIDlet's.
		return (int) Thread.getAllStackTraces().values().stream().filter(t -> Arrays.stream(t).anyMatch(
				f -> f.getClassName().equals(SplashScreen.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void aResumeLeavesOneAnimation() throws Exception {
		Phone.start(RotoBlur.class.getName());
		Phone.waitUntil("the animation", () -> animations() == 1, 5000);
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		midlet.pauseApp();
		midlet.startApp();
		// This gives the thread started before the pause time to end before the count must settle
		// at one.
		Phone.sleep(500);
		Phone.waitUntil("the animation before the pause ended", () -> animations() == 1, 2000);
	}
}
