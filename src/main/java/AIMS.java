/*
 * Runs the MIDlet lifecycle around the game canvas's static state: start shows the splash then
 * runs the canvas on a new thread, pause changes that state, and destroy saves progress.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AIMS extends MIDlet
{
	private Display   display;
	private GameCanvas gameLoop;
	
	public AIMS()
	{
		gameLoop = new GameCanvas(this);
	}
	
	public final void startApp() throws MIDletStateChangeException
	{
		if (display == null){
			display = Display.getDisplay(this);
		}
			
		// Blocks until the splash loop ends, so the game canvas becomes current only afterwards.
		SplashCanvas.showSplash(display);		
		display.setCurrent(gameLoop);
		
		GameCanvas.gameThread = new Thread(gameLoop);
		GameCanvas.gameThread.start();
	}

	public final void pauseApp()
	{   
		// Continue is there only while a game is in progress.
		if (GameCanvas.lives >= 0){
			GameCanvas.menuCursor = 1;
		}
		GameCanvas.state = 10;
		notifyPaused();
	}

	public final void destroyApp(boolean unconditional)
	{		
		GameCanvas.gameThread = null;
		gameLoop.saveProgress();
		notifyDestroyed();
	}
}
