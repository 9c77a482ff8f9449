/*
 * Relays Snyder transform changes into a SnyderRow. Tp and Cp arrive as parameter values and are
 * stored as their toString text, while the method is stored as its display name.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;

class SnyderRowListener extends SnyderTransformListener {
    final SnyderRow owner;

    SnyderRowListener(SnyderRow owner, SnyderTransform model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onTpChanged(ParameterValue value){
        owner.setLagTime(value.toString());
    }

    @Override
    public void onCpChanged(ParameterValue value) {
        owner.setFlowpathSlope(value.toString());
    }

    @Override
    public void onMethodChanged(SnyderMethod value) {
        owner.setSnyderMethod(value.getDisplayName());
    }
}
