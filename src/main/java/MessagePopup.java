import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
* The MessagePopup class displays a colored message box that hides itself
* after a few seconds.
*/
public class MessagePopup extends Component implements Runnable {
    private leelouApplet applet;
    private boolean quiet = false;
    private String messageText;
    private int textY;
    private int maxTextWidth;
    private Color backgroundColor;
    private Color lightColor;
    private Color darkColor;
    private Color grayColor = new Color(80, 80, 80);
    private Font textFont = new Font("Arial", Font.PLAIN, 12);
    private FontMetrics textMetrics =
        Toolkit.getDefaultToolkit().getFontMetrics(textFont);
    private static Color lightShade = new Color(229, 229, 229);
    private static Color mediumShade = new Color(209, 209, 209);
    private static Color darkShade = new Color(51, 51, 51);
    private static Color midShade = new Color(93, 93, 93);
    boolean success = false;
    private Thread worker;
    private boolean resumeAfter;

    public MessagePopup(leelouApplet applet) {
        this.applet = applet;
        setVisible(false);
    }

    /**
    * Sets the background color according to sucess or failure message.
    * @param message The message to print.
    * @param success Indicates whether the message describes a success or failure condition.
    * @param resumeAfter Indicates if the automatic playback should be resumed after success or failure.
    */
    public void showMessage(String message, boolean success,
        int x, int y, int width, int height, boolean resumeAfter) {
        // Stops any earlier timer so it cannot hide this message or release the hold early.
        dismiss();
        this.resumeAfter = resumeAfter;
        messageText = message;
        this.success = success;
        // A null message leaves the popup hidden. The timer still runs to clear the answer field
        // and, if requested, resume playback.
        if (message != null) {
            if (this.success) {
                backgroundColor = new Color(173, 205, 76);
                lightColor = new Color(184, 230, 166);
                darkColor = new Color(56, 102, 38);
            }
            else {
                backgroundColor = new Color(245, 84, 84);
                lightColor = new Color(250, 180, 180);
                darkColor = new Color(122, 52, 52);
            }
            setSize(width, height);
            setLocation(x, y);
            setVisible(true);
        }
        // Each message gets its own thread, which ends the message after three seconds.
        worker = new Thread(this);
        worker.start();
    }

    /**
    * Hides the message after three seconds and clears the answer field.
    */
    public void run() {
        // Only failure messages beep.
        if (!success) {
            Toolkit.getDefaultToolkit().beep();
        }
        try {
            // Only dismiss() interrupts the wait; the message then ends without the cleanup below.
            Thread.sleep(3000);
        }
        catch (Exception e) {
            return;
        }
        // The field is emptied even after a correct typed answer or a revealed one.
        applet.slideView.answerField.setText("");
        if (resumeAfter) {
            applet.holdSlide = false;
        }
        setVisible(false);
    }

    public void dismiss() {
        if (worker != null) {
            // The old thread is interrupted, so its pending cleanup never runs.
            worker.interrupt();
            worker = null;
        }
        setVisible(false);
    }

    /**
    * Renders the contents of the MessagePopup.
    */
    public void paint(Graphics g) {
        int i = 0;
        int j = 0;
        Dimension dimension = getSize();
        int width = dimension.width;
        int height = dimension.height;
        // The first baseline is 24 px from the top, and each line advances by the font height.
        textY = 24;
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.setColor(lightShade);
        g.drawLine(0, 0, width - 1, 0);
        g.drawLine(0, 1, 0, height - 2);
        g.setColor(mediumShade);
        g.drawLine(1, 1, width - 2, 1);
        g.drawLine(1, 2, 1, height - 3);
        g.setColor(darkShade);
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.drawLine(width - 1, 1, width - 1, height - 1);
        g.setColor(midShade);
        g.drawLine(1, height - 2, width - 2, height - 2);
        g.drawLine(width - 2, 2, width - 2, height - 2);
        g.setColor(Color.black);
        g.setFont(textFont);
        // Text is clipped 8 px in from both sides.
        g.clipRect(8, 0, dimension.width - 16, height);
        // The appended newline makes the last line end in a line break, so the loop always
        // finishes.
        String text = messageText + "\n";
        for (; i < text.length(); ) {
            boolean atEnd = false;
            boolean lineBreak = false;
            boolean tooWide = false;
            int lastSpace = -1;
            String s;
            // Extends j one character at a time until it meets a newline or the end, or until the
            // text from i to j is wider than the box minus 32 px, e.g. 168 px for a 200 px box.
            do {
                /* process each word */
                if (text.charAt(j) == ' ') {
                    lastSpace = j; // space found, save position
                }
                if (text.charAt(j) == '\n') {
                    lineBreak = true; // newline found, force following line feed
                }
                s = text.substring(i, j); // current string
                if (textMetrics.stringWidth(s) > dimension.width - 32) {
                    tooWide = true; // string too long, must wrap to next line
                }
                if (j + 1 > text.length() - 1) {
                    atEnd = true; // end of string found
                }
                j++;
            }
            while (!tooWide && !lineBreak && !atEnd);
            if (lineBreak) {
                s = text.substring(i, (j - 1));
                i = j;
            }
            else {
                // When the line is too wide it breaks at the last space and skips that space. With
                // no space, the word is cut where it overflowed.
                if (tooWide) {
                    if (lastSpace > 0) {
                        s = text.substring(i, lastSpace);
                        i = lastSpace + 1;
                        j = i;
                    }
                    else {
                        s = text.substring(i, j);
                        i = j;
                    }
                }
                if (atEnd) {
                    s = text.substring(i, j);
                    i = j;
                }
            }
            // Each line is centered horizontally.
            g.drawString(s, (dimension.width - textMetrics.stringWidth(s)) / 2, textY);
            textY += textMetrics.getHeight();
            if (textMetrics.stringWidth(s) + 32 > maxTextWidth) {
                maxTextWidth = textMetrics.stringWidth(s) + 32;
            }
        } // end of for loop
        super.paint(g);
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

}
