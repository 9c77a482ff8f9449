package hms.gui.basin.table;

import java.beans.PropertyChangeSupport;

/**
 * Basin sediment parameters row. It holds the edited text of the basin-level sediment settings;
 * its listeners (ParamsBasinListener, ParamsNameListener, DiameterTableListener) write the model's
 * changes into it, and each change is fired to the row's property listeners.
 */
public class ParamsEditor {
    /** The flag text for a set flag. */
    static final String FLAG_TRUE = Boolean.toString(true);
    /** The flag text for a cleared flag. */
    static final String FLAG_FALSE = Boolean.toString(false);

    String name;
    final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private String primaryValue;
    private String secondaryValue;
    private String tertiaryValue;
    private String quaternaryValue;
    private String flag;
    private String text;
    private String depositionMethod;
    private String erosionMethod;
    String diameterPattern;

    public void setPrimaryValue(String value) {
        String old = primaryValue;
        primaryValue = value;
        changeSupport.firePropertyChange("primaryValue", old, value);
    }

    public void setSecondaryValue(String value) {
        String old = secondaryValue;
        secondaryValue = value;
        changeSupport.firePropertyChange("secondaryValue", old, value);
    }

    public void setTertiaryValue(String value) {
        String old = tertiaryValue;
        tertiaryValue = value;
        changeSupport.firePropertyChange("tertiaryValue", old, value);
    }

    public void setQuaternaryValue(String value) {
        String old = quaternaryValue;
        quaternaryValue = value;
        changeSupport.firePropertyChange("quaternaryValue", old, value);
    }

    /** @param value FLAG_TRUE or FLAG_FALSE */
    public void setFlag(String value) {
        String old = flag;
        flag = value;
        changeSupport.firePropertyChange("flag", old, value);
    }

    public void setText(String value) {
        String old = text;
        text = value;
        changeSupport.firePropertyChange("text", old, value);
    }

    /** @param value the deposition method's label */
    public void setDepositionMethod(String value) {
        String old = depositionMethod;
        depositionMethod = value;
        changeSupport.firePropertyChange("depositionMethod", old, value);
    }

    /** @param value the erosion method's label */
    public void setErosionMethod(String value) {
        String old = erosionMethod;
        erosionMethod = value;
        changeSupport.firePropertyChange("erosionMethod", old, value);
    }

    /** @param value the pattern name of the diameter percent table */
    public void setDiameterPattern(String value) {
        String old = diameterPattern;
        diameterPattern = value;
        changeSupport.firePropertyChange("diameterPattern", old, value);
    }
}
