/*
 * Runs the viewer's jobs end to end through Browser. Each test builds a viewlet with ViewletWriter
 * and opens its page. It then clicks, presses keys or calls public methods, and checks the slide
 * number, the painted pixels, private fields read by reflection or the printed output. Tests call
 * settled() before a press, so the press lands while the viewer's threads sleep. They call
 * loaded() first, so the show has been read. The @After hook closes the windows, so the next test
 * starts with none of this test's frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** The viewer's jobs, each run as a user runs it: a page opened in the stand-in browser. */
public class ViewerTest {
    /**
     * These are the colours the pixel checks expect from the tile values written below.
     */
    static final Color SKY = new Color(0x58, 0x58, 0xf8), GREEN = new Color(0, 0xf8, 0), RED = new Color(0xf8, 0, 0);

    Browser b;

    @After
    public void close() {
        if (b != null) b.close();
    }

    /** count timed slides over one blue frame. */
    static ViewletWriter slides(int count, int tempo) throws Exception {
        ViewletWriter w = new ViewletWriter();
        // One tile fills the whole 320x240 view from 0,0, so any pixel checked shows its colour.
        int frame = w.frame(0, 0, 0, 0, w.tile(320, 240, 0, 0, 0x2d7f));
        for (int i = 0; i < count; i++) w.slide(0, frame, tempo);
        return w;
    }

    static Object popupText(leelouApplet viewer) {
        // Reads the message popup's private text, which is what the user sees after an answer.
        return Browser.field(Browser.field(viewer.slideView, "messagePopup"), "messageText");
    }

    @Test
    public void loadsTheViewletWithItsTilesTextsAndLogo() throws Exception {
        b = Browser.open(ViewletWriter.sample()).loaded();
        // The sample holds five slides and four tiles, with its caption at text index 1.
        assertEquals(5, b.viewer.numberOfSlides);
        assertEquals("Sample caption", leelouApplet.texts[1]);
        assertEquals(4, leelouApplet.tiles.length);
        Browser.waitFor(() -> b.viewer.slideDrawn, "the first slide");
        // the sky tile, and the white logo centred in the top-left quarter
        assertEquals(SKY, Browser.pixel(b.viewer.slideView, 300, 230));
        assertEquals(new Color(0xf8, 0xf8, 0xf8), Browser.pixel(b.viewer.slideView, 80, 60));
    }

    @Test
    public void playsTimedSlidesWithBackgroundsThenRewindsAndLoops() throws Exception {
        ViewletWriter w = new ViewletWriter();
        int sky = w.frame(0, 0, 0, 0, w.tile(320, 240, 0, 0, 0x2d7f));
        int green = w.frame(0, 0, 0, 0, w.tile(320, 240, 0, 0, 0x03e0));
        int box = w.frame(20, 20, 50, 50, w.tile(50, 50, 20, 20, 0x7c00));
        w.slide(0, sky, 300);
        // Slide 1 shows the red box frame over the green background. It is held longest, so its
        // pixels can be sampled.
        w.slide(0, box, 1500, green);
        w.slide(0, sky, 300);
        b = Browser.open(w).loaded();
        Browser.waitFor(() -> b.viewer.currentSlide == 1, "slide 1");
        // The half-second pause gives slide 1 time to be drawn before it is sampled.
        Browser.sleep(500);
        // the offset frame's rectangle over its background
        assertEquals(RED, Browser.pixel(b.viewer.slideView, 40, 40));
        assertEquals(GREEN, Browser.pixel(b.viewer.slideView, 200, 200));
        Set<Integer> seen = new HashSet<>();
        // Every slide number seen is kept until the end, which proves slide 2 played.
        Browser.waitFor(() -> {
            seen.add(b.viewer.currentSlide);
            return b.viewer.finished;
        }, "the end");
        assertTrue(seen.contains(2));
        // After the end, the show is back on slide 0 and the sky is drawn again.
        assertEquals(0, b.viewer.currentSlide);
        assertEquals(SKY, Browser.pixel(b.viewer.slideView, 40, 40));
        b.close();

        w = slides(2, 200);
        // With the second page flag set, the show loops and reaches slide 1 again after finishing.
        b = Browser.open(w, w.page("show.viewlet", null, false, true, false, "us")).loaded();
        Browser.waitFor(() -> b.viewer.finished, "the end");
        Browser.waitFor(() -> b.viewer.currentSlide == 1, "the second round");
    }

