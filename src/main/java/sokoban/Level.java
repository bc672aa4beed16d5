package sokoban;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level
{
	/** The default width for all levels*/
	public static int defaultWidth;

	/** The default height for all levels*/
	public static int defaultHeight;

	/** The height for each cell of the game board*/
	private static int cellHeight;

	/** The width for each cell of the game board*/
	private static int cellWidth;

	private int levelNumber;
	private int serverNumber = 0;
	private int selection = -1;
	private boolean solved = false;
	private String author;
	private String authorCountry;
	private Image authorImage;

	/** The font used to write the level author's name*/
	private static Font authorFont = HighScore.getFont();

	/** The level's height*/
	private int height;
	/** The level's width*/
	private int width;
	/** How many boxes are in the level*/
	private int boxCount;

	/** The level board, represents which parts of the board can be walked on*/
	private byte[][] board;
	/** Stores all the box positions (and the player position in index 0) used for restarting*/
	private byte[][] startPositions;
	/** Stores all the box positions (and the player position in index 0)*/
	private byte[][] positions;
	/** Stores all the moves that the player has taken, used for undo*/
	private static Vector undoStack = new Vector();

	/** The high scores stored for this level*/
	private HighScore[] scores;
	/** The best high score for this level*/
	private HighScore bestScore;
	/** Cell array used by the solved function*/
	private static byte[][] cSolved;
	/** Whether this level has been unlocked*/
	private boolean unlocked;

	public Level(boolean widescreen)
	{
		scores = new HighScore[7];
		unlocked = false;
		author = null;
		authorCountry = null;
		authorImage = null;
		bestScore = new HighScore();
		for(int c = 0; c < 7; c++)
			scores[c] = null;

		// These fields are static, so every Level shares the sizes set by the most recent
		// Level(boolean) call.
		if(widescreen)
		{
			defaultWidth = 12;
			defaultHeight = 18;
			cellWidth = 30;
			cellHeight = 30;
		}
		else
		{
			defaultWidth = 20;
			defaultHeight = 12;
			cellWidth = 32;
			cellHeight = 32;
		}

		// cSolved is shared as well and sized to the default board; validate relies on it covering
		// the level.
		cSolved = new byte[defaultHeight][defaultWidth];

		this.width = defaultWidth;
		this.height = defaultHeight;

		board = new byte[height][width];
		positions = new byte[256][2];
		startPositions = new byte[256][2];
		this.reset();
	}

	public Level(String author, String authorCountry, int bestMoves, int bestSeconds, HighScore worldRecord, boolean unlocked, int width, String levelText)
	{
		this.unlocked = unlocked;
		this.author = author;
		this.authorCountry = authorCountry;
		this.bestScore = new HighScore(bestMoves, bestSeconds, SaveManager.getName(), SaveManager.getCountryCode());
		fitAuthor();
		// The flag is only fetched when an author exists, since it is drawn beside the author's
		// name.
		this.authorImage = (this.author == null) ? null : LevelManager.getInstance().getFlag(authorCountry);

		scores = new HighScore[7];
		for(int c = 0; c < 7; c++)
			scores[c] = null;
		scores[0] = worldRecord;

		parseLevel(width, levelText);
	}

	public final void reset()
	{// Resets the level to the blank grid state
		for(int y = 0; y < height; y++)
			for(int x = 0; x < width; x++)
				board[y][x] = 0; // Set all spaces to be empty

		// The player starts in the centre, e.g. (10,6) on the 20 by 12 board.
		positions[0][0] = (byte) (defaultWidth / 2);
		positions[0][1] = (byte) (defaultHeight / 2);
		startPositions[0][0] = (byte) (defaultWidth / 2);
		startPositions[0][1] = (byte) (defaultHeight / 2);
		// Old box entries stay in the arrays but are ignored once boxCount is 0.
		boxCount = 0;
	}

	private void fitAuthor()
	{
		if(author != null)
		{
			int prefixWidth = authorFont.stringWidth("Author:");
			int authorWidth = authorFont.stringWidth(author);
			// Room left after 10 pixels of margin, 10 of padding and 18 for the flag.
			int maxWidth = (LevelManager.levelInfoWidth - 10) - (10/*padding*/ + 18/*flag*/);
			
			if((authorWidth + prefixWidth) > maxWidth)
			{
				// Drops one character at a time and never shortens the name below one character,
				// so a very wide font can still overflow.
				for(int fitPos = author.length(); fitPos >= 2; )
				{
					if((authorWidth + prefixWidth) > maxWidth)
					{
						fitPos--;
						author = author.substring(0, fitPos);
						authorWidth = authorFont.stringWidth(author);
					}
					else
						break;
				}
			}
		}
	}

	public void applyValue(int type)
	{
		// Acts on the cell under the player position.
		int y = positions[0][1];
		int x = positions[0][0];

		switch(type)
		{
			case 0: // Clear the square
				board[y][x] = 0;
				removeBox(y, x);
				break;

			case 1: // Empty square action
				board[y][x] = 1;
				removeBox(y, x);
				break;

			// Setting a destination leaves any box in place.
			case 2: // Set destination square
				board[y][x] = 2;
				break;

			case 3: // Add a box
			{
				// Capped at 255 because positions holds 256 rows and row 0 is the player. A box
				// placed on a wall turns that cell into floor. An existing box on the cell is not
				// checked, so one cell can get two entries.
				if(boxCount < 255)
				{
					if(board[y][x] == 0)
						board[y][x] = 1;

					boxCount++;
					positions[boxCount][0] = (byte) x;
					positions[boxCount][1] = (byte) y;
					startPositions[boxCount][0] = (byte) x;
					startPositions[boxCount][1] = (byte) y;
				}
			}
			break;
		}
	}

	private void removeBox(int y, int x)
	{
		// Removal copies the last box into the freed slot and shrinks the count, keeping slots
		// 1..boxCount contiguous; box order is not kept. Only the first match is removed.
		for(int c = 1; c <= boxCount; c++)
		{
			if(positions[c][0] == x && positions[c][1] == y)
			{
				positions[c][0] = positions[boxCount][0];
				positions[c][1] = positions[boxCount][1];
				startPositions[c][0] = startPositions[boxCount][0];
				startPositions[c][1] = startPositions[boxCount][1];
				boxCount--;
				break;
			}
		}
	}

	public final int validate()
	{// This function assumes the level will fit in cSolved[][], which is the same
	 // size as board[][]
	 // It returns -1 for player on wall, -2 for box on player, -3 for unreachable
	 // spaces, -4 for no boxes, -5 if already complete, the target count + 1 for a
	 // box/target mismatch and 0 for OK
		if(board[positions[0][1]][positions[0][0]] == 0)
			return -1;// player on wall
		else if(findBoxIndex(positions[0][1], positions[0][0]) != 0)
			return -2;// box on player
		else
		{
			// Initialise the solution board to a copy of the real board
			// Starts at -1 because the player's own cell is counted here but is set to 2 before
			// the fill, so the fill never counts it. A fully connected level therefore ends at
			// exactly 0.
			int emptyBlockCount = -1;
			for(int y = 0; y < height; y++)
				for(int x = 0; x < width; x++)
				{
					if(board[y][x] == 0)
						cSolved[y][x] = 0;
					else
					{
						cSolved[y][x] = 1;
						emptyBlockCount++;
					}
				}

			// Set the start position
			cSolved[positions[0][1]][positions[0][0]] = 2;

			// Now run the fill, starting at the start position, until no more empty
			// spaces leak out
			// The start position is filled in now
			int changed = 1; // Dummy initialiser to get into following loop
			// Each pass either spreads the reached area or stops. Reached cells are subtracted, so
			// whatever is left in emptyBlockCount is floor the player can never walk to.
			while(changed > 0)
			{
				changed = 0; // Reset it to 0 every time round the loop
				for(int y = 0; y < height; y++)
				{
					for(int x = 0; x < width; x++)
					{
						if(cSolved[y][x] == 1) // If it is a single empty space
						{
							if((y > 0 && cSolved[y - 1][x] == 2) || (y + 1 < height && cSolved[y + 1][x] == 2)
									|| (x > 0 && cSolved[y][x - 1] == 2) || (x + 1 < width && cSolved[y][x + 1] == 2))
							{
								// If one of the surrounding 4 cells is a 2, then that
								// means that the current cell is reachable by the
								// player, so it can also be set to a 2
								// This is the main segment of the fill
								cSolved[y][x] = 2;
								changed++;
							}
						}
					}
				}
				emptyBlockCount -= changed;
			}

			// Checked in this order, so unreachable floor reports -3 even with no boxes. -4 also
			// comes before isComplete, which is true when there are no boxes.
			if(emptyBlockCount > 0)
				return -3;// Unreachable spaces
			else if(boxCount <= 0)
				return -4; // level with no boxes
			else if(isComplete())
				return -5; // level complete
			else
			{
				int targetCount = 0;
				for(int i = 0; i < height; i++)
					for(int j = 0; j < width; j++)
						if(board[i][j] == 2)
							targetCount++;
				// Returns targetCount + 1 rather than targetCount so a mismatch with zero targets
				// still gives 1, never the 0 that means OK.
				if(boxCount != targetCount)
					return targetCount + 1;//box-target mismatch
			}
		}

		return 0; // This means everything is OK
	}

	private void parseLevel(int width, String levelText)
	{
		this.boxCount = 0;

		try
		{
			this.width = width;
			// Characters past the last full row are dropped by the integer division.
			this.height = levelText.length() / width;

			// Flip the level if required
			if((this.width - this.height) * (defaultWidth - defaultHeight) < 0)
			{
				// If moving from a landscape to portrait or vice versa, store the transposed text
				StringBuffer transposed = new StringBuffer();
				// Row x of the new text is column x of the old one, read as character x + y *
				// width for each y.
				for(int x = 0; x < this.width; x++)
					for(int y = 0; y < this.height; y++)
						transposed.append(levelText.charAt(x + (y * this.width)));
				levelText = transposed.toString();
				int temp = this.width;
				this.width = this.height;
				this.height = temp;
			}

			// A fresh array is all walls, so any character outside 0 to 6 leaves a wall.
			board = new byte[height][this.width];
			// Add map wall and empty data
			for(int y = 0, elem = 0; y < height; y++)
				for(int x = 0; x < this.width; x++, elem++)
					switch(levelText.charAt(elem) - '0')
					{
						case 0: // Wall
							board[y][x] = 0;
							break;
						case 1: // Floor
							board[y][x] = 1;
							break;
						case 2: // Destination
							board[y][x] = 2;
							break;
						case 3: // Floor with box
							board[y][x] = 1;
							boxCount++;
							break;
						case 4: // Destination with box
							board[y][x] = 2;
							boxCount++;
							break;
						case 5: // Floor with player
							board[y][x] = 1;
							break;
						case 6: // Destination with player
							board[y][x] = 2;
							break;
					}

			// Allocate the array of player/box positions to fit the box count
			startPositions = new byte[boxCount + 1][2];
			positions = new byte[boxCount + 1][2];

			// Add box position data
			int boxElement = 1; // This is used to fill in the position arrays, so as to
			// keep them contiguous
			for(int y = 0; y < height; y++)
			{
				for(int x = 0; x < this.width; x++)
				{
					int elem = y * this.width + x;
					int num = (levelText.charAt(elem) - '0');

					if(num == 3 || num == 4)
					{
						startPositions[boxElement][0] = (byte) x;
						startPositions[boxElement][1] = (byte) y;
						positions[boxElement][0] = (byte) x;
						positions[boxElement][1] = (byte) y;
						boxElement++;
					}
					// If several player characters appear the last one wins; with none the player
					// stays at (0,0).
					if(num == 5 || num == 6)
					{
						startPositions[0][0] = (byte) x;
						startPositions[0][1] = (byte) y;
						positions[0][0] = (byte) x;
						positions[0][1] = (byte) y;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, such as a zero width, leaves the level with whatever fields were set
			// before the failure.
			System.out.println("Exception trying to parse level: " + e.toString());
		}
	}

	public final String toText()
	{
		// Function converts from the current level structure the compressed string

		int emptyLeft = 0;
		int emptyRight = 0;
		int emptyTop = 0;
		int emptyBottom = 0;
		boolean done;

		// Calulate the size of the surrounding empty columns on each side
		done = true;
		// Counts leading columns that are wall in every row; the done test stops at the first
		// column holding any floor.
		for(int x = 0; x < width && done; x++)
		{
			for(int y = 0; y < height; y++)
			{
				if(board[y][x] != 0)
				{
					done = false;
					break;
				}
			}

			if(done)
				emptyLeft++;
		}

		done = true;
		for(int x = width - 1; x >= 0 && done; x--)
		{
			for(int y = 0; y < height; y++)
			{
				if(board[y][x] != 0)
				{
					done = false;
					break;
				}
			}

			if(done)
				emptyRight++;
		}

		// Calculate size of surrounding empty rows at the top and bottom
		done = true;
		for(int y = 0; y < height && done; y++)
		{
			for(int x = 0; x < width; x++)
			{
				if(board[y][x] != 0)
				{
					done = false;
					break;
				}
			}

			if(done)
				emptyTop++;
		}

		done = true;
		for(int y = height - 1; y >= 0 && done; y--)
		{
			for(int x = 0; x < width; x++)
			{
				if(board[y][x] != 0)
				{
					done = false;
					break;
				}
			}

			if(done)
				emptyBottom++;
		}

		// Characters match parseLevel: 0 wall, 1 floor, 2 destination, later overwritten with 3 or
		// 4 for a box and 5 or 6 for the player, depending on the cell underneath.
		StringBuffer locString = new StringBuffer();

		// Create level map
		for(int y = emptyTop; y < height - emptyBottom; y++)
			for(int x = emptyLeft; x < width - emptyRight; x++)
			{
				switch(board[y][x])
				{
					case 0: // Wall
						locString.append('0');
						break;
					case 1: // Floor
						locString.append('1');
						break;
					case 2: // Destination
						locString.append('2');
						break;
				}
			}

		int value;
		// Uses startPositions, so the text records the starting layout, not the current one.
		if(board[startPositions[0][1]][startPositions[0][0]] == 2)
			value = '6';
		else
			value = '5';

		// Index into the trimmed text, whose rows are width - emptyLeft - emptyRight characters
		// long. With width 20, 3 empty columns on the left and 2 on the right, rows are 15 long,
		// and a player at (5,4) with emptyTop 1 lands at (4 - 1) * 15 + (5 - 3) = 47.
		locString.setCharAt((startPositions[0][1] - emptyTop) * (width - emptyLeft - emptyRight) + (startPositions[0][0] - emptyLeft), (char) value);

		// Set the box locations
		for(int c = 1; c <= boxCount; c++)
		{
			int c2 = (startPositions[c][1] - emptyTop) * (width - emptyLeft - emptyRight) + (startPositions[c][0] - emptyLeft);

			if(locString.charAt(c2) == '1')
				locString.setCharAt(c2, '3');
			else
				locString.setCharAt(c2, '4');
		}

		// Return the string
		return locString.toString();
	}

	public final void setSelection(int selection)
	{
		this.selection = selection;
	}

	public final int getSelection()
	{
		return selection;
	}

	public final void markSolved()
	{
		this.solved = true;
	}

	public final boolean isSolved()
	{
		return solved;
	}

	public final void clearScores()
	{
		bestScore.set(1000000, 1000000, SaveManager.getName(), SaveManager.getCountryCode());
	}

	public final int getBestSeconds()
	{
		return bestScore.getSeconds();
	}

	public final void setBestName(String name)
	{
		bestScore.setName(name);
	}

	public final void setBestScore(int moves, int seconds, String name, String countryCode)
	{
		bestScore.set(moves, seconds, name, countryCode);
	}

	public final int getBestMoves()
	{
		return bestScore.getMoves();
	}

	public final HighScore getWorldBest(int rank)
	{
		return scores[0];//Only the top score is stored
	}

	public final boolean isUnlocked()
	{
		return unlocked;
	}

	public final void setUnlocked(boolean unlocked)
	{
		this.unlocked = unlocked;
	}

	public final void setLevelNumber(int number)
	{
		this.levelNumber = number;
	}

	public final void setServerNumber(int serverNumber)
	{
		this.serverNumber = serverNumber;
	}

	public final int getServerNumber()
	{
		return serverNumber;
	}

	public final int countEmptyColumns()
	{// Calulate the size of the surrounding empty columns on each side
		int emptyLeft = 0;
		int emptyRight = 0;
		boolean done = true;
		for(int x = 0; x < width && done; x++)
		{
			for(int y = 0; y < height; y++)
			{
				if(board[y][x] != 0)
				{
					done = false;
					break;
				}
			}

			if(done)
				emptyLeft++;
		}

		done = true;
		for(int x = width - 1; x >= 0 && done; x--)
		{
			for(int y = 0; y < height; y++)
			{
				if(board[y][x] != 0)
				{
					done = false;
					break;
				}
			}

			if(done)
				emptyRight++;
		}

		// Equals the row length toText emits, which is the width needed to split that text back
		// into rows.
		return width - emptyLeft - emptyRight;
	}

	public final String getAuthor()
	{
		if(author == null)
			return "";
		return author;

	}

	public final String getAuthorCountry()
	{
		if(authorCountry == null)
			return "";
		return authorCountry;

	}

	public final void setScore(int moves, int seconds, int index, String name, String countryCode)
	{
		if(index >= 0 && index < 7)
		{
			if(scores[index] == null)
				scores[index] = new HighScore(moves, seconds, name, countryCode);
			else
				scores[index].set(moves, seconds, name, countryCode);
		}
	}

	public final void restart()
	{
		// Reset the player and box positions
		for(int c = 0; c <= boxCount; c++)
		{
			positions[c][0] = startPositions[c][0];
			positions[c][1] = startPositions[c][1];
		}
		// undoStack is static and shared by every Level, so restarting any level clears it.
		undoStack.removeAllElements();
	}

	public static boolean hasUndo()
	{
		return (undoStack.size() > 0);
	}

	public final boolean undo()
	{
		boolean result = false;
		int i = undoStack.size();
		if(i > 0)
		{
			// Undo reads the direction and the box index, then reverses the step the direction
			// describes.
			Cell c = (Cell) undoStack.lastElement();
			byte number = c.box;
			undoStack.removeElementAt(i - 1);

			switch(c.direction)
			{
				case 0: // The man was moved up
					positions[0][1]++;
					if(number > 0) // This was a push
						positions[number][1]++;
					break;
				case 1:
					positions[0][0]++;
					if(number > 0) // This was a push
						positions[number][0]++;
					break;
				case 2:
					positions[0][0]--;
					if(number > 0) // This was a push
						positions[number][0]--;
					break;
				case 3:
					positions[0][1]--;
					if(number > 0) // This was a push
						positions[number][1]--;
					break;
			}
			result = true;
		}
		return result;
	}

	public final boolean isComplete()
	{
		for(int i = 1; i <= boxCount; i++)
		{
			// With no boxes this loop does nothing and the level counts as complete.
			if(board[positions[i][1]][positions[i][0]] != 2)
				return false;
		}
		return true;
	}

	private int findBoxIndex(int y, int x)
	{// Returns 0 if there is no box at this location, otherwise, it returns
	 // the index of the lowest numbered box at this location
		for(int c = 1; c <= boxCount; c++)
		{
			if(positions[c][0] == x && positions[c][1] == y)
			{
				return c;
			}
		}
		return 0;
	}

	/**
	 * Picks the dominant axis: (3,1) gives 1, (0,2) gives 0, (-2,0) gives 2 and (0,-2) gives 3.
	 * Ties go to 1 when axisH is at least both axisV and -axisV, so (0,0) gives 1. Direction 0
	 * lowers y, 1 lowers x, 2 raises x and 3 raises y.
	 */
	private final static int getDirection(int axisH, int axisV)
	{
		if(axisH >= axisV)
		{
			if(axisH >= -axisV)
				return 1;
			else
				return 3;
		}
		else
		{
			if(axisH >= -axisV)
				return 0;
			else
				return 2;
		}
	}

	public final boolean movePlayer(int axisH, int axisV)
	{// Move man in the direction specified
		// Return true if a move was made, false otherwise

		int direction = getDirection(axisH, axisV);
		switch(direction)
		{
			// case values
			// 0 - up, 0 < y
			// 1 - left, 0 < x
			// 2 - right, x < this.width - 1
			// 3 - down, y < this.height - 1
			case 0:
				// This move ignores walls and boxes and only the board edges stop it. It shifts
				// the start position too, so restart and toText keep the new spot.
				if(positions[0][1] > 0)
				{
					positions[0][1]--;
					startPositions[0][1]--;
					return true;
				}
				break;
			case 3:
				if((positions[0][1] + 1) < height)
				{
					positions[0][1]++;
					startPositions[0][1]++;
					return true;
				}
				break;
			case 1:
				if(positions[0][0] > 0)
				{
					positions[0][0]--;
					startPositions[0][0]--;
					return true;
				}
				break;
			case 2:
				if(positions[0][0] + 1 < width)
				{
					positions[0][0]++;
					startPositions[0][0]++;
					return true;
				}
				break;
		}
		return false;
	}

	public final boolean pushBox(int axisH, int axisV)
	{
		byte manY = positions[0][1];
		byte manX = positions[0][0];

		int direction = getDirection(axisH, axisV);
		int index;

		switch(direction)
		{
			// case values
			// 0 - up, 0 < y
			// 1 - left, 0 < x
			// 2 - right, x < this.width - 1
			// 3 - down, y < this.height - 1
			case 0:
				if(manY > 0)
				{
					if(this.board[manY - 1][manX] != 0)
					{
						// A box ahead is pushed only if the cell beyond it is inside the board,
						// not a wall and free of another box; otherwise nothing moves and false is
						// returned.
						index = findBoxIndex(manY - 1, manX);
						if(index == 0) // No box in the way
						{
							positions[0][1]--;
							// Plain steps record index 0, so undo moves only the player back.
							undoStack.addElement(new Cell(this, index, 0));
							return true;
						}
						else if(manY > 1
							// Push location is not a wall
							&& this.board[manY - 2][manX] != 0
							// Check that no other box is in the target location
							&& findBoxIndex(manY - 2, manX) == 0)
						{
							positions[index][1]--;
							positions[0][1]--;
							undoStack.addElement(new Cell(this, index, 0));
							return true;
						}
					}
				}
				break;
			case 1:
				if(manX > 0)
				{
					if(this.board[manY][manX - 1] != 0)
					{
						index = findBoxIndex(manY, manX - 1);
						if(index == 0) // No box in push direction
						{
							positions[0][0]--;
							undoStack.addElement(new Cell(this, index, 1));
							return true;
						}
						else
							if(manX > 1
								// Push location is not a wall
								&& this.board[manY][manX - 2] != 0
								// Check that no other box is in the push location
								&& findBoxIndex(manY, manX - 2) == 0)
							{
								positions[index][0]--;
								positions[0][0]--;
								undoStack.addElement(new Cell(this, index, 1));
								return true;
							}
					}
				}
				break;
			case 2:
				if((manX + 1) < this.width)
				{
					if(this.board[manY][manX + 1] != 0)
					{
						index = findBoxIndex(manY, manX + 1);
						if(index == 0) // No box in the way
						{
							positions[0][0]++;
							undoStack.addElement(new Cell(this, index, 2));
							return true;
						}
						else
							if((manX + 2) < this.width
								// Push location is not a wall
								&& this.board[manY][manX + 2] != 0
								// Check that no other box is in the push location
								&& findBoxIndex(manY, manX + 2) == 0)
							{
								positions[index][0]++;
								positions[0][0]++;
								undoStack.addElement(new Cell(this, index, 2));
								return true;
							}
					}
				}
				break;
			case 3:
				if((manY + 1) < height)
				{
					if(this.board[manY + 1][manX] != 0)
					{
						index = findBoxIndex(manY + 1, manX);
						if(index == 0) // No box in push direction
						{
							positions[0][1]++;
							undoStack.addElement(new Cell(this, index, 3));
							return true;
						}
						else if((manY + 2) < height
							// Push location is not a wall
							&& this.board[manY + 2][manX] != 0
							// Check that no other box is in the push location
							&& findBoxIndex(manY + 2, manX) == 0)
						{
							positions[index][1]++;
							positions[0][1]++;
							undoStack.addElement(new Cell(this, index, 3));
							return true;
						}
					}
				}
				break;
		}
		return false;
	}

	public final void drawSummary(Graphics g, int x, int x2, int y, int y2, Font font)
	{
		int centreX = (x2 + x) / 2;
		int startX = centreX - (LevelManager.levelInfoWidth / 2) + 5;
		int startY = y + 6 + 8 + 22 + LevelManager.backgroundHeight;

		GameMenuCanvas.drawDialog(x + 6, y + 3, x2 - 6, y2 - 3, false, g);
		drawBoard(g, centreX - (LevelManager.backgroundHeight / 2), y + 6 + 8 + 7);

		g.setColor(0x000000);
		g.setFont(font);
		g.drawImage(LevelManager.levelInfoBig, centreX, startY, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Level " + levelNumber, centreX, startY + 3, Graphics.HCENTER | Graphics.TOP);

		// Null slots are skipped without leaving a gap, so scores stack 18 pixels apart.
		for(int c = 0; c < 7; c++)
		{
			if(scores[c] != null)
			{
				startY += 18;
				scores[c].draw(startX, startY + 6, g);
			}
		}
	}

	public final void drawDetailedSummary(Graphics g, int x, int x2, int y, int y2, Font font)
	{
		int fontHeight = font.getHeight();
		int centreX = (x2 + x) / 2;
		int startX = centreX - (LevelManager.levelInfoWidth / 2) + 5;
		int startY = y + 6 + 8 + 22 + LevelManager.backgroundHeight;

		GameMenuCanvas.drawDialog(x + 6, y + 3, x2 - 6, y2 - 3, false, g);
		drawBoard(g, centreX - (LevelManager.backgroundHeight / 2), y + 6 + 8 + 7);

		g.setColor(0x000000);
		g.setFont(font);
		g.drawImage(LevelManager.levelInfoBackground, centreX, startY, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(LevelManager.levelInfoBackground, centreX, startY + 75, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(LevelManager.levelInfoBackground, centreX, startY + 151, Graphics.HCENTER | Graphics.BOTTOM);

		if(author == null)
		{
			g.drawString("Level " + levelNumber, centreX, startY + 22 - (fontHeight / 2), Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			int authorY = startY + 22 - fontHeight + 23;
			g.drawString("Level " + levelNumber, centreX, authorY - 23, Graphics.HCENTER | Graphics.TOP);
			g.setFont(authorFont);
			g.drawString("Author:", startX, authorY, Graphics.LEFT | Graphics.TOP);
			g.drawString(author, (x2 - 6) - 16 - 25, authorY, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(authorImage, (x2 - 6) - 16 + 3, authorY, Graphics.RIGHT | Graphics.TOP);
			g.setFont(font);
		}

		g.drawString("Your best:", centreX, startY + 75 - (fontHeight), Graphics.HCENTER | Graphics.TOP);
		bestScore.draw(startX, startY + 75, g);

		g.setFont(font);
		g.drawString("World's best:", centreX, startY + 151 - (fontHeight * 2) - 2, Graphics.HCENTER | Graphics.TOP);
		if(scores[0] != null)
			scores[0].draw(startX, startY + 151 - (fontHeight) - 2, g);
	}

	public final void drawCompactSummary(Graphics g, int y, int y2, int x2, Font font)
	{
		int centreX = (x2 + 159) / 2;
		int startX = centreX - ((LevelManager.levelInfoWidth - 10) / 2);
		int startY = y + 6 + 8 - 1;

		GameMenuCanvas.drawDialog(6, y + 3, x2 - 6, y2 - 3, false, g);
		drawBoard(g, 14, startY + 1);

		g.setColor(0x000000);
		g.setFont(font);
		g.drawImage(LevelManager.levelInfoBig, centreX, startY, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Level " + levelNumber, centreX, startY + 3, Graphics.HCENTER | Graphics.TOP);

		for(int c = 0; c < 7; c++)
		{
			if(scores[c] != null)
			{
				startY += 18;
				scores[c].draw(startX, startY + 6, g);
			}
		}
	}

	public final void drawBorderedSummary(Graphics g, int y, int y2, int x2, boolean outer, Font font)
	{
		int fontHeight = font.getHeight();
		int centreX = (x2 + 159) / 2;
		int startX = centreX - ((LevelManager.levelInfoWidth - 10) / 2);
		int startY = y + 6 + 8;

		GameMenuCanvas.drawDialog(6, y + 3, x2 - 6, y2 - 3, outer, g);
		drawBoard(g, 14, startY);

		g.setColor(0x000000);
		g.setFont(font);
		g.drawImage(LevelManager.levelInfoBackground, centreX, startY, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(LevelManager.levelInfoBackground, centreX, startY + 75, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(LevelManager.levelInfoBackground, centreX, startY + 151, Graphics.HCENTER | Graphics.BOTTOM);

		if(author == null)
		{
			g.drawString("Level " + levelNumber, centreX, startY + 22 - (fontHeight / 2), Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			int authorY = startY + 3 + fontHeight;
			g.drawString("Level " + levelNumber, centreX, startY + 22 - (fontHeight), Graphics.HCENTER | Graphics.TOP);
			g.setFont(authorFont);
			g.drawString("Author:", startX, authorY, Graphics.LEFT | Graphics.TOP);
			g.drawString(author, (x2 - 6) - 16 - 25, authorY, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(authorImage, (x2 - 6) - 16 + 3, authorY, Graphics.RIGHT | Graphics.TOP);
			g.setFont(font);
		}

		g.drawString("Your best:", centreX, startY + 75 - (fontHeight), Graphics.HCENTER | Graphics.TOP);
		bestScore.draw(startX, startY + 75, g);

		g.setFont(font);
		g.drawString("World's best:", centreX, startY + 151 - (fontHeight * 2) - 2, Graphics.HCENTER | Graphics.TOP);
		if(scores[0] != null)
			scores[0].draw(startX, startY + 151 - (fontHeight) - 2, g);
	}

	private void drawBoard(Graphics g, int startX, int startY)
	{
		// The thumbnail is 10 by 10 cells of 15 pixels; hfill compares rows and vfill columns. A
		// small board is offset by half the spare cells, a large one is cropped to its middle 10.
		// Width 6 gives vfill 4 and a 2-cell offset; height 14 gives hfill -4, so rows 2 to 11 are
		// drawn.
		int hfill = 10 - height;
		int vfill = 10 - width;
		int boardStartX = (vfill < 0) ? 0 : (vfill / 2);
		int boardStartY = (hfill < 0) ? 0 : (hfill / 2);
		int drawStartX = (vfill < 0) ? (-(vfill) / 2) : 0;
		int drawStartY = (hfill < 0) ? (-(hfill) / 2) : 0;
		int drawRows = (hfill < 0) ? 10 : height;
		int drawColumns = (vfill < 0) ? 10 : width;

		g.drawImage(LevelManager.backgroundSmall, startX, startY, Graphics.LEFT | Graphics.TOP);

		for(int i = drawStartY; i < (drawStartY + drawRows); i++)
			for(int j = drawStartX; j < (drawStartX + drawColumns); j++)
			{
				int tempX = startX + 1 + (boardStartX + j - drawStartX) * 15;
				int tempY = startY + 1 + (boardStartY + i - drawStartY) * 15;

				switch(board[i][j])
				{
					case 1: /* if it is empty floor */
						g.drawImage(LevelManager.emptySmall, tempX, tempY, Graphics.LEFT | Graphics.TOP);
						break;
					case 2: /* if it is destination square */
						g.drawImage(LevelManager.destSmall, tempX, tempY, Graphics.LEFT | Graphics.TOP);
						break;
				}
			}

		// Draws startPositions, so the thumbnail shows the starting layout. Pieces outside the
		// cropped window are skipped.
		for(int c = 0; c <= boxCount; c++)
		{
			byte posX = startPositions[c][0];
			byte posY = startPositions[c][1];
			int curY = boardStartY + posY - drawStartY;
			int curX = boardStartX + posX - drawStartX;

			if(curY >= 0 && curY < 10 && curX >= 0 && curX < 10)
			{
				int realX = startX + 1 + curX * 15;
				int realY = startY + 1 + curY * 15;
				if(c == 0)
					g.drawImage(LevelManager.playSmall, realX, realY, Graphics.LEFT | Graphics.TOP);
				else if(board[posY][posX] == 2)
				{
					g.drawImage(LevelManager.dpckSmall, realX, realY, Graphics.LEFT | Graphics.TOP);
				}
				else
					g.drawImage(LevelManager.packSmall, realX, realY, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public final void drawPreview(Graphics g, int screenStartX, int screenStartY)
	{
		// Same centring and cropping as drawBoard, at full size, against defaultWidth by
		// defaultHeight cells of cellWidth by cellHeight pixels.
		int hfill = defaultHeight - height;
		int vfill = defaultWidth - width;
		int boardStartX = (vfill < 0) ? 0 : (vfill / 2);
		int boardStartY = (hfill < 0) ? 0 : (hfill / 2);
		int drawStartX = (vfill < 0) ? (-(vfill) / 2) : 0;
		int drawStartY = (hfill < 0) ? (-(hfill) / 2) : 0;
		int drawRows = (hfill < 0) ? defaultHeight : height;
		int drawColumns = (vfill < 0) ? defaultWidth : width;

		for(int c = 0; c < defaultHeight; c++)
		{
			g.drawImage(LevelManager.backgroundBig, 0, screenStartY + (c * cellHeight), Graphics.LEFT | Graphics.TOP);
		}

		for(int i = drawStartY; i < (drawStartY + drawRows); i++)
			for(int j = drawStartX; j < (drawStartX + drawColumns); j++)
			{
				int tempX = 1 + (boardStartX + j - drawStartX) * cellWidth;
				int tempY = screenStartY + 1 + (boardStartY + i - drawStartY) * cellHeight;

				switch(board[i][j])
				{
					case 1: /* if it is empty floor */
						g.drawImage(LevelManager.emptyBig, tempX, tempY, Graphics.LEFT | Graphics.TOP);
						break;
					case 2: /* if it is destination square */
						g.drawImage(LevelManager.destBig, tempX, tempY, Graphics.LEFT | Graphics.TOP);
						break;
				}
			}

		// Unlike drawBoard this draws the current positions.
		for(int c = 0; c <= boxCount; c++)
		{
			byte posX = positions[c][0];
			byte posY = positions[c][1];
			int curY = boardStartY + posY - drawStartY;
			int curX = boardStartX + posX - drawStartX;

			if(curY >= 0 && curY < defaultHeight && curX >= 0 && curX < defaultWidth)
			{
				int realX = 1 + curX * cellWidth;
				int realY = screenStartY + 1 + curY * cellHeight;
				if(c == 0)
					g.drawImage(LevelManager.playBig, realX, realY, Graphics.LEFT | Graphics.TOP);
				else if(board[posY][posX] == 2)
				{
					g.drawImage(LevelManager.dpckBig, realX, realY, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					g.drawImage(LevelManager.packBig, realX, realY, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}
}
