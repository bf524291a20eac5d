import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start, the info pages and the About screen, all reached from the main menu. */
public class MenuTest extends EmulatorTestCase {

    @Test
    public void startShowsSplashThenLoadingThenMenu() {
        assertEquals(" 99 0 1", startScreens.toString());
    }

    @Test
    public void moreOpensAboutAndHomeReturns() throws Exception {
        openFromMenu(298, 30, 14);
        tap(322, 608);
        assertEquals(1, screen());
    }

    @Test
    public void infoPagesTurnWithSwipesAndStopAtTheEnds() throws Exception {
        openFromMenu(29, 611, 18);
        // a swipe right on the first page springs back
        drag(180, 100, 180, 400);
        assertEquals(11, screen());
        waitForScreen(18);
        for (int page = 1; page <= 3; page++) {
            // left on the turned page is up on the screen
            drag(180, 500, 180, 100);
            waitForPage(18, page);
            assertEquals(page, get("animCount"));
        }
        drag(180, 500, 180, 100);
        assertEquals(11, screen());
        waitForScreen(18);
        assertEquals(3, get("animCount"));
        drag(180, 100, 180, 500);
        waitForPage(18, 2);
        assertEquals(2, get("animCount"));
        tapTurned(612, 38);
        assertEquals(1, screen());
    }
}
