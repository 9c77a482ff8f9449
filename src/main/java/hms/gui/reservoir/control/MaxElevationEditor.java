package hms.gui.reservoir.control;

import hms.gui.g.element.ElementEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.StorageZone;

/**
 * Contains dialog panel controls that edit the description, maximum elevation and number of rules of one storage zone.
 */
public class MaxElevationEditor extends ElementEditor {

    /**
     * The editor controls for element data.
     */
    private final MaxElevationPanel panel;

    /**
     * Constructs a new {@link MaxElevationEditor} instance.
     * @param reservoir element that contains data to be edited.
     * @param model basin model that contains the reservoir.
     * @param zone storage zone data to be displayed by editor controls.
     */
    public MaxElevationEditor( Reservoir reservoir, BasinModel2 model, StorageZone zone ) {
        super( reservoir, model );
        // No refresh listener is attached, so the set of rows stays fixed for the life of the
        // editor.
        this.panel = new MaxElevationPanel(zone);
        buildLayout();
        // Fills the layout with the panel's three rows.
        reload();
    }

    @Override
    public void reload() {
        layoutComponents( this.panel.getComponents() );
    }

    @Override
    public boolean isBasinEditor() {
        return this.panel.isModified();
    }

    @Override
    public boolean apply() {
        this.panel.apply();
        // Always reports success; the panel's apply has no failure result.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The panel refresh detaches its reservoir listener after the base editor is disposed.
        this.panel.refresh();
    }

}
