/*
 * Draws a bordered message box whose background color and top icon follow the current style, then
 * word-wraps the stored text into centered lines below the icon. setText and setStyle store a
 * value and request a repaint, and paint redoes the whole layout each time from the component's
 * current size. Text is measured with font metrics taken once from the default toolkit, and the
 * style icons are read from the applet passed to the constructor.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 *  MessagePanel is a flexible purpose message display.
 *  The MessagePanel has several styles and will
 *  word wrap text passed to it.
 */
public class MessagePanel extends Component {
    /**
     * Read on every paint for the style icon, so it must hold the icon images before the panel is
     * first painted.
     */
    private leelouApplet applet;
    private String text;
    /**
     * Chooses the background and icon in paint; it starts at 0, which paints the yellow scheme,
     * and any value other than 0 to 3 leaves the background unfilled.
     */
    private int style;
    public int index;

    /**
     * These are instance fields, but as finals with constant initializers they are still constant
     * expressions, which is what lets paint use them as switch case labels.
     */
    public final int STYLE_GREEN = 1;
    public final int STYLE_BLUE = 2;
    public final int STYLE_PINK = 3;

    /**
     * Baseline of the next line to draw; paint resets it to 45 and adds one font height per line.
     */
    private int baselineY;
    /**
     * Widest drawn line plus 32 pixels; paint never resets it, so it only grows, across paints as
     * well.
     */
    private int maxTextWidth;
    private Color highlightColor = new Color(0xFF, 0xFB, 0x8D);
    private Color borderColor = new Color(0x50, 0x50, 0x50);
    private Font font = new Font("Arial", Font.PLAIN, 12);
    /**
     * Metrics are fixed for this font when the panel is created, so wrap widths do not depend on
     * the Graphics passed to paint.
     */
    private FontMetrics fontMetrics = Toolkit.getDefaultToolkit().
            getFontMetrics(font);
    private int margin = 5;

