/*
 * Stand-in for the browser's JavaScript window object (netscape.javascript.JSObject), which the
 * web browser's Java plug-in handed to applets. It has only what leelouApplet calls: getWindow and
 * eval. eval prints the script it gets; "top.close()" closes the window that holds the applet.
 */
package netscape.javascript;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

public class JSObject {

    private Applet applet;

    private JSObject(Applet applet) {
        this.applet = applet;
    }

    public static JSObject getWindow(Applet applet) {
        return new JSObject(applet);
    }

    public Object eval(String script) {
        System.out.println("JavaScript: " + script);
        if (script.equals("top.close()")) {
            Component window = applet;
            while (window != null && !(window instanceof Window)) {
                window = window.getParent();
            }
            if (window != null) {
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new WindowEvent((Window) window, WindowEvent.WINDOW_CLOSING));
            }
        }
        return null;
    }

}
