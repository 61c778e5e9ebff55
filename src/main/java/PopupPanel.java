import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Panel that shows an image with an optional 20-pixel title strip above or below it. It can be
 * dragged, and the title hides when its timer fires.
 */
public class PopupPanel extends Panel implements MouseMotionListener, Runnable, ActionListener {
	private Image 		image;
	private boolean 	hovered = false;
	private boolean		active = true;
	private int 		startX, startY, dragOffsetX, dragOffsetY;
	private int			maxWidth, maxHeight;
	
	boolean			dirty = false;
	
	/* State machine. State values are:
	 *
	 * 0						No title, image is all the way at the top
	 * STATE_TOP_TITLE			Draw the title area at the top
	 * STATE_BOTTOM_TITLE		Draw the title area at the bottom
	 */
	int 				state, lastState;
	/**
	 * A title grows the panel by 20 pixels. STATE_TOP_TITLE also moves the panel up 20 so the
	 * image keeps its place on screen.
	 */
	final int 			STATE_TOP_TITLE = 1, STATE_BOTTOM_TITLE = 2;
	
	/* Window painting stuff */
	private Color 		fillColor = new Color (229, 229, 229);
	private Color		borderColor = new Color (157, 157, 157);
	private String 		title;
	private Font 		font = new Font ("Arial", Font.PLAIN, 10);
	private FontMetrics	fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics (font);
	
	public Thread		thread;
	public leelouApplet	applet;
	
	TimerThread			timer;
	
	boolean				dragging = false;
	
