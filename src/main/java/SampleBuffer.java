public class SampleBuffer {
    short valueA;
    short valueB;
    short valueC;
    short valueD;
    public short[] samples;

    /**
     * Drops the sample array reference so it can be reclaimed.
     */
    public void releaseSamples() {
        if (samples != null) {
            samples = null;
        }
    }

}
