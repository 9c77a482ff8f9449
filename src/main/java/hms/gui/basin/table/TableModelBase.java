/*
 * Builds table rows from the transform of each subbasin that uses the table's computation method,
 * skipping subbasins that have no transform. reload clears and rebuilds items, then listens to
 * every basin element and to each row view. onElementChanged appends a view for a single subbasin.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class TableModelBase extends BasinTableModel3 {
    TableModelBase(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        items.clear();
        // Duplicate subbasins are removed through a LinkedHashSet, which keeps the first-seen
        // order.
        basinManager.getElementsByMethod(computationMethod)
                .stream().map(Subbasin.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .forEach(subbasin -> Optional.ofNullable(subbasin.getTransform())
                        .ifPresent(transform -> items.add(ElementView.createTransformView(transform))));
        basinManager.getAllElements().forEach(this::addListener);
        items.forEach(item -> item.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        Subbasin subbasin = (Subbasin) element;
        ElementView item = ElementView.createTransformView(subbasin.getTransform());
        item.addPropertyChangeListener(this);
        addListener(subbasin);
        items.add(item);
    }
}
