/*
 * MIDlet lifecycle. The first startApp shows the splash screen, builds the game screen,
 * initialises SaveManager and GameTimer, then switches to the game screen. After pauseApp, a later
 * startApp restarts the paint loop and resumes the session from the time pauseApp kept. destroyApp
 * saves.
 */
package sokoban;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sokoban extends MIDlet {

	private Display display = null;
	private GameScreen gameScreen = null;
	private SplashCanvas splashScreen = null;
	private static String smsc = "NULL";
	private boolean started = false;
	private int savedTime = -1;

	
    public void startApp()
    {
    	if (!started)
        {
	    	try
			{
	        	// started is set first, so even if setup throws, later calls take the resume path.
	        	started = true;
	            display = Display.getDisplay(this);
	            splashScreen = new SplashCanvas(this);
	            display.setCurrent(splashScreen);
	            gameScreen = new GameScreen(this);
	            SaveManager.init();
	            GameTimer.createInstance();
	            display.setCurrent(gameScreen);
			}
	    	catch (Exception e)
			{
			}	
        }
    	else
    	{
    		if (gameScreen != null)
    		{
    			gameScreen.startLoop();
    			if (savedTime >= 0)
    			{
    				LevelManager.startSession(savedTime);
    			}
    		}
    	}
    }
	
	public void pauseApp()
    {
		if (gameScreen != null)
		{
			gameScreen.stopLoop();
			savedTime = LevelManager.finishSession();
		}
    }
	
	public void destroyApp(boolean unconditional)
    {
		SaveManager.save();
    }
	public void setSMSC(String smsc)
    {
		Sokoban.smsc = smsc;
    }
	public static String getSMSC()
    {
		return smsc;
    }
	
}
