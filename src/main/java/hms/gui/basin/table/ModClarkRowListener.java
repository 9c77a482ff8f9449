/*
 * Bridges a ModClarkTransform's change callbacks into the owning ModClarkRow. Parameter values are
 * converted with toString and passed to the row's setters, and a method change passes the method's
 * display name.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.ModClarkTransformListener;

class ModClarkRowListener extends ModClarkTransformListener
{
    final ModClarkRow owner;

    ModClarkRowListener(ModClarkRow owner, ModClarkTransform element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void timeOfConcentrationChanged(ParameterValue value) {
        owner.setTimeOfConcentration(value.toString());
    }

    @Override
    public void storageCoefficientChanged(ParameterValue value) {
        owner.setStorageCoefficient(value.toString());
    }

    @Override
    public void methodChanged(ClarkMethodType method) {
        owner.setClarkMethod(method.getDisplayName());
    }
}
