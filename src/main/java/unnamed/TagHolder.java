/*
 * Mutable holder for a single tag string.
 */
package unnamed;

public class TagHolder {
    
    private String tag;
    
    public TagHolder(String tag) {
        setTag(tag);
    }
    
    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
}
