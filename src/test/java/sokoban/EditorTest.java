package sokoban;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The level editor: build with the panel and keys, check with Done, solve, reach Submit. */
public class EditorTest {

    private Phone phone;


    /** Done, then the result's right button: Back to the editor, or Solve when it is correct. */
    private int done() throws Exception {
        phone.left();
        assertEquals(19, GameScreen.getMode());
        int result = LevelManager.validatePanel();
        phone.right();
        assertEquals(result == 0 ? 20 : 18, GameScreen.getMode());
        return result;
    }

    @Test
    public void aLevelIsBuiltCheckedSolvedAndReadyToSubmit() throws Exception {
        phone = Phone.start("http://localhost:1/");
        phone.left(); // Options
        phone.menu(1); // Create new Level
        assertEquals(18, GameScreen.getMode());

        // The player starts in the middle of a board of walls, at (6,9).
        assertEquals(-1, done()); // the player stands on a wall
        phone.panel(2);
        phone.panel(3);
        phone.panel(5); // reset: walls again
        assertEquals(-1, done());
        phone.panel(2); // floor
        assertEquals(-4, done()); // no crates
        phone.keys(Canvas.RIGHT, 2);
        phone.panel(2);
        assertEquals(-3, done()); // (6,9) and (8,9) do not meet
        phone.key(Canvas.LEFT);
        phone.panel(2);
        phone.panel(3); // a crate at (7,9)
        assertEquals(-2, done()); // the player stands on the crate
        phone.key(Canvas.RIGHT);
        assertEquals(1, done()); // one crate and no destination
        phone.keys(Canvas.LEFT, 2);
        phone.panel(4); // a destination at (6,9)
        phone.keys(Canvas.RIGHT, 2);
        assertEquals(0, done()); // correct: Solve

        phone.quarter(1); // restart changes nothing before a move
        phone.key(Canvas.LEFT); // push the crate home
        assertEquals(21, GameScreen.getMode());
        Level level = LevelManager.getLevelPanel();
        assertEquals("235", level.toText()); // the layout it starts from
        assertEquals(3, level.countEmptyColumns());
    }
}
