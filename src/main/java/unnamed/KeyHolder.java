/*
 * Mutable holder for a single key string.
 */
package unnamed;

public class KeyHolder {
    
    private String key;
    
    public KeyHolder(String key) {
        setKey(key);
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
}
