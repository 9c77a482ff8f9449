/*
 * Relays a TabularTransform's table-name and passes changes into a UnitHydrographRow.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.PassTable;
import hms.model.basin.transform.TabularTransform;

class UhPassesListener extends PassTable {
    final UnitHydrographRow owner;

    UhPassesListener(UnitHydrographRow owner, TabularTransform model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void setTitle(String value) {
        // An empty table name is shown as the no-name placeholder, matching how the row's
        // constructor treats it.
        if (value.isEmpty()) {
            value = UnitHydrographRow.NO_NAME_LABEL;
        }
        owner.setName(value);
    }

    @Override
    public void handleChange(ParameterValue value) {
        owner.setPasses(value.toString());
    }
}
