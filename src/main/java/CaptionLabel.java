/*
 * Draws one line of text in a chosen colour and alignment across the component's width, with no
 * background fill. Each setter stores its value and repaints, so a change shows at once.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Toolkit;

/**
* The CaptionLabel class paints a slide caption in its colour and alignment, with no background.
*/
public class CaptionLabel extends Component {

    private String text = "";
    private int alignment = Label.LEFT;
    private Color color = Color.black;
    private Font font = new Font("Arial", Font.PLAIN, 12);
    /**
     * The metrics are taken once from the fixed font and serve every paint.
     */
    private FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        repaint();
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    public void paint(Graphics g) {
        int width = getSize().width;
        int x = 0;
        if (alignment == Label.CENTER) {
            // Half the spare width is used: a width of 300 and text 100 wide give x = 100. Text
            // wider than the component gives a negative x.
            x = (width - fontMetrics.stringWidth(text)) / 2;
        }
        else if (alignment == Label.RIGHT) {
            // The text ends at the right edge.
            x = width - fontMetrics.stringWidth(text);
        }
        // The baseline centres the text vertically.
        int y = (getSize().height + fontMetrics.getAscent() - fontMetrics.getDescent()) / 2;
        g.setColor(color);
        g.setFont(font);
        g.drawString(text, x, y);
    }

}
