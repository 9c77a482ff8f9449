/*
 * Relays name, file path and reset events of a gage data entry to a hydraulic element, where each
 * one only marks the owning reservoir as modified. detach unregisters through the superclass and
 * then forgets the element.
 */
package hms.model.basin.hydraulics;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class ElementStatusListener
extends DataEntryListener {
    private HydraulicElement element;

    public ElementStatusListener(HydraulicElement element, DataEntry entry) {
        super(entry);
        this.element = element;
    }

    @Override
    public void detach() {
        super.detach();
        this.element = null;
    }

    @Override
    public void onNameChanged(String name) {
        this.element.notifyBasinChanged();
    }

    @Override
    public void onFilePathChanged(String path) {
        this.element.notifyBasinChanged();
    }

    @Override
    public void onReset() {
        this.element.notifyBasinChanged();
    }
}
