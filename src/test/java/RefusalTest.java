/*
 * Checks the cases in which the viewer refuses to play: a page that does not match its viewlet, a
 * bad serial, an affiliate key that does not match, a missing file and damaged data. Each case
 * opens the page through Browser and waits for loading to end. It then reads the visible
 * ErrorFrame's message and the count of refused System.exit calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** What the viewer refuses to play, and the checks that decide it. */
public class RefusalTest {
    Browser b;

    @After
    public void close() {
        // Disposes the test's windows and any error window, so error() never finds a frame left by
        // an earlier test.
        if (b != null) b.close();
    }

    /** Opens the page and waits until loading has ended, the way it ends. */
    void load(ViewletWriter w, String page) throws Exception {
        // The previous load's frames are disposed first, so error() sees only this load's visible
        // error window.
        if (b != null) b.close();
        b = Browser.open(w, page);
        ended(b);
    }

    static void ended(Browser b) {
        // The thread is captured once, so the wait still has it if the viewer's field is cleared.
        Thread loader = b.viewer.animationThread;
        // a refusal's stop() may have let go of the thread already; its exit comes next
        Browser.waitFor(() -> b.viewer.loaded || Browser.exits > 0 || loader != null && !loader.isAlive(), "loading to end");
    }

    void load(ViewletWriter w) throws Exception {
        load(w, w.page("show.viewlet", null, false, false, false, "us"));
    }

    static String error() {
        for (Frame f : Frame.getFrames())
            if (f instanceof ErrorFrame && f.isVisible()) return ((ErrorFrame) f).messageArea.getText();
        return null;
    }

    void assertFailed(String message) {
        // A refusal leaves loaded false, shows exactly this text and goes through one exit.
        assertFalse(b.viewer.loaded);
        assertEquals(message, error());
        assertEquals("fail() exits", 1, Browser.exits);
    }

    static ViewletWriter show() throws Exception {
        // The tempo of 20000 is long, so the slides do not advance on their own during a check.
        return ViewerTest.slides(2, 20000);
    }

    @Test
    public void aFreeViewletPlaysOnlyOnItsOwnPage() throws Exception {
        ViewletWriter w = show();
        load(w, w.page("show.viewlet", null, false, false, false, "us").replace("<TITLE>show", "<TITLE>Show"));
        assertFailed("This Html Page or Viewlet is not conform, stopping!");

        // Even with strict off, the unaltered page is still refused as not conform.
        w.strict = false;
        load(w);
        assertFailed("This Html Page or Viewlet is not conform, stopping!");
    }

    @Test
    public void anUnregisteredSerialIsRefused() throws Exception {
        ViewletWriter w = show();
        w.bonus = 0;
        w.serial = "LE12";
        load(w);
        assertFailed("Hacked file, stopping viewlet!");

        w.serial = "XY000000000000000000000";
        load(w);
        // The capital F matters: a wrong prefix gives a message that differs in case from the
        // other two serial messages.
        assertFailed("Hacked File, stopping viewlet!");

        // right length and prefix, wrong check digits
        w.serial = "LE000000000000000000000";
        load(w);
        assertFailed("Hacked file, stopping viewlet!");
    }

    @Test
    public void theAffiliatePageCarriesTheKeyDerivedFromTheSerialAndDate() throws Exception {
        ViewletWriter w = show();
        w.viewerParam = "APP123";
        w.viewerSerial = "Xhello";
        w.partner = "acme";
        // "hello" against the date's last digits 45678
        load(w, w.page("show.viewlet", "hdjik", false, false, false, "us"));
        assertTrue(b.viewer.loaded);

        // One letter off in the key is refused.
        load(w, w.page("show.viewlet", "hdjil", false, false, false, "us"));
        assertFailed("This Html Page or Viewlet is not conform, stopping!");
    }

    @Test
    public void aMissingFileIsRefused() throws Exception {
        ViewletWriter w = show();
        File folder = Files.createTempDirectory("viewlet").toFile();
        File page = new File(folder, "show.html");
        Files.writeString(page.toPath(), w.page("show.viewlet", null, false, false, false, "us"));
        // Only the page is written and the viewlet file is left out, so fetching it fails.
        b = Browser.open(page);
        ended(b);
        assertTrue(error().startsWith("Can't find the file named: file:"));
        assertEquals(1, Browser.exits);
    }

    @Test
    public void aDamagedFileLoadsNothing() throws Exception {
        ViewletWriter w = show();
        String page = w.page("show.viewlet", null, false, false, false, "us");
        byte[] whole = w.bytes();
        // The file is cut short by three bytes and then cut to 200 bytes. Neither copy loads.
        for (int length : new int[] {whole.length - 3, 200}) {
            File folder = Files.createTempDirectory("viewlet").toFile();
            Files.write(new File(folder, "show.viewlet").toPath(), Arrays.copyOf(whole, length));
            Files.writeString(new File(folder, "show.html").toPath(), page);
            if (b != null) b.close();
            b = Browser.open(new File(folder, "show.html"));
            ended(b);
            assertFalse(b.viewer.loaded);
        }

        // A wrong magic number stops loading.
        w.magic = 0x499;
        load(w);
        assertFalse(b.viewer.loaded);

        // a slide whose frame does not exist
        w = show();
        w.slide(0, 1, 100);
        load(w);
        assertFalse(b.viewer.loaded);
        // Unlike the refusals above, bad data leaves loaded false without calling exit.
        assertEquals(0, Browser.exits);
    }
}
