/*
 * Represents one subbasin's tabular unit hydrograph settings as a table row. It holds the subbasin
 * name (methodName), the chosen table name and the number of passes, all as text. An empty table
 * name is shown as the no-name placeholder and mapped back to empty on dispose. Two listeners keep
 * the row in step with the transform and with the subbasin's name, and every setter fires a
 * PropertyChangeEvent through the shared changeSupport. refresh detaches both listeners.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.PassTable;
import hms.model.basin.transform.TabularParameter;
import hms.model.basin.transform.TabularTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class UnitHydrographRow implements Disposable2, ElementView, AttributeSetter {

    static final String NO_NAME_LABEL = Messages.getText("Global_UserUH_TableNoName");

    private final TabularTransform basin;

    private String name;
    private String passes;
    /**
     * Package-private so UhNameListener can overwrite it; getName and getId both read it.
     */
    String methodName;
    final PropertyChangeSupport changeSupport;

    private final PassTable tableListener;
    private final BasinEditorBase nameListener;

    public UnitHydrographRow(TabularTransform basin) {
        this.basin = basin;
        methodName = basin.getBasin().getName();
        changeSupport = new PropertyChangeSupport(this);

        // assign name
        name = basin.getUnitHydrographName();
        // An empty stored name becomes the placeholder so the table shows a selectable choice.
        if (name.isEmpty()) {
            name = Messages.getText("Global_UserUH_TableNoName");
        }

        // assign passes
        passes = "0";
        if (basin.getPassesValue().isDefined()) {
            passes = basin.getPassesValue().toString();
        }

        // attach listeners
        tableListener = new UhPassesListener(this, basin);
        nameListener = new UhNameListener(this, basin.getBasin());
    }

    @Override
    public String getName() {
        return this.methodName;
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(methodName);
    }

    public String getTableName() {
        return this.name;
    }

    /**
     * Sets the table name, not the subbasin name, and fires "unitHydrographTable".
     */
    public void setName(String value) {
        final String oldName = this.name;
        this.name = value;
        changeSupport.firePropertyChange("unitHydrographTable", oldName, value);
    }

    public boolean hasNameChanged(){
        String currentName = basin.getUnitHydrographName();
        // Applies the same empty-to-placeholder mapping as the constructor. For example, an empty
        // model name with the row showing the placeholder reports no change.
        if (currentName.isEmpty()) {
            currentName = NO_NAME_LABEL;
        }
        return !this.name.equals(currentName);
    }

    public String getPasses() {
        return this.passes;
    }

    public void setPasses(String parameter) {
        final String oldPasses = this.passes;
        this.passes = parameter;
        changeSupport.firePropertyChange("passes", oldPasses, parameter);
    }

    public boolean hasPassesChanged(){
        return !this.passes.equals(basin.getPassesValue().toString());
    }


    @Override
    public void dispose() {
        // Update basin with this context.
        basin.setUnitHydrographName(NO_NAME_LABEL.equals(name) ? "" : name);
        // A nonzero status from setting passes from text triggers a second call with the empty
        // string.
        if (0 != basin.indexOfParameter(passes)) {
            basin.indexOfParameter("");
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

    @Override
    public void refresh() {
        tableListener.detach();
        nameListener.detach();
    }

    @Override
    public void setAttribute(String name, String value) {
        // Only the number-of-passes label is accepted; the table name cannot be set this way.
        if (name.equals(TabularParameter.NUMBER_PASSES.getLabel(false))) {
            setPasses(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }
}
