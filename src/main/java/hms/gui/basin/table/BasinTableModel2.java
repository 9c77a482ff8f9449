package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SubbasinListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Spreadsheet table model for the subbasins using one surface method type.
 */
public abstract class BasinTableModel2 extends SurfaceTableModelBase {
    /** Listeners watching model elements for status changes. */
    private final List<SubbasinListener> listeners = new ArrayList<>();

    /**
     * Constructs a spreadsheet model.
     *
     * @param builder the build construction object
     */
    BasinTableModel2(final ComputationBuilder builder) {
        super(builder);
    }

    /** {@inheritDoc} */
    @Override
    void reload() {
        // Rows are prepared and the item list is cleared before it is rebuilt, so repeated reloads
        // do not duplicate rows.
        prepareRows();
        items.clear();
        // The subbasin listeners of an earlier reload are released before new ones are added.
        removeListeners();

        // LinkedHashSet keeps the builder's element order for the rows while dropping duplicate
        // subbasins.
        final Set<Subbasin> subbasins =
            basinManager.getElementsByMethod(computationMethod).stream().map(
                Subbasin.class::cast).collect(Collectors.toCollection(LinkedHashSet::new));

        // Listeners are attached before filtering, so a subbasin whose method type differs is
        // still watched and can trigger a refresh if it switches to this type.
        subbasins.forEach(basin ->
            Optional.ofNullable(basin.getSurface()).ifPresent(this::addSubbasinListener));

        //must exclude subbasins that are not using this method type
        subbasins.removeIf(item -> item.getSurface() == null
            || !((SubbasinElement) item.getSurface()).getInfiltrationMethod().getType()
                .equals(getMethodType()));

        // A subbasin with a null surface method is skipped instead of producing a row.
        subbasins.forEach(owner ->
            Optional.ofNullable(owner.getSurface()).ifPresent(view ->
                items.add(ElementView.createSurfaceView(view))));

        basinManager.getAllElements().forEach(this::addListener);
        // The model listens to every row so that cell edits reach the table.
        items.forEach(view -> view.addPropertyChangeListener(this));
    }

    /** Prepares the individual rows containing data editable by table. */
    abstract void prepareRows();

    /**
     * Adds a listener for a subbasin element.
     * @param basin subbasin component for listener
     */
    private void addSubbasinListener(final ComponentSource basin) {
        listeners.add(new OwnerListener(this, (SubbasinElement) basin));
    }

    /**
     * Returns the method type implemented by the model.
     * @return model method
     */
    abstract InfiltrationType getMethodType();

    /** {@inheritDoc} */
    @Override
    public void release() {
        // Listeners are detached before the superclass releases, so subbasin events cannot reach a
        // released model.
        removeListeners();
        super.release();
    }
    /**
     * Removes all listeners added to the model.
     */
    private void removeListeners() {
        listeners.forEach(SubbasinListener::detach);
        // Clearing the list after detaching means a second call to release or close does nothing.
        listeners.clear();
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        removeListeners();
        super.dispose();
    }
}
