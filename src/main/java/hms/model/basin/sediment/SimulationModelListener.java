/*
 * Watches a DataEntry for the simulation: a name change, a file path change or a reset each call
 * dataChanged on the DepositionContext. close detaches from the entry and clears the context
 * reference.
 */
package hms.model.basin.sediment;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class SimulationModelListener extends DataEntryListener
{
    private DepositionContext simulation;

    public SimulationModelListener(final DepositionContext simulation, final DataEntry dataEntry) {
        super(dataEntry);
        this.simulation = simulation;
    }

    public void close() {
        super.detach();
        this.simulation = null;
    }

    @Override
    public void onNameChanged2(final String name) {
        this.simulation.dataChanged();
    }

    @Override
    public void onFilePathChanged(final String filePath) {
        this.simulation.dataChanged();
    }

    @Override
    public void onReset() {
        this.simulation.dataChanged();
    }
}
