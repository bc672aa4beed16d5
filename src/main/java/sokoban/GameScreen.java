/*
 * Full-screen canvas that passes touch and key input to the shared LevelManager board and the
 * GameMenuCanvas menu, and paints both. Input handlers never paint; they set repaintPending, and a
 * thread started by startLoop polls that flag, repainting when it is set and sleeping 100 ms when
 * not. The static mode decides which events reach the board. hideNotify and showNotify end and
 * resume the timed session as the screen is hidden and shown.
 */
package sokoban;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements Runnable
{
	
	private boolean running = false;
	private Thread thread = null;
	private static boolean repaintPending = true;
	private static int savedTime = -1;
	
	private int width;
	private int height;

	private LevelManager board;
	private static GameMenuCanvas menu;
	private StatusBar hud;
        
    private static int mode = 1; // game mode
    private Sokoban midlet;

    public GameScreen(Sokoban app)
    {
    	this.setFullScreenMode(true);
    	midlet = app;
		width = this.getWidth();
		height = this.getHeight();
	    // createInstance must run before getInstance, which hands back the singleton this screen
	    // keeps in board.
	    LevelManager.createInstance(width, height);
	    board = LevelManager.getInstance();	    
	    // menu is static, so each new GameScreen replaces the menu that getMenu returns to other
	    // classes.
	    menu = new GameMenuCanvas(this, midlet);	    
	    hud = new StatusBar(midlet);
    }

    public final void sizeChanged(int w, int h)
    {        
    	if (menu != null)
    	{
    		menu.setSize(w, h);
	  	}
    	if (board != null)
    	{
    		board.setScreenSize(w, h);
    	}
	    width = w;
	    this.height = h;
	    repaintPending = true;
	    repaint();
	    serviceRepaints();
    }
    
    public final StatusBar getHud()
    {
    	return hud;
    }
    
    protected final void pointerPressed(int x, int y)
	{
    	// The menu sees every press in every mode; the board sees presses only in modes 1, 2, 14,
    	// 18 and 20.
    	menu.pointerPressed(mode, x, y, true);
    	if (mode == 2 || mode == 1
    			|| mode == 14 
    			|| mode == 18
    			|| mode == 20)
    	{
    		board.onPress(mode, x, y);
    	}
    	repaintPending = true;
	}
	
	protected final void pointerReleased(int x, int y)
	{
		menu.pointerReleased(mode, y);
		if (mode == 2 || mode == 1
				|| mode == 14 
				|| mode == 18
				|| mode == 20)
    	{
			board.onRelease(mode, x, y);
    	}
		repaintPending = true;
	}
	
	protected final void pointerDragged(int x, int y)
	{
		// A drag reaches the menu through pointerPressed, with false as the last argument where a
		// real press passes true.
		menu.pointerPressed(mode, x, y, false);
		if (mode == 2 || mode == 1
				|| mode == 14
				|| mode == 18
				|| mode == 20)
    	{
	    	board.onDrag(mode, x, y);
    	}
	    repaintPending = true;
	}
	
	protected final void keyPressed(int keyCode) 
	{
		if (board == null)
		{
			return;
		}
		// Keys reach the board in fewer modes than pointer events do, since 1 and 14 are left out.
		// Arrow actions map to direction codes: up 1, right 2, down 3, left 4.
		if (mode == 2 || mode == 18
				|| mode == 20)
		{
			int gameAction = 0;
			try
			{				
				// getGameAction throws IllegalArgumentException for a key code that is not valid,
				// and such a key is ignored.
				gameAction = getGameAction(keyCode);
			}
			catch (IllegalArgumentException e)
			{
				return;
			}
			if (gameAction == UP)
			{
				board.onKey(mode, 1);
				repaintPending = true;


				return;

			}
			if (gameAction == DOWN)
			{
				board.onKey(mode, 3);
				repaintPending = true;

				return;
			}
			if (gameAction == RIGHT)
			{

				board.onKey(mode, 2);
				repaintPending = true;

				return;
			}
			if (gameAction == LEFT)
			{
				board.onKey(mode, 4);
				repaintPending = true;

				return;
			}		
		}
	}
	
    protected final void keyReleased(int keyCode) 
    {
    }
    
	public static void setMode(int newMode)
	{
		mode = newMode;
	}
		
	public static int getMode()
	{
		return mode;
	}
	
	public static GameMenuCanvas getMenu()
	{
		return menu;
	}
	
	public static void requestRepaint()
	{
		repaintPending = true;
	}
	
	public final void startLoop()
	{
		if (!running)
		{
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		
	}
	public final void stopLoop()
	{
		running = false;
	}
	
	public final void run()
	{
		// A loop stopped and started again within its sleep ends here, once startLoop has made a
		// new one, so that two loops do not paint side by side.
		while(running && thread == Thread.currentThread())
		{
			if (repaintPending)
			{
				// The flag is cleared before painting, so a request made during this paint sets it
				// again and gets a repaint of its own.
				repaintPending = false;
				repaint();
				serviceRepaints();
			}
			else
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}			
		}
	}
		
	public final void paint(Graphics g)
	{
		board.render(mode, g);
		menu.paintScreen(mode, g);
	}

    protected final void hideNotify()
    {
    	running = false;
    	// The result is kept so that showNotify can resume the session; a negative value means no
    	// session is resumed.
    	savedTime = LevelManager.finishSession();
    }
    
    protected final void showNotify()
	{
    	startLoop();
    	if (savedTime >= 0)
    	{
    		LevelManager.startSession(savedTime);
    	}
	}
	
}
