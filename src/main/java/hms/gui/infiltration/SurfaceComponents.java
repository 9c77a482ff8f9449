/*
 * Base for forms that edit one surface model, with a factory that picks the form subclass for a
 * given ComponentSource. It holds a PropertyChangeSupport through which a subclass signals that
 * its set of rows must be rebuilt. Subclasses call fireRefresh when a choice changes which rows
 * they show, and a holder such as SurfacePanel listens and re-reads getComponents.
 */
package hms.gui.infiltration;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.SubbasinElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * A ComponentProvider for a {@link ComponentSource} model.
 */
public abstract class SurfaceComponents implements ComponentProvider, Disposable, Disposable2 {

    private static final Logger logger = Logger.getLogger(SurfaceComponents.class.getName());

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Notify listeners that this panel has been modified in such a way that it should be refreshed.
     */
    void fireRefresh() {
        // Old and new values are both null, so PropertyChangeSupport's equality check never
        // suppresses this event and every call reaches the listeners.
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * The instanceof checks run in order and the first match wins, so a source matching more than
     * one type gets the earlier form. A null or unmatched source logs a warning and yields null,
     * which callers must handle.
     */
    public static SurfaceComponents createSurfaceComponents(ComponentSource source) {
        if (source instanceof StorageBase basin) {
            return new UniformSurfaceComponents(basin);
        } else if (source instanceof GriddedSimpleSurface basin) {
            return new StorageInfiltrationPanel(basin);
        } else if (source instanceof SubbasinElement basin) {
            return new SubbasinInfiltrationPanel(basin);
        } else if (source instanceof GriddedDynamicSurface basin) {
            return new GridInfiltrationPanel(basin);
        } else {
            // Handle unsupported surface
            logger.warning("SurfaceComponents is not supported for this Surface");
            return null;
        }
    }
}
