package sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A server that never answers, then none at all. */
public class OfflineTest {

    @Test
    public void abortAndFailuresLeaveTheGameAsTheMenuSetIt() throws Exception {
        ServerSocket silent = new ServerSocket(0); // takes connections and never answers
        Phone phone = Phone.start("http://localhost:" + silent.getLocalPort() + "/");
        phone.left(); // Options
        phone.menu(2); // Download Levels
        assertEquals(15, GameScreen.getMode());
        phone.right(); // Abort
        assertEquals(11, GameScreen.getMode());
        silent.close(); // the transfer fails now, and its answer changes nothing
        Thread.sleep(1000);
        assertEquals(11, GameScreen.getMode());
        assertNull(LevelManager.getLevel(4));

        // Nothing listens on that port any more.
        phone.menu(0); // Leaderboard
        assertEquals(13, Phone.awaitMode(13));
        phone.right();
        phone.menu(2);
        assertEquals(16, Phone.awaitMode(16));
        phone.right();
        phone.right();
        SaveManager.setName("Ann");
        phone.open(0);
        phone.keys(Canvas.DOWN, 2);
        phone.left(); // Yes
        assertEquals(6, Phone.awaitMode(6));
    }
}
