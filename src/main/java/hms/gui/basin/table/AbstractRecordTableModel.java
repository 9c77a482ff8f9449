/*
 * Builds a table's rows from the snow elements of the subbasins that use the table's computation
 * method, with one ElementView for each subbasin that has a snow element. reload rebuilds the
 * whole list, and onElementChanged appends a row for a single changed subbasin. The model
 * registers itself as property-change listener on each row it creates and attaches a listener to
 * subbasins through addListener.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class AbstractRecordTableModel extends BasinTableModel3 {
    AbstractRecordTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    void reload() {
        items.clear();
        // Every element returned must be a Subbasin or the cast fails; the LinkedHashSet drops
        // duplicates by equals and keeps the order in which they were first seen.
        basinManager.getElementsByMethod(computationMethod).stream().
            map((be) -> (Subbasin) be).
            collect(Collectors.toCollection(LinkedHashSet::new)).
            forEach(basin -> {
            Optional.ofNullable(basin.getSnowElement()).ifPresent(snow -> {
                final Object item = ElementView.createSnowView(snow);
                items.add((ElementView) item);
            });
        });
        // Listeners go on every subbasin from getSubbasins, not only on the ones that produced a
        // row.
        basinManager.getSubbasins().forEach(this::addListener);
        items.forEach(it -> {
            it.addPropertyChangeListener(this);
        });
    }

    /**
     * A changed element adds a new row when it has a snow element; a null snow element is skipped as
     * it is in reload.
     */
    @Override
    void onElementChanged(BasinElement2 newValue) {
        Subbasin basin = (Subbasin) newValue;
        if (basin.getSnowElement() == null) {
            // The subbasin gets a listener in both branches, so it is watched even when no row is
            // added for it.
            addListener(basin);
            return;
        }
        ElementView view = ElementView.createSnowView(basin.getSnowElement());
        view.addPropertyChangeListener(this);
        addListener(basin);
        items.add(view);
    }
}
