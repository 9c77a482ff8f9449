/*
 * Builds one sediment view row for each basin element that uses the current computation method and
 * has a sediment router. It also appends a row when a single element changes, and listens to every
 * row for property changes.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.sediment.DepositionContext;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Provides data to a sediment table
 */
public abstract class BasinRowsTableModel extends BasinTableModel3 {
  BasinRowsTableModel(ComputationBuilder context) {
    super(context);
  }

  @Override
  void reload() {
    items.clear();
    // Each element is cast to BasinModel. The LinkedHashSet drops repeated elements and keeps the
    // order in which they were first seen.
    basinManager.getElementsByMethod(computationMethod)
        .stream()
        .map(BasinModel.class::cast)
        .collect(Collectors.toCollection(LinkedHashSet::new))
        .forEach(r ->
            Optional.ofNullable(r.getSedimentContext()).map(DepositionContext::getRouter)
                .ifPresent(bh -> {
                      // Optional.map yields empty when the context or its router is null, so those
                      // elements get no row and no listener.
                      items.add(ElementView.createSedimentView(bh));
                      addListener(r);
                    }
                )
        );
    // The table model listens for property changes on every item, once all the rows have been built.
    items.forEach(x -> x.addPropertyChangeListener(this));
  }

  @Override
  void onElementChanged(BasinElement2 d) {
    BasinModel r = (BasinModel) d;
    ElementView item = ElementView.createSedimentView(r.getSedimentContext().getRouter());
    // This row is subscribed at once, because the final loop in reload only covers the rows built
    // at that time.
    item.addPropertyChangeListener(this);
    addListener(r);
    items.add(item);
  }
}
