/*
 * Drives the aloud screen, screen 2 opened from the menu at (180, 255), through its three pages
 * with simulated drags, and reads the canvas's private fields to check its sound players. A page
 * turn is checked by waiting for move to reach 0 and then reading animFrameNo. The sound test is
 * one sequence, because each step waits for the page's thread to replace the previous Player and
 * passes the one it saw on to the next wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The three aloud pages: turning them, and their sound. */
public class AloudTest extends EmulatorTestCase {

    @Before
    public void openAloud() throws Exception {
        openFromMenu(180, 255, 2);
    }

    @Test
    public void swipesTurnThePagesAndHomeReturns() throws Exception {
        // a swipe right on the first page, and a drag of no more than 10 px, spring back
        drag(100, 300, 300, 300);
        // Right after the release, screen 11 shows the page springing back before it comes to rest
        // on screen 2.
        assertEquals(11, screen());
        waitForPage(2, 0);
        // An 8 px drag gives 8 / 20 = 0 steps, so only a press and a release are sent, and page 0
        // stays.
        drag(200, 300, 192, 300);
        waitForPage(2, 0);
        // A 240 px drag to the left is sent as 12 moves of 20 px, 30 ms apart, and turns one page.
        drag(300, 300, 60, 300);
        waitForPage(2, 1);
        drag(300, 300, 60, 300);
        waitForPage(2, 2);
        // the last page springs back
        drag(300, 300, 60, 300);
        assertEquals(11, screen());
        waitForPage(2, 2);
        drag(60, 300, 300, 300);
        waitForPage(2, 1);
        // (322, 588) returns to the main menu, screen 1.
        tap(322, 588);
        assertEquals(1, screen());
    }

    @Test
    public void soundPlaysToItsEndAndMuteTurnsItOffAndOn() throws Exception {
        // With null as previous, any first player of page 0 counts.
        Player first = waitForSound(null);
        waitFor("the sound to end", () -> (Boolean) get("isEnd"));
        // Media time is in microseconds, so the first sound ran at least 2 s.
        assertTrue(first.getMediaTime() >= 2000000);
        assertHoldsOnFirstFrame(0);

        drag(300, 300, 60, 300);
        waitForPage(2, 1);
        Player second = waitForSound(first);
        waitFor("the sound to play", () -> second.getMediaTime() > 0);
        // (180, 588) toggles mute; turning it off marks the page as ended at once.
        tap(180, 588);
        assertFalse(mute().enabled);
        assertTrue((Boolean) get("isEnd"));
        assertStill(second);

        // with sound off the page animates 40 frames and holds
        drag(300, 300, 60, 300);
        waitForPage(2, 2);
        Player third = waitForSound(second);
        waitFor("40 frames", () -> (Boolean) get("isEnd"));
        assertHoldsOnFirstFrame(2);
        assertEquals(0, third.getMediaTime());

        drag(60, 300, 300, 300);
        waitForPage(2, 1);
        Player fourth = waitForSound(third);
        // the page's new player closes the last
        Field open = MIDletBridge.class.getDeclaredField("players");
        open.setAccessible(true);
        assertFalse(((List<?>) open.get(null)).contains(third));
        tap(180, 588);
        assertTrue(mute().enabled);
        waitFor("the sound to play", () -> fourth.getMediaTime() > 0);

        // hiding the canvas stops the sound and turns it off
        midlet.display.setCurrent(new javax.microedition.lcdui.Form("hidden"));
        // Showing a Form hides the canvas, which turns mute off and pauses the fourth player.
        waitFor("the canvas to hide", () -> !mute().enabled);
        assertStill(fourth);
        midlet.display.setCurrent(canvas);
        tap(322, 588);
        assertEquals(1, screen());
    }

    static ButtonWidget mute() throws Exception {
        return (ButtonWidget) get("mute");
    }

    /** Waits for the page's sound thread to replace the previous player. */
    static Player waitForSound(Player previous) throws Exception {
        // Compares by identity, so only a newly made player ends the wait.
        waitFor("the page's player", () -> get("player") != null && get("player") != previous);
        return (Player) get("player");
    }

    /**
     * Counts changes of iFrame, not its values, so the count still grows when the frame number
     * wraps; several changes between two 5 ms polls count as one.
     */
    static void waitFrames(int frames) throws Exception {
        // One-element arrays let the lambda update these values, since captured locals must be
        // effectively final.
        int[] seen = {0};
        int[] last = {(Integer) get("iFrame")};
        waitFor(frames + " frames", () -> {
            int now = (Integer) get("iFrame");
            if (now != last[0]) {
                seen[0]++;
                last[0] = now;
            }
            return seen[0] >= frames;
        });
    }

    /**
     * A running player would advance its media time over five frames.
     */
    static void assertStill(Player player) throws Exception {
        long time = player.getMediaTime();
        waitFrames(5);
        assertEquals(time, player.getMediaTime());
    }

    static void assertHoldsOnFirstFrame(int page) throws Exception {
        // Checks five times, a frame apart, that evenImg is the same object as the page's first
        // image and that frameIndex is 0.
        Image first = ((Image[][]) get("anim"))[page][0];
        for (int i = 0; i < 5; i++) {
            waitFrames(1);
            assertEquals(0, get("frameIndex"));
            assertSame(first, get("evenImg"));
        }
    }
}
