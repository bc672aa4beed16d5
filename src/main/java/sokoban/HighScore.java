/*
 * Holds one score table entry and draws it as a row: the "Nm Ss" text at the left, the name
 * right-aligned 28 pixels short of the right edge, and the flag in that strip. set works out the
 * time text, the flag and a shortened name ahead of time, so draw does no measuring.
 */
package sokoban;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One score table row: moves and seconds, a name and a flag. A moves value of 1000000 marks an
 * empty slot that draw skips.
 */
public final class HighScore
{
	private int moves;
	private int seconds;
	private String name;
	private String displayName;
	private String flagCode;
	private String timeText;
	private Image flag;
	private static Font font;
	private boolean isCurrent;

	static
	{
		// One bold size-15 font is shared by every row, both for drawing and for measuring names
		// in updateDisplayName.
		font = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 
				15);
	}

	HighScore()
	{
		moves = 1000000;
		seconds = 1000000;
		name = "";
		flagCode = "";
		flag = null;
		displayName = null;
		isCurrent = false;
	}

	HighScore(int moves, int seconds, String name, String flagCode)
	{
		set(moves, seconds, name, flagCode);
	}

	public final void set(int moves, int seconds, String name, String flagCode)
	{
		this.moves = moves;
		this.seconds = seconds;
		this.name = name;
		this.flagCode = flagCode;
		this.timeText = (moves < 1000000)?
				moves + "m " + seconds + "s" : null;
		flag = LevelManager.getInstance().getFlag(flagCode);
		isCurrent = SaveManager.getName().equals(name);
		updateDisplayName();
	}

	public final void setName(String name)
	{
		this.name = name;
		isCurrent = SaveManager.getName().equals(name);
		updateDisplayName();
	}

	public static Font getFont()
	{
		return font;
	}

	public final int getMoves()
	{
		return moves;
	}

	public final int getSeconds()
	{
		return seconds;
	}

	public final String getName()
	{
		return name;
	}

	public final String getFlagCode()
	{
		return flagCode;
	}

	public final void draw(int x, int y, Graphics g)
	{
		if (moves < 1000000)
		{
			boolean selected = isCurrent
					&& GameScreen.getMode() == 14;
			// The name and the flag are both placed from x + w, which leaves a 28-pixel strip for
			// the flag.
			int w = LevelManager.levelInfoWidth - 10;
			g.setFont(font);
			if (selected)
			{
				g.setColor(0xff0000);
			}
			if (timeText != null)
			{
				g.drawString(timeText, x, y, Graphics.TOP | Graphics.LEFT);
			}
			if (name != null)
			{
				g.drawString(displayName == null ? name : displayName, x + w
						- 28, y, Graphics.TOP
						| Graphics.RIGHT);
			}
			if (flag != null)
			{
				g.drawImage(flag, x + w, y, Graphics.TOP | Graphics.RIGHT);
			}
			if (selected)
			{
				g.setColor(0x000000);
			}
		}
	}

	private void updateDisplayName()
	{
		// The early return for the default empty slot keeps stringWidth from being given its null
		// timeText.
		if (name == null || moves == 1000000)
		{
			displayName = null;
			return;
		}
		int timeWidth = font.stringWidth(timeText);
		int nameWidth = font.stringWidth(name);
		int w = LevelManager.levelInfoWidth - 10 - 28;
		if (nameWidth + timeWidth <= w)
		{
			displayName = null;
			return;
		}
		int len = name.length();
		// Cuts one character at a time until name and time fit in w, keeping at least one
		// character. With w = 162, a 60-pixel time and a 120-pixel name, characters go until the
		// name is at most 102 pixels wide.
		while (len >= 2 && nameWidth + timeWidth > w)
		{
			len--;
			displayName = name.substring(0, len);
			nameWidth = font.stringWidth(displayName);
		}
	}
}
