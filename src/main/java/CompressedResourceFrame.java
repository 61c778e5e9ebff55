/*
 * Loads the bundled resource /data.gif, reads up to DATA_SIZE bytes of it, and inflates them as
 * raw deflate data into a memory buffer. copyRange then returns slices of that buffer. The frame
 * is only a holder: it is kept hidden and zero-sized.
 */
import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class CompressedResourceFrame extends Frame {
	
	/**
	 * Caps how many compressed bytes are read from the resource; any bytes past this are ignored.
	 */
	public static final int DATA_SIZE=8216;

  public String name;

	public byte inflated[], compressed[];
	ByteArrayInputStream input;
	Inflater inflater;
	InflaterInputStream inflaterStream;
	InputStream resourceStream;
	Image image;

  // Reads the raw-deflated resource /data.gif and inflates it into memory.
  public CompressedResourceFrame()
  {
    super();
    setVisible(false);
    setSize(0,0);
		try {
      resourceStream = CompressedResourceFrame.class.getResourceAsStream("/data.gif");
     } catch (Exception e) {
			System.out.println("" + e);
 		}
    compressed = new byte[DATA_SIZE];
    try {
      // A read may return fewer bytes than asked, so it is repeated until the end or DATA_SIZE.
      for (int n = 0, count; n < DATA_SIZE && (count = resourceStream.read(compressed, n, DATA_SIZE - n)) > 0; n += count);
    } catch (Exception e) {
      System.err.println("error1: " + e);
    }
    try {
      resourceStream.close();
    } catch (Exception e) {
      System.err.println("error2: " + e);
    }
    // Passing true selects raw deflate data, with no zlib header or checksum.
    inflater = new Inflater(true);
    input = new ByteArrayInputStream(compressed);
    inflaterStream = new InflaterInputStream(input, inflater);
    inflater.setInput(compressed);
    // The inflated output is capped at 100000 bytes, and positions it does not fill stay zero.
    inflated = new byte[100000];
    try {
      inflaterStream.read(inflated, 0, 100000);
    } catch(Exception e) {
      System.err.println("Inflater error: " + e);
    }
	}

  /**
   * Copies len bytes from inflated, starting at start, into a new array. For example,
   * copyRange(10, 3) returns the bytes at 10, 11 and 12. start + len must not exceed 100000, and
   * release must not have been called first, or an exception is thrown.
   */
  protected byte[] copyRange(int start, int len)
  {
    byte chunk[] = new byte[len];
    int i=start;
    for(int j=0;j < len;j++) {
      chunk[j] = inflated[i];
      i++;
    }
    return chunk;
  }

	/**
	 * After this runs, copyRange throws a NullPointerException.
	 */
	public void release()
	{
		if (inflated!=null) inflated=null;
		if (compressed!=null) compressed=null;
	}
}
