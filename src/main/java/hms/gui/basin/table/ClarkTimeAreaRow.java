/*
 * Table row holding display-string copies of a Clark transform's subbasin name, time-area method,
 * time-area curve and Clark method. Setters change only these copies and fire property changes.
 * The is...Changed checks compare each copy with the transform to flag edited cells, and dispose
 * writes the copies back. A ClarkTimeAreaRowListener keeps the name current until refresh detaches
 * it.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TimeAreaMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ClarkTimeAreaRow implements Disposable2, ElementView, AttributeSetter {

    /**
     * The transform this row copies at construction and writes back to in dispose.
     */
    final ClarkTransform basin;

    String name;
    String timeAreaMethod;
    String timeAreaCurve;
    String clarkMethod;
    final PropertyChangeSupport changeSupport;
    final BasinEditorBase basinListener;

    public ClarkTimeAreaRow(ClarkTransform basin) {
        this.basin = basin;
        // The name is read from the owning basin, not the transform, and is later updated by
        // ClarkTimeAreaRowListener.
        this.name = basin.getBasin().getName();
        this.timeAreaMethod = basin.getTimeAreaMethod().getDisplayName();
        this.timeAreaCurve = basin.getTimeAreaCurve();
        this.clarkMethod = basin.getClarkMethod().getDisplayName();
        this.changeSupport = new PropertyChangeSupport(this);

        basinListener = new ClarkTimeAreaRowListener(this, basin.getBasin());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // The id is derived from the current display name, so it follows renames.
        return BasinLookup.of(name);
    }

    public String getTimeAreaMethod() {
        return timeAreaMethod;
    }

    public void setTimeAreaMethod(String newValue) {
        String oldValue = timeAreaMethod;
        this.timeAreaMethod = newValue;
        this.changeSupport.firePropertyChange("timeAreaMethod", oldValue, newValue);
    }

    public boolean isTimeAreaMethodChanged() {
        return !timeAreaMethod.equals(basin.getTimeAreaMethod().getDisplayName());
    }

    public String getTimeAreaCurve() {

        // With the default time-area method no curve applies, so the cell shows an empty string
        // whatever curve text is stored.
        if (TimeAreaMethod.fromDisplayName(timeAreaMethod).equals(TimeAreaMethod.DEFAULT)) {
            return "";
        }

        // An empty stored curve is shown as ComboBox.NONE_LABEL, so the combo box has an entry to
        // select.
        return timeAreaCurve.isEmpty() ? ComboBox.NONE_LABEL : timeAreaCurve;
    }

    public void setTimeAreaCurve(String newValue) {
        String oldValue = timeAreaCurve;
        // NONE_LABEL is stored as "", so isTimeAreaCurveChanged compares like with like against
        // the model. Example: choosing NONE_LABEL stores "", and the getter shows NONE_LABEL
        // again. The event carries the label as given.
        this.timeAreaCurve = newValue.equals(ComboBox.NONE_LABEL) ? "" : newValue;
        this.changeSupport.firePropertyChange("timeAreaCurve", oldValue, newValue);
    }

    public boolean isTimeAreaCurveChanged() {
        // This compares the raw stored text, so a curve left over under the default method can
        // still count as changed until dispose clears it.
        return !timeAreaCurve.equals(basin.getTimeAreaCurve());
    }

    String getClarkMethod() {
        return clarkMethod;
    }

    void setClarkMethod(String newValue) {
        String oldValue = this.clarkMethod;
        this.clarkMethod = newValue;
        changeSupport.firePropertyChange("clarkMethod", oldValue, this.clarkMethod);
    }

    boolean isClarkMethodChanged() {
        // Clark method changes are detected by display name, the same form the constructor copied.
        return !clarkMethod.equals(basin.getClarkMethod().getDisplayName());
    }

    @Override
    public void setAttribute(String attributeName, String value) {
    }

    @Override
    public void dispose() {
        // The Clark method is written first. The curve is cleared only when the time-area method
        // resolves to DEFAULT, so the model never keeps a curve for that method.
        basin.setClarkMethod(ClarkMethodType.fromDisplayName(clarkMethod));
        TimeAreaMethod timeAreaMethodType = TimeAreaMethod.fromDisplayName(timeAreaMethod);
        basin.setTimeAreaMethod(timeAreaMethodType);
        if (timeAreaMethodType.equals(TimeAreaMethod.DEFAULT)) {
            timeAreaCurve = "";
        }
        basin.setTimeAreaCurve(timeAreaCurve);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // Only the name listener is detached; the row no longer follows subbasin renames after
        // this.
        basinListener.detach();
    }
}
