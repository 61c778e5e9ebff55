/*
 * Plays a slide show read from a binary file inside an AWT applet. init reads the page parameters,
 * decodes the built-in toolbar pictures, builds the toolbar and slide view, and starts a thread
 * whose run() first calls loadViewlet to fill the static tiles, frames, texts and slides arrays.
 * run() then walks the slides, composing each from tiles into slideView's back buffer before it
 * waits, holds or moves the sprite. Toolbar buttons reach actionPerformed, whose handlers stop or
 * restart that thread, move currentSlide through setCurrentSlide and redraw with showSlide. stop()
 * releases everything, and start() rebuilds it by calling init again.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Runnable supplies the playback thread body in run(); ActionListener receives the toolbar button
 * commands, which actionPerformed matches by name.
 */
public class leelouApplet extends Applet implements Runnable, ActionListener
{

    // Applet state

    public boolean   loaded = false;
    /**
     * Cleared when run() starts a show and set by notifyFinished after each full pass, including
     * every pass of a looping show.
     */
    public boolean   finished = false;
    /**
     * Written only through setCurrentSlide, which clamps it to 0 .. slides.length-1 and reports
     * the clamped value to the interface bridge.
     */
    public int	     currentSlide; //zero based
    /**
     * Stays -1 until loadViewlet reads the slide count from the file.
     */
    public int 	     numberOfSlides = -1;

    protected String pageHtml;

    /**
     * Size of the built-in splash tile that init decodes from imageData with the same Tile decoder
     * used for file tiles.
     */
    protected static final short  blockWidth = 16;
    protected static final short  blockHeight = 16;
    // built-in splash tile data (16x16)
    protected static final byte[] imageData = {59,36,112,-120,0,
                                              108,96,-64,13,-55,
                                              -109,111,81,108,81,
                                              -60,46,63,-95,-27,
                                              -104,-31,115,-53,-17,
                                              123,-65,-17,125,29,
                                              117,42,104,-54,82,
                                              84,-7,-83,107,63,
                                              -49,-7,-113,4,126,
                                              -33,67,-106,63,102,
                                              -8,31,3,32,-28,
                                              119,-98,67,-43,-119,
                                              42,63,-29,24,-86,
                                              -82,-98,-28,-107,94,
                                              -33,-9,34,-28,-81,
                                              109,69,-42,11,49,
                                              -15,-34,119,-104,-4,
                                              -124,22,-104,121,16,
                                              -80,117,109,-117,-30,
                                              -100,-25,8,-3,91,
                                              -41,-94,-69,-21,125,
                                              53,68,7,68,-2,
                                              -42,-75,-1,56,0,
                                              72,-66,69,17,-43,
                                              -41,-24,-14,61,-55,
                                              -88,-74,-93,-53,-29,
                                              -121,0};


    // Startup parameters
    protected String  cmdAnswer;
    protected boolean started = false;
    // close the browser window on exit
    protected boolean closeWindow = false;
    // restart the show when it ends
    protected boolean loopPlayback = false;
    // don't show the magneto
    protected boolean hideMagneto = false;
    protected boolean stopRequested = false;
    // holdSlide waits for an event from the slide view to continue
    protected boolean holdSlide = false;
    // size for the top panel
    protected int appWidth = 640;
    /**
     * init overwrites both defaults from the leelouWidth and leelouHeight parameters; a missing or
     * non-numeric parameter makes Integer.parseInt throw, so these values are reached only if init
     * is never run.
     */
    protected int appHeight = 480;

    private short pendingCode;

    /**
     * Taken from the leelouName parameter. loadViewlet opens it as an absolute URL when it
     * contains "http" anywhere, else relative to the code base; verifyPageHtml cuts the page title
     * at its last ".viewlet", so that text is expected in the name.
     */
    protected String viewletName;
    // userinfos
    protected String userInfo = "";

    // GUI elements
    protected ControlPanel rootPanel;

    /**
     * Owns backGraphics, the off-screen buffer that both showSlide and run() draw every slide into
     * before calling repaint.
     */
    protected SlideView slideView;
    /**
     * The sprite panel is hidden at the start of each slide and shown only when the slide has
     * FLAG_SPRITE; during a move run() repositions it every step.
     */
    protected ImageOffsetPanel movingSprite;
    /**
     * Both labels live inside slideView, so the text and caption coordinates read from the file
     * are relative to the slide area.
     */
    protected MessagePanel textLabel;
    protected CaptionLabel captionLabel;

    /**
     * Floating panel with the seven buttons; its own thread is started by pause() and stopped by
     * play().
     */
    protected PopupPanel  toolbar;
    protected ToolButton  beginButton;
    protected ToolButton  backwardButton;
    /**
     * The play and pause buttons share the location 58,2, so the code always hides one when it
     * shows the other.
     */
    protected ToolButton  playButton;
    protected ToolButton  pauseButton;
    protected ToolButton  forwardButton;
    protected ToolButton  endButton;
    protected ToolButton  exitButton;

    // Display buffers
    protected byte[]    rawPixels;
    /**
     * Sized in init from the applet size: two bytes per pixel in rawPixels and one int per pixel
     * in intPixels.
     */
    protected int[]     intPixels;

    // Mosaics
    protected static Tile[] tiles = null;

    // Slide parts
    protected static SampleBuffer[] frames = null;
    /**
     * Static, so they are shared by every instance in the same class loader; stop() nulls them and
     * loadViewlet rebuilds them.
     */
    protected static String[]       texts = null;
    protected static Slide[]        slides = null;


// Viewlet file format
    private static final int  fileMagic = 0x498;    // file identifier

    // Viewlet flag fields (slides)
    private static final byte FLAG_MANUAL       = 0x001;  // user-triggered
    /**
     * Each flag decides which extra fields loadViewlet reads for a slide. FLAG_MANUAL works
     * inverted: the tempo field is present only when this bit is clear.
     */
    private static final byte FLAG_SPRITE       = 0x002;  // sprite highlighter
    /**
     * A set FLAG_TEXT adds text index, style byte and a rectangle to the slide record.
     */
    private static final byte FLAG_TEXT         = 0x004;  // explanatory text
    /**
     * A set FLAG_CAPTION adds caption index, alignment, rectangle and three colour bytes.
     */
    private static final byte FLAG_CAPTION      = 0x008;  // slide caption
    /**
     * A set FLAG_INTERACTIVE adds the click and hint rectangles, and run() holds on such a slide
     * until holdSlide is cleared.
     */
    private static final byte FLAG_INTERACTIVE  = 0x010;  // has interaction
    /**
     * The answer index is read only together with FLAG_INTERACTIVE, but showSlide and run() test
     * this bit alone when storing the expected answer.
     */
    private static final byte FLAG_TITLE        = 0x040;  // answer text

    /**
     * Together these two set the sprite step size in run(): the per-pixel factor goes from
     * easeFactor at easeAmount 100 up to blendRatio at easeAmount 0.
     */
    private static final float blendRatio = 0.38f;
    private static final float easeFactor = 0.02375f;

    // Library resources
    protected Image splashImage;
    /**
     * All filled in init from fixed byte ranges of resourceStore, and only while still null, so a
     * repeated init keeps images already decoded.
     */
    protected Image toolbarImage;
    protected Image beginImage;
    protected Image backwardImage;
    protected Image playImage;
    protected Image pauseAltImage;
    protected Image pauseImage;
    protected Image forwardImage;
    protected Image endImage;
    protected Image exitImage;
    protected Image yellowStyleIcon;
    protected Image pinkStyleIcon;
    protected Image blueStyleIcon;
    protected Image greenStyleIcon;
    protected Image bannerImage;

    protected String title;

    // Local resources
    protected Image logoImage;
    /**
     * Kept so the logo can be centred inside the top-left quarter of slide 0.
     */
    private int     logoWidth;
    private int     logoHeight;

    // Processing state
    protected boolean	slideDrawn = false;
    /**
     * When true, loadViewlet shows slide 0, hides the toolbar and returns before notifyLoaded, so
     * loaded stays false and run() ends without playing.
     */
    protected boolean   previewOnly = false;
    protected boolean   showBanner = true;

    // Processing
    protected Thread animationThread;

    // languages
    protected static String[] languages = { "us", "fr" };
    // setLanguage loops up to this count.
    private static int languageCount = languages.length;

    // Internationalized resources
    protected static ListResourceBundle messages = null;

    /**
     * True between pause() and the next play(); a second pause() while true acts as play().
     */
    private boolean     paused;

    /**
     * loadViewlet gives tiles 75 points, frames 5, texts 5 and slides 15, then forces exactly 100
     * to absorb rounding.
     */
    protected double progress; //between 0 and 100
    protected String       serialNumber;

    /**
     * Opened by loadViewlet and read by readBlock; closed at the end of a load and again in
     * stop().
     */
    DataInputStream input;

    /**
     * Created first in init so that fail() and reportError() can show messages during the rest of
     * the setup and load.
     */
    private ErrorFrame statusDisplay;

    /**
     * Set only by the constructor that takes a LeelouInterface; the notify methods call it only
     * while interfaceActive is true.
     */
    private LeelouInterface interfaceBridge;

    /**
     * interfaceActive becomes true only when this is true at the moment the interface constructor
     * runs.
     */
    private static boolean interfaceDefault = false;
    private boolean interfaceActive = false;

    /**
     * Used in the jar name written into the page template and in the header printed while loading.
     */
    private static String  archiveVersion = "160";
    private static String  versionSuffix = "(3)";

    /**
     * init sets it to the opposite of hideMagneto and showVCR clears it; while false, run() uses
     * !hideMagneto for the toolbar.
     */
    private boolean showMagneto = true; 	//by default

