/*
 * Tests the text keyboard, reached from the phrase list, screen 15, by tapping its header at (100,
 * 25), which shows screen 7. The keys are drawn turned a quarter turn, so key and type work out a
 * key's centre in page coordinates and tapTurned maps it to the screen. Typed text and its count
 * are read from the fields text and charCount. OK with text shows saveAlert, and the tests send
 * its yes and no commands straight to commandAction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

/** The turned keyboard, opened from the phrase list's header, and the save alert. */
public class KeyboardTest extends EmulatorTestCase {

    @Before
    public void openKeyboard() throws Exception {
        openFromMenu(180, 465, 15);
        tap(100, 25);
        assertEquals(7, screen());
    }

    /** Taps key k of row 0, 1 or 2, or special key k of row 3: ABC, OK, space, delete, .123. */
    static void key(int row, int k) {
        // Centres of the five special keys along the page's long side.
        int[] specialCentres = {86, 187, 335, 483, 584};
        // Rows 0 to 2 begin here; keys are 57 px apart and centred 26 px in, and rows are 47 px
        // apart from 172. For example, W is row 0 key 1, at (38 + 26 + 57, 172) = (121, 172),
        // which is tapped at screen point (188, 121).
        int[] rowStarts = {38, 64, 118};
        tapTurned(row == 3 ? specialCentres[k] : rowStarts[row] + 26 + 57 * k, 172 + 47 * row);
    }

    static void type(String letters) {
        // Letters in key order: ten in the top row, nine in the middle and seven at the bottom;
        // only these can be typed.
        String rows = "QWERTYUIOPASDFGHJKLZXCVBNM";
        for (char c : letters.toCharArray()) {
            int i = rows.indexOf(c);
            key(i < 10 ? 0 : i < 19 ? 1 : 2, i < 10 ? i : i < 19 ? i - 10 : i - 19);
        }
    }

    @Test
    public void keysTypeAndTheTextStopsAtFortyCharacters() throws Exception {
        type("QA");
        key(3, 2);
        // After .123 the letter keys type the symbols checked below, and ABC switches back to
        // letters.
        key(3, 4);
        key(0, 0);
        key(1, 1);
        key(2, 6);
        key(3, 0);
        type("Z");
        // Delete removes the Z, which leaves six characters.
        key(3, 3);
        assertEquals("QA 1/%", get("text"));
        assertEquals(6, get("charCount"));

        // Only the first 34 of these 40 letters fit, filling the text to 40.
        String letters = "QWERTYUIOPQWERTYUIOPQWERTYUIOPQWERTYUIOP";
        type(letters);
        assertEquals("QA 1/%" + letters.substring(0, 34), get("text"));
        assertEquals(40, get("charCount"));
        // A space at the limit is dropped too.
        key(3, 2);
        assertEquals(40, ((String) get("text")).length());
        // delete gives one character back
        key(3, 3);
        // After delete frees one place, only M fits and N is dropped.
        type("MN");
        assertEquals("QA 1/%" + letters.substring(0, 33) + "M", get("text"));
        // (612, 28) on the turned page goes to the menu.
        tapTurned(612, 28);
        assertEquals(1, screen());
    }

    @Test
    public void okWithNoTextShowsTheHint() throws Exception {
        // After only a space, OK shows the hint and stays on screen 7.
        key(3, 2);
        key(3, 1);
        assertTrue((Boolean) get("showTextHint"));
        assertEquals(7, screen());
        waitFor("the hint to go", () -> !(Boolean) get("showTextHint"));
        tapTurned(612, 28);
        assertEquals(1, screen());
    }

    @Test
    public void yesSavesThePhraseAndNoOnlyShowsIt() throws Exception {
        // The records are compared with those found before this test, not with a fixed list.
        Vector<String> before = records("Express");
        type("HEY");
        key(3, 1);
        Displayable alert = (Displayable) get("saveAlert");
        waitFor("the save alert", () -> midlet.display.getCurrent() == alert);
        // Yes adds HEY to the store and to defineStores, then shows it as flash text on screen 8.
        canvas.commandAction((Command) get("yesCommand"), alert);
        waitFor("the canvas", () -> midlet.display.getCurrent() == canvas);
        assertEquals(8, screen());
        assertEquals("HEY", get("textMove"));
        before.addElement("HEY");
        assertEquals(before, records("Express"));
        assertEquals(before, get("defineStores"));
        // A tap on the flash text returns to the list.
        tap(180, 320);
        assertEquals(15, screen());

        tap(100, 25);
        type("NO");
        key(3, 1);
        // No shows NO as flash text, but neither the store nor defineStores gains it.
        canvas.commandAction((Command) get("noCommand"), alert);
        assertEquals(8, screen());
        assertEquals("NO", get("textMove"));
        assertEquals(before, records("Express"));
        assertFalse(((Vector) get("defineStores")).contains("NO"));
        tap(180, 320);
        tap(332, 28);
        assertEquals(1, screen());
    }
}
