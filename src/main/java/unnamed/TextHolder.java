/*
 * Mutable holder for a single text string.
 */
package unnamed;

public class TextHolder {
    
    private String text;
    
    public TextHolder(String text) {
        setText(text);
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
}
