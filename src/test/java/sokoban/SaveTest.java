/*
 * Checks that what one start saves is read back by the next: the first start plays level 0 with
 * two down keys, sets a record and exits, and a second start must find the name, the record's
 * moves and seconds, and level 1 unchanged. A second test checks how the country code follows the
 * locale property.
 */
package sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** What lasts between runs: the record store that SaveManager keeps. */
public class SaveTest {

    @Test
    public void aRecordAndTheNameLastIntoTheNextStart() throws Exception {
        Phone phone = Phone.start("http://localhost:1/");
        assertEquals(0, SaveManager.getNumRunnings()); // the first start: the bundled levels
        assertNull(LevelManager.getLevel(4));
        // Kept as text so the second start can be shown to load level 1 unchanged.
        String layout = LevelManager.getLevel(1).toText();

        SaveManager.setName("Ann");
        phone.open(0);
        phone.keys(Canvas.DOWN, 2);
        assertEquals(4, GameScreen.getMode()); // a new record
        int seconds = LevelManager.getLevel(0).getBestSeconds();
        phone.right(); // No
        phone.right(); // Exit, which saves

        // With the name cleared, the later "Ann" can only come from the saved store.
        SaveManager.setName(""); // as in a new VM
        Phone.start("http://localhost:1/");
        assertEquals(1, SaveManager.getNumRunnings());
        assertEquals(1, GameScreen.getMode()); // no Help: its Back would have given the menu
        assertEquals("Ann", SaveManager.getName());
        Level level = LevelManager.getLevel(0);
        assertTrue(level.isSolved());
        assertEquals(2, level.getBestMoves());
        assertEquals(seconds, level.getBestSeconds());
        assertFalse(LevelManager.getLevel(1).isSolved());
        assertEquals(layout, LevelManager.getLevel(1).toText());
        assertNull(LevelManager.getLevel(4));
    }

    @Test
    public void theCountryCodeIsTheLocalesCountry() {
        // The country part after the hyphen comes back lowercased, so "en-GB" gives "gb"; no
        // country or no property gives "unk".
        System.setProperty("microedition.locale", "en-GB");
        assertEquals("gb", SaveManager.getCountryCode());
        System.setProperty("microedition.locale", "en");
        assertEquals("unk", SaveManager.getCountryCode());
        System.clearProperty("microedition.locale");
        assertEquals("unk", SaveManager.getCountryCode());
    }
}
