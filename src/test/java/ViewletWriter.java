/*
 * Builds a viewlet file and its HTML page for tests. The tile, frame, text and slide calls each
 * append a record to one of four in-memory sections and count it. bytes() later joins a fixed
 * header, each section prefixed by its count, and the logo bytes. A slide's optional parts share
 * the one slides stream, so they must be chained right after their slide in flag order. page fills
 * placeholders in a page.html resource with the same sizes and creation time the header holds, and
 * write stores both files side by side.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

/**
 * Writes a viewlet in the order leelouApplet.loadViewlet reads it, and the page that
 * verifyPageHtml expects for it. main writes the sample that the README starts.
 */
public class ViewletWriter {
    /**
     * Bits of a slide's flags byte. slide itself tests only MANUAL, which leaves out the tempo
     * short; the caller appends the parts the other bits announce.
     */
    static final int MANUAL = 0x01, SPRITE = 0x02, TEXT = 0x04, CAPTION = 0x08, INTERACTIVE = 0x10, TITLE = 0x40;

    int magic = 0x498;
    int bonus = 1;
    String serial = "free";
    boolean strict = true;
    int width = 320, height = 240, pageWidth = 340;
    /**
     * Also written into the page query as vct, so the header and the page carry the same value.
     */
    long creationTime = 975312345678L;
    // viewer parameter and the serial deriveKey reads, or null
    String viewerParam, viewerSerial, partner;

    /**
     * One buffer, stream and record count per section, indexed by TILES, FRAMES, TEXTS and SLIDES;
     * bytes() emits them in that index order.
     */
    private final ByteArrayOutputStream[] parts = new ByteArrayOutputStream[4];
    private final DataOutputStream[] outs = new DataOutputStream[4];
    private final int[] counts = new int[4];
    private static final int TILES = 0, FRAMES = 1, TEXTS = 2, SLIDES = 3;
    /**
     * Until logo() is called, eight zero bytes are written in the logo's place.
     */
    private byte[] logo = new byte[8];

    ViewletWriter() {
        for (int i = 0; i < 4; i++) {
            parts[i] = new ByteArrayOutputStream();
            outs[i] = new DataOutputStream(parts[i]);
        }
    }

    /** Raw deflate of w*h pixels of one RGB555 colour. */
    static byte[] pixels(int w, int h, int rgb555) {
        // Two bytes per pixel, high byte first; 0x7c00 gives 0x7c, 0x00 for every pixel.
        byte[] raw = new byte[w * h * 2];
        for (int i = 0; i < raw.length; i += 2) {
            raw[i] = (byte) (rgb555 >> 8);
            raw[i + 1] = (byte) rgb555;
        }
        // Level 9 with nowrap set gives raw deflate data without the zlib header or checksum.
        Deflater deflater = new Deflater(9, true);
        deflater.setInput(raw);
        deflater.finish();
        byte[] out = new byte[raw.length + 64];
        int n = deflater.deflate(out);
        // n is the compressed length, and only that prefix of the buffer is returned.
        byte[] data = new byte[n];
        System.arraycopy(out, 0, data, 0, n);
        return data;
    }

    private void shorts(int part, int... values) throws IOException {
        for (int v : values) outs[part].writeShort(v);
    }

    /**
     * Record is w, h, x, y, the compressed length and the data. The returned value is the count
     * before the increment, so the first tile is 0; frames refer to tiles by this index.
     */
    int tile(int w, int h, int x, int y, int rgb555) throws IOException {
        shorts(TILES, w, h, x, y);
        byte[] data = pixels(w, h, rgb555);
        outs[TILES].writeInt(data.length);
        outs[TILES].write(data);
        return counts[TILES]++;
    }

    /** A frame of tiles; a non-zero x or y copies only the rectangle x, y, w, h. */
    int frame(int x, int y, int w, int h, int... tiles) throws IOException {
        // Record is the four rectangle shorts, the tile count, then the tile indices.
        shorts(FRAMES, x, y, w, h, tiles.length);
        shorts(FRAMES, tiles);
        return counts[FRAMES]++;
    }

    int text(String s) throws IOException {
        // writeUTF uses a two-byte length prefix, so a text over 65535 encoded bytes throws.
        outs[TEXTS].writeUTF(s);
        return counts[TEXTS]++;
    }

