/*
 * Holds editable string copies of one bounded-recession basin's settings for one table row. These
 * are the initial flow type, the initial outflow, the initial discharge per area, the recession
 * constant and twelve monthly values. The constructor copies each value from the basin with
 * toString and attaches two listeners. Those listeners push later basin changes and element
 * renames back through the setters, so an edit from either side fires a PropertyChangeEvent named
 * after the field. The isXModified methods compare the current string with the basin's live value,
 * not with the copy taken at construction. Edits reach the basin only when dispose writes the
 * initial value, the recession constant and the months back, in that order.
 */
package hms.gui.basin.table;

import hms.FlowMode;
import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.recession.BoundedParameter;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.BoundedRecessionListener;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * adapt the model for the table model
 * this is a mapping between attribute and corresponding column
 */
public class BoundedRecessionModel implements Disposable2, ElementView, AttributeSetter {
    /**
     * Both constants are message strings that also serve as the stored value of initialType. The
     * combo box in BoundedRecessionTable offers the same two keys. syncBasinState maps the
     * per-area one to FlowMode.RATIO and anything else to FlowMode.FLOW.
     */
    static final String DISCHARGE_PER_AREA_TYPE = Messages.getString("Global_BoundedRecession_DisPerArea");
    static final String DISCHARGE_TYPE = Messages.getString("Global_BoundedRecession_Dis");

    private final BoundedRecession basin;  //this is the BoundedRecession Basin.
    /**
     * Edited values are kept as raw strings and reach the basin only when dispose passes them to
     * its setters.
     */
    private String initialType;
    private String initialOutflow;
    private String initialDischargePerArea;
    private String recessionConstant;
    private String january;
    private String february;
    private String march;
    private String april;
    private String may;
    private String june;
    private String july;
    private String august;
    private String september;
    private String october;
    private String november;
    private String december;
    /**
     * Package-private so that NameListener can overwrite it directly on a rename; getName and
     * getId both read it.
     */
    String name;
    /**
     * Package-private so that NameListener can fire its name event through the same support the
     * setters use; listeners added with addPropertyChangeListener therefore receive both kinds of
     * event.
     */
    final PropertyChangeSupport changeSupport;
    /**
     * Kept so that refresh can detach it; it is built with the same basin passed twice.
     */
    private BoundedRecessionListener flowListener;
    private final BasinEditorBase nameListener;

    public BoundedRecessionModel(BoundedRecession basin) {
        this.basin = basin;
        name = basin.getElement().getName();
        changeSupport = new PropertyChangeSupport(this);
        // Both initial values are copied whatever the current type, so switching the type in the
        // table shows the basin's value for the other mode without a reload.
        initialType = basin.isInitialDischargePerArea() ? DISCHARGE_PER_AREA_TYPE : DISCHARGE_TYPE;
        initialOutflow = basin.getInitialOutflow().toString();
        initialDischargePerArea = basin.getInitialDischargePerArea().toString();
        recessionConstant = basin.getRecessionConstant().toString();
        // Month indexes run from 0 for January to 11 for December, the same mapping that
        // InitialFlowListener and dispose use.
        january = basin.getMonthlyValue(0).toString();
        february = basin.getMonthlyValue(1).toString();
        march = basin.getMonthlyValue(2).toString();
        april = basin.getMonthlyValue(3).toString();
        may = basin.getMonthlyValue(4).toString();
        june = basin.getMonthlyValue(5).toString();
        july = basin.getMonthlyValue(6).toString();
        august = basin.getMonthlyValue(7).toString();
        september = basin.getMonthlyValue(8).toString();
        october = basin.getMonthlyValue(9).toString();
        november = basin.getMonthlyValue(10).toString();
        december = basin.getMonthlyValue(11).toString();

        // Both listeners are created only after every field has been filled.
        flowListener = new InitialFlowListener(this, basin, basin);
        nameListener = new NameListener(this, basin.getElement());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // Looked up from the current name on each call, so after a rename delivered through
        // NameListener the id follows the new name.
        return BasinLookup.of(name);
    }

    public String getInitialType() {
        return initialType;
    }

    /**
     * PropertyChangeSupport skips the event when the old and new values are equal and non-null, so
     * re-entering the same text notifies no one; this holds for every setter here.
     */
    public void setInitialType(String initialType) {
        String oldInitialType = this.initialType;
        this.initialType = initialType;
        changeSupport.firePropertyChange("initialType", oldInitialType, initialType);
    }

    /**
     * True when the chosen label disagrees with the basin's flag. For example, a basin flagged
     * per-area with initialType set to DISCHARGE_TYPE satisfies the first clause. A label matching
     * neither constant counts as modified whichever way the flag is set.
     */
    public boolean isInitialTypeModified() {
        return (basin.isInitialDischargePerArea() && !this.initialType.equals(DISCHARGE_PER_AREA_TYPE)) ||
               (!this.basin.isInitialDischargePerArea() && !this.initialType.equals(DISCHARGE_TYPE));
    }

