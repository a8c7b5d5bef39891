/*
 * Holder for one title string; the field is public, so it can also be read and written without the
 * accessors.
 */
package unnamed;

public class TitleHolder {
    
    public String title;
    
    public TitleHolder(String title) {
        setTitle(title);
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
}
