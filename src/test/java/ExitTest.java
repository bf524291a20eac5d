/*
 * Taps (321, 601) on the menu, then waits until the bridge's current MIDlet changes and no context
 * remains for the old one.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends EmulatorTestCase {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        waitFor("the menu", EmulatorTestCase::menuReady);
        tap(321, 601);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
