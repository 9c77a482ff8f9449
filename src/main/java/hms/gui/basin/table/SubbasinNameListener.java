/*
 * Forwards a new interception storage capacity to a CanopyParameters row as text, updating the
 * maximum storage shown in the row's storage capacity column.
 */
package hms.gui.basin.table;

class SubbasinNameListener extends hms.model.basin.canopy.CapacityHandler {
    final CanopyParameters owner;

    SubbasinNameListener(CanopyParameters parameters, hms.model.basin.canopy.InterceptionModel element) {
        super(element);
        this.owner = parameters;
    }

    @Override
    public void setCapacity(hms.ParameterValue parameterValue) {
        owner.setMaximumStorage(parameterValue.toString());
    }
}
