package hms.gui.g.meteorology;

import hms.gui.basin.ChangeNotifier;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipEvent;
import hms.model.met.gridded.PrecipGridSeries;
import hms.model.met.gridded.PrecipMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base for subbasin precipitation editors; unlike the others it has no shared refresh listener and
 * never fires refresh itself.
 */
public abstract class SubbasinPrecipitationEditor implements ComponentProvider, ChangeNotifier, Disposable, Disposable2 {

    private final PropertyChangeSupport source;

    public SubbasinPrecipitationEditor() {
        source = new PropertyChangeSupport(this);
    }

    public void addListener(PropertyChangeListener listener) {
        source.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        source.removePropertyChangeListener(listener);
    }

    public static SubbasinPrecipitationEditor createEditor(PrecipMethod method, PrecipEvent precipEvent) {
        // Only a hypothetical storm with a gridded precipitation series has a subbasin editor;
        // every other pair throws.
        if (precipEvent instanceof PrecipGridSeries grid
                && method instanceof HypotheticalStorm storm) {
            return new SubbasinDepthPanel(storm, grid);
        } else {
            // The message names the precipitation event; a null event fails here on getName
            // instead.
            throw new IllegalArgumentException("Could not create precipitation editor panel for subbasin: \""
                    + precipEvent.getName() + "\"");
        }

    }

    /**
     * Writes the edits to the model (the form the met panels call); the subclass's save does the work.
     */
    public void applyChanges() {
        save();
    }

    /**
     * Stops the editor listening to its model (the form the met panels call on disposal).
     */
    public void detachFromModel() {
        dispose();
    }
}
