package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

/**
 * Implements "do nothing" methods so that subclasses only need to
 * override the methods they use.
 */
public class SedimentStepAdapter extends ComponentListener2 {
    /**
     * Every callback here is empty, so a subclass that overrides only onStepEnd silently ignores
     * all other step events.
     */
    public SedimentStepAdapter(AbstractErosion me) {
	    super(me);
    }

    public void onBeforeStep(ParameterValue p){}
    public void onStepStart(ParameterValue p){}
    public void onTimeUpdate(HecTime hecTime){}
    public void onStepEnd(ParameterValue p){}
    public void onEvent(DispersionMethod d){}
    public void onAfterStep(ParameterValue p){}
    public void onFinish(ParameterValue r){}
    public void onValue(ParameterValue p){}
}
