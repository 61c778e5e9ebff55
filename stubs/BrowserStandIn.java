/*
 * Stand-in for the web browser's Java plug-in that hosted the applets. It reads an HTML page and,
 * for each APPLET tag, creates that applet and runs it in a window of its own: the applet is added
 * straight to the window, the window is shown, then init(), validate() and start(). PARAM tags
 * answer getParameter (names matched without regard to case); showStatus and showDocument print a
 * line. Closing a window calls stop() and destroy(); the program ends when the last one closes.
 * Usage: java --limit-modules java.se -cp target/leelou160.jar BrowserStandIn page.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserStandIn implements AppletContext {

    private static final Pattern APPLET = Pattern.compile("<APPLET\\b([^>]*)>(.*?)</APPLET>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<PARAM\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s>]+))");

    private static int openWindows = 0;

    private final URL page;

    public static void main(String[] args) throws Exception {
        new BrowserStandIn(new File(args[0]).getAbsoluteFile().toURI().toURL());
    }

    public BrowserStandIn(URL page) throws Exception {
        this.page = page;
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Matcher applet = APPLET.matcher(html);
        while (applet.find()) {
            Map<String, String> attributes = attributes(applet.group(1));
            Map<String, String> parameters = new HashMap<>();
            Matcher param = PARAM.matcher(applet.group(2));
            while (param.find()) {
                Map<String, String> tag = attributes(param.group(1));
                parameters.put(tag.get("name").toLowerCase(), tag.get("value"));
            }
            start(attributes.get("code").replaceFirst("\\.class$", ""),
                Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")), parameters);
        }
    }

    // Attribute names in lower case, each with its value, quoted or not.
    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), value);
        }
        return map;
    }

    private void start(String code, int width, int height, Map<String, String> parameters) throws Exception {
        final Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        final AppletContext context = this;
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() {
                try {
                    return new URL(page, ".");
                } catch (Exception e) {
                    return page;
                }
            }
            public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int w, int h) { }
        });
        final Frame frame = new Frame(code);
        applet.setPreferredSize(new Dimension(width, height));
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                synchronized (BrowserStandIn.class) {
                    if (--openWindows == 0) {
                        System.exit(0);
                    }
                }
            }
        });
        synchronized (BrowserStandIn.class) {
            openWindows++;
        }
        frame.setVisible(true);
        applet.init();
        applet.validate();
        applet.start();
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

}
