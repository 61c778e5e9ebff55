/*
 * Draws one slide area with double buffering and checks the viewer's answers on it. The public
 * backGraphics draws into the back buffer. paint layers that buffer with a loading indicator, the
 * first-slide banner, the answer frame and the child components in the front buffer, then copies
 * the result to the screen. Text answers are typed into answerField and checked on Enter in
 * keyPressed. Click answers are checked in processMouseEvent against the slide rectangle. Both
 * paths count attempts, report them to the applet, and show results through a MessagePopup whose
 * timer later clears the field and can release applet.holdSlide.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.URL;

/**
* The SlideView class represents the slide viewing area.
*/
public class SlideView extends Container implements KeyListener {

    /**
     * Only the initializer sets this true and only hideBanner clears it; it gates both drawing the
     * banner and its mouse hotspots.
     */
    private boolean bannerEnabled = true;
    /**
     * One-shot flag: the next paint swaps the frame colors, then schedules a repaint 200 ms later
     * that draws them normally.
     */
    private boolean flashing = false;

    private leelouApplet applet;
    /**
     * paint composes each frame here and copies it to the screen in a single drawImage.
     */
    private Image frontBuffer;
    private Image backBuffer;
    public Graphics backGraphics;

    private MessagePopup messagePopup;

    private Font labelFont = new Font("Arial", Font.PLAIN, 20);
    private FontMetrics labelMetrics =
            Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    private String loadingText = "File loading, please wait...";

    /**
     * Attempts on the current slide; reset by setInteractive(true) and after an accepted answer,
     * and compared with slide.maxAttempts to decide when to reveal.
     */
    private short attemptCount;
    /**
     * Set once click attempts run out; makes paint draw the answer frame and turns the next press
     * inside it into a resume.
     */
    private boolean answerRevealed = false;

    protected TextField answerField = new TextField("");
    /**
     * Compared with the typed text by exact, case-sensitive equals, and written into the field
     * when attempts run out.
     */
    private String expectedAnswer = "";
    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    private boolean interactive = false;

