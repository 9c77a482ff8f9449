/*
 * Relays parameter and gage-name changes from a PercentInfiltration model into its InitialRateRow,
 * converting the parameter value to text.
 */
package hms.gui.basin.table;

class InitialRateListener extends hms.model.basin.surface.ParameterListener {
    final InitialRateRow owner;

    InitialRateListener(InitialRateRow owner, hms.model.basin.surface.PercentInfiltration values) {
        super(values);
        this.owner = owner;
    }

    @Override
    public void onParameterChanged(hms.ParameterValue v) {
        owner.setInitialRate((v.toString()));
    }

    @Override
    public void onGageChanged(String g) {
        owner.setPercentGage(g);
    }
}
