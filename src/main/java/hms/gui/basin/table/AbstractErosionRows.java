/*
 * Builds the row list of a table model from the canopy objects of subbasins that use the current
 * computation method. sortMode picks getCanopy or getCanopy2. reload rebuilds the whole list, and
 * onElementChanged appends one row for a single subbasin.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractErosionRows extends BasinTableModel3 {

    AbstractErosionRows(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    void reload() {
        items.clear();
        // The LinkedHashSet keeps the manager's order and drops duplicates. The cast assumes every
        // element returned for the method is a Subbasin.
        Set<Subbasin> subbasins = basinManager.getElementsByMethod(computationMethod).stream()
                .map(Subbasin.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        // A sortMode of 1 or 2 selects the canopy. Any other value leaves the list empty, and a
        // subbasin without that canopy gets no row.
        if (sortMode == 1) {
            subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getCanopy()).ifPresent(canopy -> items.add(ElementView.create(canopy))));
        }

        if (sortMode == 2) {
            subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getCanopy2()).ifPresent(canopy2 -> items.add(ElementView.create(canopy2))));
        }

        basinManager.getAllElements().forEach(this::addListener);
        // Rows are registered only after the list is complete, so every row reports its edits to
        // this model.
        items.forEach(item -> item.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 basinElement) {
        Subbasin subbasin = (Subbasin) basinElement;
        addListener(subbasin);
        // Any sortMode other than 2 falls back to getCanopy here, and a subbasin lacking the
        // chosen canopy adds no row.
        if (((sortMode == 2) ? subbasin.getCanopy2() : subbasin.getCanopy()) == null) {
            return;
        }
        ElementView item1 = (sortMode == 2) ? ElementView.create(subbasin.getCanopy2()) : ElementView.create(subbasin.getCanopy());
        item1.addPropertyChangeListener(this);
        items.add(item1);
    }
}
