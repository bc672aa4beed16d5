package sokoban;

public final class GameTimer implements Runnable
{
	private int seconds;
	private long startTime;
	
	private static boolean running = false;
	private static Thread thread = null;

	private static GameTimer instance = null;
	  
	private GameTimer()
	{
		running = false;
	}
	public static void createInstance()
	{
		instance = new GameTimer();
	}
	public static GameTimer getInstance()
	{
		return instance;
	}
	public final boolean start(int time)
	{
		if (running)
		{
			return false;
		}
		if (time >= 0)
		{
			running = true;
			thread = new Thread(this);
			thread.start();
			// time is in tenths of a second. seconds gets the whole seconds, and startTime is
			// moved back so elapsed clock time includes them: 125 gives 12 s and a start 12.5 s
			// ago.
			seconds = time/10;
			startTime = System.currentTimeMillis();
			startTime -= (time*100);
			return true;
		}	
		return false;
	}
	
	public final int stop()
	{
		if (running)
		{
			running = false;
			long diff = System.currentTimeMillis() - startTime;
			// Returns tenths of a second, the unit start takes, or -1 if not running.
			return (int)diff/100;
		}
		return -1;
	}
	
	public final void run() 
	{
		Thread self = Thread.currentThread();
		while(running)
		{
			try
			{
				Thread.sleep(997);
			}
			catch(InterruptedException e)
			{
			}
			// A thread stopped while asleep ends here once start has made a new one, so that the
			// two do not tick side by side.
			if (thread != self)
			{
				return;
			}
			seconds++;
			// Every tenth tick the count is reset from the clock, so the error of the 997 ms sleep
			// does not add up.
			if (seconds%10 == 0)
			{
				long diff = System.currentTimeMillis() - startTime;
				seconds = (int)diff/1000;
			}
			if (running)
			{
				LevelManager.setSeconds(seconds);
			}
		}
		thread = null;
	}

}
