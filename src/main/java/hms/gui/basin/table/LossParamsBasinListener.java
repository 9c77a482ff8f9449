/*
 * Relays changes to the simple canopy to a LossParamsItem by turning each new model value into the
 * display string the row holds. Each LossParamsItem setter then fires a property change event so
 * the table repaints. Parameter values are shown through toString, and enum-like choices are shown
 * through the item's label constants.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.canopy.CanopyInitialMethod;
import hms.model.basin.canopy.CanopyObserver;
import hms.model.basin.canopy.PlantUptake;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.canopy.UptakeMethod;

/**
 * Responsible for observing changes to the simple canopy data
 * and passing those changes on to the view
 */
class LossParamsBasinListener extends CanopyObserver {
  final LossParamsItem owner;
  LossParamsBasinListener(LossParamsItem owner, SimpleCanopy canopy) {
    super(canopy);
    this.owner = owner;
  }

  @Override
  public void onInitialStorageMethodChanged(CanopyInitialMethod method) {
    // The display string matches PERCENT_METHOD or DEPTH_METHOD, because those constants are built
    // with the same getDisplayString call.
    owner.setInitialStorageMethod(method.getDisplayString());
  }

  @Override
  public void onInitialStoragePercentChanged(ParameterValue value) {
    owner.setInitialStoragePercent(value.toString());
  }

  @Override
  public void onInitialStorageDepthChanged(ParameterValue value) {
    owner.setInitialStorageDepth(value.toString());
  }

  @Override
  public void onMaximumStorageChanged(ParameterValue value) {
    owner.setMaximumStorage(value.toString());
  }

  @Override
  public void onCropCoefficientChanged(ParameterValue value) {
    owner.setCropCoefficient(value.toString());
  }

  @Override
  public void onSimultaneousPrecipEtChanged(boolean wetAndDry) {
    // The boolean maps to one of two labels. True becomes WET_AND_DRY_ET, which
    // LossParamsItem.dispose turns back into true when it writes to the model.
    if (wetAndDry) {
      owner.setSimultaneousPrecipEt(LossParamsItem.WET_AND_DRY_ET);
    } else {
      owner.setSimultaneousPrecipEt(LossParamsItem.DRY_ET);
    }
  }

  @Override
  public void onUptakeMethodChanged(PlantUptake uptake) {
    // Only SIMPLE and DEFAULT_TENSION_FACTOR get their own labels. Any other uptake method, not
    // just NONE, is shown as NONE_UPTAKE, which is the same mapping the LossParamsItem constructor
    // uses.
    if (uptake.getUptakeMethod().equals(UptakeMethod.SIMPLE)) {
      owner.setUptakeMethod(LossParamsItem.SIMPLE_UPTAKE);
    } else if (uptake.getUptakeMethod().equals(UptakeMethod.DEFAULT_TENSION_FACTOR)) {
      owner.setUptakeMethod(LossParamsItem.TENSION_FACTOR_UPTAKE);
    } else {
      owner.setUptakeMethod(LossParamsItem.NONE_UPTAKE);
    }
  }
}
