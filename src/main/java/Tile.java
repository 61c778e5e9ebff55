import java.awt.Image;
import java.util.zip.Inflater;

/**
* The Tile class is one piece of a slide image: raw deflate data that inflates to width*height
* pixels of two bytes each, drawn at x, y.
*/
public class Tile {

    private leelouApplet applet;

    short width;
    short height;
    short x;
    short y;
    byte[] data;
    Image image;

    public Tile(leelouApplet applet) {
        this.applet = applet;
    }

    /**
    * Inflates data and makes image from the pixels.
    */
    public void decodeImage() {
        byte[] pixels = new byte[width * height * 2];
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        try {
            inflater.inflate(pixels);
        } catch (Exception e) {
            System.err.println("Inflater error: " + e);
        }
        inflater.end();
        image = new Rgb555ImageProducer(applet, pixels, width, height).getImage();
    }

    /**
    * Gives a sprite tile its image while the viewlet is read.
    */
    public void loadImage() {
        decodeImage();
    }

    /**
    * Releases image and data.
    */
    public void flush() {
        if (image != null) {
            image.flush();
            image = null;
        }
        data = null;
    }

}