    public String getInitialOutflow() {
        return initialOutflow;
    }

    public void setInitialOutflow(String initialOutflow) {
        String oldInitialOutflow = this.initialOutflow;
        this.initialOutflow = initialOutflow;
        changeSupport.firePropertyChange("initialOutflow", oldInitialOutflow, initialOutflow);
    }

    public boolean isInitialOutflowModified() {
        // Compares with the basin's live value rather than the constructor's copy, so text typed
        // back to the basin's current value is no longer marked as modified.
        return !this.initialOutflow.equals(basin.getInitialOutflow().toString());
    }

    public String getInitialDischargePerArea() {
        return initialDischargePerArea;
    }

    public void setInitialDischargePerArea(String initialDischargePerArea) {
        String oldInitialDischargePerArea = this.initialDischargePerArea;
        this.initialDischargePerArea = initialDischargePerArea;
        changeSupport.firePropertyChange("initialDischargePerArea", oldInitialDischargePerArea, initialDischargePerArea);
    }

    public boolean isInitialDischargePerAreaModified() {
        return !this.initialDischargePerArea.equals(basin.getInitialDischargePerArea().toString());
    }

    public String getRecessionConstant() {
        return recessionConstant;
    }

    public void setRecessionConstant(String recessionConstant) {
        String oldRecessionConstant = this.recessionConstant;
        this.recessionConstant = recessionConstant;
        changeSupport.firePropertyChange("recessionConstant", oldRecessionConstant, recessionConstant);
    }

    public boolean isRecessionConstantModified() {
        return !this.recessionConstant.equals(basin.getRecessionConstant().toString());
    }

    public String getJanuary() {
        return january;
    }

    public void setJanuary(String januaryValue) {
        String oldJanuary = january;
        january = januaryValue;
        changeSupport.firePropertyChange("january", oldJanuary, januaryValue);
    }

    public boolean isJanuaryModified() {
        // The monthly checks follow the same pattern, using indexes 0 through 11 in calendar
        // order.
        return !this.january.equals(basin.getMonthlyValue(0).toString());
    }

    public String getFebruary() {
        return february;
    }

    public void setFebruary(String febsatruaryValue) {
        String oldFebruary = this.february;
        this.february = febsatruaryValue;
        changeSupport.firePropertyChange("february", oldFebruary, febsatruaryValue);
    }

    public boolean isFebruaryModified() {
        return !this.february.equals(basin.getMonthlyValue(1).toString());
    }

    public String getMarch() {
        return march;
    }

    public void setMarch(String marchValue) {
        String oldMarch = march;
        march = marchValue;
        changeSupport.firePropertyChange("march", oldMarch, marchValue);
    }

    public boolean isMarchModified() {
        return !this.march.equals(basin.getMonthlyValue(2).toString());
    }

    public String getApril() {
        return april;
    }

    public void setApril(String aprilValue) {
        String oldApril = this.april;
        this.april = aprilValue;
        changeSupport.firePropertyChange("april", oldApril, aprilValue);
    }

    public boolean isAprilModified() {
        return !this.april.equals(basin.getMonthlyValue(3).toString());
    }

    public String getMay() {
        return may;
    }

    public void setMay(String mayValue) {
        String oldMay = may;
        may = mayValue;
        changeSupport.firePropertyChange("may", oldMay, mayValue);
    }

    public boolean isMayModified() {
        return !this.may.equals(basin.getMonthlyValue(4).toString());
    }

    public String getJune() {
        return june;
    }

    public void setJune(String juneValue) {
        String oldJune = this.june;
        this.june = juneValue;
        changeSupport.firePropertyChange("june", oldJune, juneValue);
    }

    public boolean isJuneModified() {
        return !this.june.equals(basin.getMonthlyValue(5).toString());
    }

    public String getJuly() {
        return july;
    }

    public void setJuly(String julyValue) {
        String oldJuly = this.july;
        this.july = julyValue;
        changeSupport.firePropertyChange("july", oldJuly, julyValue);
    }

    public boolean isJulyModified() {
        return !this.july.equals(basin.getMonthlyValue(6).toString());
    }

    public String getAugust() {
        return august;
    }

    public void setAugust(String augustValue) {
        String oldAugust = this.august;
        this.august = augustValue;
        changeSupport.firePropertyChange("august", oldAugust, augustValue);
    }

    public boolean isAugustModified() {
        return !this.august.equals(basin.getMonthlyValue(7).toString());
    }

    public String getSeptember() {
        return september;
    }

    public void setSeptember(String septemberValue) {
        String oldSeptember = this.september;
        this.september = septemberValue;
        changeSupport.firePropertyChange("september", oldSeptember, septemberValue);
    }

    public boolean isSeptemberModified() {
        return !this.september.equals(basin.getMonthlyValue(8).toString());
    }

