package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * One row for each route of the basin models that match computationMethod.
 */
public abstract class RowTableModel extends BasinTableModel3 {

	RowTableModel(ComputationBuilder context) {
		super(context);
	}

	@Override
	void reload() {
		items.clear();
		// The LinkedHashSet drops duplicate basins and keeps their order. The cast assumes every
		// returned element is a BasinModel.
		final LinkedHashSet<BasinModel> basins = basinManager
				.getElementsByMethod(
				computationMethod)
				.stream()
				.map(e -> (BasinModel)e)
				.collect(Collectors.toCollection(LinkedHashSet::new));

		// A basin whose route is null gets no row.
		basins.forEach(basin -> Optional.ofNullable(
				basin.getRoute())
				.ifPresent(
				route -> items.add(ElementView.createRoutingView(
						route))));

		//add listeners to keep track of when a basin model changes
		basinManager.getAllElements().forEach(this::addListener);
		//listen to the views so we can track when their parts change as well
		items.forEach(view -> view.addPropertyChangeListener(this));
	}

	@Override
	void onElementChanged(BasinElement2 element) {
		BasinModel basin = (BasinModel)element;
		// Appends a row for the basin and listens to both the new view and the basin.
		addListener(basin);
		if (basin.getRoute() == null) {
			return;
		}
		ElementView view = ElementView.createRoutingView(basin.getRoute());
		//make sure we listen for the routing changing
		view.addPropertyChangeListener(this);
		items.add(view);
	}
}
