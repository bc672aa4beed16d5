package sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.TextEditor;

/** Choosing the player's name in the editor that a record's submit opens. */
public class NameTest {

    @Test
    public void theNameIsTypedConfirmedAndGivenToTheRecords() throws Exception {
        Phone phone = Phone.start("http://localhost:1/");
        phone.open(0);
        phone.keys(Canvas.DOWN, 2);
        assertEquals(4, GameScreen.getMode());
        phone.left(); // Yes: submit, but there is no name yet
        assertEquals(10, GameScreen.getMode());
        phone.left(); // Ok
        Display display = Display.getDisplay(phone.midlet);
        assertTrue(phone.awaitShown(TextEditor.class) instanceof TextEditor);

        phone.type("Bartholomew Q");
        phone.press(-8); // the clear key takes the last one back
        phone.press('x');
        phone.press(((Canvas) display.getCurrent()).getKeyCode(Canvas.FIRE));
        assertEquals("Bartholomx", SaveManager.getName()); // ten at the most
        assertEquals("Bartholomx", bestName(0)); // the best score takes the new name
        assertSame(phone.screen, phone.awaitShown(GameScreen.class));
        assertEquals(6, Phone.awaitMode(6)); // the submit runs, and finds no server here
    }

    /** The name on a level's best score, as its row in the records shows it. */
    private static String bestName(int index) throws Exception {
        java.lang.reflect.Field best = Level.class.getDeclaredField("bestScore");
        best.setAccessible(true);
        return ((HighScore) best.get(LevelManager.getLevel(index))).getName();
    }
}
