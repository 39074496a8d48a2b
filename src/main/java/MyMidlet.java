/*
 * Shows the game screen: the first startApp builds one SuperManCanvas for this MIDlet and its
 * Display, and later calls show that same canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet {
	private SuperManCanvas canvas;

	protected void startApp() {
		if(canvas==null)
			canvas=new SuperManCanvas(this,Display.getDisplay(this));
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
