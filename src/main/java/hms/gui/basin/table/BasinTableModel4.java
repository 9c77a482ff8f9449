package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkParameter;
import hms.model.basin.transform.ModClarkTransform;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base model for ModClark subbasins of the method type from getClarkMethodType. It re-sorts when any
 * listed subbasin's Clark method changes.
 */
abstract class BasinTableModel4 extends TableModelBase {
    private final List<ModClarkParameter> elements;

    BasinTableModel4(ComputationBuilder context) {
        super(context);
        elements = new ArrayList<>();
    }

    @Override
    void reload() {
        items.clear();
        // LinkedHashSet drops duplicate subbasins and keeps the order in which they were found.
        Set<Subbasin> set = basinManager.findElements(computationMethod)
                .stream()
                .map(Subbasin.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Listeners are added for every subbasin with a transform before filtering. A subbasin
        // switching to the selected method therefore still triggers a re-sort.
        for (Subbasin subbasin : set) {
            if (subbasin.getTransform() != null) {
                addTransform((ModClarkTransform) subbasin.getTransform());
            }
        }
        // The casts assume each element is a Subbasin with a ModClarkTransform.
        set.removeIf(basin -> basin.getTransform() != null && !((ModClarkTransform) basin.getTransform()).getClarkMethod().equals(getClarkMethodType()));
        // A subbasin with a null transform gets no row.
        set.forEach(basin -> Optional.ofNullable(basin.getTransform()).ifPresent((v) -> items.add(ElementView.createTransformView(v))));
        basinManager.getElements().forEach(this::addListener);
        items.forEach((elem) -> elem.attachTo(this));
    }

    private void addTransform(ModClarkTransform transform) {
        elements.add(new BasinElementListener(this, transform));
    }

    abstract ClarkMethodType getClarkMethodType();

    @Override
    public void refresh() {

        // Listeners from the previous load are detached before the base refresh runs.
        detachListeners();

        super.refresh();
    }

    private void detachListeners() {
        elements.forEach(ModClarkParameter::detach);
        elements.clear();
    }

    @Override
    public void dispose() {
        detachListeners();
        super.dispose();
    }
}
