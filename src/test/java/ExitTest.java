/*
 * Opens the menu's fifth item with FIRE, then waits up to five seconds for the run-loop thread to
 * end and for MyMidlet to stop being the current MIDlet.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a host of its own. */
public class ExitTest {
	@Test
	public void exitEndsTheRunLoopAndDestroysTheMidlet() throws Exception {
		Host.start();
		Thread runLoop=(Thread)Host.get("thread");
		Host.open(4,Host.action(Canvas.FIRE));
		runLoop.join(5000);
		assertFalse(runLoop.isAlive());
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet);
	}
}
