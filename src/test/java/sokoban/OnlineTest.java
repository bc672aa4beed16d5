/*
 * Its tests run in name order against one GameServer and one phone, and each builds on the last:
 * a_ submits under "Ann", b_ changes the SMSC so the server rejects "Ann" and the game asks for a
 * new name, and c_ does the same again with a level made in the editor, then downloads it back.
 * Reordering or running one test alone changes what the server holds.
 */
package sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/** Records and levels through the server stand-in, on a free local port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    private static GameServer server;
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; getPort gives the one chosen, which goes into
        // the JAD's server address.
        server = new GameServer(0);
        phone = Phone.start("http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_aNewRecordIsSubmittedAndComesBackInTheLeaderboard() throws Exception {
        SaveManager.setName("Ann");
        phone.open(0);
        // Two moves down solve level 1; mode 7 is what StatusBar.finish sets on an HTTP 200 answer
        // to a submit.
        phone.keys(Canvas.DOWN, 2);
        phone.left(); // Yes
        assertEquals(7, Phone.awaitMode(7));
        phone.right(); // Back
        phone.left(); // Options
        phone.menu(0); // Leaderboard
        // The leaderboard answer feeds LevelManager.recordScore, so level 1's world best now holds
        // the record just sent.
        assertEquals(14, Phone.awaitMode(14));
        HighScore best = LevelManager.getLevel(0).getWorldBest(0);
        assertEquals("Ann", best.getName());
        assertEquals(2, best.getMoves());
        phone.right();
        phone.right();
        assertEquals(1, GameScreen.getMode());
    }

    @Test
    public void b_aNameTakenByAnotherPhoneAsksForANewOneAndSubmitsAgain() throws Exception {
        phone.midlet.setSMSC("+4470000"); // "Ann" came first from another SMSC
        phone.open(1);
        // Eight moves solve level 2: each LEFT pushes one of the three crates from column 2 onto
        // its destination in column 1.
        int[] solution = { Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN,
                Canvas.DOWN, Canvas.LEFT };
        for (int key : solution) {
            phone.key(key);
        }
        phone.left(); // Yes
        // The conflict answer makes StatusBar queue the submit again and show mode 8.
        assertEquals(8, Phone.awaitMode(8));
        phone.left(); // Ok
        phone.type("Fay");
        // Key code 10 confirms in the TextEditor, which runs the queued submit under the new name.
        phone.press('\n');
        assertEquals(7, Phone.awaitMode(7));
        phone.right();
        phone.left();
        phone.menu(0);
        assertEquals(14, Phone.awaitMode(14));
        assertEquals("Fay", LevelManager.getLevel(1).getWorldBest(0).getName());
        phone.right();
        phone.right();
    }

    @Test
    public void c_aLevelMadeInTheEditorIsSubmittedAndDownloaded() throws Exception {
        phone.left();
        phone.menu(1); // Create new Level
        phone.panel(4); // destination, floor, crate and player in a row
        phone.key(Canvas.RIGHT);
        phone.panel(3);
        phone.key(Canvas.RIGHT);
        phone.panel(2);
        phone.left(); // Done
        phone.right(); // Solve
        // The crate is pushed left onto the destination, solving the level so that Submit is
        // offered.
        phone.key(Canvas.LEFT);
        phone.midlet.setSMSC("+4480000"); // and "Fay" is taken too
        phone.right(); // Submit
        assertEquals(8, Phone.awaitMode(8));
        phone.left(); // Ok: the level goes again under the new name
        phone.type("Gus");
        phone.press('\n');
        assertEquals(7, Phone.awaitMode(7));
        phone.right();

        phone.left();
        phone.menu(2); // Download Levels
        assertEquals(17, Phone.awaitMode(17));
        Level level = LevelManager.getLevel(4);
        assertEquals("Gus", level.getAuthor());
        assertEquals("235", level.toText());
        // The server numbered this level 1, so the next download asks only for levels after 1.
        assertEquals(1, level.getServerNumber());
        phone.right(); // Ok

        phone.left();
        phone.menu(2); // nothing new after level 1
        assertEquals(17, Phone.awaitMode(17));
        assertNull(LevelManager.getLevel(5));
        phone.right();
    }
}
