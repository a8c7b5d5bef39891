/*
 * Mutable holder for a single label string.
 */
package unnamed;

public class LabelHolder {
    
    private String label;
    
    public LabelHolder(String label) {
        setLabel(label);
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
}
