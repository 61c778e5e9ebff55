import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

/**
* The ErrorFrame class displays an error message.
*/
public class ErrorFrame extends Frame {

    TextArea messageArea;
    Dialog dialogHolder;

    public ErrorFrame() {
        setTitle("Slide Viewer Error !");
        setSize(400, 200);
        int xsize = Toolkit.getDefaultToolkit().getScreenSize().width;
        int ysize = Toolkit.getDefaultToolkit().getScreenSize().height;
        // Centers the 400x200 frame on screen, e.g. a 1024x768 screen gives (312, 284).
        setLocation((xsize - 400) / 2, (ysize - 200) / 2);
        messageArea = new TextArea(null, 0, 0, TextArea.SCROLLBARS_NONE);
        // With a null layout the text area is sized and placed explicitly, leaving a 20 px margin
        // on each side.
        setLayout(null);
        add(messageArea);
        messageArea.setSize(360, 120);
        messageArea.setLocation(20, 30);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
    * Renders the contents of the ErrorFrame.
    */
    public void paint(Graphics g) {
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
    * Handles window events.
    * @param windowevent The WindowEvent to be processed.
    */
    public void processWindowEvent(WindowEvent windowevent) {
        switch (windowevent.getID()) {
            default:
                break;
            // Closing only hides and clears the frame, so showError can reuse it.
            case WindowEvent.WINDOW_CLOSING:
                setVisible(false);
                messageArea.setText("");
                break;
        }
    }

    /**
    * Writes an error message for display.
    */
    public void showError(String s) {
        messageArea.setText(s);
        // Brought to the front so a repeated error does not stay behind other windows.
        toFront();
        setVisible(true);
    }

}
