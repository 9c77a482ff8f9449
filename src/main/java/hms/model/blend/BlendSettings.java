package hms.model.blend;

/**
 * The blending options of a basin model: whether its elements' computed flows may be blended with
 * observed flows in a forecast (the basin file's "Allow Blending" line).
 */
public class BlendSettings {
    private boolean allowBlending;

    public boolean isAllowBlending() {
        return allowBlending;
    }

    public void setAllowBlending(boolean allowBlending) {
        this.allowBlending = allowBlending;
    }
}
