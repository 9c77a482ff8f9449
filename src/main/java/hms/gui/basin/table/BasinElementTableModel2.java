/*
 * Table model that lists one row per subbasin baseflow. reload casts every element of the chosen
 * computation method to Subbasin. Duplicates are dropped while their order is kept, and a row is
 * made only where a baseflow exists. The model listens to every basin element, so later changes
 * reach onElementChanged, and it listens to each row view for property changes.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class BasinElementTableModel2 extends BasinTableModel3 {

    BasinElementTableModel2(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    void reload() {
        items.clear();
        // Any element that is not a Subbasin makes the cast throw; the LinkedHashSet keeps the
        // first occurrence of a repeated subbasin.
        basinManager.getElementsFor(computationMethod).stream()
                .map(element -> (Subbasin) element)
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .forEach(subbasin -> Optional.ofNullable(subbasin.getBaseflow())
                        .ifPresent(baseflow -> items.add(ElementView.createBaseflowView(baseflow))));
        // Listeners go on all elements, not only those that gave a row, so a subbasin that later
        // gains a baseflow still reports here.
        basinManager.getAllElements().forEach(this::addListener);
        items.forEach(view -> view.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 basinElement) {
        Subbasin subbasin = (Subbasin) basinElement;
        // The listener is added again on each change, so the element stays watched.
        addListener(subbasin);
        if (subbasin.getBaseflow() == null) {
            return;
        }
        // Each change with a baseflow appends a new row. Earlier rows are not removed here.
        ElementView baseflow = ElementView.createBaseflowView(subbasin.getBaseflow());
        baseflow.addPropertyChangeListener(this);
        items.add(baseflow);
    }
}
