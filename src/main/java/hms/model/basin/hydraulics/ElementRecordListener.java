/*
 * Bridges edits on an annual pattern data record to a hydraulic element. Each overridden change
 * callback (clear, description, units, name and description, unit system) only marks the element's
 * reservoir as modified through notifyBasinChanged. detach first unregisters through the
 * superclass and then drops the element reference.
 */
package hms.model.basin.hydraulics;

import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataView;

public class ElementRecordListener
extends PairedDataView {
    private HydraulicElement element;

    public ElementRecordListener(HydraulicElement element, AnnualPatternData data) {
        super(data);
        this.element = element;
    }

    @Override
    public void detach() {
        super.detach();
        this.element = null;
    }

    @Override
    public void clearAll() {
        this.element.notifyBasinChanged();
    }

    @Override
    public void setDescription(String description) {
        this.element.notifyBasinChanged();
    }

    @Override
    public void setUnits(String units) {
        this.element.notifyBasinChanged();
    }

    @Override
    public void setNameAndDescription(String name, String description) {
        this.element.notifyBasinChanged();
    }

    @Override
    public void setUnitSystem(int unitSystem) {
        this.element.notifyBasinChanged();
    }
}
