package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceElementListener;

/**
 * Copies surface element changes into the row: a value change updates the initial rate, and a text
 * change updates the percent gage.
 */
class SurfaceListener extends SurfaceElementListener
{
    final DynamicSurfaceRow owner;

    SurfaceListener(DynamicSurfaceRow owner, SurfaceElement element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onValueChanged(ParameterValue value) {
        // Stored as text because the row keeps every cell as a String.
        owner.setInitialRate(value.toString());
    }

    @Override
    public void onTextChanged(String text) {
        owner.setPercentGage(text);
    }
}
