/*
 * Receives basin loss change events for a GriddedGreenAmptLoss and ignores each of them, because
 * every handler has an empty body. The constructor only passes the loss to BasinListenerBase, so a
 * subclass overrides just the events it needs.
 */
package hms.model.basin.loss;

import hms.PatternType;
import hms.model.basin.GridType;

public class BasinLossAdapter extends BasinListenerBase {
	public BasinLossAdapter(GriddedGreenAmptLoss loss) {
		super(loss);
	}

	public void onCurveNumberTypeLoaded(GridType gridType) {}

	public void onCurveNumberTypeRemoved(GridType gridType) {}

	public void onCurveNumberTypeAdded(GridType gridType) { }

	public void onCurveNumberTypeCleared(GridType gridType) { }

	public void onCurveNumberTypeRenamed(GridType gridType) { }

	public void onCurveNumberTypeValidated(GridType gridType) { }

	public void onCurveNumberGridLoaded(String gridName) {}

	public void onCurveNumberGridRemoved(String gridName) {}

	public void onCurveNumberGridAdded(String gridName) {}

	public void onCurveNumberGridCleared(String gridName) {}

	public void onCurveNumberGridRenamed(String gridName) {}

	public void onCurveNumberGridValidated(String gridName) {}

	public void onParameterChanged(PatternType patternType) {}

	public void onGridNameChanged(String gridName) {}

	public void onGriddedScsLossChanged(InitialVariable variable) {}
}