    /**
     * Latches true the first time setCurrentSlide lands on slide 1, and nothing shown resets it.
     */
    protected boolean secondSlideSeen = false;

    // Viewlet header data
    private long creationTime;
    /**
     * The header fields below are read once by loadViewlet and mostly used to rebuild the expected
     * host page in verifyPageHtml.
     */
    private long lastTime;
    private int  ramSize;
    private char osCode;
    private String osVersion;
    private String osLanguage;
    private String viewerParam;
    private String partnerName;
    private String affiliateKey;
    private int viewletWidth;
    private int viewletHeight;
    private int pageWidth;

    /**
     * debug() prints only while this is true.
     */
    private static boolean debugEnabled;

    // document base of the host page
    private String documentBase = "";

    // built-in images are decoded from this resource store
    private CompressedResourceFrame resourceStore = new CompressedResourceFrame();

    /**
     * Plain applet construction: black background and a BorderLayout so init can place rootPanel
     * in the centre.
     */
    public leelouApplet()
    {
        setBackground(Color.black);
        setLayout(new BorderLayout());
        debug("Usual construct");
    }

    /**
     * Construction for use under a LeelouInterface; unlike the plain constructor it shows the
     * component at once and stores the bridge.
     */
    public leelouApplet(LeelouInterface master)
    {
        setBackground(Color.black);
        setLayout(new BorderLayout());
        if(interfaceDefault){
        	interfaceActive = true;
        }
        interfaceBridge = master;
        setVisible(true);
        debug("Interface construct");
    }

/** Applet initialization
 */
    public void init()
    {
        // The order below matters: setLanguage must load messages before the buttons ask it for
        // their tooltips, and the size must be known before buffers and panels are created.
        debug("init");

        // Enable error messages.
        statusDisplay = new ErrorFrame();

        //
        // read applet parameters
        //
        appWidth       = Integer.parseInt(getMainApplet().getParameter("leelouWidth"));
        // new Boolean on a missing parameter gives false, and only the text "true" in any case
        // gives true.
        appHeight      = Integer.parseInt(getMainApplet().getParameter("leelouHeight"));
        setLanguage(getMainApplet().getParameter("langage"));
        // A missing closeWindow parameter therefore leaves exitViewlet without a window to close.
        closeWindow    = new Boolean(getMainApplet().getParameter("closeWindow")).booleanValue();
        loopPlayback   = new Boolean(getMainApplet().getParameter("loop")).booleanValue();
        hideMagneto    = new Boolean(getMainApplet().getParameter("hideMagneto")).booleanValue();
        viewletName    = getMainApplet().getParameter("leelouName");

        // the magneto follows the hideMagneto parameter
        showMagneto = !hideMagneto;

        //
        // setup image buffers
        //
        setSize(appWidth, appHeight);

        // Kept as text for getDocumentBaseText; readPageHtml instead opens getDocumentBase of this
        // component.
        documentBase = getMainApplet().getDocumentBase().toString();

        debug("tw:" + appWidth + " th:" + appHeight);
        // For 640 x 480 this is 614400 bytes and 307200 ints.
        rawPixels = new byte[appWidth * appHeight * 2];
        intPixels = new int[appWidth * appHeight];

        //
        // setup built-in resources
        //
        if(splashImage == null)
        {	// splash uses the same format as tiles
            // The splash is built like a file tile but from the constant imageData, so it is
            // available before anything is read from the network.
            Tile blockTile = new Tile(this);
            blockTile.width = blockWidth;
            blockTile.height = blockHeight;
            blockTile.data = imageData;
            blockTile.decodeImage();
            splashImage = blockTile.image;
        }

        if(toolbarImage == null)
        {	// load resource images
            // Each picture takes width x height x 2 bytes starting where the previous one ends:
            // 141 x 24 x 2 = 6768 = 0x1A70, then 24 x 22 x 2 = 0x420 brings the next start to
            // 0x1E90. Changing one size means shifting every later offset.
            toolbarImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0,0x1a70),141,24).getImage();
        }

        if(beginImage == null)
        {	// load resource images
            beginImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x1A70,0x420),24 ,22).getImage();
        }

        if(backwardImage == null)
        {	// load resource images
            backwardImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x1E90,0x39C),21,22).getImage();
        }

        if(playImage == null)
        {	// load resource images
            playImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x222C,0x2EC),17,22).getImage();
        }

        if(pauseAltImage == null)
        {	// load resource images
            pauseAltImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x2518,0x2EC),17,22).getImage();
        }

        if(pauseImage == null)
        {	// load resource images
            pauseImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x2804,0x318),18,22).getImage();
        }

        if(forwardImage == null)
        {
            forwardImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x2B1C,0x3C8),22,22).getImage();
        }

        if(endImage == null)
        {
            endImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x2EE4,0x3F4),23,22).getImage();
        }

        if(exitImage == null)
        {
            exitImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x32D8,0x370),20,22).getImage();
        }

        if(yellowStyleIcon == null)
        {
            yellowStyleIcon = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x3648,0x1e0),15,16).getImage();
        }

        // The small icons sit in the store in the order yellow, blue, green, pink. The offsets, not
        // the statement order, decide which bytes each icon gets.
        if(blueStyleIcon == null)
        {
            blueStyleIcon = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x3828,0x1e0),15,16).getImage();
        }

        if(greenStyleIcon == null)
        {
            greenStyleIcon = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x3A08,0x1e0),15,16).getImage();
        }

        if(pinkStyleIcon == null)
        {
            pinkStyleIcon = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x3BE8,0x1e0),15,16).getImage();
        }

        if(bannerImage == null)
        {
            // The last block: 108 x 43 x 2 = 0x2448 bytes starting at 0x3DC8.
            bannerImage = new Rgb555ImageProducer(resourceStore, resourceStore.copyRange(0x3DC8,0x2448),108,43).getImage();
        }


        //
        // setup GUI
        //
        rootPanel = new ControlPanel(this);

        slideView = new SlideView(this, appWidth, appHeight);

        // The toolbar is placed freely inside its parent, so absolute coordinates are used for it
        // and its buttons.
        toolbar = new PopupPanel(this, toolbarImage, appWidth, appHeight);
        toolbar.setLayout(null);
        toolbar.setSize(143, 26);
        // Three quarters of the free width: for a 640 wide applet, (640 - 143) / 4 = 124, times 3
        // gives x = 372.
        toolbar.setLocation(((appWidth-toolbar.getSize().width)/4) * 3, 0);
        // positioned at the top
        toolbar.setVisible(false);

        // setup buttons
        beginButton = new ToolButton("begin", beginImage, null, beginImage.getWidth(this), beginImage.getHeight(this), messages.getString("start"));
        // Button x positions 13, 38, 58, 76, 98 and 121 follow the widths of the resource pictures
        // inside the 143 wide bar.
        beginButton.setLocation(13, 2);
        toolbar.add(beginButton);
        beginButton.addListener(this);
        backwardButton = new ToolButton("backward", backwardImage, null, backwardImage.getWidth(this), backwardImage.getHeight(this), messages.getString("previous"));
        backwardButton.setLocation(38, 2);
        toolbar.add(backwardButton);
        backwardButton.addListener(this);

        playButton = new ToolButton("play", playImage, null, playImage.getWidth(this), playImage.getHeight(this), messages.getString("play"));
        playButton.setLocation(58, 2);
        toolbar.add(playButton);
        playButton.addListener(this);
        // Its command "stop" is what actionPerformed maps to pause(); the pause picture is used
        // with the other image's size.
        pauseButton = new ToolButton("stop", pauseImage, pauseAltImage, pauseAltImage.getWidth(this), pauseAltImage.getHeight(this), messages.getString("pause"));
        pauseButton.setLocation(58, 2);
        toolbar.add(pauseButton);
        pauseButton.addListener(this);

        forwardButton = new ToolButton("forward", forwardImage, null, forwardImage.getWidth(this), forwardImage.getHeight(this), messages.getString("next"));
        forwardButton.setLocation(76, 2);
        toolbar.add(forwardButton);
        forwardButton.addListener(this);
        endButton = new ToolButton("end", endImage, null, endImage.getWidth(this), endImage.getHeight(this), messages.getString("end"));
        endButton.setLocation(98, 2);
        toolbar.add(endButton);
        endButton.addListener(this);

        exitButton = new ToolButton("exit", exitImage, null, exitImage.getWidth(this), exitImage.getHeight(this), messages.getString("exit"));
        exitButton.setLocation(121, 2);
        toolbar.add(exitButton);
        exitButton.addListener(this);

        // Lets the toolbar follow events from the buttons just added, so it must come after all
        // add calls.
        toolbar.listenToChildren();

        // init starts playback at once, so the pause button is the one shown first.
        playButton.setVisible(false);

        // The three overlays are children of slideView, positioned in slide coordinates and hidden
        // until a slide enables them.
        movingSprite = new ImageOffsetPanel();
        movingSprite.setVisible(false);
        slideView.add(movingSprite);

        textLabel = new MessagePanel(this);
        textLabel.setVisible(false);
        slideView.add(textLabel);

        captionLabel = new CaptionLabel();
        captionLabel.setVisible(false);
        slideView.add(captionLabel);

        rootPanel.add(toolbar);
        rootPanel.add(slideView, "Center");

        add(rootPanel, BorderLayout.CENTER);
        rootPanel.centerDialog();
        //
        // setup threads
        //
        animationThread = new Thread(this);
        // init returns while this thread is still loading; run() calls loadViewlet before it shows
        // any slide.
        animationThread.start();
    }