	public PopupPanel (leelouApplet applet, Image image, int width, int height) {
		this.applet = applet;
		this.image = image;
		this.maxWidth = width;
		this.maxHeight = height;
		
		// Needed so processMouseEvent and processMouseMotionEvent receive events even with no
		// listeners registered.
		enableEvents (AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		
		// Created but not started. A Thread can be started only once, so resetThread supplies a
		// fresh one for each new run.
		thread = new Thread (this);
		
		timer = null;
	}	
	
	public void listenToChildren () {
		/* Send mouse motion events from the children up to the panel */
		Component children[] = this.getComponents ();
		for (int index = 0; index < children.length; index++) {
			// Drag events on a child reach this panel through mouseDragged. Their coordinates are
			// relative to the child, not the panel.
			children[index].addMouseMotionListener (this);
		}
	}
	
	/* paint -- paint the interface */
	public void paint (Graphics g) {
		// Extra height beyond the image: 2 with no title, 22 with one, matching the sizes set in
		// setState.
		int paneHeight = getSize().height - image.getHeight (this);
		/* Paint the interface based on the situation */
		switch (state) {
			/* ==========  No title or hover ========== */
			case 0:
				g.drawImage (image, 1, 1, this);
				
				/* Draw the border */
				g.setColor (Color.black);
				g.drawRect (0, 0, getSize().width - 1, getSize().height - 1);
				break;
				
			/* ==========  Draw the title at the top ========== */
			case STATE_TOP_TITLE:
				/* Draw the image */
				g.drawImage (image, 1, this.getSize().height - image.getHeight (this) - 1, this);
				
				/* Draw the border */
				g.setColor (Color.black);
				g.drawRect (0, 0, getSize().width - 1, getSize().height - 1);				
				
				/* Draw the top */
				g.setColor (fillColor);
				g.fillRect (1, 1, getSize().width - 2, 20);
				
				
				/* Draw the edges */
				g.setColor (borderColor);
				g.drawLine (1, paneHeight - 2, getSize().width - 2, paneHeight - 2);
				g.drawLine (getSize().width - 2, 0, getSize().width - 2, paneHeight - 2);
				g.setColor (Color.white);
				g.drawLine (1, 1, 1, paneHeight - 2);
				g.drawLine (1, 1, getSize().width - 2, 1);
				
				/* Draw the title */
				g.setColor (Color.black);
				g.setFont (font);
				// title is not null here, because these states are entered only from showTitle
				// with a non-null title. The text is centred horizontally, with its baseline at 15
				// inside the 20-pixel strip.
				g.drawString (title, (getSize().width - fontMetrics.stringWidth (title)) / 2, 15);
				break;
			
			/* ==========  Draw the title at the bottom ========= */
			case STATE_BOTTOM_TITLE:
				/* Draw the image */
				g.drawImage (image, 1, 1, this);
				
				/* Draw the border */
				g.setColor (Color.black);
				g.drawRect (0, 0, getSize().width - 1, getSize().height - 1);
				
				/* Draw the bottom */
				g.setColor (fillColor);
				g.fillRect (1, paneHeight + 4, getSize().width - 2, 18);
				
				/* Draw the edges */
				g.setColor (Color.white);
				g.drawLine (1, paneHeight + 4, getSize().width - 2, paneHeight + 4);
				g.drawLine (1, paneHeight + 4, 1, getSize().height - 2);
				g.setColor (borderColor);
				g.drawLine (getSize().width - 2, paneHeight + 4, getSize().width - 2, getSize().height - 2);
				g.drawLine (1, getSize().height - 2, getSize().width - 2, getSize().height - 2);
				
				/* Draw the title */
				g.setColor (Color.black);
				g.setFont (font);
				g.drawString (title, (getSize().width - fontMetrics.stringWidth (title)) / 2, paneHeight + 16);
				break;
		}
		
		// Lets the container paint its lightweight children over the image.
		super.paint (g);
	}
	
	/* update -- repaint only, no erase */
	public void update (Graphics g) {
		// Skipping the default background clear avoids flicker.
		paint (g);
	}
	
	protected void processMouseEvent (MouseEvent e) {
		Point	point = e.getPoint();
		
		switch (e.getID()) {
			/* ==========  Mouse down ========== */
			case MouseEvent.MOUSE_PRESSED:
				dragging = true;
				// The release moves the panel by its distance from this point.
				dragOffsetX = point.x;
				dragOffsetY = point.y;
				
				/* Change the cursor to a move cursor to show that we're dragging */
				setCursor (new Cursor (Cursor.MOVE_CURSOR));
				break;
			
			/* ==========  Mouse up ========== */
			case MouseEvent.MOUSE_RELEASED:
				/* Reset the cursor back to normal */
				setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
				
				// A release that the slide view hands on, with no press on the panel, moves nothing.
				if (!dragging) break;
				dragging = false;
				
				/* Move the thing*/
				setLocation (getLocation().x + point.x - dragOffsetX, getLocation().y + point.y - dragOffsetY);
				break;
				
			/* ==========  Mouse exited ========== */
			case MouseEvent.MOUSE_EXITED:
				/* Set the state so that we can paint the interface properly */
				setState (0);
				break;
		}
		
		super.processMouseEvent (e);
	}
	
	protected void processMouseMotionEvent (MouseEvent e) {
		super.processMouseMotionEvent (e);
	}
	
	/**
	 * Keeps the panel inside 0..maxWidth-width and 0..maxHeight-height. Example: maxWidth 400,
	 * width 102, x 350 gives x 298. The upper clamp runs last, so a panel wider than maxWidth ends
	 * at a negative x.
	 */
	public void setLocation (int x, int y) {
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (x >= maxWidth - getSize().width) x = maxWidth - getSize().width;
		if (y >= maxHeight - getSize().height) y = maxHeight - getSize().height;
		
		super.setLocation (x, y);
		
		repaint ();
	}
	
	public void showTitle (String newTitle) {
		if (newTitle != null) {
			/* Set the title */
			title = newTitle;
			
			// Within 20 pixels of the bottom limit, the title goes on top so the panel grows
			// upward.
			if (getLocation().y >= maxHeight - getSize().height - 20)
				setState (STATE_TOP_TITLE);
			else 
				setState (STATE_BOTTOM_TITLE);
			
			// Stop the earlier timer so it cannot hide this new title. Each call restarts the 3000
			// ms countdown.
			if (timer != null) {
				timer.removeActionListener (this);
				timer.stop ();
			}
			
			// actionPerformed hides the title only for the command "timer".
			timer = new TimerThread (3000, "timer", true);
			timer.addActionListener (this);
			timer.start ();
		} else {
			setState (0);
			
			if (timer != null) {
				timer.stop ();
				timer.removeActionListener (this);
			}
			timer = null;
		}
	}
	
	private void setState (int newState) {
		// Same state: only repaint, so a changed title shows without resizing or moving the panel
		// again.
		if (newState == state) {
			repaint();
			return;	
		}
		
		switch (newState) {
			/* No title or hovering, just show the image */
			case 0:
				/* Reset the size of the window */
				setSize (image.getWidth(this) + 2, image.getHeight(this) + 2);
				
				// Only the top title shifted the children and the panel, so only leaving it moves
				// them back.
				if (state == STATE_TOP_TITLE) {
					/* Reset the component y coordinates */
					Component children[] = getComponents ();
					for (int index = 0; index < children.length; index++) {
						children[index].setLocation (children[index].getLocation().x, 2);
					}
					
					/* Reset the panel's position */
					setLocation (getLocation().x, getLocation().y + 20);
				}
				
				state = 0;
				break;
				
			/* Draw the title at the top */
			case STATE_TOP_TITLE: {
				/* Resize the window */
				setSize (image.getWidth(this) + 2, image.getHeight (this) + 22);
				
				/* Reset the component y coordinates */
				Component children[] = getComponents ();
				for (int index = 0; index < children.length; index++) {
					children[index].setLocation (children[index].getLocation ().x, 22);
				}
				
				// Set before setLocation so the repaint it triggers paints the new layout.
				state = STATE_TOP_TITLE;
				
				/* Reset the panel's position */
				setLocation (getLocation().x, getLocation().y - 20);
				break;
			}
				
			/* Draw the title at the bottom */
			case STATE_BOTTOM_TITLE:
				/* Resize the window */
				setSize (image.getWidth(this) + 2, image.getHeight (this) + 22);
				
				
				// Switching straight from the top title undoes the top layout first.
				if (state == STATE_TOP_TITLE) {
					/* Reset the component y coordinates */
					Component children[] = getComponents ();
					for (int index = 0; index < children.length; index++) {
						children[index].setLocation (children[index].getLocation().x, 2);
					}
					
					/* Reset the panel's position */
					setLocation (getLocation().x, getLocation().y + 20);
				}
				
				state = STATE_BOTTOM_TITLE;
				break;
		}
		
		repaint ();
	}
	
	public void mouseDragged (MouseEvent e) {
		processMouseMotionEvent (e);
	}
	public void mouseMoved (MouseEvent e) {
		hovered = false;
	}
	
	/* run -- show the continue title and toggle the play/pause buttons */
	public void run () {
		// Never returns. It alternates play and pause every 500 ms and re-shows the title each
		// round, restarting its 3-second timer, so the title stays up while this runs.
		while (true) {
			/* Set the title */
			showTitle (leelouApplet.messages.getString ("continue"));
			applet.showPlayButton ();
			
			try {
				Thread.sleep (500);
			} catch (Exception cantSleep) {}
			
			applet.showPauseButton ();
			
			try {
				Thread.sleep (500);
			} catch (Exception cantSleep) {}
		}
	}
	
	/* resetThread -- create a fresh thread */
	public void resetThread () {
		thread = new Thread (this);
	}
	
	/* actionPerformed -- hide the title when the timer fires */
	public void actionPerformed (ActionEvent e) {
		String	message = e.getActionCommand();
		if (message != null && message.equals ("timer")) {
			showTitle (null);
		}
	}
	
	public boolean isActive () {
		return this.active;
	}
	
	public boolean isDragging () {
		return this.dragging;
	}
}