    public String getOctober() {
        return october;
    }

    public void setOctober(String octoberValue) {
        String oldOctober = this.october;
        this.october = octoberValue;
        changeSupport.firePropertyChange("october", oldOctober, octoberValue);
    }

    public boolean isOctoberModified() {
        return !this.october.equals(basin.getMonthlyValue(9).toString());
    }

    public String getNovember() {
        return november;
    }

    public void setNovember(String novemberValue) {
        String oldNovember = this.november;
        this.november = novemberValue;
        changeSupport.firePropertyChange("november", oldNovember, novemberValue);
    }

    public boolean isNovemberModified() {
        return !this.november.equals(basin.getMonthlyValue(10).toString());
    }

    public String getDecember() {
        return december;
    }

    public void setDecember(String decemberValue) {
        String oldDecember = this.december;
        this.december = decemberValue;
        changeSupport.firePropertyChange("december", oldDecember, decemberValue);
    }

    public boolean isDecemberModified() {
        return !this.december.equals(basin.getMonthlyValue(11).toString());
    }
    /**
     * Writes the table's values back to the basin. Each basin setter returns an int; on any
     * nonzero result the same setter is called again with an empty string for that field. The
     * initial flow is written first through syncBasinState, then the recession constant, then the
     * months.
     */
    @Override
    public void dispose() {
        syncBasinState();
        if (basin.setRecessionConstant(recessionConstant) != 0) {
            basin.setRecessionConstant("");
        }
        // Each month is written with its own index and checked on its own, so a nonzero result for
        // one month does not stop the later months from being written.
        if (basin.setMonthlyValue(january, 0) != 0) {
            basin.setMonthlyValue("", 0);
        }
        if (basin.setMonthlyValue(february, 1) != 0) {
            basin.setMonthlyValue("", 1);
        }

        if (basin.setMonthlyValue(march, 2) != 0) {
            basin.setMonthlyValue("", 2);
        }

        if (basin.setMonthlyValue(april, 3) != 0) {
            basin.setMonthlyValue("", 3);
        }

        if (basin.setMonthlyValue(may, 4) != 0) {
            basin.setMonthlyValue("", 4);
        }

        if (basin.setMonthlyValue(june, 5) != 0) {
            basin.setMonthlyValue("", 5);
        }

        if (basin.setMonthlyValue(july, 6) != 0) {
            basin.setMonthlyValue("", 6);
        }

        if (basin.setMonthlyValue(august, 7) != 0) {
            basin.setMonthlyValue("", 7);
        }

        if (basin.setMonthlyValue(september, 8) != 0) {
            basin.setMonthlyValue("", 8);
        }

        if (basin.setMonthlyValue(october, 9) != 0) {
            basin.setMonthlyValue("", 9);
        }

        if (basin.setMonthlyValue(november, 10) != 0) {
            basin.setMonthlyValue("", 10);
        }

        if (basin.setMonthlyValue(december, 11) != 0) {
            basin.setMonthlyValue("", 11);
        }
    }

    /**
     * The flow mode is set before the value, and only the value for the selected type is written.
     * For example, with DISCHARGE_TYPE the mode becomes FlowMode.FLOW and initialOutflow is sent,
     * while an edit to initialDischargePerArea is not written.
     */
    private void syncBasinState() {
        this.basin.setInitialFlowMode(initialType.equals(DISCHARGE_PER_AREA_TYPE) ? FlowMode.RATIO : FlowMode.FLOW);
        if (initialType.equals(DISCHARGE_PER_AREA_TYPE)) {
            // A nonzero return is handled as in dispose, with a second call passing an empty
            // string.
            if (basin.setInitialDischargePerArea(initialDischargePerArea) != 0) {
                basin.setInitialDischargePerArea("");
            }
        } else {
            if (basin.setInitialOutflow(initialOutflow) != 0) {
                basin.setInitialOutflow("");
            }
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Calls detach on the basin listener and the name listener created in the constructor; this is
     * the only place in this class where either one is detached.
     */
    @Override
    public void refresh() {
        flowListener.detach();
        nameListener.detach();
    }

    /**
     * Accepts only the three parameter labels that BoundedRecessionTableModel.getColumnNames
     * returns, matched exactly against getLabel(false). Monthly values and the initial type cannot
     * be set this way, and any other name throws IllegalArgumentException.
     */
    @Override
    public void setAttribute(String attributeName, String value) {
        if (attributeName.equals(BoundedParameter.INITIAL_BASEFLOW.getLabel(false))) {
            this.setInitialOutflow(value);
        } else if (attributeName.equals(BoundedParameter.INITIAL_FLOW_RATIO.getLabel(false))) {
            this.setInitialDischargePerArea(value);
        } else if (attributeName.equals(BoundedParameter.RECESSION_FACTOR.getLabel(false))) {
            this.setRecessionConstant(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + attributeName);
        }
    }
}
