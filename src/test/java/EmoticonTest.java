import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The thumbnail list and the emoticon pages it opens. */
public class EmoticonTest extends EmulatorTestCase {

    @Before
    public void openQuiet() throws Exception {
        openFromMenu(180, 360, 3);
        // a touch while the thumbnails load is ignored
        tap(180, 300);
        waitFor("the thumbnails", () -> !(Boolean) get("isLoading"));
    }

    @Test
    public void listScrollsAndHomeReturns() throws Exception {
        assertEquals(39, ((ButtonWidget[]) get("buttonThumbnail")).length);
        drag(180, 480, 180, 160);
        assertEquals(4, screen());
        waitForScreen(3);
        assertEquals(2, get("firstItem"));
        drag(180, 200, 180, 300);
        assertEquals(5, screen());
        waitFor("the list to settle at the top", () -> screen() == 3 && (Integer) get("scroll_y") == 0);
        // a press that moves more than 5 px is a drag, not a tap
        drag(95, 195, 95, 201);
        assertTrue(screen() != 6);
        tap(322, 608);
        assertEquals(1, screen());
    }

    @Test
    public void thumbnailOpensItsEmoticonAndSwipesTurn() throws Exception {
        tap(259, 195);
        assertEquals(6, screen());
        assertEquals(1, get("animFrameNo"));
        drag(60, 300, 300, 300);
        waitForPage(6, 0);
        // before the first comes the last, THUMBS DOWN, whose 11 frames cycle
        drag(60, 300, 300, 300);
        waitForPage(6, 38);
        assertEquals(11, ((Image[]) get("imAnim")).length);
        int frame = (Integer) get("iAnim");
        waitFor("the next frame", () -> (Integer) get("iAnim") != frame);
        drag(300, 300, 60, 300);
        waitForPage(6, 0);
        tap(49, 588);
        assertEquals(3, screen());
        waitFor("the thumbnails", () -> !(Boolean) get("isLoading"));
        // the left thumbnail is centred in its cell, x 54 to 190
        tap(175, 195);
        assertEquals(6, screen());
        assertEquals(0, get("animFrameNo"));
        tap(322, 588);
        assertEquals(1, screen());
    }
}