/** Get applet control handle
 * @return Applet handle
 */
    public Applet getMainApplet()
    {
        // Climbs parents until it reaches a component whose parent has no parent, then casts that
        // to Applet; parameters, document base and code base are all read from it. The loop needs
        // this component to have at least a parent, or getParent().getParent() throws.
        Component link = this;

        while(link.getParent().getParent() != null)
            link = link.getParent();

        return (Applet)link;
    }

/** Process toolbar events
 */
    public void actionPerformed(ActionEvent actEvt)
    {
        // The command text equals the first argument given to each ToolButton in init, so renaming
        // a button means changing both places.
        System.gc();
        String cmdText = actEvt.getActionCommand();
        if(cmdText == null) return;

        // respond to button events
        if(cmdText.equals("begin"))
            begin();
        else if(cmdText.equals("backward"))
            backward();
        else if(cmdText.equals("play"))
            play();
        else if(cmdText.equals("stop"))
            pause();
        else if(cmdText.equals("forward"))
            forward();
        else if(cmdText.equals("end"))
            end();
        else if(cmdText.equals("exit"))
            exitViewlet();

    }

/** Return to first slide
 */
    public void begin()
    {
        // While the toolbar is being dragged every control method returns at once, so a drag
        // ending on a button does not act on the show.
        if(toolbar.isDragging()) return;

        // Processing
        animationThread.stop();

        // Play state
        pauseButton.setVisible(false);
        playButton.setVisible(true);

        // Notify
        notifyBegin();

        // Change state
        setCurrentSlide(0);
        // notifyBegin runs before the slide changes, so a listener sees the old slide first and
        // then the new one through setCurrentSlide.
        showSlide(currentSlide);
    }

/** Return to previous slide
 */
    public void backward()
    {
        if(toolbar.isDragging()) return;

        // Processing
        animationThread.stop();

        // Play state
        pauseButton.setVisible(false);
        playButton.setVisible(true);

        // Notify
        notifyBackward();

        // Change state
        setCurrentSlide(currentSlide-1);
        // setCurrentSlide clamps, so backward on slide 0 stays on slide 0 and redraws it.
        showSlide(currentSlide);
    }

/** Start auto playback
 */
    public void play()
    {
        if(toolbar.isDragging()) return;

        // respond to pause event
        if(paused)
        {
            // Stops the toolbar thread that pause() started and calls resetThread before the next
            // pause() starts it again.
            toolbar.thread.stop();
            paused = false;
            toolbar.resetThread();
        }

        animationThread.stop();

        // Play state
        playButton.setVisible(false);
        pauseButton.setVisible(true);

        // Notify
        notifyPlay();

        // Processing
        animationThread = new Thread(this);
        // The new thread runs run() again; loadViewlet returns at once because loaded is true, and
        // playback resumes from currentSlide rather than from slide 0.
        animationThread.start();
    }

    /**
     * Switch the play/pause pair without touching the playback thread, and only when no drag is
     * going on.
     */
    protected void showPlayButton()
    {
        if(toolbar.isDragging()) return;
        playButton.setVisible(true);
        pauseButton.setVisible(false);
    }

    protected void showPauseButton()
    {
        if(toolbar.isDragging()) return;
        playButton.setVisible(false);
        pauseButton.setVisible(true);
    }

/** Pause auto playback
 */
    public void pause()
    {
        if(toolbar.isDragging()) return;

        debug("pause1");

        // pause() toggles: the pause button's second press acts as play.
        if(paused)
        {	// restart auto playback
            play();
            return;
        }

        // Play state
        pauseButton.setVisible(false);
        playButton.setVisible(true);

        debug("pause2");

        // Display control frame
        toolbar.thread.start();
        paused = true;

        // Notify
        notifyPause();


        // Processing
        if(animationThread != null)
        {
            animationThread.stop();
        }

        // Change state
        showSlide(currentSlide);
    }

/** Advance to next slide
 */
    public void forward()
    {
        if(toolbar.isDragging()) return;

        // Processing
        if(currentSlide == 0 && !paused)
        {	// stop autoplay after first slide
            // On slide 0, unless already paused, the move goes through pause(), which also starts
            // the toolbar thread and notifies a pause. Otherwise the playback thread is only stopped.
            pause();
        }
        else
        {	// flip slide manually
            animationThread.stop();

            // Play state
            pauseButton.setVisible(false);
            playButton.setVisible(true);
        }

        // Notify
        notifyForward();

        // Change state
        setCurrentSlide(currentSlide+1);
        // Clamped by setCurrentSlide, so forward on the last slide only redraws it.
        showSlide(currentSlide);
    }

/** Jump to last slide
 */
    public void end()
    {
        if(toolbar.isDragging()) return;

        // Processing
        animationThread.stop();

        // Play state
        pauseButton.setVisible(false);
        playButton.setVisible(true);

        // Notify
        notifyEnd();

        // Change state
        setCurrentSlide(slides.length-1);
        // Valid only after loading, since slides is null before loadViewlet fills it.
        showSlide(currentSlide);
    }

/** Exit the viewlet
 */
    protected void exitViewlet()
    {
        if(toolbar.isDragging()) return;

        // Processing
        animationThread.stop();
        // Stopping happens regardless of closeWindow; the window is closed through the page's
        // JavaScript only when the closeWindow parameter was true, and only then is the exit
        // reported.
        exitButton.select();

        // Notify
        if(closeWindow)
        {
            (JSObject.getWindow(getMainApplet())).eval("top.close()");
            notifyExit();
        }
    }

