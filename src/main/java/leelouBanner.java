/*
 * Shows a fixed 468 by 60 banner image, built in the constructor by Rgb555ImageProducer from a
 * range copied out of a CompressedResourceFrame. The whole applet acts as a link: entering shows a
 * hand cursor and the target in the status bar, leaving restores both, and a press opens the
 * target in a new browser window.
 */
import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.net.URL;

/**
* The leelouBanner class displays the static banner image for the leelouApplet.
*/
public class leelouBanner extends Applet {

    private static final boolean FLAG_A = false;
    private static final boolean FLAG_B = false;
    private static final boolean FLAG_C = false;

    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    Image bannerImage;
    
    public leelouBanner() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        if (bannerImage == null) {
            CompressedResourceFrame resource = new CompressedResourceFrame();
            bannerImage = new Rgb555ImageProducer(resource,
                resource.copyRange(0x6210, 0xdb60), 468, 60).getImage();
            // Blocks the constructor until the image is fully produced so the first paint draws it
            // whole; a failed or interrupted wait is ignored.
            MediaTracker mediatracker = new MediaTracker(this);
            mediatracker.addImage(bannerImage, 0);
            try {
                mediatracker.waitForID(0);
            }
            catch (Exception e) {
            }
        }
    }

    public void paint(Graphics g) {
        if (bannerImage != null) {
            g.drawImage(bannerImage, 0, 0, this);
        }
        super.paint(g);
    }

	/**
	* Repaints without clearing the background first.
	*/
    public void update(Graphics g) {
        paint(g);
    }

    protected static boolean isAvailable() {
        return true;
    }

    public void stop() {
    }

    public void processMouseEvent(MouseEvent mouseevent) {
        switch (mouseevent.getID()) {

          // A press opens the link in a new window.
          case MouseEvent.MOUSE_ENTERED:
            setCursor(handCursor);
            showStatus("http://www.slides.example/");
            break;

          case MouseEvent.MOUSE_EXITED:
            setCursor(Cursor.getDefaultCursor());
            showStatus("");
            break;

          // Opening fires on the press itself, as soon as the button goes down, not on a completed
          // click.
          case MouseEvent.MOUSE_PRESSED:
            try {
                getAppletContext().showDocument(new URL("http://www.slides.example/"), "_blank");
            } catch (Exception exception) {
                System.out.println(exception);
            }
            break;
        }
    }

}
