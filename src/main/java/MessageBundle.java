import java.util.ListResourceBundle;

/**
* Contains the tooltip texts of the viewer controls.
*/
public class MessageBundle extends ListResourceBundle {

	/**
	* Method getContents
	*
	* @return the key/text pairs of the tooltips
	*/
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * The keys are the lookup names for the control tooltips. The array is shared and returned as
	 * is, so callers must not modify it.
	 */
	static final Object contents[][] =
	{
		{"play", "Play/Resume applet"},
		{"pause", "Stop applet"},
		{"start", "Go to the first slide"},
		{"end", "Go to the last slide"},
		{"previous", "Go to the previous slide"},	
		{"next", "Go to the next slide"},
		{"exit", "Close the browser window"},
		{"continue", "Press play to continue"}
	};

}
