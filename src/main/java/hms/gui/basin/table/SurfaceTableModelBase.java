/*
 * Builds table rows from the surface of each subbasin that uses the table's computation method,
 * choosing getSurface or getSurface2 by sortMode. reload clears and rebuilds items and registers
 * listeners on every basin element and every row view. onElementChanged appends a view for one
 * changed subbasin.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class SurfaceTableModelBase extends BasinTableModel3 {
    SurfaceTableModelBase(final ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        items.clear();
        // The LinkedHashSet drops duplicate subbasins while keeping the order in which they are
        // returned.
        Set<Subbasin> subbasins = basinManager.getElementsByMethod(computationMethod)
                .stream().map(Subbasin.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // sortMode 1 uses getSurface and 2 uses getSurface2, so any other mode leaves the table
        // empty; subbasins with a null surface are skipped.
        if (sortMode == 1) {
            subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getSurface())
                    .ifPresent(surface -> items.add(ElementView.createSurfaceView(surface))));
        }
        if (sortMode == 2) {
            subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getSurface2())
                    .ifPresent(surface -> items.add(ElementView.createSurfaceView(surface))));
        }
        basinManager.getAllElements().forEach(this::addListener);
        items.forEach(item -> item.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        Subbasin subbasin = (Subbasin) element;
        ElementView item;
        // Here every mode other than 2 uses getSurface.
        if (sortMode == 2) {
            item = ElementView.createSurfaceView(subbasin.getSurface2());
        } else {
            item = ElementView.createSurfaceView(subbasin.getSurface());
        }
        item.addPropertyChangeListener(this);
        addListener(subbasin);
        items.add(item);
    }
}
