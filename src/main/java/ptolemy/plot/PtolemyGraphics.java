package ptolemy.plot;

import java.awt.Graphics;
import java.text.AttributedCharacterIterator;

/** An abstract Graphics in which
    <pre>
    void drawString(AttributedCharacterIterator iterator, 
                    int x,
                    int y)
    </pre>
    is not supported and throws a RuntimeException.
  */
public abstract class PtolemyGraphics extends Graphics {
    /**
     * Every subclass inherits this throwing version; the message names EPSGraphics whatever the
     * concrete subclass is.
     */
    public void drawString(AttributedCharacterIterator iterator, 
                           int x, 
                           int y) {
        throw new RuntimeException("Sorry, drawString(java.text.AttributedCharacterIterator, int , int) is not implemented in EPSGraphics");
    }
}
