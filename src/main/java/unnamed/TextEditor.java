/*
 * A Canvas that paints one bordered field, centred down the screen, with the text and a caret bar
 * after it, and edits a StringBuffer from key presses, repainting after each. Setters take effect
 * at the next paint. init must run before the first paint, since paint reads the font that init
 * sets. Confirming only calls the listener; what is shown next is up to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen single-line editor: typed characters are added up to the maximum length, clear or
 * backspace removes the last one, and fire, Enter or a tap hands the text to the listener.
 */
public final class TextEditor extends Canvas
{
	private int width;
	private int height;
	private int backgroundColor = 0xffffff;
	private int textColor = 0;
	private int caretColor = 0;
	private int borderColor = 0;
	/**
	 * setText cuts longer text to this, and keyPressed drops typed characters past it;
	 * setMaxLength leaves text already held as it is.
	 */
	private int maxLength = 255;
	private int alignment = 0;
	private StringBuffer text = new StringBuffer();
	private TextEditorListener listener;
	private Font font;

	public TextEditor(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final void init()
	{
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	public final void setBackgroundColor(int color)
	{
		backgroundColor = color;
	}

	public final void setTextColor(int color)
	{
		textColor = color;
	}

	public final void setCaretColor(int color)
	{
		caretColor = color;
	}

	public final void setBorderColor(int color)
	{
		borderColor = color;
	}

	public final void setListener(TextEditorListener listener)
	{
		this.listener = listener;
	}

	public final void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	/** 1 centres the text in the field; anything else puts it on the left. */
	public final void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	public final void setText(String text)
	{
		this.text.setLength(0);
		this.text.append(text);
		if (this.text.length() > maxLength)
		{
			this.text.setLength(maxLength);
		}
		repaint();
	}

	protected final void paint(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		int fieldHeight = font.getHeight() + 10;
		int fieldY = (height - fieldHeight) / 2;
		g.setColor(borderColor);
		g.drawRect(10, fieldY, width - 21, fieldHeight);
		String s = text.toString();
		int textWidth = font.stringWidth(s);
		// Centred on a 360-wide screen, text 100 wide starts at x 130; otherwise it starts at 15,
		// five pixels inside the border drawn at 10.
		int x = (alignment == 1) ? (width - textWidth) / 2 : 15;
		g.setFont(font);
		g.setColor(textColor);
		g.drawString(s, x, fieldY + 5, Graphics.LEFT | Graphics.TOP);
		g.setColor(caretColor);
		g.fillRect(x + textWidth + 1, fieldY + 5, 2, font.getHeight());
	}

	protected final void keyPressed(int keyCode)
	{
		// Codes of 32 and up are taken as the typed character itself; negative codes never are.
		if (keyCode >= 32)
		{
			if (text.length() < maxLength)
			{
				text.append((char) keyCode);
			}
		}
		else if (keyCode == 8 || keyCode == -8)
		{
			// 8 is backspace and -8 the clear key; on empty text nothing is removed.
			if (text.length() > 0)
			{
				text.setLength(text.length() - 1);
			}
		}
		else if (keyCode == 10 || keyCode == 13 || isFire(keyCode))
		{
			// Returns without repainting, since the listener may already have put another screen
			// up.
			confirm();
			return;
		}
		repaint();
	}

	private boolean isFire(int keyCode)
	{
		try
		{
			// getGameAction throws for a code that is no key on this canvas, and that counts as no
			// fire.
			return getGameAction(keyCode) == FIRE;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	protected final void pointerReleased(int x, int y)
	{
		// A release anywhere on the screen confirms.
		confirm();
	}

	private void confirm()
	{
		if (listener != null)
		{
			listener.onNameChosen(text.toString());
		}
	}
}
