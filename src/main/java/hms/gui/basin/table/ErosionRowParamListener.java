/*
 * Forwards each change reported by the debris-flow model to the matching ErosionRow2 setter,
 * passing the value as text. The row thus mirrors the model, and the table sees the same property
 * events an edit would raise.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.basin.sediment.DebrisFlowListener;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.MsdpmDebrisFlow;

class ErosionRowParamListener extends DebrisFlowListener {
   final ErosionRow2 owner;

   ErosionRowParamListener(final ErosionRow2 owner, final MsdpmDebrisFlow basin) {
      super(basin);
      this.owner = owner;
   }

   @Override
   public void onFlowRateThresholdChanged(final ParameterValue param) {
      owner.setFlowRateThreshold(param.toString());
   }

   @Override
   public void onTranspositionFactorChanged(final ParameterValue param) {
      owner.setTranspositionFactor(param.toString());
   }

   @Override
   public void onReliefRatioChanged(final ParameterValue param) {
      owner.setReliefRatio(param.toString());
   }

   @Override
   public void onFireFactorChanged(final ParameterValue param) {
      owner.setFireFactor(param.toString());
   }

   @Override
   public void onFireFactorTypeChanged(final DispersionMethod method) {
      // Goes through setFireFactorType, so a type change in the model also blanks the fire factor
      // or burn percent that the new type makes inapplicable.
      owner.setFireFactorType(method.toString());
   }

   @Override
   public void onBurnDateChanged(final HecTime burnDate) {
      // Passed as text to setBurnDate, so a change within the same day is ignored and a new day is
      // stored at 12:00.
      owner.setBurnDate(burnDate.toString());
   }

   @Override
   public void onPercentBurnChanged(final ParameterValue param) {
      owner.setBurnPercent(param.toString());
   }

   @Override
   public void onMinimumRainfallChanged(final ParameterValue param) {
      owner.setMinimumRainfall(param.toString());
   }

   @Override
   public void onRainfallIntensityChanged(final ParameterValue param) {
      owner.setRainfallIntensityThreshold(param.toString());
   }

   @Override
   public void onValue(final ParameterValue param) {
      owner.setConcentrationExponent(param.toString());
   }

}
