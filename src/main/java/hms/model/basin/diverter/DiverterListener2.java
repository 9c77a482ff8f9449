package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

/**
 * Listener for changes of a constant diverter's flow value and pattern name.
 */

public class DiverterListener2 extends DiverterListener3 {

    /**
     * Both callbacks do nothing by default; subclasses override the events they need.
     */
    public DiverterListener2(ConstantDiverter parent) {
        super(parent);
    }
    
    public void onFlowChanged(HecDouble flow)
    {
        
    }
    
    public void onNameChanged(String newName){
        
    }
    

}
