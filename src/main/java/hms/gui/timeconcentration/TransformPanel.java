/*
 * Hosts the transform editor of one subbasin inside the loss-rate panel layout. It asks
 * TransformComponents for an editor that matches the subbasin's transform, and whenever that
 * editor fires a change it replaces the panel content with the editor's current components. For an
 * unsupported transform, createFor returns null and the panel shows no content.
 */
package hms.gui.timeconcentration;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.element.LossRateComponentsBase;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinModel2;
import hms.model.basin.transform.Transform;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Optional;

/**
 * A GUI panel for editing transforms.
 */
public class TransformPanel extends LossRateComponentsBase
{
    private final TransformComponents components;
    private final PropertyChangeListener listener;

    public TransformPanel(Subbasin subbasin, BasinModel2 basin) {
        super(subbasin, basin);
        super.buildLayout();

        Transform transform = subbasin.getTransform();
        components = TransformComponents.createFor(transform);
        // Kept in a field so that dispose removes the same listener instance that was added.
        listener = x -> reload();

        Optional.ofNullable(components)
                .ifPresent(xx -> xx.addChangeListener(listener));

        reload();
    }

    @Override
    public void reload() {
        Component[] children = Optional.ofNullable(components)
                .map(ComponentProvider::getComponents).orElse(new Component[0]);
        setContent(children);
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(components).ifPresent(Disposable::apply);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Detaches the editor from the transform first, then stops listening to the editor.
        Optional.ofNullable(components).ifPresent(Disposable2::refresh);
        Optional.ofNullable(components)
                .ifPresent(x -> x.removeChangeListener(listener));
    }

}
