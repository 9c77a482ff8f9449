/*
 * Keeps a discretization row in step with its subbasin: rename events are re-fired on the row's
 * listeners as "name", and a new discretization first updates the row's file path.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;

class DiscretizationListener extends BasinListenerAdapter2
{
    final DiscretizationModel model;

    DiscretizationListener(DiscretizationModel model, Subbasin subbasin)
    {
        super(subbasin);
        this.model = model;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName)
    {
        model.changeSupport.firePropertyChange("name", oldName, newName);
    }

    @Override
    public void onDiscretization(Discretization discretization)
    {
        model.setPathToFile(discretization.getPath());
        // With null as the old value, PropertyChangeSupport fires this every time, even if the
        // same discretization arrives twice.
        model.changeSupport.firePropertyChange("discretization", null, discretization);
    }
}
