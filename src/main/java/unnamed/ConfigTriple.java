/*
 * Mutable holder for three strings, key, variant and value, with plain getters and setters.
 */
package unnamed;

public class ConfigTriple {
  
  private String key;
  private String variant;
  private String value;

  /**
   * Arguments arrive as value, variant, key, the reverse of the field order, so callers must pass
   * them in that order.
   */
  public ConfigTriple(String value, String variant, String key) {
    setValue(value);
    setVariant(variant);
    setKey(key);
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getVariant() {
    return variant;
  }

  public void setVariant(String variant) {
    this.variant = variant;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
