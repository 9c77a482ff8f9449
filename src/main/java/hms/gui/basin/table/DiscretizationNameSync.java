package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.basin.Subbasin;

import java.beans.PropertyChangeSupport;

/**
 * Tells a discretization row's table listeners when its subbasin is renamed; the row reads the
 * name from the subbasin itself.
 */
class DiscretizationNameSync extends BasinEditorBase {
    private final PropertyChangeSupport changeSupport;

    DiscretizationNameSync(DiscretizationRowModel owner, Subbasin basin) {
        super(basin);
        this.changeSupport = owner.changeSupport;
    }

    DiscretizationNameSync(DiscretizationItem owner, Subbasin basin) {
        super(basin);
        this.changeSupport = owner.changeSupport;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        changeSupport.firePropertyChange("name", oldName, newName);
    }
}
