/**
 * Pairs a short-valued rectangle with a sample array that releaseSamples drops.
 */
public class SampleBuffer {
    short x;
    short y;
    short width;
    short height;
    public short[] samples;

    public void releaseSamples() {
        if (samples != null) {
            samples = null;
        }
    }

}
