/*
 * Start-up canvas that paints a white screen with the splash image centred and, if there is room,
 * a vendor line below it. Its constructor starts a thread that waits one second and passes any SMS
 * centre property to the MIDlet. The thread then sets light 0 to level 100 every five seconds, in
 * a loop with no exit.
 */
package sokoban;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas implements Runnable
{

	private int w;
	private int h;

	private Sokoban midlet;
	private Image splashImage;
	private Font font;
	
	private Thread thread = null;
	
	public SplashCanvas(Sokoban app)
	{
		// Passing false leaves key events unsuppressed, so the Canvas key callbacks still fire.
		super(false);
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_LARGE);
		try
		{
			splashImage = Image.createImage("/UI/splash.png");
		}
		catch (Exception e)
		{
		}
		this.setFullScreenMode(true);
		midlet = app;
		w = this.getWidth();
		h = this.getHeight();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * @see javax.microedition.lcdui.game.GameCanvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);

		g.fillRect(0, 0, w, h);
		int x = w/2;
		int y = h/2;
		g.drawImage(splashImage, x, y, Graphics.HCENTER|Graphics.VCENTER);
		g.setFont(font);
		g.setColor(0x65BD45);
		// The vendor line starts 70 pixels below the centre and is drawn only if it fits in the
		// lower half. With h = 320 and a 30-pixel font, 100 <= 160, so it is drawn at y = 230.
		if (font.getHeight() + 70 <= h/2)
		{
			g.drawString(midlet.getAppProperty("MIDlet-Vendor") 
						+ " presents", w/2, 
						h/2 + 70, 
						Graphics.HCENTER|Graphics.TOP);
		}
	}
			
	public void run()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
		}
		
		// remember the SMS centre address if the device reports one
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		if (smsc != null)
		{
			midlet.setSMSC(smsc);
		}
		
		while (true)
		{
			try
			{
				DeviceControl.setLights(0, 100);
			}
			catch (Exception e)
			{
			}		
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	public final void sizeChanged(int w, int h)
	{
		this.w = w;
		this.h = h;
		repaint();
	}

}
