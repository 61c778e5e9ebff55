/*
 * Provides a fixed key-to-label table of French labels for playback and navigation controls;
 * getContents returns it for ListResourceBundle lookups.
 */
import java.util.ListResourceBundle;

public class ControlLabels extends ListResourceBundle {
    static final Object[][] contents = {
        {"play", "Lecture"},
        {"pause", "Pause"},
        {"start", "Retour au d\u00E9but"},
        {"end", "Aller \u00E0 la fin"},
        {"previous", "Vue pr\u00E9cedente"},
        {"next", "Vue suivante"},
        {"exit", "Fermer la fen\u00EAtre"},
        {"continue", "Lecture pour continuer"},
};

    public Object[][] getContents() {
        return contents;
    }
}