/** Jump to the given slide
 */
    public void goToSlide(int slideNum)
    {
        // Same stop rule as forward(), but with no forward notification; the new slide number is
        // clamped and reported by setCurrentSlide.
        if(toolbar.isDragging()) return;

        // Processing
        if(currentSlide == 0 && !paused)
        {	// stop autoplay after first slide
            pause();
        }
        else
        {	// flip slide manually
            animationThread.stop();

            // Play state
            pauseButton.setVisible(false);
            playButton.setVisible(true);
        }

        // Change state
        setCurrentSlide(slideNum);
        showSlide(currentSlide);
    }

    // Read viewlet from stream
    private void loadViewlet()
    {
        debug("starting read training");
        // A later run() started by play() passes here without reading the file again.
        if(loaded) return;

        // A zero value combined with a valid serial hides the banner and makes two user-info
        // strings follow in the header.
        int bonus = 0;

        try
        {
            URL url = null;

            // Search viewlet
            String urlName;

            urlName = getMainApplet().getDocumentBase().toString();
            urlName = urlName.substring(7,urlName.length());
            urlName.substring(0, urlName.indexOf('/'));

            // Any occurrence of "http" makes the name an absolute URL; otherwise it is resolved
            // against the code base of the outer applet.
            if(viewletName.indexOf("http") == -1)
                url = new URL(getMainApplet().getCodeBase(), viewletName);
            else
                url = new URL(viewletName);

            // Open viewlet
            try
            {
                input = new DataInputStream(url.openStream());
            }
            catch(Exception e)
            {
                // fail() stops the applet and exits, so reading never continues on a null stream.
                fail("Can't find the file named: " + url.toString());
            }


            debug("applet stream done");
            // Extract preamble
            if (input.readInt() != fileMagic) {
                return;
            }

            String creationVersion;
            // Header order from here: version UTF, bonus int, serial UTF, two optional UTF user
            // fields, pageWidth, width and height ints, strict flag, creation time long, RAM int,
            // OS char, two UTF strings, then two optional blocks.
            creationVersion = input.readUTF();

            // DUMP HEADER
            System.out.println("");
            System.out.println("***************************");
            System.out.println("Jar Version: " + archiveVersion + versionSuffix);
            System.out.println("Viewlet version: " + creationVersion);
            System.out.println("Made with Leelou");
            System.out.println("Copyright 2000 Vendor");
            System.out.println("http://www.vendor.example/");
            System.out.println("***************************");
            System.out.println("");

            bonus = input.readInt();// bonus
            serialNumber = input.readUTF();//serial number
            debug((new StringBuffer("serial: ")).append(serialNumber).toString());

            // checkSerial is reached only when bonus is 0; a serial that fails calls fail(), so
            // the load does not go on with a wrong serial.
            if(bonus==0 && checkSerial(serialNumber))
            {
                slideView.hideBanner();
                // Each user field is appended with a trailing tab: fields "a" and "b" give
                // "a\tb\t".
                userInfo = (new StringBuffer(String.valueOf(userInfo))).append(input.readUTF()).append('\t').toString();
                userInfo = (new StringBuffer(String.valueOf(userInfo))).append(input.readUTF()).append('\t').toString();
            }

            // packaging parameters
            pageWidth = input.readInt();

            viewletWidth = input.readInt();
            viewletHeight = input.readInt();

            boolean strictMode = input.readBoolean();
            // A non-strict file is accepted only when it is bonus 0 with a valid serial.
            if(!strictMode && !(bonus==0 && checkSerial(serialNumber)))
            {
                fail("This Html Page or Viewlet is not conform, stopping!");
            }

            if(!checkJar())
            {
                fail("This Html Page or Viewlet is not conform (jar), stopping!");
            }

            creationTime = input.readLong();
            ramSize = input.readInt();
            osCode = input.readChar();
            osVersion = input.readUTF();
            osLanguage = input.readUTF();

            if(input.readBoolean())
            {
                // The first three characters are dropped: "APP123" becomes "&vis=123", while any
                // value without "APP" is prefixed with "&vws=".
                viewerParam = input.readUTF();
                if(viewerParam.indexOf("APP")!=-1)
                    viewerParam = (new StringBuffer("&vis=")).append(viewerParam.substring(3,viewerParam.length())).toString();
                else
                    viewerParam = (new StringBuffer("&vws=")).append(viewerParam.substring(3,viewerParam.length())).toString();

                // The last five digits of the creation time pad the key: 1234567890123 gives
                // "90123".
                String ct = String.valueOf(creationTime);
                ct = ct.substring(ct.length()-5,ct.length());
                String serial = input.readUTF();
                // Characters 1 to 5 of the second serial give the five characters deriveKey needs.
                String serialKey = serial.substring(1,6);
                affiliateKey = deriveKey(serialKey, ct);
            }
            if(input.readBoolean())
            {
                partnerName = input.readUTF();
            }
            // Strict files must sit in a host page matching the template, unless the applet runs
            // under an active interface bridge.
            if(strictMode && !interfaceActive && !verifyPageHtml())
            {
                fail("This Html Page or Viewlet is not conform, stopping!");
            }

            Toolkit.getDefaultToolkit();

            debug("deb if");

            debug("deb readshort");

            // Each tile record holds width, height, x and y shorts, then an int byte count and
            // that many bytes.
            short tc = input.readShort();
            // With 4 tiles deltaPC is 18.75: each tile adds 18 whole points, repainting after
            // each, plus 0.75, so four tiles reach 75.
            double deltaPC = (75.00/tc);
            tiles = new Tile[tc];
            for(int cnt = 0; cnt < tc; cnt++) {

                tiles[cnt] = new Tile(this);
                tiles[cnt].width = input.readShort();
                tiles[cnt].height = input.readShort();
                tiles[cnt].x = input.readShort();
                tiles[cnt].y = input.readShort();

                int size = input.readInt();
                tiles[cnt].data = readBlock(size);

                debug("mosaique " + cnt + "/" + tc + " w: " + tiles[cnt].width + " h: " + tiles[cnt].height + " x: " + tiles[cnt].x + " y: " + tiles[cnt].y);

                for(int step=0;step<(int)Math.floor(deltaPC);step++)
                {
                    debug("*****" + progress + "*****");
                    progress++;
                    slideView.repaint();
                }
                progress = progress + (deltaPC - Math.floor(deltaPC));
                slideView.repaint();
            }
            debug("deb load images");
            int ic = input.readShort();
            deltaPC = (5.00/ic);

            debug(ic + " images");
            frames = new SampleBuffer[ic];
            for(int cnt = 0; cnt < ic; cnt++) {

                // Each frame record holds x, y, width and height, then a short count and that many
                // shorts, each a tile index drawn in order.
                frames[cnt] = new SampleBuffer();

                frames[cnt].x = input.readShort();
                frames[cnt].y = input.readShort();
                frames[cnt].width = input.readShort();
                frames[cnt].height = input.readShort();

                int size = input.readShort();
                frames[cnt].samples = new short[size];

                for(int scnt = 0; scnt < size; scnt++)
                    frames[cnt].samples[scnt] = input.readShort();

                for(int step=0;step<(int)Math.floor(deltaPC);step++)
                {
                    progress++;
                    slideView.repaint();
                }
                progress = progress + (deltaPC - Math.floor(deltaPC));
                slideView.repaint();
            }

            ic = input.readShort();
            deltaPC = (5.00/ic);

            debug(ic + " texts");
            // Texts are UTF strings referred to by index from the text, caption and answer fields
            // of the slides.
            texts = new String[ic];
            for(int cnt = 0; cnt < ic; cnt++) {

                texts[cnt] = input.readUTF();
                debug(texts[cnt]);

                for(int step=0;step<(int)Math.floor(deltaPC);step++)
                {
                    progress++;
                    slideView.repaint();
                }
                progress = progress + (deltaPC - Math.floor(deltaPC));
                slideView.repaint();
            }

            numberOfSlides = input.readShort();
            deltaPC = (15.00/numberOfSlides);

            debug(numberOfSlides + " slides");
            slides = new Slide[numberOfSlides];
            for(int cnt = 0; cnt < numberOfSlides; cnt++) {

                // Load slide data

                debug("loading slide " + cnt);
                slides[cnt] = new Slide();
                // Each slide record starts with flags, the frame index and a short count of
                // background frame indices; a count of zero or less leaves backgrounds null.
                slides[cnt].flags = input.readByte();
                slides[cnt].imageIndex = input.readShort();
                // checkIndex throws IOException, which the catch below turns into a failed load
                // with loaded false.
                checkIndex(slides[cnt].imageIndex, frames.length);

                if((ic = input.readShort()) > 0) {
                    slides[cnt].backgrounds = new Vector<Integer>();
                    for(int lcnt = 0; lcnt < ic; lcnt++) {
                        short background = input.readShort();
                        checkIndex(background, frames.length);
                        slides[cnt].backgrounds.addElement(new Integer(background));
                    }
                }

                debug("image: " + slides[cnt].imageIndex + " background: " + slides[cnt].backgrounds);

                // timed slides carry their display time
                if ((slides[cnt].flags & FLAG_MANUAL) == 0) {
                    // The mask reads the tempo as unsigned milliseconds, so a stored -1 becomes
                    // 65535, a sleep of about 65 seconds.
                    slides[cnt].tempo = input.readShort() & 0x0000ffff;
                    debug("tempo: " + slides[cnt].tempo);
                }

                if ((slides[cnt].flags & FLAG_SPRITE) != 0) {
                    slides[cnt].spriteTile = input.readShort();
                    checkIndex(slides[cnt].spriteTile, tiles.length);
                    // Sprite tiles are decoded here as soon as they are used; every other tile is
                    // decoded after the whole file is read.
                    if(tiles[slides[cnt].spriteTile].image == null)
                        tiles[slides[cnt].spriteTile].loadImage();

                    slides[cnt].spriteX = input.readShort();
                    slides[cnt].spriteY = input.readShort();
                    slides[cnt].easeAmount = input.readShort();
                    slides[cnt].blendTime = input.readShort();
                    slides[cnt].moveMode = input.readByte();
                }

                if ((slides[cnt].flags & FLAG_TEXT) != 0) {
                    slides[cnt].textIndex = input.readShort();
                    checkIndex(slides[cnt].textIndex, texts.length);
                    slides[cnt].textStyle = input.readByte();
                    slides[cnt].textX = input.readShort();
                    slides[cnt].textY = input.readShort();
                    slides[cnt].textWidth = input.readShort();
                    slides[cnt].textHeight = input.readShort();
                }


                if ((slides[cnt].flags & FLAG_CAPTION) != 0) {
                    slides[cnt].captionIndex = input.readShort();
                    checkIndex(slides[cnt].captionIndex, texts.length);
                    slides[cnt].captionAlign = input.readByte();
                    slides[cnt].captionX = input.readShort();
                    slides[cnt].captionY = input.readShort();
                    slides[cnt].captionWidth = input.readShort();
                    slides[cnt].captionHeight = input.readShort();
                    slides[cnt].captionRed = input.readByte();
                    slides[cnt].captionGreen = input.readByte();
                    slides[cnt].captionBlue = input.readByte();

                    // The colour bytes come signed, so -1 becomes 255 here; Color rejects values
                    // outside 0 to 255.
                    if (slides[cnt].captionRed < 0)
                        slides[cnt].captionRed += 256;
                    if (slides[cnt].captionGreen < 0)
                        slides[cnt].captionGreen += 256;
                    if (slides[cnt].captionBlue < 0)
                        slides[cnt].captionBlue += 256;
                }

                if ((slides[cnt].flags & FLAG_INTERACTIVE) != 0) {
                    // Get the answer
                    if((slides[cnt].flags & FLAG_TITLE) != 0) {
                        // The answer index is present only when FLAG_TITLE is also set.
                        slides[cnt].answerIndex = input.readShort();
                        checkIndex(slides[cnt].answerIndex, texts.length);
                    }

                    slides[cnt].left = input.readShort();
                    slides[cnt].top = input.readShort();
                    slides[cnt].width = input.readShort();
                    slides[cnt].height = input.readShort();
                    slides[cnt].maxAttempts = input.readByte();
                    slides[cnt].clickMode = input.readByte();
                    slides[cnt].wrongX = input.readShort();
                    slides[cnt].wrongY = input.readShort();
                    slides[cnt].wrongWidth = input.readShort();
                    slides[cnt].wrongHeight = input.readShort();
                    slides[cnt].hintX = input.readShort();
                    slides[cnt].hintY = input.readShort();
                    slides[cnt].hintWidth = input.readShort();
                    slides[cnt].hintHeight = input.readShort();
                    // Unlike the other text references, these two indices are stored without a
                    // range check.
                    slides[cnt].wrongTextIndex = input.readShort();
                    slides[cnt].hintTextIndex = input.readShort();
                }

                for(int step=0;step<(int)Math.floor(deltaPC);step++)
                {
                    progress++;
                    slideView.repaint();
                }
                progress = progress + (deltaPC - Math.floor(deltaPC));
                slideView.repaint();

            }
            // Forced to 100 because the per-item fractions may not sum exactly.
            progress = 100;
            slideView.repaint();


            // Load logo
            debug("creating logoTile");
            Tile logoTile = new Tile(this);
            debug("logoTile created");

            debug("reading logo");
            // Logo record: width and height shorts, an int size and the bytes; a logo with a zero
            // or negative size leaves logoImage null, so no watermark is drawn.
            logoWidth = logoTile.width = input.readShort();
            logoHeight = logoTile.height = input.readShort();
            debug("width: " + logoWidth + " height: " + logoHeight);
            int size = input.readInt();
            logoTile.data = readBlock(size);

            if (logoTile.width > 0 && logoTile.height > 0) {
                logoTile.decodeImage();
                logoImage = logoTile.image;
            }

            debug("logo read");

            input.close();
        }
        catch(Exception e)
        {
        	// Any read or range error ends the load here with loaded false and the static arrays
        	// partly filled.
        	System.out.println("error la #4" + e);
        	return;
        }

        // Decodes every tile not already decoded for a sprite, so all tile images exist before the
        // first slide is drawn.
        for(int cnt = 0; cnt < tiles.length; cnt++) 	{
            if (tiles[cnt].image == null) {
                debug("computing image" + cnt);
                tiles[cnt].decodeImage();
            }
        }
        debug("end of computing ... ok");

        // Preview mode: show first slide only
        if (previewOnly) {
            showSlide(0);
            toolbar.setVisible(false);
            return;
        }


        // Update controls
        notifyNumberOfSlides(numberOfSlides);
        // notifyLoaded sets loaded, the flag run() checks before it starts playing.
        notifyLoaded();

        debug("reorganizing the background");
        rootPanel.centerDialog();
    }

