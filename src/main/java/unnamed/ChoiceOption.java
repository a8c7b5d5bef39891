/*
 * Holds a titled on/off option; getValue returns the integer given to setValues for the current
 * enabled state, or 0 before setValues runs.
 */
package unnamed;

public class ChoiceOption {

    public String title;
    public boolean enabled;

    private int onValue;
    private int offValue;

    public ChoiceOption(String title, boolean enabled) {
        this.title = title;
        this.enabled = enabled;
    }

    public int getValue() {
        return enabled ? onValue : offValue;
    }

    public void setValues(int onValue, int offValue) {
        this.onValue = onValue;
        this.offValue = offValue;
    }
}
