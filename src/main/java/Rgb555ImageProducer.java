/*
 * Builds an AWT image from big-endian 16-bit RGB555 pixel bytes. Each time a consumer is attached,
 * it unpacks every pixel into a fresh opaque ARGB int array and pushes the whole frame in one
 * pass, then drops the consumer.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

public class Rgb555ImageProducer implements ImageProducer {
	public int					width, height;
	
	private Image		image;
	private Vector		consumers = new Vector ();
	private Hashtable	properties = new Hashtable ();
	private static ColorModel	colorModel;
	
	/**
	 * Two bytes per pixel, high byte first, so it must hold at least 2 × width × height bytes.
	 */
	byte pixelData[];
	
	static {
		colorModel = ColorModel.getRGBdefault ();
	}
	
	public Rgb555ImageProducer (Component component, byte pixels[], int width, int height) {
		this.pixelData = pixels;
		this.width = width;
		this.height = height;
		
		// The image only records this producer; pixels are converted when a consumer is added.
		image = component.createImage (this);
	}
	
	public Image getImage () {
		return image;
	}
	
	public void addConsumer(ImageConsumer consumer) {
		// A consumer already being served is ignored.
		if (consumers.contains (consumer)) return;
		
		consumers.addElement (consumer);
		
		/* Convert the pixels to Java format */
		int pixels[] = new int[this.width * this.height];
		
		int pos = 0;
		for (int i = 0; i < pixels.length; i++) {
			int pixelColor = 
				((pixelData[pos] & 0xff) << 8) |
				(pixelData[pos + 1] & 0xff);
			pos += 2;
			
			// Each 5-bit channel is shifted to the top of its 8-bit slot; for example 0x7FFF
			// becomes 0xFFF8F8F8.
			pixels[i] = 0xff000000 |
				((pixelColor & 0x7c00) << 9) |
				((pixelColor & 0x3e0) << 6) |
				((pixelColor & 0x1f) << 3);
		}
		
		try {
			// Each step re-checks registration, so a consumer removed during an earlier callback
			// gets no further calls.
			if (isConsumer (consumer))
				consumer.setDimensions (width, height);
			
			if (isConsumer (consumer))
				consumer.setProperties (properties);
			
			if (isConsumer (consumer))
				consumer.setColorModel (ColorModel.getRGBdefault ());
			
			if (isConsumer (consumer))
				consumer.setHints (ImageConsumer.SINGLEFRAME | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.TOPDOWNLEFTRIGHT);
			
			if (isConsumer (consumer))
				consumer.setPixels (0, 0, width, height, colorModel, pixels, 0 , width);
			
			if (isConsumer (consumer))
				consumer.imageComplete (ImageConsumer.STATICIMAGEDONE);
			
			if (isConsumer (consumer))
				consumer.imageComplete (ImageConsumer.IMAGEERROR);
			
			// Removal lets a later request for the same consumer convert and send the frame again.
			removeConsumer (consumer);
		} catch (Exception exception) {
			if (isConsumer (consumer))
				consumer.imageComplete (ImageConsumer.IMAGEERROR);
			removeConsumer (consumer);
		}			
	}
	
	public boolean isConsumer(ImageConsumer ic) {
		return consumers.contains (ic);
	}
	
	public void removeConsumer(ImageConsumer ic) {
		consumers.removeElement (ic);
	}
	public void requestTopDownLeftRightResend(ImageConsumer ic) {}
	public void startProduction(ImageConsumer ic) {
		addConsumer (ic);
	}
}
