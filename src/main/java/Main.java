/*
 * MIDlet entry point that keeps the running instance in a static field for quitApp and shows one
 * MainCanvas whenever startApp runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Main instance;
    private MainCanvas canvas = new MainCanvas();
    
	public Main() {
          	instance = this;
	}
     
	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
        }
	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}
	public void pauseApp() {
	}
	public void destroyApp(boolean bool) {
	}
}
