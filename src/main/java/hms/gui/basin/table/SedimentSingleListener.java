/*
 * Copies deposition limit changes from a DepositionLimitMethod2 into one ErosionModel's percent
 * deposition limit.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.DepositionLimitMethod2;
import hms.model.basin.sediment.DepositionObserver;
import hms.model.basin.sediment.GrainType;

/**
 * Individual settings.
 */
class SedimentSingleListener extends DepositionObserver {

  final ErosionModel parent;

  /**
   * Constructor from DepositionLimitMethod2.
   *
   * @param erosionModel      parent
   * @param depositionMethod child
   */
  SedimentSingleListener(final ErosionModel erosionModel, final DepositionLimitMethod2 depositionMethod) {
    super(depositionMethod);
    parent = erosionModel;
  }

  @Override
  public void onDepositionChanged(final GrainType grain, final ParameterValue parameterValue) {
    // The grain argument is ignored, so a change for any grain overwrites the single percent
    // value.
    parent.setPercentDepositionLimit(parameterValue.toString());
  }
}