    /** Starts a slide; its optional parts follow in the order sprite, text, caption, interaction. */
    ViewletWriter slide(int flags, int frame, int tempo, int... backgrounds) throws IOException {
        // Record starts with flags, frame, background count and backgrounds. The tempo follows
        // only without MANUAL, so flags 0 with tempo 1500 still writes 1500.
        outs[SLIDES].writeByte(flags);
        shorts(SLIDES, frame, backgrounds.length);
        shorts(SLIDES, backgrounds);
        if ((flags & MANUAL) == 0) shorts(SLIDES, tempo);
        counts[SLIDES]++;
        return this;
    }

    ViewletWriter sprite(int tile, int x, int y, int ease, int blend, int moveMode) throws IOException {
        shorts(SLIDES, tile, x, y, ease, blend);
        outs[SLIDES].writeByte(moveMode);
        return this;
    }

    ViewletWriter textBlock(int text, int style, int x, int y, int w, int h) throws IOException {
        shorts(SLIDES, text);
        outs[SLIDES].writeByte(style);
        shorts(SLIDES, x, y, w, h);
        return this;
    }

    ViewletWriter caption(int text, int align, int x, int y, int w, int h, int r, int g, int b) throws IOException {
        shorts(SLIDES, text);
        outs[SLIDES].writeByte(align);
        shorts(SLIDES, x, y, w, h);
        outs[SLIDES].write(new byte[] {(byte) r, (byte) g, (byte) b});
        return this;
    }

    /** answer is -1 for a click question (no FLAG_TITLE). */
    ViewletWriter question(int answer, int left, int top, int w, int h, int maxAttempts, int clickMode,
                           int wrongText, int hintText) throws IOException {
        // The answer text index is written only when it is non-negative. The sample's third slide
        // passes -1, so nothing is written; its fourth slide sets TITLE and passes the "yes" text.
        if (answer >= 0) shorts(SLIDES, answer);
        shorts(SLIDES, left, top, w, h);
        outs[SLIDES].write(new byte[] {(byte) maxAttempts, (byte) clickMode});
        // Eight fixed layout shorts, followed by the wrong-answer and hint text indices.
        shorts(SLIDES, 10, 10, 150, 60, 10, 80, 150, 60, wrongText, hintText);
        return this;
    }