    @Test
    public void toolbarButtonsMoveBetweenSlidesPauseAndExit() throws Exception {
        ViewletWriter w = slides(4, 20000);
        b = Browser.open(w, w.page("show.viewlet", null, true, false, false, "us")).loaded();
        leelouApplet v = b.viewer;
        Browser.waitFor(() -> v.toolbar.isVisible(), "the toolbar");
        Browser.mouse(v.beginButton, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        // Entering a button puts its tip in the toolbar title.
        assertEquals("Go to the first slide", Browser.field(v.toolbar, "title"));

        b.settled();
        Browser.click(v.pauseButton);
        // The title is set after the click's event, so the test polls for it.
        Browser.waitFor(() -> "Press play to continue".equals(Browser.field(v.toolbar, "title")), "the continue title");
        b.settled();
        Browser.click(v.playButton);
        // Play swaps the play button for the pause button, and 600 ms leaves time for that swap.
        Browser.sleep(600);
        assertTrue(v.pauseButton.isVisible());
        assertFalse(v.playButton.isVisible());

        b.settled();
        // Forward and backward step one slide at a time. End and begin jump to the last and first
        // of the four slides.
        Browser.click(v.forwardButton);
        assertEquals(1, v.currentSlide);
        Browser.click(v.forwardButton);
        assertEquals(2, v.currentSlide);
        Browser.click(v.endButton);
        assertEquals(3, v.currentSlide);
        Browser.click(v.backwardButton);
        assertEquals(2, v.currentSlide);
        Browser.click(v.beginButton);
        assertEquals(0, v.currentSlide);
        // paused on the first slide, forward only moves on
        b.settled();
        Browser.click(v.forwardButton);
        assertEquals(1, v.currentSlide);
        // Pressing forward while paused moves on but does not resume play.
        assertEquals(true, Browser.field(v, "paused"));

        // dragged by the distance from the press; a click on the slide leaves it in place
        Point at = v.toolbar.getLocation();
        // The press at x 5 and the release at x -25 make a 30-pixel move left with y unchanged.
        Browser.mouse(v.toolbar, MouseEvent.MOUSE_PRESSED, 5, 10, 1);
        Browser.mouse(v.toolbar, MouseEvent.MOUSE_RELEASED, -25, 10, 1);
        assertEquals(new Point(at.x - 30, at.y), v.toolbar.getLocation());
        Browser.mouse(v.slideView, MouseEvent.MOUSE_PRESSED, 300, 200, 1);
        Browser.mouse(v.slideView, MouseEvent.MOUSE_RELEASED, 300, 200, 1);
        assertEquals(new Point(at.x - 30, at.y), v.toolbar.getLocation());

        Browser.click(v.exitButton);
        Browser.waitFor(() -> !v.getParent().isDisplayable(), "the window to close");
        assertTrue(Browser.printed.toString().contains("JavaScript: top.close()"));
        b.close();

        // With the third page flag set, the toolbar stays hidden.
        b = Browser.open(w, w.page("show.viewlet", null, false, false, true, "us")).loaded();
        Browser.sleep(500);
        assertFalse(b.viewer.toolbar.isVisible());
    }

    @Test
    public void keysMoveBetweenSlidesAndPlay() throws Exception {
        b = Browser.open(slides(4, 20000)).loaded();
        leelouApplet v = b.viewer;
        // The root panel takes the focus, so key presses reach it.
        Browser.waitFor(() -> Browser.focusOwner() == v.rootPanel, "the keyboard focus");
        b.settled();
        // Right and left arrows step one slide at a time. Page down and page up jump to the last
        // and first of the four slides.
        Browser.key(KeyEvent.VK_RIGHT);
        Browser.key(KeyEvent.VK_RIGHT);
        assertEquals(2, v.currentSlide);
        Browser.key(KeyEvent.VK_LEFT);
        assertEquals(1, v.currentSlide);
        Browser.key(KeyEvent.VK_PAGE_DOWN);
        assertEquals(3, v.currentSlide);
        Browser.key(KeyEvent.VK_PAGE_UP);
        assertEquals(0, v.currentSlide);
        b.settled();
        // Space plays, which swaps the play button for pause.
        Browser.key(KeyEvent.VK_SPACE);
        Browser.sleep(600);
        assertTrue(v.pauseButton.isVisible());
        assertFalse(v.playButton.isVisible());
    }

    @Test
    public void clickQuestionsWantTheTargetClickedAsTheirModeSays() throws Exception {
        ViewletWriter w = slides(1, 200);
        // Slide 0 is the only timed slide. Slides 1 to 3 are questions and slide 4 follows them.
        // The question arguments used here are -1 for a click answer, a target at 100,80 sized
        // 80x60, the number of attempts, the click count wanted, and the wrong and hint texts.
        int wrong = w.text("Wrong"), hint = w.text("Right");
        // double click wanted; single click wanted; one attempt, then the target is framed
        w.slide(ViewletWriter.INTERACTIVE, 0, 0).question(-1, 100, 80, 80, 60, 3, 2, wrong, hint);
        w.slide(ViewletWriter.INTERACTIVE, 0, 0).question(-1, 100, 80, 80, 60, 3, 1, wrong, hint);
        w.slide(ViewletWriter.INTERACTIVE, 0, 0).question(-1, 100, 80, 80, 60, 1, 1, wrong, hint);
        w.slide(0, 0, 20000);
        b = Browser.open(w).loaded();
        leelouApplet v = b.viewer;
        Component view = v.slideView;

        Browser.waitFor(() -> v.currentSlide == 1 && v.holdSlide, "the first question");
        // A single click inside the target does not answer a question that wants a double click.
        Browser.mouse(view, MouseEvent.MOUSE_PRESSED, 120, 100, 1);
        assertNotEquals("Right", popupText(v));
        // a user's answers come some time apart: the message's thread is not stopped in its beep
        Browser.sleep(300);
        b.settled();
        // The same point with a click count of 2 answers it.
        Browser.mouse(view, MouseEvent.MOUSE_PRESSED, 120, 100, 2);
        assertEquals("Right", popupText(v));

        Browser.waitFor(() -> v.currentSlide == 2 && v.holdSlide, "the second question");
        // A click at 10,200 falls outside the target. It shows the wrong message, and the slide
        // keeps holding while attempts remain.
        Browser.mouse(view, MouseEvent.MOUSE_PRESSED, 10, 200, 1);
        assertEquals("Wrong", popupText(v));
        assertTrue(v.holdSlide);
        Browser.sleep(300);
        b.settled();
        Browser.mouse(view, MouseEvent.MOUSE_PRESSED, 120, 100, 1);
        assertEquals("Right", popupText(v));

        Browser.waitFor(() -> v.currentSlide == 3 && v.holdSlide, "the third question");
        // Before any attempt, the target's corner is not framed.
        assertNotEquals(Color.red, Browser.pixel(view, 100, 80));
        Browser.mouse(view, MouseEvent.MOUSE_PRESSED, 10, 200, 1);
        assertEquals("Wrong", popupText(v));
        Browser.sleep(300);
        Color frame = Browser.pixel(view, 100, 80);
        // Either colour is accepted, since the frame's colour depends on the moment of sampling.
        assertTrue("target framed", frame.equals(Color.red) || frame.equals(Color.yellow));
        b.settled();
        Browser.mouse(view, MouseEvent.MOUSE_PRESSED, 120, 100, 1);
        Browser.sleep(300);
        // A right click after the frame still moves on to slide 4.
        assertEquals(4, v.currentSlide);
    }

    @Test
    public void typedQuestionsCheckTheAnswerOnEnter() throws Exception {
        ViewletWriter w = slides(1, 200);
        int wrong = w.text("Wrong"), hint = w.text("Right"), yes = w.text("yes");
        // These flags give a question answered by typing into an answer field, with "yes" expected
        // and two attempts.
        w.slide(ViewletWriter.INTERACTIVE | ViewletWriter.TITLE, 0, 0).question(yes, 100, 80, 120, 60, 2, 1, wrong, hint);
        w.slide(ViewletWriter.INTERACTIVE | ViewletWriter.TITLE, 0, 0).question(yes, 100, 80, 120, 60, 2, 1, wrong, hint);
        w.slide(0, 0, 20000);
        b = Browser.open(w).loaded();
        leelouApplet v = b.viewer;

        Browser.waitFor(() -> v.currentSlide == 1 && Browser.focusOwner() == v.slideView.answerField, "the answer field");
        v.slideView.answerField.setText("no");
        Browser.key(KeyEvent.VK_ENTER);
        // A wrong answer shows the wrong message and leaves the typed text in the field.
        assertEquals("Wrong", popupText(v));
        assertEquals("no", v.slideView.answerField.getText());
        Browser.sleep(300);
        b.settled();
        v.slideView.answerField.setText("maybe");
        Browser.key(KeyEvent.VK_ENTER);
        // the last attempt shows the expected answer, and the show goes on
        assertEquals("yes", v.slideView.answerField.getText());

        // the focus still on the first question's field is not yet the second's: the slide's
        // own focus requests are posted once it holds, and handled before this wait goes on
        Browser.waitFor(() -> v.currentSlide == 2 && v.holdSlide, "the second question");
        EventQueue.invokeAndWait(() -> { });
        Browser.waitFor(() -> Browser.focusOwner() == v.slideView.answerField, "the second answer field");
        v.slideView.answerField.setText("yes");
        Browser.key(KeyEvent.VK_ENTER);
        assertEquals("Right", popupText(v));
        Browser.waitFor(() -> v.currentSlide == 3, "the next slide");
        // Once the question is done, the keyboard focus goes back to the root panel.
        Browser.waitFor(() -> Browser.focusOwner() == v.rootPanel, "the keys back on the viewer");
    }

    @Test
    public void spriteGlidesToTheNextSlidesPosition() throws Exception {
        ViewletWriter w = new ViewletWriter();
        // The 16x16 arrow tile has an offset of 8,8, so the sprite sits 8 pixels up and left of
        // each position: 40,40 gives 32,32 and 250,180 gives 242,172.
        int arrow = w.tile(16, 16, 8, 8, 0x7c00);
        int frame = w.frame(0, 0, 0, 0, w.tile(320, 240, 0, 0, 0x2d7f));
        w.slide(ViewletWriter.SPRITE, frame, 200).sprite(arrow, 40, 40, 0, 500, 0);
        w.slide(ViewletWriter.SPRITE, frame, 20000).sprite(arrow, 250, 180, 0, 500, 0);
        b = Browser.open(w).loaded();
        Set<Point> seen = new HashSet<>();
        Browser.waitFor(() -> {
            seen.add(b.viewer.movingSprite.getLocation());
            return b.viewer.currentSlide == 1;
        }, "slide 1");
        assertTrue(seen.contains(new Point(32, 32)));
        // A point strictly between start and end shows that the sprite glided rather than jumped.
        assertTrue("positions on the way", seen.stream().anyMatch(p -> p.x > 40 && p.x < 230 && p.y > 40 && p.y < 170));
        assertEquals(new Point(242, 172), b.viewer.movingSprite.getLocation());
        assertTrue(b.viewer.movingSprite.isVisible());
    }

    @Test
    public void textBlockAndCaptionShowTheirTextsStyleColourAndAlignment() throws Exception {
        ViewletWriter w = new ViewletWriter();
        int frame = w.frame(0, 0, 0, 0, w.tile(320, 240, 0, 0, 0x2d7f));
        int note = w.text("A note"), caption = w.text("Cap");
        // The text block uses style 2. The caption has alignment 2, which is Label.RIGHT, sits at
        // 10,200, is sized 300x20 and has the colour 200,10,10.
        w.slide(ViewletWriter.TEXT | ViewletWriter.CAPTION, frame, 20000).textBlock(note, 2, 20, 20, 150, 80)
            .caption(caption, 2, 10, 200, 300, 20, 200, 10, 10);
        b = Browser.open(w).loaded();
        leelouApplet v = b.viewer;
        Browser.waitFor(() -> v.captionLabel.isVisible(), "the caption");
        assertTrue(v.textLabel.isVisible());
        assertEquals("A note", Browser.field(v.textLabel, "text"));
        assertEquals(new Point(20, 20), v.textLabel.getLocation());
        // A pixel inside the block shows the background colour that style 2 gives.
        assertEquals(new Color(0xAC, 0xE0, 0xFE), Browser.pixel(v.textLabel, 5, 30));

        assertEquals(new Point(10, 200), v.captionLabel.getLocation());
        BufferedImage text = Browser.snapshot(v.captionLabel);
        // CaptionLabel paints no background, so the snapshot stays black except for the glyphs.
        // The leftmost non-black x marks where the text starts, and the last one found gives its
        // colour.
        int left = 300, colour = 0;
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 20; y++)
                if (text.getRGB(x, y) != Color.black.getRGB()) {
                    left = Math.min(left, x);
                    colour = text.getRGB(x, y);
                }
        // With right alignment, the short text starts past x 250 of the 300-pixel width.
        assertTrue("right-aligned text", left > 250);
        assertEquals(new Color(200, 10, 10).getRGB(), colour);
    }

