/*
 * Builds one GameScreen2 engine on the first startApp and starts its loop. While the engine
 * exists, startApp does nothing, and destroyApp resets the timer and run state before dropping it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftWWGU extends MIDlet
{
	public static GloftWWGU instance;
	
	static GameScreen2 engine = null;

	public GloftWWGU()
	{
		instance = this;
	}

	public final void startApp()
	{
		if (engine==null)
		{
			engine = new GameScreen2(this, Display.getDisplay(this));
			
			engine.startLoop();
		}
	}

	public final void pauseApp()
	{
		
	}

	public final void destroyApp(boolean unconditional)
	{
		if (engine!=null)
		{
			GameScreen2.resetTimer();
			GameCanvas.resetRunState();
			engine = null;
		}
	}
}
