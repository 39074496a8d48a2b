/*
 * All tests share one launched MIDlet: start runs it once and keeps its canvas and display in
 * static fields, which every other helper uses. Keys wait on the display's event thread, frames
 * advance ticks and force a paint, and the canvas's private state is read and written by
 * reflection.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MyMidlet once in MicroEmulator's headless launcher and drives its SuperManCanvas as the
 * handset does: keys through the display, frames as the run loop makes them.
 */
final class Host {
	/**
	 * Both stay null until start finds MyMidlet current with a SuperManCanvas on its display, and
	 * every helper below needs them.
	 */
	static SuperManCanvas canvas;
	static DisplayAccess display;
	/** Whether the run loop itself took the canvas from the logo to the menu. */
	static boolean reachedMenu;

	static final int LEFT_SOFT=-6;
	static final int RIGHT_SOFT=-7;

	static SuperManCanvas start() throws Exception {
		if(canvas!=null)
			return canvas;
		// Runs on a thread of its own so this one is free to poll. The instanceof tests below only
		// match if MyMidlet is loaded through the system class loader, because Java tells classes
		// apart by their loader.
		new Thread(() -> Headless.main(new String[] {"--rms","memory","--appclassloader","system","MyMidlet"})).start();
		for(int i=0;i<200&&canvas==null;i++) {
			Thread.sleep(50);
			if(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet) {
				display=MIDletBridge.getMIDletAccess().getDisplayAccess();
				if(display!=null&&display.getCurrent() instanceof SuperManCanvas)
					canvas=(SuperManCanvas)display.getCurrent();
			}
		}
		// Then waits up to about 20 s for the loop itself to reach screen 1 with ticks at 40 or
		// more.
		for(int i=0;i<400&&!reachedMenu;i++) {
			Thread.sleep(50);
			reachedMenu=intOf("screen")==1&&intOf("ticks")>=40;
		}
		return canvas;
	}

	/** Ends the run loop, so that each test moves the ticks on itself. */
	static void stopRunLoop() throws Exception {
		Thread thread=(Thread)get("thread");
		set("running",false);
		thread.join();
	}

	/** One run-loop frame: ticks move on unless the dialog is open, then a synchronous repaint. */
	static void frame() throws Exception {
		if(!(Boolean)get("dialogOpen"))
			set("ticks",intOf("ticks")+1);
		// serviceRepaints blocks until the queued paint has run, so the frame's changes are in
		// place when frame returns.
		display.repaint();
		display.serviceRepaints();
	}

	static void frames(int n) throws Exception {
		for(int i=0;i<n;i++)
			frame();
	}

	static void press(int keyCode) throws Exception {
		display.keyPressed(keyCode);
		sync();
	}

	static void release(int keyCode) throws Exception {
		display.keyReleased(keyCode);
		sync();
	}

	static void key(int keyCode) throws Exception {
		press(keyCode);
		release(keyCode);
	}

	static int action(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	/** Waits until the display's event thread has handled every key sent so far. */
	private static void sync() throws Exception {
		CountDownLatch done=new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch opens only once the keys
		// sent before it have been handled.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
		// The await gives up after five seconds without failing, so a stuck event thread lets the
		// test go on rather than hang.
		done.await(5,TimeUnit.SECONDS);
	}

	/** Back to the menu the way a player gets there, on its first item. */
	static void toMenu() throws Exception {
		// Screen 4 is play. When play is paused or over, the right soft key goes back. Otherwise
		// the left soft key opens the dialog, UP moves to its return choice and the left soft key
		// takes that choice.
		if(intOf("screen")==4) {
			if((Boolean)get("paused")||(Boolean)get("gameOver")) {
				key(RIGHT_SOFT);
			}
			else {
				if(!(Boolean)get("dialogOpen"))
					key(LEFT_SOFT);
				key(action(Canvas.UP));
				key(LEFT_SOFT);
			}
		}
		else if(intOf("screen")!=1) {
			key(RIGHT_SOFT);
		}
		// The menu wraps, so UP always reaches item 0 in at most four presses, which is the number
		// needed from item 4.
		while(intOf("selectedItem")!=0)
			key(action(Canvas.UP));
	}

	/** From the menu's first item, steps down to the item and opens it with the key. */
	static void open(int item,int keyCode) throws Exception {
		for(int i=0;i<item;i++)
			key(action(Canvas.DOWN));
		key(keyCode);
	}

	/** A new game from the menu, with its first frame drawn. */
	static void newGame() throws Exception {
		toMenu();
		open(0,LEFT_SOFT);
		// A death in an earlier game leaves its respawn running into the next.
		set("respawning",false);
		frame();
	}

	static Object get(String name) throws Exception {
		return field(name).get(canvas);
	}

	static int intOf(String name) throws Exception {
		return field(name).getInt(canvas);
	}

	static int[] player() throws Exception {
		return (int[])get("player");
	}

	static int[][] rows(String name) throws Exception {
		return (int[][])get(name);
	}

	static void set(String name,Object value) throws Exception {
		field(name).set(canvas,value);
	}

	static Object call(String name) throws Exception {
		Method method=SuperManCanvas.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(canvas);
	}

	/**
	 * getDeclaredField finds only fields declared in SuperManCanvas itself, and setAccessible
	 * opens the private ones. call likewise reaches no-argument methods only.
	 */
	static Field field(String name) throws Exception {
		Field field=SuperManCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
