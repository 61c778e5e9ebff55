/*
 * Draws an image at its own top-left and keeps an offset, so callers place it by an anchor point
 * rather than by its corner. setLocation subtracts the offset, and setImage moves the component by
 * the change in offset. A visible component is hidden during each move.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class ImageOffsetPanel extends Component
{
  private Image image;
  private int spareX, spareY, offsetX, offsetY;

  public void setLocation(int x, int y)
  {
    boolean visible = isVisible();
    if(visible) setVisible(false);
    super.setLocation(x - offsetX, y - offsetY);
    if(visible) setVisible(true);
  }

  public void setLocation(Point point)
  {
    boolean visible = isVisible();
    if(visible) setVisible(false);
    super.setLocation(point.x - offsetX, point.y - offsetY);
    if(visible) setVisible(true);
  }

  /**
   * If the component is at (50,50) with offset (0,0), setImage with offset (10,5) moves it to
   * (40,45). The anchor stays at (50,50).
   */
  public void setImage(
    Image image, int width, int height, int offsetX, int offsetY)
  {
    this.image = image;
    boolean visible = isVisible();
    if(visible) setVisible(false);
    Point location = getLocation();
    super.setLocation(location.x + this.offsetX - offsetX, location.y + this.offsetY - offsetY);
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    setSize(width, height);
    if(visible) setVisible(true);
  }

  public void paint(Graphics graphics)
  {
    if(image != null)  graphics.drawImage(image, 0, 0, this);
  }

  /**
   * Goes straight to paint, so the background is not cleared first.
   */
  public void update(Graphics graphics)
  {
    paint(graphics);
  }
}