/** Set up again when the page is shown again after stop()
 */
    public void start()
    {
        // The first start comes right after init, with everything in place.
        if(rootPanel != null) return;

        // stop() released everything, so the viewlet is read and played again.
        loaded = false;
        // These reset the flags that init and run() expect to start from, before the panels are
        // rebuilt.
        paused = false;
        slideDrawn = false;
        progress = 0;
        removeAll();
        init();
        validate();
    }

/** Release resources when the applet stops
 */
    public void stop()
    {
    	System.out.println("-> Flushing mem.");

        try{
            // Processing: fail() calls this from the playback thread, which must live on to exit
            if(animationThread != null && animationThread != Thread.currentThread())
                animationThread.stop();

            // Flush

            if(tiles != null) {
                // A load that failed part way leaves null entries.
                for(int cnt = 0; cnt != tiles.length; cnt++)
                    if(tiles[cnt] != null) tiles[cnt].flush();
            }

            if(frames != null) {
                for(int cnt = 0; cnt != frames.length; cnt++) {
                    if(frames[cnt] != null) frames[cnt].releaseSamples();
                }
            }

            if(slides != null) {
                for(int cnt = 0; cnt != slides.length; cnt++)
                    if(slides[cnt] != null) slides[cnt].release();
            }

            // The back buffer is released before the view reference is dropped below.
            if(slideView != null)
                slideView.disposeBuffers();

            // Dereference
            rootPanel = null;
            slideView = null;
            movingSprite = null;
            textLabel = null;
            captionLabel = null;
            toolbar = null;
            tiles = null;
            frames = null;
            texts = null;
            slides = null;
            splashImage = null;
            toolbarImage = null;
            beginImage = null;
            backwardImage = null;
            playImage = null;
            pauseAltImage = null;
            pauseImage = null;
            forwardImage = null;
            endImage = null;
            exitImage = null;
            yellowStyleIcon = null;
            pinkStyleIcon = null;
            blueStyleIcon = null;
            greenStyleIcon = null;
            title = null;
            logoImage = null;
            animationThread = null;

            // Close stream
            input.close();
            // All references were cleared above, so the collector can free the decoded images.
            System.gc();

        }
    	catch(Exception e)
    	{
        	System.out.println("Error la #1");
        }

    	super.stop();
    }


/** Display specified slide
 */
    protected void showSlide(int slideNum)
    {
        // Prepare to draw slide
        Image slideImg = null;
        // Expects loaded data and a valid index; callers pass currentSlide after setCurrentSlide
        // clamped it.
        Slide currSlide = slides[slideNum];
        SampleBuffer currFrame = frames[currSlide.imageIndex];
        slideDrawn = false;

        // Erase screen
        slideView.backGraphics.setColor(Color.black);
        // Layers go black fill, background frames in list order, the slide frame, the logo on
        // slide 0, then the sprite, text and caption overlays.
        slideView.backGraphics.fillRect(0, 0, appWidth, appHeight);

        // Draw attached background images
        if(currSlide.backgrounds != null) {
            for(int cnt = 0; cnt < currSlide.backgrounds.size(); cnt++) {
                SampleBuffer backFrame = frames[currSlide.backgrounds.elementAt(cnt).intValue()];
                Graphics imgGrfx;

                // A frame with x and y both zero draws straight into the back buffer.
                // Otherwise it is drawn on a full-size scratch image, and only the rectangle
                // x, y, width, height is copied over, so layers already drawn outside
                // that rectangle remain.
                if (backFrame.x == 0 && backFrame.y == 0) {
                    imgGrfx = slideView.backGraphics;
                } else {
                    slideImg = createImage(appWidth, appHeight);
                    imgGrfx = slideImg.getGraphics();
                }

                for(int scnt = 0; scnt < backFrame.samples.length; scnt++) {
                    try {
                        Tile activeTile = tiles[backFrame.samples[scnt]];
                        // A bad tile is logged and skipped, so one missing image leaves a gap
                        // instead of stopping the whole slide.
                        imgGrfx.drawImage(activeTile.image, activeTile.x, activeTile.y, this);
                    }
                    catch(Exception e)
                    {
                    	System.out.println("error la #5");
                    	debug(e.toString());
                    }
                }


                if (backFrame.x != 0 || backFrame.y != 0)
                {
                    imgGrfx.dispose();
                    // drawOffsetImage copies only the frame rectangle from the scratch image and
                    // flushes it; slideImg is then cleared for the next layer.
                    drawOffsetImage(slideImg, backFrame.x, backFrame.y,
                                    backFrame.width, backFrame.height);
                    slideImg.flush();
                    slideImg = null;
                }
            }
        }

        // Draw slide image
        debug("drawing image " + currSlide.imageIndex);
        Graphics imgGrfx;

        if (currFrame.x == 0 && currFrame.y == 0) {
            imgGrfx = slideView.backGraphics;
        } else {
            slideImg = createImage(appWidth, appHeight);
            imgGrfx = slideImg.getGraphics();
        }

        for(int scnt = 0; scnt < currFrame.samples.length; scnt++) {
            try {
                Tile activeTile = tiles[currFrame.samples[scnt]];
                imgGrfx.drawImage(activeTile.image, activeTile.x, activeTile.y, this);
            }
            catch(Exception e)
            {
            	System.out.println("error la #6");
            	debug(e.toString());
            }
        }

        if (currFrame.x != 0 || currFrame.y != 0)
        {
            imgGrfx.dispose();
            drawOffsetImage(slideImg, currFrame.x, currFrame.y,
                            currFrame.width, currFrame.height);
            slideImg.flush();
            slideImg = null;
        }


        // Draw logo watermark in first slide
        if(logoImage != null && slideNum == 0) {
            Graphics logoGrfx = slideView.backGraphics.create(0, 0, appWidth / 2, appHeight / 2);
            // The logo is centred in the top-left quarter: with a 640 x 480 applet and a 100 x 50
            // logo the clip is 320 x 240 and it is drawn at 110, 95.
            logoGrfx.drawImage(logoImage, (appWidth / 2 - logoWidth) / 2, (appHeight / 2 - logoHeight) / 2, this);
            logoGrfx.dispose();
        }

        slideDrawn = true;

        // Display sprite
        movingSprite.setVisible(false);
        if((currSlide.flags & FLAG_SPRITE) != 0) {
            Tile activeTile = tiles[currSlide.spriteTile];
            movingSprite.setImage(activeTile.image, activeTile.width, activeTile.height,
                                  activeTile.x, activeTile.y);
            movingSprite.setLocation(currSlide.spriteX, currSlide.spriteY);
            movingSprite.setVisible(true);
        }

        // Display text block
        textLabel.setVisible(false);
        if((currSlide.flags & FLAG_TEXT) != 0) {
            textLabel.setText(texts[currSlide.textIndex]);
            textLabel.setSize(currSlide.textWidth, currSlide.textHeight);
            textLabel.setStyle(currSlide.textStyle);
            textLabel.setLocation(currSlide.textX, currSlide.textY);
            textLabel.setVisible(true);
        }

        // Save answer
        if((currSlide.flags & FLAG_TITLE) != 0)
        	slideView.setExpectedAnswer(texts[currSlide.answerIndex]);

        // Display caption
        captionLabel.setVisible(false);
        if((currSlide.flags & FLAG_CAPTION) != 0) {
            captionLabel.setText(texts[currSlide.captionIndex]);
            captionLabel.setSize(currSlide.captionWidth, currSlide.captionHeight);
            captionLabel.setAlignment(currSlide.captionAlign);
            captionLabel.setColor(new Color(currSlide.captionRed, currSlide.captionGreen, currSlide.captionBlue));
            captionLabel.setLocation(currSlide.captionX, currSlide.captionY);
            captionLabel.setVisible(true);
        }


        // Every slide shown this way starts with an empty answer field.
        slideView.answerField.setText("");

        // Repaint
        slideView.repaint();
    }

