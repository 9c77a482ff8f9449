/*
 * Observer base for MonthlyBaseflow; its onRateChanged hook, given a month index and rate, does
 * nothing.
 */
package hms.model.basin.recession;

import hms.ParameterValue;

public class MonthlyBaseflowObserver extends ComponentBase {
    public MonthlyBaseflowObserver(MonthlyBaseflow observed){
        super(observed);
    }
    public void onRateChanged(int index, ParameterValue rate){}
}
