package sokoban;

final class Cell {

	byte column; // x position
	byte row; // y position
	
	/**
	 * The level argument is not used; coordinates are stored as bytes, so they must stay within
	 * -128 to 127.
	 */
	public Cell(Level level, int x, int y) {
		column = (byte) x;
		row = (byte) y;
	}
}
