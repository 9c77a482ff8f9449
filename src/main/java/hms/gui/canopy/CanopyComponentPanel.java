/*
 * Hosts a canopy editor inside a subbasin loss-rate panel. The constructor takes either the
 * subbasin's canopy or its alternate canopy, chosen by canopyType, and wraps it with
 * CanopyComponent.create. It then listens to that editor, so each refresh event from it rebuilds
 * the panel content from getComponents. apply commits the editor's input. dispose detaches the
 * editor and then calls onUpdate on the presenter.
 */
package hms.gui.canopy;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.element.LossRateComponentsBase;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Optional;

/**
 * Canopy panel for GUI representation of CanopyMethod component.
 */
public class CanopyComponentPanel extends LossRateComponentsBase {
    private final BasinListenerAdapter2 presenter;
    /**
     * Held in a field so the same listener instance can be removed in detachComponent; any event
     * from the editor, such as a combo change, re-lays the rows.
     */
    private final PropertyChangeListener canopyListener = event -> reload();
    private CanopyComponent canopyComponent;

    public CanopyComponentPanel(Subbasin subbasin, BasinModel2 model, int canopyType) {
        super(subbasin, model);
        // The layout must exist before content is set, and reload runs last so the first rows
        // shown come from the editor just created.
        super.buildLayout();
        rebuild(canopyType);
        presenter = createPresenter();
        reload();
    }

    private void rebuild(int canopyType) {
        // Detaching first drops the old editor's canopy observer and this listener, so a replaced
        // editor can no longer trigger reload.
        detachComponent();
        canopyComponent = CanopyComponent.create(selectCanopySource(canopyType));
        Optional.ofNullable(canopyComponent).ifPresent(canopy -> canopy.addListener(canopyListener));
    }

    /**
     * Canopy Panel Update
     */
    @Override
    public void reload() {
        // With no editor, for an unsupported or missing canopy, an empty array is set and the
        // content area stays empty.
        Component[] componentsArray = Optional.ofNullable(canopyComponent)
                .map(ComponentProvider::getComponents)
                .orElse(new Component[]{});
        setContent(componentsArray);
    }

    /**
     * Commits the user input of the canopy component.
     */
    @Override
    public boolean apply() {
        Optional.ofNullable(canopyComponent).ifPresent(Disposable::commit);
        // Returns true whether or not an editor exists.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        detachComponent();
        Optional.ofNullable(presenter).ifPresent(ComponentEventAdapter::onUpdate);
    }

    private void detachComponent() {
        // dispose of the component before creating a new one.
        Optional.ofNullable(canopyComponent).ifPresent(Disposable2::detach);
        Optional.ofNullable(canopyComponent).ifPresent(canopy -> canopy.removeListener(canopyListener));
    }

    private Canopy selectCanopySource(int fieldType) {
        Subbasin subbasin = this.getBasinInfo();
        // Only 1 selects the primary canopy; any other value, 0 included, selects the alternate
        // one. A null subbasin gives null, which create turns into a null editor.
        if (fieldType == 1) {
            return Optional.ofNullable(subbasin).map(s -> s.getCanopy()).orElse(null);
        }
        return Optional.ofNullable(subbasin).map(s -> s.getAlternateCanopy()).orElse(null);
    }

    private BasinListenerAdapter2 createPresenter() {
        return new CanopyPresenter(this, this.getBasinInfo());
    }

}
