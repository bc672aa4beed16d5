package sokoban;

final class Cell {

	byte box; // index of the pushed box, 0 for a plain step
	byte direction; // direction of the step, as Level.getDirection gives it
	
	/**
	 * The level argument is not used; both values are stored as bytes, so they must stay within
	 * -128 to 127.
	 */
	public Cell(Level level, int box, int direction) {
		this.box = (byte) box;
		this.direction = (byte) direction;
	}
}
