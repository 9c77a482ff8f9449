package hms.model.met.evap;

/**
 * A task owned by an evapotranspiration method.
 * run() does nothing by default.
 */
public class EvapTask extends hms.model.met.MetMethod {
    
    public EvapTask(EvapMethodBase method) {
        super(method);
    }

    @Override
    public void detach() {
        super.detach();
    }
    
    public void run() { }
    
}
