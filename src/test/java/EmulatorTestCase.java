import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ExpressMidlet in MicroEmulator, headless, once for each test class, and touches its
 * canvas the way the emulator does. Results are read by polling, with generous time limits.
 */
public abstract class EmulatorTestCase {

    static ExpressMidlet midlet;
    static ExpressCanvas canvas;
    /** The screens shown from the start until the menu was ready, in order. */
    static final StringBuilder startScreens = new StringBuilder();

    interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--resizableDevice", "360", "640", "--appclassloader", "system", "ExpressMidlet"});
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof ExpressMidlet);
        midlet = (ExpressMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.expressCanvas;
        waitFor("the main menu", () -> {
            String shown = " " + screen();
            if (!startScreens.toString().endsWith(shown)) {
                startScreens.append(shown);
            }
            return menuReady();
        });
    }

    /** The menu shows once its buttons are made; infoBtn is the last of them. */
    static boolean menuReady() throws Exception {
        return screen() == 1 && get("infoBtn") != null;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Waits for the menu, taps (x, y) on it and checks the screen that this opens. */
    static void openFromMenu(int x, int y, int screen) throws Exception {
        waitFor("the menu", EmulatorTestCase::menuReady);
        tap(x, y);
        assertEquals(screen, screen());
    }

    /** Waits for a paged screen to come to rest and checks which page it shows. */
    static void waitForPage(int screen, int page) throws Exception {
        waitFor("page " + page + " of screen " + screen, () -> screen() == screen && (Integer) get("move") == 0);
        assertEquals(page, get("animFrameNo"));
    }

    static void waitForScreen(int screen) throws Exception {
        waitFor("screen " + screen, () -> screen() == screen);
    }

    static int screen() throws Exception {
        return (Integer) get("screen");
    }

    /** Reads a field of the canvas, private and static ones too. */
    static Object get(String name) throws Exception {
        Field field = ExpressCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /** The records of a record store, by ID from 1. */
    static Vector<String> records(String name) throws Exception {
        Vector<String> records = new Vector<String>();
        RecordStore store = RecordStore.openRecordStore(name, false);
        for (int id = 1; id <= store.getNumRecords(); id++) {
            records.addElement(new String(store.getRecord(id)));
        }
        store.closeRecordStore();
        return records;
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** Taps the point (px, py) of a page that is drawn turned a quarter turn. */
    static void tapTurned(int px, int py) {
        tap(360 - py, px);
    }

    /** Drags from x0 to x1 along y in steps of 20 px, a frame apart, then lets go. */
    static void drag(int x0, int y0, int x1, int y1) throws Exception {
        canvas.pointerPressed(x0, y0);
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 20;
        for (int i = 1; i <= steps; i++) {
            Thread.sleep(30);
            canvas.pointerDragged(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        canvas.pointerReleased(x1, y1);
    }
}