    // Embedded binary data blocks.
    public static final short FIRST_BLOCK_LOW = 15;
    public static final short FIRST_BLOCK_HIGH = 16;
    public static final byte[] FIRST_BLOCK = {93, -47, 33, -110, -125, 48, 24, 5, -32, 51, 80, -79, -66, 22, -39, 27, 96, 107,
            -71, 71, -51, -26, 8, 21, 40, -42, -92, -86, -121, 64, -95, 88, -115, -88, -40, 97, -104, -39, 8, -60, 111,
            34, 42, 16, 89, 38, 51, -119, 64, 80, 94, 127, 50, -64, -50, 27, 68, -14, -27, -123, 76, 50, -7, 105, 73,
            -106, 112, 38, -1, 47, 14, -77, -10, 110, -17, -66, -14, -43, -50, 29, 55, 96, -28, -56, -23, -113, -57,
            121, -11, 81, 65, -16, -63, 16, -24, -88, -62, -33, -4, -9, 86, 97, -13, 92, -55, 14, 37, 119, 61, -42, -15,
            -37, 98, 86, 35, -58, -33, -55, 65, 31, 103, 114, 117, 124, 61, -122, 51, 103, 9, 13, 125, -54, 109, 104,
            29, 115, -62, 10, -88, -67, 65, 105, -104, 125, 49, 36, 75, -70, 70, 71, -95, -85, -93, 117, 71, -104, 42,
            -24, -17, 121, 50, 34, -20, -36, 53, 109, -50, -6, 115, 105, -65, -72, 105, -27, 108, -13, -87, -116, 120,
            -98, -70, 70, 21, 109, -34, -26, -86, -128, -83, 77, -36, -122, -107, 125, -86, 15, 58, -94, -127, 6, 125,
            -24, -45, -59, 28, -33, -28, -88, 124, 105, -91, -107, -26, -45, 8, 35, -84, -36, -104, 15, 43, -74, -39,
            -39, -18, -75, -10, -29, 23};
    public static final short SECOND_BLOCK_LOW = 15;
    public static final short SECOND_BLOCK_HIGH = 16;
    public static final byte[] SECOND_BLOCK = {
            109, -47, -65, 14, -126, 48, 16, 6, -16, 119,
            -48, -60, 73, 7, 87, 86, 89, 25, 88, -35,
            93, 125, 12, 120, 1, 6, -34, 0, 18, 95,
            68, -94, 51, -125, -125, 3, 3, -119, 29, 110,
            -64, -124, -63, -95, 67, 73, 32, -31, 6, -20,
            121, 92, -60, 63, -7, -46, -91, -65, 126, -51,
            53, 29, -10, -61, -104, -40, -25, 12, -5, -17,
            -48, 110, 115, 104, 14, -35, -87, 59, 125, 58,
            55, -56, -96, -123, -10, -66, -72, 108, -33, -114,
            30, 9, 45, 50, 10, 41, 122, -46, -20, -50,
            83, 37, -77, 123, 75, 118, 82, 104, -93, 117,
            -18, -68, -52, 97, -43, 40, 122, -39, 66, -101,
            59, -47, 90, 102, -114, 125, 8, 31, 55, 110,
            -109, -26, 14, 71, 78, 88, -51, -102, -105, 66,
            104, 125, 52, 74, -20, -85, 93, -107, 72, -73,
            74, -34, 55, -110, -107, 46, 4, -11, 81, 43,
            -71, 89, -19, -118, 57, -21, 117, 86, 108, -72,
            105, -58, -87, 52, -42, -87, 10, 74, -73, -40,
            20, -13, -46, 37, -85, 51, -115, -14, 34, -12,
            12, 62, 110, 85, 90, 37, 16, 64, 104, 123,
            -103, -18, -59, -40, -69, -107, 65, -125, 90, -39,
            -12, 6, -89, 38, 39, -90, -7, -3, -91, -1,
            121, 2};
    public static final short THIRD_BLOCK_LOW = 15;
    public static final short THIRD_BLOCK_HIGH = 16;
    public static final byte[] THIRD_BLOCK = {
            85, -47, -83, 110, -61, 48, 16, 7, -16, -121,
            -104, 52, -30, -111, -46, -32, -64, 14, -104, 22,
            119, 48, 121, -116, -64, -104, 20, -8, 13, 12,
            10, -14, 22, -50, -108, 78, 6, 6, 6, 54,
            8, 48, -16, 74, 66, -10, 8, -107, 18, 41,
            37, -11, -7, -110, 54, -45, 95, 9, -16, -17,
            -18, -28, -113, -48, -124, 38, 48, 8, -89, -104,
            -48, 108, -14, -108, -37, -7, 118, -98, 46, -45,
            37, 58, 123, 41, 118, -128, 13, -29, 48, -2,
            -67, -37, -61, -53, 125, 9, 2, 31, 24, 4,
            -44, -41, 105, 102, -61, -23, -12, -77, 85, 48,
            78, -5, -49, -28, 73, -121, -15, -76, 51, 89,
            -78, 12, -43, 17, 95, -32, 126, -20, 97, 24,
            77, 118, -38, -83, 123, -26, 84, -73, 118, -58,
            110, 80, -109, 97, -42, 10, 45, -52, -36, -17,
            125, 25, -104, 110, -93, 47, 6, -31, -76, -85,
            -12, -73, 5, -83, 81, -41, 36, 59, 42, 97,
            -82, -114, -84, -109, 85, 37, 115, 84, -7, 38,
            -113, 42, 118, -82, 115, 3, 115, -60, 92, 85,
            -43, 125, -55, 92, -26, 29, 88, 11, -99, -66,
            -64, 19, -7, -94, -33, -101, 89, -1, 106, -95,
            -124, 22, -79, 15, -89, -106, 120, 27, -127, -7,
            26, 42, 28, 113, -60, -34, -93, 124, 108, 108,
            121, -121, 88, 81, -58, 20, -23, 95, 111, -20,
            -33, 91, 61, -77, -84, 62, 0};
    public static final short FOURTH_BLOCK_LOW = 15;
    public static final short FOURTH_BLOCK_HIGH = 16;
    public static final byte[] FOURTH_BLOCK = {101, -47, 33, 14, -62, 48, 20, 6, -32, 43, -128, -63, 99, -25, 118, -124, 90, 28, -69, 7, 102,
            92, 1, 81, 51, -52, 36, 119, -64, -80, 32, 6, 65, 76, -108, -124, -118, 39, 90, 82, -47, 100, 19, 28,
            -128, 37, 100, -101, -91, 111, 111, 77, 73, -56, -97, 77, -12, -37, -1, -46, -75, 77, -41, 116, 118, 12,
            103, -108, -90, 11, 9, -14, 57, 124, 14, -61, 101, -72, 112, 102, 127, -108, 26, 104, 117, 95, -9, -81,
            -59, 99, 21, -36, 104, 20, 124, -48, 48, -93, 62, 113, 98, -29, -102, -61, -11, 87, -47, 56, 51, 5, 58,
            105, -35, -17, -106, 34, 26, 45, 34, 85, 91, -93, 105, 63, -113, 85, -35, -117, 104, -73, -12, 123, -26,
            -20, 62, -125, -124, -38, -88, 34, -94, -8, 47, 68, 11, -119, -54, -83, 107, -117, -42, -7, 100, 24,
            -50, 42, -64, -82, 58, 97, -9, 62, 11, 19, -47, 110, -57, -22, 45, 99, 72, -3, -28, 10, -54, -116, -12,
            -68, 41, -9, 83, 51, -89, 93, 65, 42, -29, 10, 110, -57, 50, 43, 51, -41, 3, -47, -54, -75, 74, -3, 31,
            25, -83, 114, 72, 100, 44, 90, -116, -100, -113, 118, -78, -102, 78, -61, -67, -97, -90, 80, -71, 74,
            -63, 69, 109, -35, -52, -62, 91, -72, 7, -85, -51, 20, 127, -118, -1, 119, -27, -29, 87, -65};