    @Test
    public void tooltipsFollowTheLanguage() throws Exception {
        ViewletWriter w = slides(2, 20000);
        // "fr" gives the French tip, and "de" on the second page falls back to English.
        b = Browser.open(w, w.page("show.viewlet", null, false, false, false, "fr")).loaded();
        Browser.mouse(b.viewer.exitButton, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        assertEquals("Fermer la fen\u00EAtre", Browser.field(b.viewer.toolbar, "title"));
        b.close();
        b = Browser.open(w, w.page("show.viewlet", null, false, false, false, "de")).loaded();
        Browser.mouse(b.viewer.exitButton, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        assertEquals("Close the browser window", Browser.field(b.viewer.toolbar, "title"));
    }

    @Test
    public void bannerAndFirstSlideLinksOpenTheSiteInANewWindow() throws Exception {
        b = Browser.open(slides(2, 20000)).loaded();
        // Entering and pressing the banner prints its address in the status line and opens the
        // site in a new window.
        Browser.mouse(b.banner, MouseEvent.MOUSE_ENTERED, 5, 5, 0);
        Browser.mouse(b.banner, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
        Component view = b.viewer.slideView;
        // The move and the two clicks on the first slide produce the save and view links checked
        // below.
        Browser.mouse(view, MouseEvent.MOUSE_MOVED, 150, 160, 0);
        Browser.mouse(view, MouseEvent.MOUSE_CLICKED, 150, 160, 1);
        Browser.mouse(view, MouseEvent.MOUSE_CLICKED, 310, 230, 1);
        String out = Browser.printed.toString();
        assertTrue(out.contains("status: http://www.slides.example/\n"));
        assertTrue(out.contains("showDocument: http://www.slides.example/ _blank"));
        assertTrue(out.contains("status: SAVE THIS VIEWLET IN OUR PERSONALIZED HELP WEBSITE"));
        assertTrue(out.contains("showDocument: http://www.slides.example/save/save.jsp?url=file:/"));
        assertTrue(out.contains("showDocument: http://www.slides.example/view/ _blank"));
    }

    @Test
    public void pageScriptCallsDriveTheViewer() throws Exception {
        b = Browser.open(slides(3, 20000)).loaded().settled();
        leelouApplet v = b.viewer;
        // These are the public methods that page scripts call.
        v.goToSlide(2);
        assertEquals(2, v.currentSlide);
        v.showVCR(false);
        assertFalse(v.toolbar.isVisible());
        v.showVCR(true);
        assertTrue(v.toolbar.isVisible());
        v.askInfos();
        assertTrue(Browser.printed.toString().contains(
            "JavaScript: processLeelouCmd(\"document.leeloulogoloader.setinfos('')\");"));
        v.setCmdAnswer("done");
        assertEquals("done", v.getCmdAnswer());
        // A null answer reads back as an empty string.
        v.setCmdAnswer(null);
        assertEquals("", v.getCmdAnswer());
        // The asserts give 5 for "abc" in "  abc def", the index just past the word (two spaces
        // plus three letters), and -1 for "def".
        assertEquals(5, v.checkWord("abc", 0, "  abc def"));
        assertEquals(-1, v.checkWord("def", 0, "  abc def"));
    }

    @Test
    public void slideNumbersStayWithinTheShow() throws Exception {
        b = Browser.open(slides(3, 20000)).loaded().settled();
        leelouApplet v = b.viewer;
        // Out-of-range numbers are held within the show: 99 gives the last slide, 2, and -4 gives
        // 0. Forward on the last slide and backward on the first change nothing.
        v.goToSlide(99);
        assertEquals(2, v.currentSlide);
        v.forward();
        assertEquals(2, v.currentSlide);
        v.goToSlide(-4);
        assertEquals(0, v.currentSlide);
        v.backward();
        assertEquals(0, v.currentSlide);
    }

    @Test
    public void leavingThePageReleasesTheShowAndComingBackPlaysItAgain() throws Exception {
        b = Browser.open(slides(3, 20000)).loaded().settled();
        leelouApplet v = b.viewer;
        // stop clears the shared static slides, and start loads the show again so it plays as
        // before.
        v.stop();
        assertEquals(null, leelouApplet.slides);
        v.start();
        b.loaded().settled();
        Browser.click(v.forwardButton);
        assertEquals(1, v.currentSlide);
    }

    /** A master applet that embeds the viewer. */
    public static class Master extends Applet implements LeelouInterface {
        leelouApplet viewer;
        int calls;

        public void init() {
            // The master passes itself to the viewer's constructor, and each LeelouInterface
            // callback only adds to calls.
            viewer = new leelouApplet(this);
            add(viewer);
            viewer.init();
        }

        public void LEELOU_begin() { calls++; }
        public void LEELOU_backward() { calls++; }
        public void LEELOU_play() { calls++; }
        public void LEELOU_pause() { calls++; }
        public void LEELOU_forward() { calls++; }
        public void LEELOU_end() { calls++; }
        public void LEELOU_exit() { calls++; }
        public void LEELOU_quit() { calls++; }
        public void LEELOU_loaded() { calls++; }
        public void LEELOU_numberOfSlides(int slides) { calls++; }
        public void LEELOU_currentSlide(int slide) { calls++; }
        public void LEELOU_finished() { calls++; }
        public void LEELOU_clickAnswer(int slide, int question, int column, boolean answer) { calls++; }
        public void LEELOU_textAnswer(int slide, int question, int column, String answer, String correct) { calls++; }
    }

    @Test
    public void anEmbeddedViewerReadsTheMastersParameters() throws Exception {
        File folder = Files.createTempDirectory("viewlet").toFile();
        File page = new File(folder, "master.html");
        // The parameters sit on the master's page, and the asserts below show the viewer reading
        // them through the master.
        Files.writeString(page.toPath(), "<APPLET CODE=ViewerTest$Master.class WIDTH=300 HEIGHT=200>"
            + "<PARAM NAME=leelouName VALUE='show.viewlet'><PARAM NAME=leelouWidth VALUE='280'>"
            + "<PARAM NAME=leelouHeight VALUE='180'><PARAM NAME=langage VALUE='fr'>"
            + "<PARAM NAME=hideMagneto VALUE='true'></APPLET>");
        b = Browser.open(page);
        leelouApplet v = ((Master) b.banner).viewer;
        assertEquals(280, v.appWidth);
        assertEquals(180, v.appHeight);
        assertEquals("show.viewlet", v.viewletName);
        assertTrue(v.hideMagneto);
        assertTrue(leelouApplet.messages instanceof ControlLabels);
        // The folder holds no viewlet, so loading ends without success and no callback reaches the
        // master.
        Browser.waitFor(() -> !v.animationThread.isAlive(), "the viewer to end loading");
        assertEquals(0, ((Master) b.banner).calls);
    }
}
