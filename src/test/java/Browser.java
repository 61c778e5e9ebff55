import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens a page through the stand-in browser, as a user's browser does, and acts as the user:
 * mouse and keys go through the event queue, keys to the component that has the focus.
 */
class Browser {
    static final StringBuffer printed = new StringBuffer();
    static volatile int exits = 0;

    static {
        // Everything printed is kept, so that tests see what the page and the status line got.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                printed.append((char) b);
            }
        }, true));
        // fail() and the closing of the last window end the program with System.exit: that is
        // recorded and refused, but for the test runner's own exit from its main thread.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkExit(int status) {
                if (Thread.currentThread().getName().equals("main")) return;
                exits++;
                throw new SecurityException("exit " + status);
            }
        });
    }

    final List<Frame> windows = new ArrayList<>();
    leelouApplet viewer;
    Applet banner;

    /** Writes the viewlet and its page into a new folder and opens the page. */
    static Browser open(ViewletWriter w, String page) throws Exception {
        File folder = Files.createTempDirectory("viewlet").toFile();
        return open(w.write(folder, "show.viewlet", page));
    }

    static Browser open(ViewletWriter w) throws Exception {
        return open(w, w.page("show.viewlet", null, false, false, false, "us"));
    }

    static Browser open(File page) throws Exception {
        printed.setLength(0);
        exits = 0;
        Browser b = new Browser();
        List<Frame> before = Arrays.asList(Frame.getFrames());
        new BrowserStandIn(page.toURI().toURL());
        for (Frame f : Frame.getFrames()) {
            if (!before.contains(f) && f.isVisible() && f.getComponentCount() > 0) {
                Component c = f.getComponent(0);
                // a refusal's ErrorFrame may be up already: it holds no applet
                if (c instanceof leelouApplet) b.viewer = (leelouApplet) c;
                else if (c instanceof Applet) b.banner = (Applet) c;
                else continue;
                b.windows.add(f);
            }
        }
        return b;
    }

    /** Closes the windows and the error window, as leaving the page does. */
    void close() {
        for (Frame f : windows) {
            if (f.isDisplayable()) {
                Applet applet = (Applet) f.getComponent(0);
                // leaving the page stops the playback thread: it is let reach its sleep first
                if (applet == viewer) waitFor(() -> asleep(viewer.animationThread), "the playback thread's sleep");
                applet.stop();
                f.dispose();
            }
        }
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ErrorFrame) f.dispose();
        }
    }

    /** Where the thread sleeps (the call to Thread.sleep), or null while it is awake. */
    static StackTraceElement sleepSite(Thread t) {
        StackTraceElement[] stack = t.getStackTrace();
        boolean sleeping = stack.length > 1 && stack[0].getClassName().equals("java.lang.Thread")
            && stack[0].getMethodName().equals("sleep");
        return sleeping ? stack[1] : null;
    }

    static boolean asleep(Thread t) {
        return t == null || !t.isAlive() || sleepSite(t) != null;
    }

    /**
     * Waits as a user does before pressing anything: the slide drawn and the viewer's threads
     * asleep. Controls stop those threads outright, and a thread stopped inside an AWT call keeps
     * AWT's lock for good. The toolbar's blinking thread is caught as it begins a sleep.
     */
    Browser settled() {
        waitFor(() -> viewer.slideDrawn && asleep(viewer.animationThread), "the slide drawn");
        Object popup = field(viewer.slideView, "messagePopup");
        waitFor(() -> asleep((Thread) field(popup, "worker")), "the message's beep");
        Thread blink = viewer.toolbar.thread;
        StackTraceElement site = sleepSite(blink);
        waitFor(() -> {
            StackTraceElement now = sleepSite(blink);
            return !blink.isAlive() || now != null && !now.equals(site);
        }, "the toolbar's blink");
        return this;
    }

    Browser loaded() {
        waitFor(() -> viewer.loaded, "the viewlet to load");
        return this;
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Posts an event and waits until the queue has handled it. */
    static void post(AWTEvent e) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static void mouse(Component c, int id, int x, int y, int clicks) {
        post(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    /** Moves onto the component and clicks it. */
    static void click(Component c) {
        mouse(c, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        mouse(c, MouseEvent.MOUSE_CLICKED, 1, 1, 1);
    }

    static Component focusOwner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    /** A key pressed on the keyboard: it goes to the component that has the focus. */
    static void key(int code) {
        Component owner = focusOwner();
        assertTrue("something has the focus", owner != null);
        post(new KeyEvent(owner, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** What the component shows, as painted. */
    static BufferedImage snapshot(Component c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        return image;
    }

    static Color pixel(Component c, int x, int y) {
        return new Color(snapshot(c).getRGB(x, y));
    }

    /** A field the class keeps to itself: what a user reads off the screen. */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
