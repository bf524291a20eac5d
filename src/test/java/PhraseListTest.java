/*
 * Tests the phrase list, screen 15, with the tests run in name order, so the one beginning "first"
 * runs while ExpressTemplate still holds "false". Opening the list then writes the 25 default
 * phrases to the Express store and to defineStores, and sets the flag to "true"; later openings
 * leave the store as it is. Each test leaves through (332, 28), so the next test can open the list
 * from the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The phrase list: its seeding, scrolling, flash text and deleting. The first run comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhraseListTest extends EmulatorTestCase {

    /**
     * The seeded phrases, in record order.
     */
    static final List<String> DEFAULTS = Arrays.asList("HI", "HELLO!", "HOW ARE YOU?", "GOOD DAY", "TAKE CARE",
        "GOOD MORNING", "THANK YOU", "I LOVE YOU", "HAVE FUN!", "GOOD BYE", "COFFEE?", "LET'S TAKE A BREAK!",
        "WHAT'S UP?", "CALL ME", "SEE YOU TOMORROW", "GET LOST!", "ARE YOU CRAZY?", "HAPPY BIRTHDAY",
        "SHALL WE GO FOR A MOVIE?", "BORED TO DEATH!", "GOOD NIGHT", "BEST WISHES", "KEEP SMILING",
        "HAPPY HOLIDAYS", "LET'S PARTY TONIGHT!");

    static void openFlash() throws Exception {
        openFromMenu(180, 465, 15);
    }

    @Test
    public void firstRunSeedsTheDefaultsOnceAndTheListScrolls() throws Exception {
        assertEquals(Arrays.asList("false"), records("ExpressTemplate"));
        openFlash();
        assertEquals(Arrays.asList("true"), records("ExpressTemplate"));
        assertEquals(DEFAULTS, records("Express"));
        assertEquals(DEFAULTS, get("defineStores"));

        // An upward drag shows screen 17 while it scrolls; a downward one shows 16; both return to
        // 15 when they stop.
        drag(100, 500, 100, 200);
        assertEquals(17, screen());
        assertTrue((Boolean) get("isScrolling"));
        waitForScreen(15);
        // it settles on the start of a row, and the bar moves a pixel for every 15 of the list
        int scrollY = (Integer) get("scroll_y");
        assertTrue(scrollY > 0);
        // For example, scroll_y 216 is four rows of 54 px and puts the bar at 216 / 15 = 14.
        assertEquals(0, scrollY % 54);
        assertEquals(scrollY / 15, get("scrollBarY"));
        drag(100, 200, 100, 400);
        assertEquals(16, screen());
        waitForScreen(15);
        assertTrue((Integer) get("scroll_y") < scrollY);
        assertEquals(0, (Integer) get("scroll_y") % 54);

        tap(332, 28);
        // Reopening must not seed the defaults again.
        openFlash();
        assertEquals(DEFAULTS, records("Express"));
        tap(332, 28);
    }

    @Test
    public void tappedPhraseScrollsAsFlashText() throws Exception {
        openFlash();
        // (100, 88) is the first row, HI.
        tap(100, 88);
        assertEquals(8, screen());
        assertEquals("HI", get("textMove"));
        int x = (Integer) get("movContentX");
        // A falling movContentX shows the text moving.
        waitFor("the text to move left", () -> (Integer) get("movContentX") < x);
        tap(180, 320);
        assertEquals(15, screen());
        tap(332, 28);
    }

    @Test
    public void longPressThenDeleteRemovesThePhrase() throws Exception {
        openFlash();
        Vector<String> before = records("Express");
        ButtonWidget delete = (ButtonWidget) get("buttonDelete");
        // The press on the second row, HELLO!, is held until buttonDelete's textColor becomes 1,
        // and only then released.
        canvas.pointerPressed(100, 142);
        waitFor("the delete button", () -> delete.textColor == 1);
        canvas.pointerReleased(100, 142);
        // (292, 142) is the delete button on that row, so index 1 is removed.
        tap(292, 142);
        before.removeElementAt(1);
        assertEquals(before, get("defineStores"));
        assertEquals(before, records("Express"));
        assertFalse(records("Express").contains("HELLO!"));
        tap(332, 28);
    }
}
