/*
 * Base observer of a ForecastManager whose callbacks all do nothing; subclasses override the ones
 * they need, and the manager casts each registered link to this type, so only such links receive
 * forecast events.
 */
package hms.model.blend;

import hms.model.ComputeLink;

public class ForecastObserver
    extends ComputeLink {


    public ForecastObserver(ForecastManager fmgr) {
        super(fmgr);
    }

    public ForecastManager getForecastManager() {
        return (ForecastManager)owner;
    }

    public void onAlternativeAdded(Forecast item) {}
    public void onAlternativeRemoved(Forecast item){}
    public void onNameRemoved(String name){}
    public void onRenaming(Forecast item, String name){}
    public void onRenamed(Forecast item, String name){}
    public void onChanged(Forecast item, String subComponent){}
    public void onSelectionChanged(Forecast item){}
    public void onReselected(Forecast item){}
    public void onAlternativeReplaced(Forecast item) {}


}
