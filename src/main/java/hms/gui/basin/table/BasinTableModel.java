/*
 * Builds the table rows for subbasin erosion parameters and keeps them tied to the model. reload
 * rebuilds the row list from the basin's elements that use the current computation method, and
 * onElementChanged appends one row for a single element; in both paths each new row reports its
 * property changes back to this model.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinElement2;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class BasinTableModel extends BasinTableModel3 {
    BasinTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    void reload() {
        // Clearing first makes reload a full rebuild, so calling it repeatedly does not duplicate
        // rows.
        this.items.clear();
        basinManager.getElementsByMethod(computationMethod).stream()
                .filter(basinElement -> basinElement.getElementType().equals(hms.model.project.ElementType.SUBBASIN))
                .map(basinElement -> (hms.model.basin.Subbasin) basinElement)
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .forEach(subbasin ->
                        Optional.ofNullable(subbasin.getErosion())
                                .ifPresent(erosionParameters ->
                                        this.items.add(hms.gui.basin2.ElementView.createErosionView(erosionParameters))
                                )
                );
        // Element listeners go on every element in the basin, not only on the ones that produced
        // rows.
        basinManager.getAllElements().forEach(this::addListener);
        items.forEach(elementView -> elementView.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        hms.model.basin.Subbasin model = (hms.model.basin.Subbasin) element;
        hms.gui.basin2.ElementView added = hms.gui.basin2.ElementView.createErosionView(model.getErosion());
        added.addPropertyChangeListener(this);
        addListener(model);
        items.add(added);
    }
}
