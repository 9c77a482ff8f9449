/*
 * Relays basin change callbacks into the owning row model by calling its setters with each value's
 * toString. Each change therefore fires the owner's property event, which the table receives.
 * onInitialChangeDone rebuilds the type label from the basin's per-area flag rather than from a
 * passed-in value.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.BoundedRecessionListener;

class InitialFlowListener extends BoundedRecessionListener {

    final BoundedRecession basin;
    final BoundedRecessionModel owner;

    /**
     * The owner receives the updates; basin is what onInitialChangeDone reads, while superBasin
     * goes only to the superclass constructor.
     */
    InitialFlowListener(BoundedRecessionModel owner, BoundedRecession superBasin, BoundedRecession basin) {
        super(superBasin);
        this.owner = owner;
        this.basin = basin;
    }

    @Override
    public void onInitialChangeDone() {
        // For example, a basin whose isInitialDischargePerArea returns false sets the owner's type
        // to DISCHARGE_TYPE.
        String initialType = basin.isInitialDischargePerArea() ? BoundedRecessionModel.DISCHARGE_PER_AREA_TYPE : BoundedRecessionModel.DISCHARGE_TYPE;
        owner.setInitialType(initialType);
    }

    @Override
    public void onInitialBaseflowChanged(ParameterValue value) {
        owner.setInitialOutflow(value.toString());
    }

    @Override
    public void onInitialFlowRatioChanged(ParameterValue value) {
        owner.setInitialDischargePerArea(value.toString());
    }

    @Override
    public void onRecessionFactorChanged(ParameterValue value) {
        owner.setRecessionConstant(value.toString());
    }

    @Override
    public void onMonthlyLimitChanged(int month, ParameterValue value) {
        // Months are indexed from 0 for January to 11 for December, matching the owner's
        // getMonthlyValue indexes; any other index throws IllegalArgumentException.
        switch (month) {
            case 0:
                owner.setJanuary(value.toString());
                break;
            case 1:
                owner.setFebruary(value.toString());
                break;
            case 2:
                owner.setMarch(value.toString());
                break;
            case 3:
                owner.setApril(value.toString());
                break;
            case 4:
                owner.setMay(value.toString());
                break;
            case 5:
                owner.setJune(value.toString());
                break;
            case 6:
                owner.setJuly(value.toString());
                break;
            case 7:
                owner.setAugust(value.toString());
                break;
            case 8:
                owner.setSeptember(value.toString());
                break;
            case 9:
                owner.setOctober(value.toString());
                break;
            case 10:
                owner.setNovember(value.toString());
                break;
            case 11:
                owner.setDecember(value.toString());
                break;
            default:
                throw new IllegalArgumentException("Month index must be value between 0 and 11");
        }
    }
}
