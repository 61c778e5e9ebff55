/*
 * Checks that MessagePanel and MessagePopup break text into several drawn lines that fit their
 * width. Each component is painted into a DebugGraphics that logs every string drawn, and the
 * strings are pulled back out of that log. One test feeds a short line, a return and a long
 * sentence, then checks the lines rejoin into the input. The other checks that a single over-long
 * word is split into pieces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DebugGraphics;

import org.junit.Test;

/** Text blocks and messages wrap their text at spaces and returns to fit their width. */
public class WrappingTest {
    static final String TEXT = "The quick brown fox jumps over the lazy dog and keeps running far away";
    /**
     * Line widths are measured with plain Arial 12 metrics from the default toolkit.
     */
    static final FontMetrics METRICS = Toolkit.getDefaultToolkit().getFontMetrics(new Font("Arial", Font.PLAIN, 12));

    /** The lines the component draws, in order. */
    static List<String> lines(Component c) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The log stream is static, so it is set before each paint. The regex then reads each
        // "Drawing string" entry in draw order.
        DebugGraphics.setLogStream(new PrintStream(log, true));
        DebugGraphics g = new DebugGraphics(new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
        g.setDebugOptions(DebugGraphics.LOG_OPTION);
        c.paint(g);
        List<String> lines = new ArrayList<>();
        Matcher m = Pattern.compile("Drawing string: \"(.*)\" at").matcher(log.toString());
        while (m.find()) lines.add(m.group(1));
        return lines;
    }

    static void assertWrapped(List<String> lines, int width) {
        // More than two lines means "Short" plus at least two pieces of the sentence.
        assertTrue(lines.size() > 2);
        assertEquals("Short", lines.get(0));
        // Rejoining with single spaces reproduces TEXT, so breaks fall only at spaces and no word
        // is lost.
        assertEquals(TEXT, String.join(" ", lines.subList(1, lines.size())));
        // Each line must fit the width less a 32-pixel margin.
        for (String line : lines) assertTrue(line, METRICS.stringWidth(line) <= width - 32);
        // lines hold several words
        assertTrue(lines.size() < TEXT.split(" ").length);
    }

    @Test
    public void textBlocksAndMessagesWrapAtSpacesAndReturns() {
        MessagePanel panel = new MessagePanel(new leelouApplet());
        panel.setSize(200, 200);
        panel.setText("Short\n" + TEXT);
        assertWrapped(lines(panel), 200);

        MessagePopup popup = new MessagePopup(new leelouApplet());
        popup.showMessage("Short\n" + TEXT, true, 0, 0, 180, 200, false);
        // The popup is dismissed before painting; its lines are read from a direct paint call.
        popup.dismiss();
        assertWrapped(lines(popup), 180);
    }

    @Test
    public void aWordWiderThanTheLineIsCut() {
        MessagePanel panel = new MessagePanel(new leelouApplet());
        panel.setSize(100, 200);
        String word = "Supercalifragilisticexpialidocious";
        panel.setText(word);
        List<String> lines = lines(panel);
        assertTrue(lines.size() > 1);
        // Joining with no separator gives back the word, so the pieces keep their order and lose
        // no letters.
        assertEquals(word, String.join("", lines));
    }
}
