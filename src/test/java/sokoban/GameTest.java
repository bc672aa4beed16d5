package sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The chooser and play, on a first start with the bundled levels. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start("http://localhost:1/");
    }

    @Test
    public void a_startShowsTheBundledLevelsInTheChooser() {
        assertEquals(1, GameScreen.getMode());
        for (int i = 0; i < 4; i++) {
            assertNotNull(LevelManager.getLevel(i));
        }
        assertNull(LevelManager.getLevel(4));
    }

    @Test
    public void b_aDragScrollsTheChooserAndOpensNoLevel() throws Exception {
        phone.drag(100, 500, 100, 300);
        assertEquals(1, GameScreen.getMode());
        assertTrue(LevelManager.getInstance().getScrollOffset() > 0);
        Thread.sleep(1500); // the fling runs out
        phone.drag(100, 100, 100, 580);
        Thread.sleep(1500); // the list bounces back to the top
        assertEquals(0, LevelManager.getInstance().getScrollOffset());
    }

    @Test
    public void c_movesAreCountedAndUndoAndRestartPutThemBack() throws Exception {
        // Level 2 stands upright on this screen, 5 by 7: the player at (3,3), crates at (2,2..4),
        // destinations at (1,2..4).
        phone.open(1);
        assertEquals(2, GameScreen.getMode());
        phone.key(Canvas.LEFT);
        assertEquals(1, LevelManager.getMoveCount());
        assertEquals(Phone.BOX_ON_DEST, phone.colourAt(5, 7, 1, 3));
        assertEquals(Phone.PLAYER, phone.colourAt(5, 7, 2, 3));

        phone.quarter(2); // undo
        assertEquals(0, LevelManager.getMoveCount());
        assertEquals(Phone.DEST, phone.colourAt(5, 7, 1, 3));
        assertEquals(Phone.BOX, phone.colourAt(5, 7, 2, 3));
        assertEquals(Phone.PLAYER, phone.colourAt(5, 7, 3, 3));

        phone.key(Canvas.LEFT);
        phone.key(Canvas.RIGHT);
        phone.key(Canvas.UP);
        assertEquals(3, LevelManager.getMoveCount());
        phone.quarter(1); // restart
        assertEquals(0, LevelManager.getMoveCount());
        assertEquals(Phone.BOX, phone.colourAt(5, 7, 2, 3));
        assertEquals(Phone.PLAYER, phone.colourAt(5, 7, 3, 3));
        phone.right(); // Back
        assertEquals(1, GameScreen.getMode());
    }

    @Test
    public void d_aSwipeIntoAWallMovesNothing() throws Exception {
        phone.open(0);
        phone.drag(180, 300, 100, 300); // left, into the wall
        assertEquals(0, LevelManager.getMoveCount());
        phone.drag(180, 300, 180, 360); // down
        assertEquals(1, LevelManager.getMoveCount());
        phone.right();
    }

    @Test
    public void e_solvingIsANewRecordOnlyWhenItBeatsTheBest() throws Exception {
        // Level 1 stands upright: the player, a floor, a crate and its destination, top to bottom.
        phone.open(0);
        phone.keys(Canvas.DOWN, 2);
        assertEquals(4, GameScreen.getMode());
        Level level = LevelManager.getLevel(0);
        assertTrue(level.isSolved());
        assertEquals(2, level.getBestMoves());
        phone.right(); // No
        assertEquals(1, GameScreen.getMode());

        phone.open(0);
        phone.keys(Canvas.DOWN, 2);
        assertEquals(3, GameScreen.getMode());
        phone.right();
        assertEquals(1, GameScreen.getMode());
    }

    @Test
    public void f_theTimersSecondsCarryOverAHideAndShowAndAPause() throws Exception {
        phone.open(2);
        phone.key(Canvas.UP); // the first move starts the timer
        Thread.sleep(2500);
        phone.run(() -> phone.screen.hideNotify());
        int seconds = LevelManager.getSeconds();
        assertTrue(seconds >= 2);
        Thread.sleep(3000); // hidden time does not count
        phone.run(() -> phone.screen.showNotify());
        Thread.sleep(1200);
        int after = LevelManager.getSeconds();
        assertTrue(seconds + " then " + after, after >= seconds && after <= seconds + 2);

        phone.run(() -> phone.midlet.pauseApp());
        seconds = LevelManager.getSeconds();
        Thread.sleep(2500); // nor does the time the game is paused
        phone.run(() -> phone.midlet.startApp());
        assertTrue(Math.abs(LevelManager.getSeconds() - seconds) <= 1);

        // Shown again at once, the screen and the timer each keep one thread: the old ones end.
        phone.run(() -> {
            phone.screen.hideNotify();
            phone.screen.showNotify();
        });
        Thread.sleep(1500);
        assertEquals(1, Phone.threadsIn("sokoban.GameScreen.run"));
        assertEquals(1, Phone.threadsIn("sokoban.GameTimer.run"));
        phone.right();
        assertFalse(LevelManager.getLevel(2).isSolved());
    }

    @Test
    public void g_helpIsShownAndItsBackLeadsToTheChooserOnTheFirstRun() throws Exception {
        assertEquals(24, phone.firstMode); // the first start opened on Help; its Back gave a_ the chooser
        phone.left(); // Options
        phone.menu(3); // Help
        assertEquals(24, GameScreen.getMode());
        phone.shot();
        phone.right(); // Back
        assertEquals(1, GameScreen.getMode());
    }

    @Test(timeout = 10000)
    public void h_theHelpTextBreaksAtEachNewlineAndEndsAParagraphUnjustified() throws Exception {
        Image image = Image.createImage(300, 300);
        phone.run(() -> new TextLayout("One two\nThree\n", 200, 280, 30).draw(image.getGraphics(), 0, 0, 0));
        int[] rgb = new int[300 * 300];
        image.getRGB(rgb, 0, 300, 0, 0, 300, 300);
        int lines = 0, right = 0;
        boolean inLine = false;
        for (int y = 0; y < 300; y++) {
            int rowRight = -1;
            for (int x = 0; x < 300; x++) {
                rowRight = (rgb[y * 300 + x] & 0xffffff) == 0 ? x : rowRight;
            }
            lines += rowRight >= 0 && !inLine ? 1 : 0;
            right = rowRight >= 0 && lines == 1 ? Math.max(right, rowRight) : right;
            inLine = rowRight >= 0;
        }
        assertEquals(2, lines);
        assertTrue("the first line reaches x " + right, right < 140); // drawn as it is, not spread to 280
        new TextLayout("", 200, 280, 30); // an empty text lays out
    }
}
