/*
 * Relays events from paired data to a parameter form. Name and description changes go to the
 * labels, pathname changes refresh the DSS file and path, and unit or unit-system changes refresh
 * the unit selection. Clearing or enabling reloads the whole form. The two narrower constructors
 * cast their argument to TimestampTracker and delegate to the third. After detach the form
 * reference is null, and every callback swallows the resulting NullPointerException.
 */
package hms.gui.basin;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

/**
 * Shows the paired data's changes in the parameter form: name, description, DSS pathname and
 * units; any other change reloads the form. After detach the callbacks are dropped.
 */
class TableDataView extends PairedDataView {
    final ParameterForm owner;
    private ParameterForm form;

    TableDataView(ParameterForm owner, ParameterForm form, AnnualPatternData data) {
        // The argument must also be a TimestampTracker, or the cast throws ClassCastException
        // here.
        this(owner, form, (TimestampTracker) data);
    }

    TableDataView(ParameterForm owner, ParameterForm form, DataObserver data) {
        this(owner, form, (TimestampTracker) data);
    }

    TableDataView(ParameterForm owner, ParameterForm form, TimestampTracker data) {
        super(data);
        this.owner = owner;
        this.form = form;
    }

    @Override
    public void detach() {
        super.detach();
        form = null;
    }

    @Override
    public void clearAll() {
        try {
            form.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void setEnabled(boolean enabled) {
        try {
            form.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void setDescription(String description) {
        try {
            form.updateDescription(description);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void setNameAndDescription(String name, String description) {
        try {
            form.updateNameLabel(name);
            form.updateDescription(description);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void setPathname(String pathname) {
        try {
            form.updateDssFile();
            form.updateDssPath();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onPathChanged(String pathname) {
        // Path changes reuse setPathname, so they refresh both the DSS file and the path.
        setPathname(pathname);
    }

    @Override
    public void setUnits(String units) {
        try {
            form.updateUnitSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void setUnitSystem(int unitSystem) {
        // The unit system number is ignored, and the call triggers the same unit refresh as a
        // units change.
        setUnits(null);
    }
}
