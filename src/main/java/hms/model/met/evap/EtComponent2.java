/*
 * Child Et component that PercentPatternEt sends rate and pattern-name changes to; both handlers
 * ignore them.
 */
package hms.model.met.evap;

import hms.ParameterValue;

public class EtComponent2 extends EtComponent {

    public EtComponent2(PercentPatternEt owner) {
        super(owner);
    }
    
    public void applyParameters(ParameterValue pv) { }
    public void applyName(String name) { }
    
}
