/*
 * Holder for one url string; the field is public, so it can also be read and written without the
 * accessors.
 */
package unnamed;

public class UrlHolder {
    
    public String url;
    
    public UrlHolder(String url) {
        setUrl(url);
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}
