package hms.gui.reservoir.control;

import hms.gui.g.element.ElementEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.StorageZone;

/**
 * Contains dialog panel controls that edit the guide curve of one storage zone.
 */
public class GuideCurveEditor extends ElementEditor {

    /**
     * Editor for fields inside a guide curve.
     */
    private final GuideCurvePanel panel;

    /**
     * Constructs a new {@link GuideCurveEditor} instance.
     * @param element reservoir that contains data to be edited.
     * @param context basin model that contains the reservoir.
     * @param guideCurve guide curve with data to be displayed by editor controls.
     */
    public GuideCurveEditor(Reservoir element, BasinModel2 context, StorageZone guideCurve ) {
        super( element, context );
        this.panel = new GuideCurvePanel(guideCurve);
        // The refresh listener rebuilds the rows when the guide curve type changes. It is
        // registered before the first layout pass.
        this.panel.addRefreshListener( event -> reload() );
        buildLayout();
        // The first row set follows the type loaded from the guide curve.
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
        // The panel refresh detaches its reservoir listener after the base editor is disposed.
        super.dispose();
        this.panel.refresh();
    }

}
