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
  /**
   * The owner is assigned before the super call so that the overridden callbacks can use it.
   */
  LossParamsBasinListener(LossParamsItem owner, SimpleCanopy canopy) {
    super(canopy);
    this.owner = owner;
  }

  @Override
  public void onInitialStorageMethodChanged(CanopyInitialMethod x) {
    owner.setInitialStorageMethod(x.getDisplayString());
  }

  @Override
  public void onInitialStoragePercentChanged(ParameterValue q1) {
    owner.setInitialStoragePercent(q1.toString());
  }

  @Override
  public void onInitialStorageDepthChanged(ParameterValue q1) {
    owner.setInitialStorageDepth(q1.toString());
  }

  @Override
  public void onMaximumStorageChanged(ParameterValue q1) {
    owner.setMaximumStorage(q1.toString());
  }

  @Override
  public void onCropCoefficientChanged(ParameterValue q1) {
    owner.setCropCoefficient(q1.toString());
  }

  /**
   * true maps to WET_AND_DRY_ET and false to DRY_ET, the reverse of the mapping in
   * isSimultaneousPrecipEtModified.
   */
  @Override
  public void setEnabled(boolean z) {
    if (z) {
      owner.setSimultaneousPrecipEt(LossParamsItem.WET_AND_DRY_ET);
    } else {
      owner.setSimultaneousPrecipEt(LossParamsItem.DRY_ET);
    }
  }

  @Override
  public void setItem(PlantUptake t) {
    // This uses the same three-way mapping as the LossParamsItem constructor, where any other
    // method becomes none.
    if (t.getUptakeMethod().equals(UptakeMethod.SIMPLE)) {
      owner.setUptakeMethod(LossParamsItem.SIMPLE_UPTAKE);
    } else if (t.getUptakeMethod().equals(UptakeMethod.DEFAULT_TENSION_FACTOR)) {
      owner.setUptakeMethod(LossParamsItem.TENSION_FACTOR_UPTAKE);
    } else {
      owner.setUptakeMethod(LossParamsItem.NONE_UPTAKE);
    }
  }
}
