/*
 * Relays the four table-name changes of a tabular reach into the owning ReachEditor's elevation
 * properties, so each one reaches the editor's listeners as a property-change event. Each handler
 * substitutes the editor's placeholder for an empty name before forwarding.
 */
package hms.gui.basin.table;

import hms.model.basin.routing.TabularReach;
import hms.model.basin.routing.TabularReachListener;

class TabularEditor extends TabularReachListener {
    final ReachEditor owner;

    TabularEditor(ReachEditor owner, TabularReach tabularReach) {
        super(tabularReach);
        this.owner = owner;
    }

    @Override
    public void onElevationDischargeChange(String value) {
        // Without this, an empty name would be stored, while the elevation change checks expect
        // the placeholder for empty names.
        if (value.isEmpty())
            value = ReachEditor.defaultName;
        owner.setElevationDischarge(value);
    }

    @Override
    public void onElevationAreaChange(String value) {
        if (value.isEmpty())
            value = ReachEditor.defaultName;
        owner.setElevationArea(value);
    }

    @Override
    public void onElevationWidthChange(String value) {
        if (value.isEmpty())
            value = ReachEditor.defaultName;
        owner.setElevationWidth(value);
    }

    @Override
    public void onElevationPerimeterChange(String value) {
        if (value.isEmpty())
            value = ReachEditor.defaultName;
        owner.setElevationPerimeter(value);
    }
}
