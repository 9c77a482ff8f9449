package hms.gui.timeconcentration;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.Transform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Provides the components used to edit
 * {@link hms.model.basin.transform.ClarkTransform} and
 * {@link hms.model.basin.transform.ModClarkTransform} objects.
 */
public abstract class TransformComponents implements ComponentProvider,
                                                      Disposable,
                                                      Disposable2
{
    private static final Logger
            LOG = Logger.getLogger(TransformComponents.class.getName());

    private final PropertyChangeSupport
            changeSupport = new PropertyChangeSupport(this);

    /**
     * Adds a {@link PropertyChangeListener} to this
     * {@link TransformComponents}.
     *
     * @param listener
     *           A {@link PropertyChangeListener} to watch for changes to
     *           this {@link TransformComponents}.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a {@link PropertyChangeListener} from this {@link TransformComponents}.
     *
     * @param listener      A {@link PropertyChangeListener} to remove.
     */
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Fires the property change.
     */
    void fireRefresh() {
        // With both old and new values null, PropertyChangeSupport does not treat them as equal,
        // so every call reaches the listeners.
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * Creates a {@link TransformComponents} instance setup for the provided
     * {@link Transform}.
     *
     * @param transform
     *          The {@link Transform} that will be edited.
     *
     * @return A {@link TransformComponents} instance or {@code null} if the
     * provided {@code transform} is unsupported.
     */
    public static TransformComponents createFor(Transform transform) {
        TransformComponents components;

        // ModClarkTransform is tested before ClarkTransform, so a transform that matches both gets
        // the ModClark editor.
        if (transform instanceof ModClarkTransform modClark) {
            components = new BasinTransformComponents(modClark);
        }
        else if (transform instanceof ClarkTransform clark) {
            components = new TimeConcentrationComponents(clark);
        }
        else {
            // Unsupported transforms are logged and give null. Callers must handle a null result,
            // as TransformPanel does.
            LOG.warning(() -> "TransformComponents is not supported for this Transform: "
                              + transform.getTransformMethod());
            components = null;
        }

        return components;
    }

}
