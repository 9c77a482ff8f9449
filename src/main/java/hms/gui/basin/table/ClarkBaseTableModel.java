/*
 * Base for table models that list the Clark transforms of subbasins using the current computation
 * method, narrowed to the Clark method type a subclass returns. reload attaches a
 * ClarkTableListener to every candidate transform before filtering. A subbasin whose Clark method
 * changes then triggers a refresh and can move between tables. These listeners are kept in
 * timeAreas and detached before the parent refresh or dispose runs.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TransformObserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class ClarkBaseTableModel extends TableModelBase {

    static final String SUBBASIN_TITLE = Messages.getText("Global_Clark_Subbasin");
    static final String METHOD_TITLE = Messages.getText("Global_Clark_Method");
    static final String TIME_AREA_TITLE = Messages.getText("Global_Clark_TimeArea");
    static final String TIME_AREA_CURVE_TITLE = Messages.getText("Global_Clark_TimeAreaCurve");

    /**
     * One listener per subbasin of the computation method, including subbasins filtered out of
     * this table, so all of them must be detached together.
     */
    private final List<ClarkListenerAdapter> timeAreas = new ArrayList<>();

    ClarkBaseTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    void reload() {
        items.clear();
        Set<Subbasin> subbasins = basinManager.getElementsByMethod(computationMethod).stream()
                .map(Subbasin.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Listening to every candidate, not only the rows shown, lets a subbasin that switches
        // into this table's Clark method trigger a refresh as well.
        for (Subbasin subbasin : subbasins) {
            addTimeArea((ClarkTransform) subbasin.getTransform());
        }
        // Only subbasins using this table's Clark method are shown
        subbasins.removeIf(subbasin -> !((ClarkTransform) subbasin.getTransform()).getClarkMethod().equals(getClarkMethodType()));

        subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getTransform()).ifPresent(transform -> items.add(ElementView.create(transform))));
        basinManager.getAllElements().forEach(this::addListener);
        items.forEach(item -> item.addPropertyChangeListener(this));
    }

    private void addTimeArea(ClarkTransform clarkTransform) {
        timeAreas.add(new ClarkTableListener(this, clarkTransform));
    }

    /**
     * Returns the Clark method whose subbasins this table shows; reload compares it with each
     * transform's method using equals.
     */
    abstract ClarkMethodType getClarkMethodType();

    @Override
    public void dispose() {
        // Listeners are detached first, so no transform still calls refresh on a disposed model.
        detachListeners();
        super.dispose();
    }

    private void detachListeners() {
        // Detaching before clearing leaves no transform holding a listener that this model no
        // longer tracks.
        timeAreas.forEach(TransformObserver::detach);
        timeAreas.clear();
    }

    @Override
    public void refresh() {
        // Listeners added by the previous reload are removed here, so they don't remain attached
        // next to any that a later reload adds.
        detachListeners();
        super.refresh();
    }
}
