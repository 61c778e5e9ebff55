import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
* The ToolButton class is an image button of the toolbar. A click sends its command to its
* listeners, and the mouse entering it shows its tip as the toolbar title.
*/
public class ToolButton extends Component {

    private String command;
    private Image image;
    private Image altImage;
    private String tip;
    private boolean selected = false;
    private ActionListener listener;

    public ToolButton(String command, Image image, Image altImage, int width, int height, String tip) {
        this.command = command;
        this.image = image;
        this.altImage = altImage;
        this.tip = tip;
        setSize(width, height);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void addListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    /**
    * Shows the alternate image, where one was given.
    */
    public void select() {
        selected = true;
        repaint();
    }

    public void paint(Graphics g) {
        if (selected && altImage != null) {
            g.drawImage(altImage, 0, 0, this);
        }
        else {
            g.drawImage(image, 0, 0, this);
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_ENTERED:
                // The toolbar holding the button shows the tip in its title.
                if (getParent() instanceof PopupPanel) {
                    ((PopupPanel) getParent()).showTitle(tip);
                }
                break;

            case MouseEvent.MOUSE_CLICKED:
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
                }
                break;
        }
        super.processMouseEvent(e);
    }

}