    public SlideView(leelouApplet applet, int width, int height) {
        answerField.setBackground(Color.white);
        answerField.setForeground(Color.black);
        answerField.setVisible(false);
        answerField.addKeyListener(this);
        add(answerField);

        this.applet = applet;
        backBuffer = applet.createImage(width, height);
        backGraphics = backBuffer.getGraphics();
        frontBuffer = applet.createImage(width, height);
        messagePopup = new MessagePopup(applet);
        add(messagePopup);
        // Null layout: answerField and the popup keep the bounds set explicitly in paint and
        // showMessage.
        setLayout(null);
        setSize(width, height);
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
    * Renders the contents of the SlideView.
    */
    public void paint(Graphics g) {
        // Holding the view's monitor keeps two paints from using the flashing flag and front
        // buffer at once.
        synchronized(this) {
            try {
                Graphics fg = frontBuffer.getGraphics();
                // Restricts front-buffer drawing to the region being repainted.
                fg.setClip(g.getClip());
                // Nothing reaches the screen until progress is at least 1; below that the old
                // content stays, since update does not clear it.
                int p = (int) applet.progress;
                if (p >= 1) {
                    if (!applet.loaded) {
                        // Loading indicator drawn in the lower right corner
                        int r;
                        // Indicator size is 60 percent of the smaller side, capped at 180: for 800
                        // by 600, 600 becomes 360 and then 180; for 200 by 150 it becomes 90.
                        if (applet.appWidth < applet.appHeight) {
                            r = applet.appWidth;
                        }
                        else {
                            r = applet.appHeight;
                        }
                        r *= 0.6f;
                        if (r > 180) {
                            r = 180;
                        }
                        // Anchors the r-sided square to the lower right corner, at 620, 420 for
                        // 800 by 600 with r 180.
                        int cx = applet.appWidth - r;
                        int cy = applet.appHeight - r;
                        // With integer division c runs from 90 to 0: p 1 gives 90, p 50 gives 45,
                        // p 100 gives 0; it sets both the gray level and the arc angle.
                        int c = 90 - p * 90 / 100;
                        fg.setColor(Color.black);
                        fg.fillRect(cx, cy, r, r);
                        // The oval brightens with progress, from gray 165 at 1 percent to white at
                        // 100.
                        fg.setColor(new Color(255 - c, 255 - c, 255 - c));
                        fg.fillOval(cx + r / 4, cy + r / 10, r, r + r / 4);
                        fg.setColor(Color.black);
                        // Black wedge of c degrees starting at the top, gone at 100 percent.
                        fg.fillArc(cx + 1, cy + 1, 2 * r - 1, 2 * r - 1, 90, c);
                        fg.fillRect(r + cx, cy, r + r / 2 - 1, r + r / 2);
                        fg.fillRect(cx, r + cy + 1, r + r / 4, r + r / 2 - 1);
                        fg.fillOval(cx + (int) (r * 0.7f), cy + (int) (r * 0.35), r / 5, r / 5);
                        fg.fillRect(cx + r / 10, cy + 1, (int) (r * 0.3f), r / 10);
                        fg.setColor(Color.white);
                        // Percent label font scales with r, 18 points at the 180 cap.
                        Font f = new Font("Arial", Font.PLAIN, r / 10);
                        fg.setFont(f);
                        fg.drawString(Integer.toString(p) + "%", cx + r / 10, cy + Toolkit.getDefaultToolkit().getFontMetrics(f).getHeight());
                        fg.setFont(labelFont);
                        fg.drawString(loadingText, applet.appWidth / 2 - labelMetrics.stringWidth(loadingText) / 2, applet.appHeight / 2);
                    }

                    // The back buffer is copied only while applet.slideDrawn is set.
                    if (applet.slideDrawn) {
                        fg.drawImage(backBuffer, 0, 0, this);
                    }
                    
                    if (bannerEnabled) {
                    // Banner sits at x 100, 103 pixels above the bottom; the mouse hotspots use
                    // the same box.
                    if (applet.currentSlide == 0 && applet.showBanner) {
                        fg.drawImage(applet.bannerImage, 100, applet.appHeight - 103, this);
                    }
                    }
                    if (applet.slideDrawn) {
                        Slide slide = leelouApplet.slides[applet.currentSlide];
                        // Text-answer slides show the field inset 10 pixels and centered
                        // vertically: for left 50, top 100, width 200, height 60 it goes to 60,
                        // 120 at 180 by 20. Focus is requested on every paint.
                        if (slide.answerIndex != -1) {
                            answerField.setVisible(true);
                            answerField.requestFocus();
                            answerField.setLocation(slide.left + 10, slide.top + slide.height / 2 - 10);
                            answerField.setSize(slide.width - 20, 20);
                        }
                        else {
                            answerField.setVisible(false);
                        }
                        // The two-pixel frame marks the answer area on text slides, on slides
                        // allowing no attempts, and once click attempts run out.
                        if (answerRevealed || slide.maxAttempts == 0 || slide.answerIndex != -1) {
                            if (flashing) {
                                fg.setColor(Color.yellow);
                            }
                            else {
                                fg.setColor(Color.red);
                            }
                            fg.drawRect(slide.left, slide.top, slide.width, slide.height);
                            if (flashing) {
                                fg.setColor(Color.red);
                            }
                            else {
                                fg.setColor(Color.yellow);
                            }
                            fg.drawRect(slide.left + 1, slide.top + 1, slide.width - 2, slide.height - 2);
                            if (flashing) {
                                flashing = false;
                                // Clearing the flag before repaint(200) makes the follow-up paint
                                // use normal colors, giving a single flash.
                                repaint(200);
                            }
                        }
                    }
                    // Lets Container paint lightweight children such as the message popup into the
                    // front buffer before the copy.
                    super.paint(fg);
                    g.drawImage(frontBuffer, 0, 0, this);
                }
                fg.dispose();
            } catch (Exception e) {
                // Any painting failure is printed and that frame is skipped instead of
                // propagating.
                System.out.println("error ls #1 " + e);
            }
        }
    }

    /**
    * Handles key events.
    * @param event The KeyEvent to be processed.
    */
    public void keyPressed (KeyEvent event) {
        Slide slide = leelouApplet.slides[applet.currentSlide];
        if (event.getKeyCode() == KeyEvent.VK_ACCEPT | event.getKeyCode() == KeyEvent.VK_ENTER) {
            // Reported before the count changes, so attemptCount + 1 is this attempt's number.
            applet.notifyTextAnswer(attemptCount + 1, slide.maxAttempts, expectedAnswer, answerField.getText());
            if (answerField.getText().equals(expectedAnswer)) {
                if (slide.hintTextIndex != -1) {
                    messagePopup.showMessage(leelouApplet.texts[slide.hintTextIndex], true,
                        slide.hintX, slide.hintY, slide.hintWidth, slide.hintHeight,
                        true);
                }
                else {
                    // A null message keeps the popup hidden, but its timer still clears the field
                    // and releases holdSlide after three seconds.
                    messagePopup.showMessage(null, true, 0, 0, 0, 0, true);
                }
                attemptCount = 0;
            }
            else {
                attemptCount++;
                // With maxAttempts 3, the third wrong entry makes attemptCount 3: the field shows
                // the expected answer and the popup resumes after its timer; with maxAttempts 0
                // the first wrong entry does this.
                if (attemptCount >= slide.maxAttempts) {
                    answerField.setText(expectedAnswer);
                }
                if (slide.wrongTextIndex != -1) {
                    messagePopup.showMessage(leelouApplet.texts[slide.wrongTextIndex], false,
                        slide.wrongX, slide.wrongY, slide.wrongWidth, slide.wrongHeight,
                        attemptCount >= slide.maxAttempts);
                }
                else {
                    messagePopup.showMessage(null, false, 0, 0, 0, 0,
                    attemptCount >= slide.maxAttempts);
                }
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
    * Prevents flicker in the viewing area.
    * @param g The Graphics object to be updated.
    * Note: Override the standard update method to avoid delays between paint
    * calls.
    */
    public void update(Graphics g) {
        paint(g);
    }

    /**
    * Enables or disables answer checking for the current slide.
    * @param enable true to enable answer checking
    */
    public void setInteractive(boolean enable) {
        // Disabling restores mouse events that an accepted or revealed click turned off; both
        // branches clear the revealed state.
        if (enable) {
            interactive = true;
            attemptCount = 0;
        }
        else {
            interactive = false;
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }
        answerRevealed = false;
    }

    /**
    * Handles mouse motion events over the banner and link areas.
    * @param mouseevent The MouseEvent to be processed.
    */
    protected void processMouseMotionEvent(MouseEvent mouseevent) {
        Point point = mouseevent.getPoint();
        // Banner hotspot: strictly between x 100 and 208 and between 103 and 60 pixels above the
        // bottom, on the first slide only.
        if (bannerEnabled && applet.currentSlide == 0 && applet.showBanner && point.y > applet.appHeight - 103 && point.x < 208 && point.x > 100 && point.y < applet.appHeight - 60 ) {
            setCursor(handCursor);
            applet.showStatus("SAVE THIS VIEWLET IN OUR PERSONALIZED HELP WEBSITE");
            return;
        }
        else if (applet.currentSlide == 0 && point.y > applet.appHeight - 200 && point.x > applet.appWidth - 250 ) {
            setCursor(handCursor);
            applet.showStatus("http://www.slides.example/view/");
            return;
        }
        else {
            // Any other position restores the default cursor and clears the status text.
            setCursor(Cursor.getDefaultCursor());
            applet.showStatus("");
        }
    }

    protected void processMouseEvent(MouseEvent mouseevent) {
        Point point = mouseevent.getPoint();
        
        // While the toolbar is active, releases go to it before any other handling.
        if (applet.toolbar.isActive() && mouseevent.getID() == MouseEvent.MOUSE_RELEASED) {
            // Processing continues after forwarding, so the same release still reaches the checks
            // below.
            applet.toolbar.processMouseEvent(mouseevent);
        }
        // Link areas return early, so on the first slide they take
        // precedence over answer checking.
        if (bannerEnabled && mouseevent.getID() == MouseEvent.MOUSE_CLICKED && applet.currentSlide == 0 && applet.showBanner && point.y > applet.appHeight - 103 && point.x < 208 && point.x > 100 && point.y < applet.appHeight - 60 ) {
            try {
                // The document base text is appended directly to the query; any failure only
                // prints a message.
                applet.getAppletContext().showDocument(new URL("http://www.slides.example/save/save.jsp?url=" + applet.getDocumentBaseText()), "_blank");
            }
            catch (Exception e) {
                System.out.println("URL Exception.");
            }
            return;
        }
        else if (applet.currentSlide == 0 && point.y > applet.appHeight - 200 && point.x > applet.appWidth - 250 && mouseevent.getID() == MouseEvent.MOUSE_CLICKED ) {
            try {
                applet.getAppletContext().showDocument(new URL("http://www.slides.example/view/"), "_blank");
                return;
            }
            catch (Exception e) {
                System.out.println("URL Exception.");
                return;
            }
        }

        if (interactive) {
            // Text-answer slides ignore clicks; their answers come through keyPressed.
            if (leelouApplet.slides[applet.currentSlide].answerIndex != -1) {
                return;
            }
            Slide slide = leelouApplet.slides[applet.currentSlide];
            switch(mouseevent.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    Point pressPoint = mouseevent.getPoint();
                    // Shifts the point by the view's own location before comparing with the slide
                    // rectangle, whose edges do not count as inside.
                    pressPoint.x += getLocation().x;
                    pressPoint.y += getLocation().y;
                    // Every press counts as an attempt, including the accepted one.
                    attemptCount++;
                    if (pressPoint.x > slide.left && pressPoint.x < slide.left + slide.width
                        && pressPoint.y > slide.top && pressPoint.y < slide.top + slide.height) {
                        boolean accepted = false;
                        // After attempts ran out, a press inside the revealed frame flashes it,
                        // hides the popup and releases holdSlide at once.
                        if (answerRevealed) {
                            disableEvents(AWTEvent.MOUSE_EVENT_MASK);
                            flashing = true;
                            repaint();
                            messagePopup.setVisible(false);
                            applet.holdSlide = false;
                            return;
                        }
                        // clickMode 1 accepts a single press, 2 only a press with click count
                        // above 1; other modes never accept. A double click on mode 2 counts
                        // attempt 1 unaccepted, then attempt 2 accepted.
                        if (mouseevent.getClickCount() > 1) {
                            if (slide.clickMode == 2) {
                                accepted = true;
                            }
                        }
                        else if (slide.clickMode == 1) {
                            accepted = true;
                        }
                        if (accepted) {
                            // Turning off mouse events ends press handling here until
                            // setInteractive(false) turns them back on.
                            disableEvents(AWTEvent.MOUSE_EVENT_MASK);
                            if (slide.hintTextIndex != -1) {
                                messagePopup.showMessage(leelouApplet.texts[slide.hintTextIndex], true,
                                    slide.hintX, slide.hintY, slide.hintWidth, slide.hintHeight,
                                    true);
                            }
                            else {
                                messagePopup.showMessage(null, true, 0, 0, 0, 0, true);
                            }
                        }
                        // Reports true for any press inside the rectangle, accepted or not, with
                        // the already incremented count.
                        applet.notifyClickAnswer(attemptCount, slide.maxAttempts, true);
                        if (accepted) {
                            attemptCount = 0;
                        }
                    }
                    else {
                        applet.notifyClickAnswer(attemptCount, slide.maxAttempts, false);
                        if (slide.wrongTextIndex != -1) {
                            messagePopup.showMessage(leelouApplet.texts[slide.wrongTextIndex], false,
                                slide.wrongX, slide.wrongY, slide.wrongWidth, slide.wrongHeight,
                                attemptCount >= slide.maxAttempts);
                        }
                        else {
                            messagePopup.showMessage(null, false, 0, 0, 0, 0,
                                attemptCount >= slide.maxAttempts);
                        }
                        // With maxAttempts 2, the first miss shows the popup without resume; the
                        // second sets resume and reveals the frame, so a press inside it releases
                        // holdSlide sooner.
                        if (attemptCount >= slide.maxAttempts) {
                            answerRevealed = true;
                            repaint();
                        }
                    }
                    break;

                default:
                    super.processMouseEvent(mouseevent);
                    break;
            }
        }
    }

    protected void setExpectedAnswer(String s) {
        expectedAnswer = s;
    }


    protected void hideBanner() {
        // Nothing shown sets it back, so banner drawing and its hover and click areas stay off for
        // this view.
        bannerEnabled = false;
        repaint();
    }

    /**
    * Disposes back and front buffers.
    */
    public void disposeBuffers() {
        // Flushes and drops both images; paint needs them, so call this only once the view is no
        // longer painted.
        if (frontBuffer != null) {
            frontBuffer.flush();
            frontBuffer = null;
        }
        if (backBuffer != null) {
            backBuffer.flush();
            backBuffer = null;
        }
    }

}
