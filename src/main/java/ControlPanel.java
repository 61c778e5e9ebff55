import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

/**
* The ControlPanel class hosts the slide view and handles keyboard navigation.
*/
public class ControlPanel extends Panel {

    private leelouApplet applet;
    private boolean initialized = false;

    /**
    * Creates the ControlPanel and enables key and component events.
    */
    public ControlPanel(leelouApplet applet) {
        this.applet = applet;
        setBackground(Color.black);
        setLayout(null);
        // Key and resize events arrive through processKeyEvent and processComponentEvent without
        // registered listeners.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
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

    protected void processKeyEvent(KeyEvent e) {
        // Only key presses navigate; releases and typed characters are ignored.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            switch (e.getKeyCode()) {

              case KeyEvent.VK_PAGE_UP:
                applet.begin();
                break;

              case KeyEvent.VK_PAGE_DOWN:
                applet.end();
                break;

              case KeyEvent.VK_LEFT:
                applet.backward();
                break;

              case KeyEvent.VK_SPACE:
                applet.play();
                break;

              case KeyEvent.VK_RIGHT:
                applet.forward();
                break;
            }
        }
    }

    /**
    * Centers the slide view inside this panel.
    */
    public void centerDialog() {
        Dimension dimension = getSize();
        int width = dimension.width;
        int height = dimension.height;

        Dimension viewSize = applet.slideView.getSize();
        int viewWidth = viewSize.width;
        int viewHeight = viewSize.height;

        int x = width / 2 - viewWidth / 2;
        int y = (height - viewHeight) / 2;
        // Clamped so a view larger than the panel stays pinned to the top-left corner rather than
        // moving to negative coordinates.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        applet.slideView.setVisible(false);
        applet.slideView.setLocation(x, y);
        applet.slideView.setVisible(true);
        applet.repaint();
    }

    protected void processComponentEvent(ComponentEvent componentevent) {
        switch (componentevent.getID()) {
            case ComponentEvent.COMPONENT_RESIZED:
                // Every resize recenters the slide view.
                centerDialog();
                break;
        }
    }

}
