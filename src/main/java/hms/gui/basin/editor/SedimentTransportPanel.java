package hms.gui.basin.editor;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.Editable;
import hms.model.basin.sediment.KronePartheniadesPotential;
import hms.model.basin.sediment.SedimentTransport;

import java.beans.PropertyChangeSupport;

/**
 * Sediment transport potential editing panel.
 */
public abstract class SedimentTransportPanel
        implements ComponentProvider, Editable, Disposable, Disposable2
{
    /**
     * Change support for instances of this panel.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Static factory method for creating selected sediment transport panel.
     * @param model transport model
     * @return panel
     */
    public static SedimentTransportPanel createPanel(final SedimentTransport model)
    {
        // Only KronePartheniadesPotential has an editor. Any other model, including null, gets an
        // empty panel with no rows.
        if (model instanceof KronePartheniadesPotential)
            return new ErosionPanel((KronePartheniadesPotential) model);

        return new EmptySedimentPanel();
    }
}
