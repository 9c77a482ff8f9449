package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds its rows from the loss of the subbasins using the computation method: sortMode 1 (plane
 * 1) the subbasin's loss, 2 the loss of a kinematic wave's second plane, any other value none.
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
            // Subbasins with no loss of this method get no row.
            Optional.ofNullable(element.getLoss((LossMethod) computationMethod))
                    .ifPresent(e-> items.add(ElementView.createLossView(e)));
        });
        }
        if(sortMode == 2) {
          elementStream.forEach(element -> {
                Optional.ofNullable(element.getKinematicLoss((LossMethod) computationMethod))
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
        addListener(subbasin);
        // Other modes, and subbasins with no loss of this method, get no row.
        if (sortMode != 1 && sortMode != 2) return;
        if (sortMode==2 && subbasin.getKinematicLoss((LossMethod) computationMethod) == null) return;
        if (sortMode==1 && subbasin.getLoss((LossMethod) computationMethod) == null) return;
        // sortMode is the kinematic wave plane: 2 shows the second plane's loss.
        if (sortMode==2) view = ElementView.createLossView(subbasin.getKinematicLoss((LossMethod) computationMethod));
        else view = ElementView.createLossView(subbasin.getLoss((LossMethod) computationMethod));
        view.addPropertyChangeListener(this);
        items.add(view);
    }
}
