package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialMethod;
import hms.model.basin.loss.InitialVariable;

/**
 * Copies a gridded Green-Ampt loss's initial method and each parameter's initial-value type and
 * grid name into its table row. GriddedGreenAmptLoss sends each parameter through its own
 * callback: initial content (cleared), saturated content (renamed), moisture deficit (validated),
 * wetting front suction (added), hydraulic conductivity (removed), percent impervious (loaded).
 */
class GreenAmptRowListener extends BasinLossAdapter {
	final GreenAmptRowModel owner;

	GreenAmptRowListener(GreenAmptRowModel owner, GriddedGreenAmptLoss loss) {
		super(loss);
		this.owner = owner;
	}

	@Override
	public void onGriddedScsLossChanged(InitialVariable variable) {
		owner.setInitialMethod(InitialMethod.fromVariable(variable).getDisplayString());
	}

	@Override
	public void onCurveNumberTypeCleared(GridType gridType) {
		owner.setInitialContentType(gridType.getLabel());
	}

	@Override
	public void onCurveNumberTypeRenamed(GridType gridType) {
		owner.setSaturatedContentType(gridType.getLabel());
	}

	@Override
	public void onCurveNumberTypeValidated(GridType gridType) {
		owner.setInitialDeficitType(gridType.getLabel());
	}

	@Override
	public void onCurveNumberTypeAdded(GridType gridType) {
		owner.setSuctionType(gridType.getLabel());
	}

	@Override
	public void onCurveNumberTypeRemoved(GridType gridType) {
		owner.setConductivityType(gridType.getLabel());
	}

	@Override
	public void onCurveNumberTypeLoaded(GridType gridType) {
		owner.setPercentImperviousType(gridType.getLabel());
	}

	@Override
	public void onCurveNumberGridCleared(String gridName) {
		owner.setInitialContentGridName(gridName);
	}

	@Override
	public void onCurveNumberGridRenamed(String gridName) {
		owner.setSaturatedContentGridName(gridName);
	}

	@Override
	public void onCurveNumberGridValidated(String gridName) {
		owner.setInitialDeficitGridName(gridName);
	}

	@Override
	public void onCurveNumberGridAdded(String gridName) {
		owner.setSuctionGridName(gridName);
	}

	@Override
	public void onCurveNumberGridRemoved(String gridName) {
		owner.setConductivityGridName(gridName);
	}

	@Override
	public void onCurveNumberGridLoaded(String gridName) {
		owner.setPercentImperviousGridName(gridName);
	}
}
