package hms.gui.dsspath;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Label for one row of a form: the row's name and, for a label that
 * carries units, the units of the value beside it, as "Name (units)".
 * <p>
 * <em>This class is not thread safe.</em></p>
 */
public class FormLabel extends JLabel {

    private static final Color highlightColor = Color.blue;

    /**
     * Row name without units.
     */
    protected String labelText;

    /**
     * Units shown after the name when this label carries units.
     */
    protected String units = "";

    /**
     * True when the label shows the units of its value.
     */
    protected final boolean showUnits;

    protected boolean active = true;

    protected boolean required = true;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public FormLabel(String text) {
        this(text, false);
    }

    /**
     * @param text row name
     * @param showUnits whether units set later are shown after the name
     */
    public FormLabel(String text, boolean showUnits) {
        super();
        this.showUnits = showUnits;
        this.labelText = text == null ? "" : text;
        updateText();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TEXT">
    private void updateText() {
        if (showUnits && units != null && !units.isEmpty()) {
            super.setText(labelText + " (" + units + ")");
        } else {
            super.setText(labelText);
        }
    }

    /**
     * Sets the row name; the units stay.
     */
    @Override
    public void setText(String text) {
        setLabelText(text);
    }

    public void setLabelText(String text) {
        labelText = text == null ? "" : text;
        updateText();
    }

    public String getLabelText() {
        return labelText;
    }

    // Other names callers use for setLabelText and getLabelText.
    public void resetText(String text) {
        setLabelText(text);
    }

    public void setValue(String text) {
        setLabelText(text);
    }

    public String getValue() {
        return getLabelText();
    }

    /**
     * Sets the units shown after the name; null or empty shows none.
     */
    public void setUnits(String units) {
        this.units = units == null ? "" : units;
        updateText();
    }

    public void setUnitsLabel(String units) {
        setUnits(units);
    }

    public void setSuffix(String units) {
        setUnits(units);
    }

    public String getUnits() {
        return units;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="STYLE">
    public void setBold(boolean bold) {
        Font font = getFont();
        if (font != null) {
            setFont(font.deriveFont(bold ? Font.BOLD : Font.PLAIN));
        }
    }

    /**
     * An inactive label is shown greyed, as for a parameter that the
     * current method does not use.
     */
    public void setActive(boolean active) {
        this.active = active;
        super.setEnabled(active);
    }

    public boolean isActive() {
        return active;
    }

    public void setLabelEnabled(boolean enabled) {
        setActive(enabled);
    }

    public void setHighlighted(boolean highlighted) {
        setForeground(highlighted ? highlightColor : UIManager.getColor("Label.foreground"));
    }

    /**
     * A label for a value that may be left blank is shown in italics.
     */
    public void setRequired(boolean required) {
        this.required = required;
        Font font = getFont();
        if (font != null) {
            setFont(font.deriveFont(required ? Font.PLAIN : Font.ITALIC));
        }
    }
    // </editor-fold>
}