    /**
     * Same layout as a tile record without x and y. A second call replaces the first logo.
     */
    void logo(int w, int h, int rgb555) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] data = pixels(w, h, rgb555);
        out.writeShort(w);
        out.writeShort(h);
        out.writeInt(data.length);
        out.write(data);
        logo = bytes.toByteArray();
    }

    byte[] bytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header order: magic, version string, bonus, serial, page and viewlet sizes, strict,
        // creation time, then the values the page query repeats as ram, osn, osv and osl.
        out.writeInt(magic);
        out.writeUTF("1.6");
        out.writeInt(bonus);
        out.writeUTF(serial);
        out.writeInt(pageWidth);
        out.writeInt(width);
        out.writeInt(height);
        out.writeBoolean(strict);
        out.writeLong(creationTime);
        out.writeInt(64);
        out.writeChar('W');
        out.writeUTF("4.0");
        out.writeUTF("us");
        // A presence flag precedes each optional string. viewerSerial is written only together
        // with viewerParam.
        out.writeBoolean(viewerParam != null);
        if (viewerParam != null) {
            out.writeUTF(viewerParam);
            out.writeUTF(viewerSerial);
        }
        out.writeBoolean(partner != null);
        if (partner != null) out.writeUTF(partner);
        for (int i = 0; i < 4; i++) {
            // The count goes out as a short, ahead of the section bytes it counts.
            out.writeShort(counts[i]);
            out.write(parts[i].toByteArray());
        }
        out.write(logo);
        return bytes.toByteArray();
    }

    /**
     * The page verifyPageHtml expects, each '*' filled in; key is the affiliate key the page
     * carries when the viewlet has a viewer parameter.
     */
    String page(String name, String key, boolean close, boolean loop, boolean hide, String lang) throws IOException {
        // Later parts are prepended. With partner "p" and no viewer parameter this becomes
        // "&asn=0000000&pan=p&vct=...".
        String query = "&vct=" + creationTime + "&ram=64&osn=W&osv=4.0&osl=us";
        if (partner != null) query = "&pan=" + partner + query;
        // The key is wrapped in x's. vis is chosen when the parameter contains "APP" anywhere,
        // otherwise vws; either way the first three characters are dropped from the value.
        if (viewerParam != null)
            query = "&asn=1234567&afn=x" + key + "x" + (viewerParam.contains("APP") ? "&vis=" : "&vws=")
                + viewerParam.substring(3) + query;
        else
            query = "&asn=0000000" + query;
        // The title is the name cut at the last ".viewlet", so "sample.viewlet" gives "sample"; a
        // name without ".viewlet" makes substring throw.
        try (InputStream in = ViewletWriter.class.getResourceAsStream("/page.html")) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1)
                .replace("{TITLE}", name.substring(0, name.lastIndexOf(".viewlet"))).replace("{NAME}", name)
                .replace("{PAGEWIDTH}", "" + pageWidth).replace("{WIDTH}", "" + width).replace("{HEIGHT}", "" + height)
                .replace("{CLOSE}", "" + close).replace("{LOOP}", "" + loop).replace("{HIDE}", "" + hide)
                .replace("{LANG}", lang).replace("{QUERY}", query);
        }
    }

    /** Writes page and viewlet into folder; returns the page. */
    File write(File folder, String name, String page) throws IOException {
        Files.write(new File(folder, name).toPath(), bytes());
        // The page takes the viewlet's name with ".viewlet" replaced by ".html".
        File html = new File(folder, name.replace(".viewlet", ".html"));
        Files.write(html.toPath(), page.getBytes(StandardCharsets.ISO_8859_1));
        return html;
    }

    /**
     * The sample: timed slides with a background and an offset frame, a text block, a caption, a
     * sprite moving between two slides, a click question, a typed question and a logo.
     */
    static ViewletWriter sample() throws IOException {
        ViewletWriter w = new ViewletWriter();
        // Tiles get indices 0 to 3 in call order, and frames get 0 to 2.
        int sky = w.tile(320, 240, 0, 0, 0x2d7f);
        int grass = w.tile(320, 80, 0, 160, 0x1300);
        int box = w.tile(100, 60, 110, 90, 0x7fe0);
        int arrow = w.tile(16, 16, 8, 8, 0x7c00);
        int plain = w.frame(0, 0, 0, 0, sky);
        int field = w.frame(0, 0, 0, 0, sky, grass);
        // Non-zero x and y, so this frame copies only the box rectangle.
        int framed = w.frame(110, 90, 100, 60, box);
        int welcome = w.text("Welcome to the sample viewlet.\nPress play or wait.");
        int caption = w.text("Sample caption");
        int wrong = w.text("Not there, try again.");
        int hint = w.text("Well done!");
        int answer = w.text("yes");
        int ask = w.text("Click the yellow box, then type yes in the box.");
        // Each slide's parts follow it in sprite, text, caption, interaction order, matching its
        // flags.
        w.slide(SPRITE | TEXT, plain, 2500).sprite(arrow, 40, 40, 50, 500, 0)
            .textBlock(welcome, 1, 150, 20, 160, 90);
        w.slide(SPRITE | CAPTION, field, 2000).sprite(arrow, 260, 200, 50, 500, 0)
            .caption(caption, 1, 10, 200, 300, 20, 255, 255, 255);
        // Not MANUAL, so the tempo 0 is written. field is the single background, and the click
        // question passes -1 as its answer.
        w.slide(TEXT | INTERACTIVE, framed, 0, field).textBlock(ask, 2, 10, 170, 300, 65)
            .question(-1, 110, 90, 100, 60, 2, 1, wrong, hint);
        w.slide(INTERACTIVE | TITLE, framed, 0, field).question(answer, 110, 90, 100, 60, 2, 1, wrong, hint);
        w.slide(0, plain, 1500);
        w.logo(60, 30, 0x7fff);
        return w;
    }

    public static void main(String[] args) throws IOException {
        ViewletWriter w = sample();
        // args[0] is the output folder. The key may be null here because the sample sets no viewer
        // parameter.
        w.write(new File(args[0]), "sample.viewlet", w.page("sample.viewlet", null, false, false, false, "us"));
    }
}
