/*
 * Relays property-change events from a subbasin to a basin editor as name changes, passing only
 * the new value to onNameChanged.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

public class ElementAdapter extends BasinListenerAdapter2 {

    protected BasinEditorBase target;
    final BasinEditorBase owner;

    public ElementAdapter(BasinEditorBase parentframe1, BasinEditorBase parentframe2, Subbasin subbasin) {
        super(subbasin);
        owner = parentframe1;
        target = parentframe2;
    }

    @Override
    public void detach() {
        super.detach();
        // After detach the target is null, so any event still delivered raises
        // NullPointerException, which is caught and ignored.
        target = null;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        try {
            target.onNameChanged(newValue);
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