    // Constructor
    public MessagePanel(leelouApplet applet) {
        this.applet = applet;
    }


    // Public synchronized methods
    public synchronized void setText (String newText) {
        // The new text is wrapped on the next paint, not here.
        text = newText;
        repaint();
    }

    public synchronized void setStyle (int newStyle) {
        // Read by the switch in paint: 0 or one of the STYLE constants.
        style = newStyle;
        repaint();
    }

    // Overridden methods
    public void paint (Graphics graphics) {
        char currentChar;
        // i marks the start of the line being built and j the scan position; both carry over from
        // one line to the next, so each scan resumes where the previous line stopped.
        int i = 0, j = 0;
        String string, outputString;
        boolean endOfText, endOfLine, endOfParagraph;
        int lastSpaceIndex;

        endOfText = endOfLine = endOfParagraph = false;
        lastSpaceIndex = -1;

        Dimension dimension = getSize();
        int width = dimension.width, height = dimension.height;

        // Text starts below the icon, which is drawn at y 8.
        baselineY = 45;

        // Fill the background and draw icon
        switch(style) {
            // Style 0 is the field's default value and gives a yellow box with its own icon.
            case 0:
                graphics.setColor(new Color(0xff, 0xff, 0xba));
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(applet.yellowStyleIcon, width/2 - 5, 8, this);
                break;
            case STYLE_GREEN:
                graphics.setColor(new Color(0xB8, 0xff, 0xAE));
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(applet.greenStyleIcon, width/2 - 5, 8, this);
                break;
            case STYLE_BLUE:
                graphics.setColor(new Color(0xAC, 0xE0, 0xFE));
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(applet.blueStyleIcon, width/2 - 5, 8, this);
                break;
            case STYLE_PINK:
                graphics.setColor(new Color(0xFF, 0xd4, 0xf7));
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(applet.pinkStyleIcon, width/2 - 5, 8, this);
                break;
            default:
                break;
        }

        // Draw border
        graphics.setColor(borderColor);
        // The border is drawn one pixel inside the width and height so its right and bottom edges
        // stay within the component.
        graphics.drawRect(0, 0, width-1, height-1);

        graphics.setColor(Color.black);
        graphics.setFont(font);
        // Text is clipped to an 8-pixel inset on each side while lines wrap at width minus 32, so
        // a wrapped centered line fits with room to spare and anything wider is trimmed by the
        // clip.
        graphics.clipRect(8, 0, dimension.width - 16, height);

        // Append a return to terminate the last line.
        String newtext = text + "\n";

        while(i < newtext.length()) {
            outputString = "";
            endOfText = false;
            endOfLine = false;
            endOfParagraph = false;

            // Scan characters until the line is too wide, a return is found or the text ends.
            lastSpaceIndex = -1;
            do {
                currentChar = newtext.charAt(j);
                if (currentChar == ' ') {
                    lastSpaceIndex = j;
                }

                if (currentChar == '\n') {
                    endOfParagraph = true;
                }

                // Measures the text from i up to but not including the current character; the line
                // counts as too wide once it exceeds width minus 32, for example 168 pixels in a
                // 200-pixel panel.
                string = newtext.substring(i, j);
                int stringWidth = fontMetrics.stringWidth(string);
                if (stringWidth > dimension.width - 32) {
                    endOfLine = true;
                }

                // True exactly when j is the last index, which always holds the appended newline.
                if (j+1 > newtext.length() - 1) {
                    endOfText = true;
                }

                j++;
            }
            while (!endOfLine && !endOfParagraph && !endOfText);

            // This branch is checked first, so a line ending in a return is output whole, without
            // the newline (j has already moved past it), and i moves past the return.
            if (endOfParagraph) {
                outputString = newtext.substring(i, j-1);
                i = j;
            }
            else {
                if (endOfLine) {
                    // Breaking at the last space outputs the text up to that space and restarts
                    // both i and j just after it, so the remaining word is rescanned for the next
                    // line; the test is greater than 0, so a space at index 0 is not used, and
                    // without a usable space the line is cut at j.
                    if (lastSpaceIndex > 0) {
                        outputString = newtext.substring(i, lastSpaceIndex);
                        i = lastSpaceIndex+1;   // +1 skips space
                        j = i;
                    }
                    else {
                        outputString = newtext.substring(i, j);
                        i = j;
                    }
                }
                if (endOfText) {
                    outputString = newtext.substring(i, j);
                    i = j;
                }
            }

            // Draw the string centered.
            int stringX = (dimension.width - fontMetrics.stringWidth(outputString))/2;
            graphics.drawString(outputString, stringX, baselineY);
            baselineY += fontMetrics.getHeight();
            if (fontMetrics.stringWidth(outputString) + 32 > maxTextWidth) {
                maxTextWidth = fontMetrics.stringWidth(outputString) + 32;
            }
        }

        super.paint(graphics);
    }

    /**
     * Forwards straight to paint, which fills the whole area itself for the known styles.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