/** Internal notification handlers
 */
    private synchronized void notifyBegin()
    {
        // Each notify method is synchronized and forwards to the bridge only while interfaceActive
        // is true.
        if(interfaceActive) {
            interfaceBridge.LEELOU_begin();
        }
    }

    private synchronized void notifyBackward()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_backward();
    }

    private synchronized void notifyPlay()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_play();
    }

    private synchronized void notifyPause()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_pause();
    }

    private synchronized void notifyForward()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_forward();
    }

    private synchronized void notifyEnd()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_end();
    }

    private synchronized void notifyExit()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_exit();
    }

    private synchronized void notifyQuit()
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_quit();
    }

    private synchronized void notifyLoaded()
    {
        // Set before the bridge call, so run() sees loaded true even without an interface.
        loaded = true;
        if(interfaceActive)
        interfaceBridge.LEELOU_loaded();
    }

    private synchronized void setCurrentSlide(int newSlide)
    {
        currentSlide = newSlide;

        // Clamps to the slide range: with 10 slides, 12 becomes 9 and -1 becomes 0.
        if( currentSlide >= slides.length ){
            currentSlide = slides.length - 1;
        }
        if( currentSlide < 0 ){
            currentSlide = 0;
        }
        if( currentSlide == 1 ){
            secondSlideSeen = true;
        }
        if(interfaceActive){
            interfaceBridge.LEELOU_currentSlide(currentSlide);
        }
    }

    private synchronized void notifyNumberOfSlides(int number)
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_numberOfSlides(number);
    }

    private synchronized void notifyFinished()
    {
        // Marks the end of a pass before the bridge is told.
        finished = true;
        if(interfaceActive)
            interfaceBridge.LEELOU_finished();
    }

    protected synchronized void notifyClickAnswer(int attempt, int maxAttempts, boolean hit)
    {
        // Reports the current slide together with the attempt count and whether the click hit.
        if(interfaceActive)
            interfaceBridge.LEELOU_clickAnswer(currentSlide,attempt,maxAttempts,hit);
    }

    protected synchronized void notifyTextAnswer(int attempt, int maxAttempts,
                                                 String expected, String answer)
    {
        if(interfaceActive)
            interfaceBridge.LEELOU_textAnswer(currentSlide,attempt,maxAttempts,expected,answer);
    }

/** Run slide auto playback
 */
    public void run()
    {


// Prepare to draw slide
        Image slideImg = null;
        Slide currSlide, nextSlide;
        SampleBuffer currFrame;

        // On the thread init started this reads the file; on threads play() starts it returns at
        // once.
        loadViewlet();

        if(!loaded) return;
        finished = false;
        debug("start the show");

        do
        {
            debug("show the magneto");
            // Each pass of the do loop sets the toolbar visibility again, so a change made by
            // showVCR lasts until the next pass or the end of an interactive slide.
            if( showMagneto ){
                toolbar.setVisible(true);
            }
            else {
                toolbar.setVisible(!hideMagneto);
            }

            int limit = slides.length;
            int begin,cnt;

            // cnt is the pass's own index and begin the slide it started on; currentSlide advances
            // with cnt through setCurrentSlide.
            cnt=begin=currentSlide;

            while(cnt < limit) {
                // Keys reach ControlPanel, also after an answer field had the focus
                rootPanel.requestFocus();
                // Prepare to draw slide
                debug("showing slide " + cnt);

                currSlide = slides[cnt];
                nextSlide = null;
                debug("next slide will be " + (cnt+1));

// next slide, is there a sprite motion?
                if(cnt+1 < limit && (slides[cnt+1].flags & FLAG_SPRITE) != 0) {
                    nextSlide = slides[cnt+1];
                }

                currFrame = frames[currSlide.imageIndex];
                // The drawing below repeats showSlide's layering into the same back buffer.
                slideDrawn = false;

                // Erase screen
                slideView.backGraphics.setColor(Color.black);
                slideView.backGraphics.fillRect(0, 0, appWidth, appHeight);

                // Draw attached background images
                if(currSlide.backgrounds != null) {
                    for(int bkc = 0; bkc < currSlide.backgrounds.size(); bkc++) {

                    SampleBuffer backFrame = frames[currSlide.backgrounds.elementAt(bkc).intValue()];
                    Graphics imgGrfx;

                    if (backFrame.x == 0 && backFrame.y == 0) {
                        imgGrfx = slideView.backGraphics;
                    } else {
                        slideImg = createImage(appWidth, appHeight);
                        imgGrfx = slideImg.getGraphics();
                    }
                    debug("drawing background " + bkc + " / " + currSlide.backgrounds.size());

                    for(int scnt = 0; scnt < backFrame.samples.length; scnt++)
                    {
                        try{
                        Tile activeTile = tiles[backFrame.samples[scnt]];
                        imgGrfx.drawImage(activeTile.image, activeTile.x, activeTile.y, this);
                        }
                        catch(Exception e)
                        {
                    		System.out.println("error la #7");
                    		debug(e.toString());
                    }
                    }



                    if (backFrame.x != 0 || backFrame.y != 0)
                    {
                        imgGrfx.dispose();
                        drawOffsetImage(slideImg, backFrame.x, backFrame.y,
                                        backFrame.width, backFrame.height);
                        slideImg.flush();
                        slideImg = null;
                    }
                }
                }

        // Draw slide image
        debug("drawing image " + currSlide.imageIndex);
        Graphics imgGrfx;

        if (currFrame.x == 0 && currFrame.y == 0) {
            imgGrfx = slideView.backGraphics;
        } else {
            slideImg = createImage(appWidth, appHeight);
            imgGrfx = slideImg.getGraphics();
        }

        for(int scnt = 0; scnt < currFrame.samples.length; scnt++) {
            try {
                Tile activeTile = tiles[currFrame.samples[scnt]];
                imgGrfx.drawImage(activeTile.image, activeTile.x, activeTile.y, this);
            }
            catch(Exception e)
            {
            	System.out.println("error la #8");
            	debug(e.toString());
            }
        }

        if (currFrame.x != 0 || currFrame.y != 0)
        {
            imgGrfx.dispose();
            drawOffsetImage(slideImg, currFrame.x, currFrame.y,
                            currFrame.width, currFrame.height);
            slideImg.flush();
            slideImg = null;
        }


        // Draw logo watermark in first slide
        if(logoImage != null && cnt == 0) {
            Graphics logoGrfx = slideView.backGraphics.create(0, 0, appWidth / 2, appHeight / 2);
            logoGrfx.drawImage(logoImage, (appWidth / 2 - logoWidth) / 2, (appHeight / 2 - logoHeight) / 2, this);
            logoGrfx.dispose();
        }

        slideDrawn = true;

        // Display sprite
        movingSprite.setVisible(false);
        if((currSlide.flags & FLAG_SPRITE) != 0) {
            Tile activeTile = tiles[currSlide.spriteTile];
            movingSprite.setImage(activeTile.image, activeTile.width, activeTile.height,
                                  activeTile.x, activeTile.y);
            movingSprite.setLocation(currSlide.spriteX, currSlide.spriteY);
            movingSprite.setVisible(true);
        }

        // Display text block
        textLabel.setVisible(false);
        if((currSlide.flags & FLAG_TEXT) != 0) {
           textLabel.setText(texts[currSlide.textIndex]);
           textLabel.setStyle(currSlide.textStyle);
           textLabel.setSize(currSlide.textWidth, currSlide.textHeight);
           textLabel.setLocation(currSlide.textX, currSlide.textY);
           textLabel.setVisible(true);
        }

        // Display caption
        captionLabel.setVisible(false);
        if((currSlide.flags & FLAG_CAPTION) != 0) {
                captionLabel.setText(texts[currSlide.captionIndex]);
                captionLabel.setSize(currSlide.captionWidth, currSlide.captionHeight);
                captionLabel.setAlignment(currSlide.captionAlign);
                captionLabel.setColor(new Color(currSlide.captionRed, currSlide.captionGreen, currSlide.captionBlue));
                captionLabel.setLocation(currSlide.captionX, currSlide.captionY);
                captionLabel.setVisible(true);
            }


        // Save answer
        if((currSlide.flags & FLAG_TITLE) != 0)
            slideView.setExpectedAnswer(texts[currSlide.answerIndex]);

                // Display image final buffer
                slideView.repaint();

                // Wait for the user interaction to finish
                if((currSlide.flags & FLAG_INTERACTIVE) != 0) {
                    // While holding, the toolbar is hidden and this thread polls holdSlide every
                    // 50 ms until another part of the program clears it.
                    slideView.setInteractive(true);
                    toolbar.setVisible(false);

                    holdSlide = true;
                    while (holdSlide) {
                        try {
                            Thread.sleep(50);
                        } catch(Exception e) {}
                    }

                    slideView.setInteractive(false);
                    textLabel.setVisible(false);
                    // The toolbar comes back under the same rule used at the start of each pass.
                    if( showMagneto ){
                        toolbar.setVisible(true);
                    }
                    else {
                        toolbar.setVisible(!hideMagneto);
                    }

                }

        else if ((currSlide.flags & FLAG_MANUAL) == 0)
        {
        	try{
		        // Interactive slides skip this wait even when they carry a tempo, because the
		        // branches are exclusive.
		        Thread.sleep(currSlide.tempo);	// wait per slide
		    }

        	catch(Exception e)
        	{
        		System.out.println("error la #9");
        	}
        }

        else
        {
            // the current slide was changed from outside: stop autoplay
            if( currentSlide != begin ){
                // Because currentSlide advances with cnt, this runs for any manual slide after the
                // one playback began on: starting at slide 2 with slide 4 manual, currentSlide is
                // 4 and begin is 2, so the show pauses on 4. A manual slide that playback starts
                // on passes straight on.
                pause();
                return;
            }
        }



	           // Process panning
               if ((currSlide.flags & FLAG_SPRITE) != 0 &&
                    nextSlide != null &&
                   (nextSlide.flags & FLAG_SPRITE) != 0) {
                short x1 = currSlide.spriteX;
                short y1 = currSlide.spriteY;
                short x2 = nextSlide.spriteX;
                short y2 = nextSlide.spriteY;

            // Each step of the move waits 33 ms.
            int velocity = 0x21;

            int dx = x2 - x1;
        	int dy = y2 - y1;
            // Straight-line distance: a move of 300 across and 400 down gives 500.
            int radius = (int)Math.sqrt(dx*dx+dy*dy);
            // Higher easeAmount means bigger steps: for radius 500, easeAmount 100 gives 1/(3 +
            // 500 x 0.02375) = 1/14.875, about 15 steps or 0.5 s, while easeAmount 0 gives 1/(3 +
            // 500 x 0.38) = 1/193, about 194 steps or 6.4 s.
            float dt = 1 / (3+radius*(easeFactor+(100-currSlide.easeAmount)*(blendRatio-easeFactor)/100F));
            // A third of the distance, 166 for radius 500, used as the size of the start and end
            // tangents.
            int controlSep = (int) (0.333 * radius);
            int a1, a2, b1, b2;

            if(currSlide.moveMode == 1)
                a1 = a2 = b1 = b2 = 0;    // jump
            else {                          // glide (cubic curve)
                // The sign cases choose the start tangent (a1, b1) and end tangent (a2, b2),
                // giving the path a bend that depends on the direction of travel.
                if (x1 < x2) {
                    if (y1 < y2) {
                        a1 = 0;
                        b1 = controlSep;
                        a2 = controlSep;
                        b2 = 0;
                    } else if (y1 == y2) {
                        a1 = 0;
                        b1 = controlSep;
                        a2 = 0;
                        b2 = - controlSep;
                    } else {
                        a1 = controlSep;
                        b1 = 0;
                        a2 = 0;
                        b2 = - controlSep;
                    }
                } else if (x1 == x2) {
                    if (y1 < y2) {
                        a1 = controlSep;
                        b1 = 0;
                        a2 = - controlSep;
                        b2 = 0;
                    } else if (y1 == y2) {
                        a1 = a2 = b1 = b2 = 0;
                    } else {
                        a1 = controlSep;
                        b1 = 0;
                        a2 = -controlSep;
                        b2 = 0;
                    }
                } else {
                    if (y1 < y2) {
                        a1 = 0;
                        b1 = controlSep;
                        a2 = - controlSep;
                        b2 = 0;
                    } else if (y1 == y2) {
                        a1 = 0;
                        b1 = controlSep;
                        a2 = 0;
                        b2 = - controlSep;
                    } else {
                        a1 = - controlSep;
                        b1 = 0;
                        a2 = 0;
                        b2 = - controlSep;
                    }
                }
            }

            boolean swapPending = true;
        	// cutOff reads blendTime as thousandths of the path, so 500 swaps to the next slide's
        	// sprite image at the halfway step. Values above 1000 are never reached inside the
        	// loop. swapPending makes the swap happen once.
        	float cutOff = currSlide.blendTime / 1000F;

            // Hide caption during the move
            captionLabel.setVisible(false);

            for(float stride = 0; stride <= 1; stride = stride + dt) {
                float square = stride * stride;
                float cube = stride * square;
                // Cubic Hermite form: at stride 0 it gives x1 with slope a1, at stride 1 it gives
                // x2 with slope a2; y works the same with b1 and b2.
                int x = (int) (cube * (2 * x1 - 2 * x2 + a1 + a2) + square * (3 * x2 - 3 * x1 - a2 - 2 * a1) + stride * a1 + x1);
               	int y = (int) (cube * (2 * y1 - 2 * y2 + b1 + b2) + square * (3 * y2 - 3 * y1 - b2 - 2 * b1) + stride * b1 + y1);

                // Swap to the next sprite image
                if (swapPending && stride >= cutOff) {
                	// From here on the sprite shows the next slide's tile, so the picture changes
                	// in the middle of the move.
                	Tile activeTile = tiles[nextSlide.spriteTile];
                	movingSprite.setImage(activeTile.image, activeTile.width, activeTile.height,
                	             activeTile.x, activeTile.y);
                	swapPending = false;
                }

                movingSprite.setLocation(x, y);

                try{
                Thread.sleep(velocity);
                }
                catch(Exception e){System.out.println("error la #10");}
            }

            // The float stride may stop short of 1, so the sprite is placed exactly on the target
            // at the end.
            movingSprite.setLocation(x2, y2);

                try{
        	        Thread.sleep(velocity);}
                catch(Exception e){
                	System.out.println("error la #11");
                                  }
        }

            // Do not exceed limit !
            if(cnt+1 < limit) {
                // currentSlide does not move past the last slide, while cnt still grows and ends
                // the while loop.
                setCurrentSlide(currentSlide+1);
                }

            cnt++;
            }



        try{
            // Holds the last slide for a second before the show rewinds.
            Thread.sleep(1000);
            }
         catch(Exception e){
         	System.out.println("error la #12");
         }

        // Rewind
		setCurrentSlide(0);

        // A looping show keeps the pause button, since playback goes on.
        if( !loopPlayback ){
            pauseButton.setVisible(false);
            playButton.setVisible(true);
        }

        // Slide 0 is shown again before the finish is reported, and with loopPlayback the next
        // pass starts from it.
        showSlide(currentSlide);
        notifyFinished();
        }while( loopPlayback );
    }

