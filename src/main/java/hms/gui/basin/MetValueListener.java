/*
 * Ties one percent-pattern evapotranspiration method to an AnnualEtPanel: new parameter values
 * replace the pattern row for this component's name, and a name event inserts a row for it. The
 * method is handed to the superclass. After detach clears the panel reference, both callbacks
 * catch the resulting NullPointerException and do nothing.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.EtComponent2;
import hms.model.met.evap.PercentPatternEt;

class MetValueListener extends EtComponent2 {
    public MetValueListener(AnnualEtPanel annualetpanel, AnnualEtPanel annualetpanelref, PercentPatternEt percentpatternet) {
        super(percentpatternet);
        owner = annualetpanel;
        ownerRef = annualetpanelref;
    }

    @Override
    public void detach() {
        super.detach();
        ownerRef = null;
    }

    @Override
    public void applyParameters(ParameterValue parametervalue) {
        try {
            ownerRef.replacePatternRow(getComponent().getName(), parametervalue.toString());
        }
        catch(NullPointerException nullpointerexception) { }
    }

    @Override
    public void applyName(String s) {
        try {
            ownerRef.insertPatternRow(getComponent().getName(), s);
        }
        catch(NullPointerException nullpointerexception) { }
    }

    PercentPatternEt getPattern() {
        // Throws ClassCastException if getMethod returns any other kind of method.
        return (PercentPatternEt) getMethod();
    }

    final AnnualEtPanel owner;
    private AnnualEtPanel ownerRef;
}
