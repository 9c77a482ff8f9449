/*
 * Wraps the snow-model panel chosen for a subbasin's element state in a loss-rate form, and
 * refills the form whenever that panel fires a change event. With no matching panel the form is
 * left empty, and apply still reports success.
 */
package hms.gui.energybudget;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.element.LossRateComponentsBase;
import hms.gui.Disposable2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Optional;

public class ProcessPanel extends LossRateComponentsBase {
    private final ModelPanelBase panel;
    private final PropertyChangeListener refreshListener;

    public ProcessPanel(Subbasin subbasin, BasinModel2 model) {
        super(subbasin, model);
        panel = ModelPanelBase.create(subbasin.getElementState());
        // Held in a field because PropertyChangeSupport removes a listener only when given the
        // same object that was added, and dispose must remove this one.
        refreshListener = event -> reload();
        Optional.ofNullable(panel).ifPresent(modelPanel -> modelPanel.addChangeListener(refreshListener));
        buildLayout();
        reload();
    }

    @Override
    public void reload() {
        setContent(Optional.ofNullable(panel).map(ComponentProvider::getComponents).orElse(new Component[] {}));
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(panel).ifPresent(Disposable::applyValues);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        Optional.ofNullable(panel).ifPresent(Disposable2::dispose);
        Optional.ofNullable(panel).ifPresent(modelPanel -> modelPanel.removeChangeListener(refreshListener));
    }
}