/** Set interface language
 * @param newLang Language code
 */
    protected void setLanguage(String newLang)
    {
        int index;

        // Unknown or missing codes fall back to index 0: "fr" gives 1, while null or "de" run the
        // index up to languageCount and end at "us".
        if (newLang != null) {
            for (index = 0; index < languageCount; index++)
                if ( newLang.equals( languages[index] ) )
                    break;
        } else
            index = languageCount;

        if (index == languageCount)
            index = 0;

        loadMessages(new Locale(languages[index], "", ""));
    }

/** Load language resources
 * @param userLocale Language locale
 */
    protected void loadMessages(Locale userLocale)
    {
        // A null locale uses the user.language system property instead.
        if(userLocale == null) {
            userLocale = new Locale(System.getProperty("user.language"),"","");
        }

        // Only French gets ControlLabels; every other language, including "us", gets
        // MessageBundle.
        if(userLocale.getLanguage().equals(Locale.FRENCH.getLanguage()))
            messages = new ControlLabels();
        else
            messages = new MessageBundle();
    }

protected boolean checkSerial(String serial)
    {
		// A valid serial has 23 characters and starts with "LE"; every failure calls fail(), which
		// stops and exits.
		if(serial.length() != 23)
		{
			fail("Hacked file, stopping viewlet!");
			return false;
        }
		if(serial.charAt(0) == 'L' && serial.charAt(1) == 'E')
		{
			int accu = 0;
			// The five leading characters are summed; the first three hex digits of the sum must
			// appear at positions 6, 8 and 10.
			for(int tg=0;tg<5;tg++)
				accu += serial.charAt(tg);
			String checksum = Integer.toHexString(accu);
			for(int tg=0;tg<3;tg++)
			{
				if(checksum.charAt(tg) != serial.charAt(6+tg*2))
				{
					fail("Hacked file, stopping viewlet!");
					return false;
		        }
			}

            accu = 0;
            // Characters 11 to 22 are summed the same way; the first three hex digits of that sum
            // must appear at positions 5, 7 and 9.
            for(int tg=11;tg<23;tg++)
				accu += serial.charAt(tg);
			String stop = Integer.toHexString(accu);
			for(int tg=0;tg<3;tg++)
			{
				if(stop.charAt(tg) != serial.charAt(5+tg*2))
				{
					fail("Hacked file, stopping viewlet!");
					return false;
		        }
			}
			return true;
		}
		else
		{
			fail("Hacked File, stopping viewlet!");
			return false;
		}
	}

/** Dump debug text
 * @param text Debug text
 */
    protected void debug (String text)
    {
        // Output goes to standard output with a "DEBUG: " prefix.
        if(debugEnabled)
            System.out.println("DEBUG: " + text);

    }

/** Dump error text and exit
 * @param text Error text
 */
    protected void fail(String text)
    {
        // Display error
        System.out.println(text);
        // The message goes to standard output, the error frame and the browser status line before
        // stop() releases everything and the process exits.
        statusDisplay.showError(text);
        showStatus(text);

        // Cancel processing
        stop();
        System.exit(0);
    }

