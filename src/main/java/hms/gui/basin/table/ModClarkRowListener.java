package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkElement;
import hms.model.basin.transform.ModClarkElementListener;

/**
 * Copies Modified Clark element changes into the row's text fields and method name.
 */
class ModClarkRowListener extends ModClarkElementListener
{
    final ModClarkRow owner;

    ModClarkRowListener(ModClarkRow owner, ModClarkElement element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onTimeOfConcentrationChanged(ParameterValue value) {
        owner.setTimeOfConcentration(value.toString());
    }

    @Override
    public void onStorageCoefficientChanged(ParameterValue value) {
        owner.setStorageCoefficient(value.toString());
    }

    @Override
    public void onMethodChanged(ClarkMethodType method) {
        // The method is stored by display name, matching the String values the table uses.
        owner.setMethod(method.getName());
    }
}
