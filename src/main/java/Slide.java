import java.util.Vector;

/**
* The Slide class holds one slide of a viewlet as leelouApplet.loadViewlet reads it.
*/
public class Slide {

    byte flags;
    short imageIndex;
    Vector<Integer> backgrounds;
    int tempo;

    // sprite
    short spriteTile;
    short spriteX;
    short spriteY;
    short easeAmount;
    short blendTime;
    short moveMode;

    // text block
    short textIndex;
    byte textStyle;
    short textX;
    short textY;
    short textWidth;
    short textHeight;

    // caption
    short captionIndex;
    byte captionAlign;
    short captionX;
    short captionY;
    short captionWidth;
    short captionHeight;
    short captionRed;
    short captionGreen;
    short captionBlue;

    // interaction: the target, the wrong and hint messages, the expected answer
    short answerIndex = -1;
    short left;
    short top;
    short width;
    short height;
    byte maxAttempts;
    byte clickMode;
    short wrongX;
    short wrongY;
    short wrongWidth;
    short wrongHeight;
    short hintX;
    short hintY;
    short hintWidth;
    short hintHeight;
    short wrongTextIndex = -1;
    short hintTextIndex = -1;

    /**
    * Drops the background list.
    */
    public void release() {
        backgrounds = null;
    }

}
