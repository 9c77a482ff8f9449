/*
 * Turns the basin's elements for the current computation method into table rows. reload empties
 * items, casts each matching element to Subbasin, wraps each one in an ElementView and subscribes
 * this model to every row. onElementChanged appends one such row.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

public abstract class BasinElementTableModel extends BasinTableModel3 {

    BasinElementTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        items.clear();

        Collection<? extends BasinElement2> elements = basinManager.getElementsByMethod(computationMethod);
        // The LinkedHashSet drops repeated subbasins but keeps the manager's order. An element
        // that is not a Subbasin fails the cast.
        LinkedHashSet<Subbasin> basinlar = elements.stream().map(b -> (Subbasin) b)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        basinlar.forEach(s -> items.add(ElementView.createBasinView(s)));
        // addListener runs for every element of the basin, including those with another
        // computation method.
        basinManager.getAllElements().forEach(b -> addListener(b));
        items.forEach(i -> i.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 basinModel) {
        Subbasin c = (Subbasin) basinModel;
        ElementView subbasin = ElementView.createBasinView(c);
        subbasin.addPropertyChangeListener(this);
        addListener(c);

        items.add(subbasin);
    }
}
