package sokoban;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text to lineWidth and picks the font size whose measured height fits areaHeight.
 */
public final class TextLayout {
	
	private String text;
	private int lineWidth;
	private int contentHeight;
	private int areaHeight;
	private int fontSize;
	private int lineHeight;
	private int textLength;
	private Font font;
	private String line;
	
	
	public TextLayout(String txt, int areaHeight, int lineWidth, int lineHeight) 
	{
		text = txt;
		this.lineWidth = lineWidth; 
		this.areaHeight = areaHeight;
		textLength = text.length();
		// The size search starts at 30 and moves up or down from there.
		fontSize = 30;
		line = "";
		this.lineHeight = fitFont();
	}
	
	
	/**
	 * Draws the wrapped text; lines that do not end a paragraph are justified.
	 */
	public final void draw(Graphics g, int x1, int y1, int fontType)
	{		
		int pos1 = 0;
		int pos2 = 0;

		int preHeight = 0;
		if (contentHeight > 0)
		{
			// Centres the block vertically: half the space left over, e.g. 200 with 160 of content
			// gives 20.
			preHeight = (areaHeight - contentHeight)/2;
		}
		g.setFont(font);
		g.setColor(0x000000);
		while (pos1 < (textLength) && pos1 >= 0)
		{
			pos1 = findBreak(text, pos2, lineWidth);
			if (pos1 >= 0)
			{
				// A break at a newline leaves pos2 on the '\n'; skipping it keeps the newline out
				// of the drawn line.
				if (text.charAt(pos2) == '\n')
				{
					pos2++;
				}
				if (pos1 > pos2)
				{
					String str = text.substring(pos2, pos1);
					
					// Lines that end the text or a paragraph are drawn as they are; the others are
					// justified.
					if (pos1 >= textLength || text.charAt(pos1) == '\n')
					{
						g.drawString(str, x1, y1 + preHeight, Graphics.LEFT|Graphics.TOP);
					}
					else
					{
						int preY = y1 + preHeight;
						int margin = lineWidth - font.stringWidth(str);
				        int len = str.length();
				        int blankCount = 0;
				        for (int i = 0;(i = str.indexOf(' ', i) + 1) > 0;)
				        {
				            blankCount++;
				        }
				        if (str.charAt(len - 1) == ' ')
				        {
				            blankCount--;
				        }
				        float spaceX = x1;
				        // Extra width added after each inner space so the line fills lineWidth; 30
				        // px left over across 3 spaces gives 10 px each. A trailing space is not
				        // counted.
				        float narrow = blankCount > 0 ? (float) margin / blankCount : 0;
				        for (int m = 0, k; m < len;)
				        {
				            k = m;
				            m = str.indexOf(' ', k) + 1;
				            if (m <= 0)
				            {							
				                m = len;						
				            }
				            String s1 = str.substring(k, m);
				            g.drawString(s1, (int)spaceX, preY, Graphics.LEFT | Graphics.TOP);
				            spaceX += font.stringWidth(s1) + narrow;
				        }
					}
				}
				// A break with no text, an empty line, moves down only half a line; measureHeight
				// uses the same rule so both agree.
				y1 += (pos2 == pos1? lineHeight / 2 : lineHeight);
				pos2 = pos1;
			}
		}
	}
	
	/**
	 * Finds where the line starting at pos1 ends for the given width.
	 */
	private int findBreak(String text, int pos1, int lineWidth)
	{
		// Returns where the line ends: at a newline before the next space or with no space after
		// it, at the end of text, or just after the last space that keeps the line narrower than
		// lineWidth. A first word wider than lineWidth still gets its own line. Measures with the
		// font field.
		int lastPos = 0;
		int newPos = text.indexOf(' ', pos1 + 1);
		int pos = text.indexOf('\n', pos1 + 1); 
		if (pos >= 0 && (pos < newPos || newPos < 0))
		{
			return pos;
		}
		if (newPos < 0)
		{
			return text.length();
		}
		line = text.substring(pos1, newPos);
		int drawWidth = font.stringWidth(line);
		if (drawWidth >= lineWidth)
		{
			return newPos + 1;
		}
		while(drawWidth < lineWidth)
		{
			lastPos = newPos;
			pos = text.indexOf('\n', lastPos + 1);
			newPos = text.indexOf(' ', lastPos + 1);
			if (pos >= 0 && (pos < newPos || newPos < 0))
			{
				line = text.substring(pos1, pos);
				drawWidth = font.stringWidth(line);
				if (drawWidth < lineWidth)
				{
					return pos;
				}
				else
				{
					return lastPos + 1;
				}
			}
			if (newPos < 0)
			{
				line = text.substring(pos1);
				drawWidth = font.stringWidth(line);
				if (drawWidth < lineWidth)
				{
					return text.length();
				}
				else
				{
					return lastPos + 1;
				}
			}
			line = text.substring(pos1, newPos);
			drawWidth = font.stringWidth(line);
			
		}
		
		return lastPos + 1;
	}
	
	/**
	 * Picks the largest font size whose wrapped text fits the area.
	 */
	private int fitFont()
	{
		int height = 0;
		int size = fontSize;		
		height = measureHeight(size);
		// If the text fits at the start size, grow until it no longer fits and step back one;
		// otherwise shrink until it fits. An empty text has no height and does not grow.
		// contentHeight keeps the fitting height for centring.
		if (height < areaHeight)
		{
			while (height < areaHeight && textLength > 0)
			{
				contentHeight = height;
				size++;
				height = measureHeight(size);	
			}
			font = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
					size - 1);
			return size - 1; 
		}
		while (height > areaHeight)
		{
			size--;				
			height = measureHeight(size);			
		}
		contentHeight = height;
		font = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
		return size;
	}
	private int measureHeight(int size)
	{
		int pos1 = 0;
		int pos2 = 0;
		int height = 0;
		while (pos1 < textLength && pos1 >= 0)
		{
			
			// findBreak measures with the font field, so it is set to this size before each break;
			// it is left at the last size tried.
			font = DirectUtils.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
			pos1 = findBreak(text, pos2, lineWidth);				
			if (pos1 >= 0)
			{
				if (text.charAt(pos2) == '\n')
				{
					pos2++;
				}
				height += (pos2 == pos1? (size / 2) : size);
				pos2 = pos1;
			}
		}
		
		return height;
	}
	

}
