package app.spinner;

/**
 * One spinner entry: the label shown and, for speech engines, the engine's icon.
 */
public class RuleOption {
    private String value;
    private int icon;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
