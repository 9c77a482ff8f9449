package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds its rows from subbasins using the computation method: sortMode 1 makes erosion views, 2
 * loss views, and any other value none.
 */
public abstract class AbstractBasinTableModel extends BasinTableModel3 {
    AbstractBasinTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        items.clear();
        // LinkedHashSet drops duplicates but keeps the manager's order, so rows stay in a stable
        // order.
        Set<Subbasin> elementStream = this.basinManager.getElementsByMethod(this.computationMethod).stream()
                .map(e -> (Subbasin) e)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if(sortMode == 1) {
            elementStream.forEach(element -> {
            // Subbasins with no erosion or loss object get no row.
            Optional.ofNullable(element.getErosion())
                    .ifPresent(e-> items.add(ElementView.createErosionView(e)));
        });
        }
        if(sortMode == 2) {
          elementStream.forEach(element -> {
                Optional.ofNullable(element.getLoss(element.getLossMethod()))
                        .ifPresent(e-> items.add(ElementView.createLossView(e)));
            });
        }

        // Listens on every basin element, not just those that made a row.
        this.basinManager.getElements().forEach(this::addListener);
        items.forEach(e -> e.addPropertyChangeListener(this));
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        Subbasin subbasin = (Subbasin) element;
        ElementView view;
        // Any sortMode but 2 falls back to an erosion view, unlike reload, which builds none.
        if (sortMode==2) view = ElementView.createLossView(subbasin.getLoss(subbasin.getLossMethod()));
        else view = ElementView.createErosionView(subbasin.getErosion());
        view.addPropertyChangeListener(this);
        addListener(subbasin);
        items.add(view);
    }
}