/** Dump error text
 * @param text Error text
 */
    protected void reportError(String text)
    {
        // Display error
        System.out.println(text);
        // Same three outputs as fail(), but playback and state are left untouched.
        statusDisplay.showError(text);
        showStatus(text);
    }

    // Read the host page
    private String readPageHtml()
    {
        String pageHtml = "";
        DataInputStream reader = null;
        try
        {
            debug((new StringBuffer("page html:")).append(getDocumentBase()).toString());
            // Read byte by byte from the host page; a byte of -1 or the end of the stream ends the
            // text, and any other failure gives "".
            reader = new DataInputStream(getDocumentBase().openStream());
            byte letter = reader.readByte();
            while(letter != -1)
            {
                // Each byte is sign-extended into a char, so bytes above 127 become chars from
                // U+FF80 up rather than their Latin-1 values.
                pageHtml = (new StringBuffer(String.valueOf(pageHtml))).append((char)letter).toString();
                letter = reader.readByte();
            }
        }
        catch(EOFException ex) { }
        catch(Exception e)
        {
        	pageHtml = "";
        	System.out.println((new StringBuffer("error la #14")).toString());
        }
        debug((new StringBuffer("read:")).append(pageHtml).toString());
        FilterInputStream tmpStream = reader;
		try
        {
			tmpStream.close();
			debug("closing html stream");
		}
		catch(Exception e)
		{
			System.out.println((new StringBuffer("error la #15")).toString());
		}
        return pageHtml;
    }

    protected boolean checkJar()
    {
        // As written here every jar check passes.
        return true;
    }

  	protected String callPageScript(String function)
  	{
  		JSObject js = JSObject.getWindow(this);
  		try
  		{
			// The command is wrapped for the page function: "setinfos('x')" becomes
			// processLeelouCmd("document.leeloulogoloader.setinfos('x')"); script errors are
			// printed and "Ok" is still returned.
			String script = "processLeelouCmd(\"document.leeloulogoloader." + function + "\");";
            js.eval(script);
        }
        catch(Exception e)
        {
        	System.out.println("error la #18");
        }
  		return "Ok";
  	}

  	public void setCmdAnswer(Object answer)
  	{
  		// null is stored as "", and any other value is cast to String.
  		if(answer==null)
  			cmdAnswer = "";
  		else
  			cmdAnswer = (String)answer;
  	}

  	public String getCmdAnswer()
  	{
  		return(cmdAnswer);
  	}



  	// Sums the characters of both strings and compares the hex sum
  	protected boolean verifyChecksum(String left, String mid, String right)
  	{
  		// Character codes are summed as long and compared with right as lowercase hex: "A" and "B"
  		// give 65 + 66 = 131, so right must be exactly "83".
  		long check = 0;
        int cnt;

  		for(cnt = 0; cnt < left.length(); cnt++)
  		{
  			long tmp = left.charAt(cnt);
  			check += tmp;
  		}

  		for(cnt = 0; cnt < mid.length(); cnt++)
  		{
  			long tmp = mid.charAt(cnt);
  			check += tmp;
  		}

		String fromPage = Long.toHexString(check);

		if(fromPage.equals(right))
			return true;
		else
			return false;
  	}

    // Compares the host page against the expected HTML template ('*' matches any character)
  	private boolean verifyPageHtml()
  	{
        // An empty page means it could not be read, and the check fails.
        String pageHtml = readPageHtml();
        if(pageHtml=="")
            return false;

        String query = "";

        // The query starts with the creation time, RAM, OS code, OS version and OS language; the
        // partner and affiliate parts are put in front of it.
        query = (new StringBuffer("&vct=")).append(creationTime).append("&ram=").append(ramSize).append("&osn=").append(osCode).append("&osv=").append(osVersion).append("&osl=").append(osLanguage).toString();
        if(partnerName != null)
        {
        	query = (new StringBuffer("&pan=")).append(partnerName).append(query).toString();
        }

        if(affiliateKey != null)
        {
        	// Star runs in the template match any characters in the page, so the affiliate number
        	// and the key's surroundings may vary.
        	query = (new StringBuffer("&asn=*******&afn=*")).append(affiliateKey).append("*").append(viewerParam).append(query).toString();
        }
		else
            query = (new StringBuffer("&asn=0000000")).append(query).toString();

        String urlimage = (new StringBuffer("http://ad.vendor.example/servlet/get?action=image")).append(query).toString();

        // Generate HTML
        String buffer = "";
        // Every line below is part of the expected page text, so any change to spacing, case or
        // wording changes which pages are accepted.
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<! DO NOT CHANGE THIS CODE. THE PLAYER APPLET WILL NO LONGER WORK !>\n").append("\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<HTML>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("<HEAD>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<TITLE>").append(viewletName.substring(0,viewletName.lastIndexOf(".viewlet"))).append(" Viewlet</TITLE>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<meta name=\"Keywords\" content=\"viewlet, vendor, leelou, help, frequently asked questions, faqs, demonstrations, training, viewlets, help files, software help, software demonstrations, online assistance, authoring tool\">\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<meta name=\"Description\" content=\"small fast and easy files that work across platforms and browsers to show the user how to use software or websites with online help and demonstrations.\">\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</HEAD>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();

        // '#******' accepts any six-character background colour.
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<BODY BGCOLOR='#******' leftmargin=0 rightmargin=0 topmargin=0>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("<DIV ID='LeelouStatic' STYLE='position:absolute; top:10; left:10; width:").append(pageWidth).append("; visibility:visible'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<CENTER>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <APPLET CODE=leelouBanner.class ARCHIVE='leelou").append(archiveVersion).append(".jar' WIDTH='468' HEIGHT='60'></APPLET>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("</CENTER>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</DIV>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("<SCRIPT language='javascript'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("function Leelou_show_Dynamic()\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    {\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    if (navigator.appName.substring(0,8) == 'Netscape')\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        {\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        document.LeelouStatic.visibility='hidden';\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        document.LeelouDynamic.visibility='visible';\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        }\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    else\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        {\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        LeelouStatic.style.visibility='hidden';\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        LeelouDynamic.style.visibility='visible';\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        }\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    }\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</SCRIPT>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("<DIV ID='LeelouViewlet' STYLE='position:absolute; top:80; left:10; width:").append(pageWidth).append("; visibility:visible'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<CENTER>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <APPLET name=leelouviewlet CODE=leelouApplet.class ARCHIVE='leelou").append(archiveVersion).append(".jar' WIDTH=").append(viewletWidth).append(" HEIGHT=").append(viewletHeight).append(" MAYSCRIPT>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=leelouName VALUE='").append(viewletName).append("'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=leelouWidth VALUE='").append(viewletWidth).append("'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=leelouHeight VALUE='").append(viewletHeight).append("'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=closeWindow VALUE='").append(closeWindow).append("'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=loop VALUE='").append(loopPlayback).append("'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=hideMagneto VALUE='").append(hideMagneto).append("'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <PARAM NAME=langage VALUE='").append(getMainApplet().getParameter("langage")).append("'>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("    </APPLET>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</CENTER>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</DIV>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("<DIV ID='LeelouDynamic' STYLE='position:absolute; top:10; left:10; width:").append(pageWidth).append("; visibility:hidden'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<CENTER>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("    <a href=http://ad.vendor.example/servlet/get?action=url target='_blank'>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").append("<!----------------------------------------------- replace asn=xxxxxxx with   asn=[your affiliate number] -------->").append("\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("        <img border=0 src=").append(urlimage).append(" OnLoad=Leelou_show_Dynamic()></a>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</CENTER>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</DIV>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("</BODY>\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("</HTML>\n").toString();

        buffer = (new StringBuffer(String.valueOf(buffer))).append("\n").toString();
        buffer = (new StringBuffer(String.valueOf(buffer))).append("<! DO NOT CHANGE THIS CODE. THE PLAYER APPLET WILL NO LONGER WORK !>").append("\n").toString();

        // Compares only as many characters as the page holds; a '*' in the template matches any
        // page character, every other character must be equal.
        for(int cnt = 0; cnt != pageHtml.length(); cnt++)
            if(!( buffer.charAt(cnt) == '*') && !(pageHtml.charAt(cnt) == buffer.charAt(cnt)))
                return false;

        return true;
  	}

  	public int checkWord(String word, int iterator, String phrase)
  	{
  		// Skips spaces and control characters from iterator, then word must start exactly there:
  		// phrase "  <HTML>", word "<HTML>" and iterator 0 return 8, a different word returns -1.
  		while(phrase.charAt(iterator) <= ' ')
  			iterator++;

  		if(iterator != phrase.indexOf(word, iterator))
  			return -1;
  		else
            return iterator + word.length();
  	}

  	public void askSerial()
  	{
  	}

  	public void askInfos()
  	{
  		// Polls every 50 ms while userInfo is null, then passes it to the page through
  		// callPageScript.
  		while(userInfo == null)
  		{
  			try
  			{
  				Thread.sleep(50);
                }
  			catch(Exception e)
  			{
  				System.out.println("error la #20");
  			}
  		}
  		callPageScript("setinfos('" + userInfo + "')");
  	}


  	public void showVCR(boolean on)
  	{
    		// Clearing showMagneto makes later visibility updates in run() follow hideMagneto
    		// instead.
    		showMagneto = false;
    		toolbar.setVisible(on);
  	}

	// Draw image with offset
	private void drawOffsetImage(Image img, int x, int y, int width, int height)
    {
        // Copies the rectangle x, y, width, height of img to the same place in the back buffer:
        // with x 100, y 50 and size 200 x 80, img's area from 100,50 to 300,130 is drawn at
        // 100,50.
        Image grabImg = createImage(width, height);
        Graphics grabGrfx = grabImg.getGraphics();

        grabGrfx.setClip(0, 0, width, height);
        grabGrfx.drawImage(img, - x, - y, this);
        grabGrfx.dispose();

        slideView.backGraphics.drawImage(grabImg, x, y, this);

        img.flush();
    }

	// Read a data block of the given size from the viewlet stream
	private byte[] readBlock(int size) throws IOException {
		// Reads exactly size bytes in chunks of at most 64 KiB; a negative size or an early end of
		// stream throws, and size 0 gives an empty array.
		if(size < 0)
			throw new IOException("invalid block size: " + size);
		byte[] chunk = new byte[Math.min(size, 65536)];
		ByteArrayOutputStream block = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while(remaining > 0) {
			// read may return fewer bytes than asked, so the loop counts down what is left: 150000
			// bytes take at least three reads, 65536 + 65536 + 18928.
			int count = input.read(chunk, 0, Math.min(chunk.length, remaining));
			if(count < 0)
				throw new EOFException();
			block.write(chunk, 0, count);
			remaining -= count;
		}
		return block.toByteArray();
	}

	// Ensure an index read from the viewlet refers to an existing element
	private static void checkIndex(int index, int length) throws IOException {
		// Valid indices run from 0 to length - 1; the IOException lands in loadViewlet's catch.
		if(index < 0 || index >= length)
			throw new IOException("index out of range: " + index);
	}

	private static String deriveKey(String enc, String pad) {
		char tt;
		String tc = "";
		// Both strings need at least five characters. Each pad char maps to 'a' + code % 26, and
		// the key char is (52 + enc char - that) % 26 + 97: pad '9' (57) gives 'f', and enc 'k'
		// then gives 57 % 26 = 5, so 'f'.
		for(int qqq = 0; qqq != 5; qqq++)
		{
			char wc = (char)(((int)pad.charAt(qqq)) % 26 + 97);
			tt = (char)(((52+(enc.charAt(qqq)-wc)) % 26) + 97);
			tc=tc + tt;
		}
		return tc;
	}

  	protected String getDocumentBaseText()
  	{
  		// The document base captured in init; "" before init has run.
  		return documentBase;
  	}

}
