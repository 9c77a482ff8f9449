/*
 * Holds a subbasin's six RHEM erosion parameters as ParameterValue objects, checks them for
 * presence and range, and converts three of them between unit systems. The constructor sets each
 * parameter's range, precision and unit labels. It registers this model as the converter for KC,
 * KSS and TAU_C, and it seeds the default values, taking the flow length from the subbasin area.
 * Each change goes through a synchronized private setter, which ignores an equal value and
 * otherwise tells the registered RhemParameterListener objects which parameter changed. attachTo
 * copies another RHEM model's values through the same setters.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The RHEM erosion method of a subbasin. It holds the RHEM parameters and
 * converts them between unit systems.
 */
public class RhemBasinModel
      extends AbstractErosion
      implements hms.LapseRateMetMethod {

   /**
    * Storage for the splash and sheet erosion factor.
    */
   private final ParameterValue sheetErosionFactor =
         new ParameterValue(RhemParameter3.KSS, 0.0, 20000.0,
                            2,
                            UnitDimension.OTHER_DIMENSION, "", "");
   /**
    * Concentrated flow erosion factor, range 0 to 0.001 with 5 digits of precision, labelled S/M
    * or S/FT and converted by toEnglish and toSi.
    */
   private final ParameterValue concentratedErosionFactor;
   /**
    * Critical shear stress, range 0 to 3, labelled PA or LB/FT2; the constructor seeds 1.12 at
    * precision 2.
    */
   private final ParameterValue criticalShear;
   /**
    * Number of steps, range 1 to 200 with no decimals and a default of 5; no converter is set, and
    * toEnglish and toSi return it unchanged.
    */
   private final ParameterValue stepCount;
   /**
    * Flow length, range 0.1 to 10000, labelled M or FT; it has no converter and is seeded from the
    * subbasin area when one is defined.
    */
   private final ParameterValue flowLengthParam;
   /**
    * Slope, range 1.0e-5 to 100 as M/M or FT/FT; no converter is set and the constructor gives it
    * no value.
    */
   private final ParameterValue slopeParam;

   public RhemBasinModel(Subbasin sub) {
      super(sub);
      // Registering this model as converter sends KSS unit changes through toEnglish and toSi;
      // KSS, KC and TAU_C are the three parameters registered this way and the only ones those
      // methods change.
      sheetErosionFactor.setConverter(this);
      concentratedErosionFactor = new ParameterValue(RhemParameter3.KC, 0.0,
                                                     0.001,
                                                     5,
                                                     UnitDimension.OTHER_DIMENSION,
                                                     "S/M", "S/FT");
      concentratedErosionFactor.setConverter(this);
      criticalShear = new ParameterValue(RhemParameter3.TAU_C, 0.0, 3.0,
                                         2,
                                         UnitDimension.OTHER_DIMENSION, "PA",
                                         "LB/FT2");
      criticalShear.setConverter(this);
      // setMethodIndex later overwrites this index along with the others it sets.
      criticalShear.setIndex(2);
      criticalShear.setHecDouble(new HecDouble(1.12, 2));
      stepCount = new ParameterValue(RhemParameter3.NUMBER_STEPS, 1.0, 200.0,
                                     0,
                                     UnitDimension.NON_DIMENSIONAL, "", "");
      stepCount.setHecDouble(new HecDouble(5.0));

      flowLengthParam = new ParameterValue(RhemParameter3.FLOW_LENGTH, 0.1,
                                           10000.0,
                                           1,
                                           UnitDimension.LENGTH_MEDIUM, "M",
                                           "FT");
      slopeParam = new ParameterValue(RhemParameter3.SLOPE, 1.0e-5, 100.0,
                                      5,
                                      UnitDimension.NON_DIMENSIONAL, "M/M",
                                      "FT/FT");

      // Must come after flowLengthParam is built, since the setter compares against its t().
      // Listeners already registered are notified if the value differs.
      // The subbasin taken as one square hillslope: the side of a square of its area (km2), m.
      // Without an area the flow length stays undefined until it is entered.
      if (sub.getArea().isDefined()) {
         // Example: an SI area value of 4 gives sqrt(4) * 1000 = 2000.0, stored at precision 1.
         setFlowLengthParam(new HecDouble(Math.sqrt(sub.getArea().getSiValue().value()) * 1000.0, 1));
      }
   }

   @Override
   public void setMethodIndex(int index) {
      // Applies one index to five parameters; stepCount is not among them, so this call leaves its
      // index as it was.
      sheetErosionFactor.setIndex(index);
      concentratedErosionFactor.setIndex(index);
      criticalShear.setIndex(index);
      flowLengthParam.setIndex(index);
      slopeParam.setIndex(index);
   }

   @Override
   public ErosionMethodType getErosionMethod() {
      return ErosionMethodType.RHEM;
   }

   @Override
   public void attachTo(AbstractErosion erosion) {
      // Only another RHEM model is copied, and any other erosion type leaves this one unchanged.
      // Each value passes through its setter, so only values that differ cause a callback, in this
      // order: critical shear, flow length, concentrated factor, sheet factor, steps, slope.
      if (erosion instanceof RhemBasinModel model) {
         setCriticalShear(model.getCriticalShear().getValueCopy());
         setFlowLengthParam(model.getFlowLengthParam().getValueCopy());
         setConcentratedErosionFactor(model.getConcentratedErosionFactor().getValueCopy());
         setSheetErosionFactor(model.getSheetErosionFactor().getValueCopy());
         setStepCount(model.getStepCount().getValueCopy());
         setSlopeParam(model.getSlopeParam().getValueCopy());
      }
   }

   @Override
   public int computeFromRecords(List<ParsedLine> v) {
      return 0;
   }

   @Override
   public void reset() {
      // Replaces the inherited accumulator with a new one, dropping any mass gathered so far.
      accumulator = new MassAccumulator();
   }

   @Override
   public int getCount() {
      return 0;
   }

   @Override
   ParameterValue computeDefault() {
      throw new UnsupportedOperationException();
   }

   @Override
   void attachOutput(Parameter<?> param) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setActive(boolean active) {

   }

   /**
    * Checks the RHEM parameters, reports each missing or invalid one and
    * returns the number of errors found.
    */
   @Override
   public int checkErrors(hms.MessageLog n) {
      // Starts from the base class's error count and adds at most one error per RHEM parameter. A
      // missing value and an out-of-range value have separate message codes, and a missing
      // parameter is not range-checked, so six parameters add at most six errors.
      int retval = super.checkErrors(n);
      // The basin name is the single argument put into every message reported below.
      Object[] objs = new Object[1];
      objs[0] = getBasin().getName();
      ParameterValue para = getSheetErosionFactor();
      if (!para.isDefined()) {
         getBasin().report(45300, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      else if (para.checkRange() != 0) {
         getBasin().report(45301, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      para = getConcentratedErosionFactor();
      if (!para.isDefined()) {
         getBasin().report(45302, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      else if (para.checkRange() != 0) {
         getBasin().report(45303, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      para = getCriticalShear();
      if (!para.isDefined()) {
         getBasin().report(45304, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      else if (para.checkRange() != 0) {
         getBasin().report(45305, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      para = getStepCount();
      if (!para.isDefined()) {
         getBasin().report(45306, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      else if (para.checkRange() != 0) {
         getBasin().report(45307, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }

      para = getFlowLengthParam();
      if (!para.isDefined()) {
         getBasin().report(45308, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      else if (para.checkRange() != 0) {
         getBasin().report(45309, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }

      para = getSlopeParam();
      if (!para.isDefined()) {
         getBasin().report(45310, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      else if (para.checkRange() != 0) {
         getBasin().report(45311, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         retval++;
      }
      return retval;
   }

   /**
    * Builds a new list from the inherited listeners and keeps only RhemParameterListener
    * instances, so other listener kinds get no RHEM callbacks. The notify methods loop over this
    * copy, not over the shared collection.
    */
   private List<RhemParameterListener> getListeners() {
      List<RhemParameterListener> list = new ArrayList<>();
      for (ComponentListener2 listener : listeners) {
         if (listener instanceof RhemParameterListener) {
            list.add((RhemParameterListener) listener);
         }
      }
      return list;
   }

   private synchronized ParameterValue getFlowLengthParam() {
      return flowLengthParam;
   }

   /**
    * The setters are synchronized on this model and notify inside the lock, so listener callbacks
    * run while the lock is held. A value equal to the current copy returns early with no callback.
    */
   private synchronized void setFlowLengthParam(HecDouble flowLength) {
      if (flowLengthParam.getValueCopy().equals(flowLength)) {
         return;
      }
      flowLengthParam.setHecDouble(flowLength);
      notifyFlowLengthChanged(flowLengthParam);
   }

   private synchronized ParameterValue getSlopeParam() {
      return slopeParam;
   }

   private synchronized void setSlopeParam(HecDouble slope) {
      if (slopeParam.getValueCopy().equals(slope)) {
         return;
      }
      slopeParam.setHecDouble(slope);
      notifySlopeChanged(slopeParam);
   }

   private synchronized ParameterValue getSheetErosionFactor() {
      return sheetErosionFactor;
   }

   private synchronized void setSheetErosionFactor(HecDouble erosion) {
      if (sheetErosionFactor.getValueCopy().equals(erosion)) {
         return;
      }
      sheetErosionFactor.setHecDouble(erosion);
      notifySheetErosionChanged(sheetErosionFactor);
   }

   private synchronized ParameterValue getConcentratedErosionFactor() {
      return concentratedErosionFactor;
   }

   private synchronized void setConcentratedErosionFactor(HecDouble erosion) {
      if (concentratedErosionFactor.getValueCopy().equals(erosion)) {
         return;
      }
      concentratedErosionFactor.setHecDouble(erosion);
      notifyConcentratedErosionChanged(concentratedErosionFactor);
   }

   private synchronized ParameterValue getCriticalShear() {
      return criticalShear;
   }

   private synchronized void setCriticalShear(HecDouble cShear) {
      if (criticalShear.getValueCopy().equals(cShear)) {
         return;
      }
      criticalShear.setHecDouble(cShear);
      notifyCriticalShearChanged(criticalShear);
   }

   private synchronized ParameterValue getStepCount() {
      return stepCount;
   }

   private synchronized void setStepCount(HecDouble steps) {
      if (stepCount.getValueCopy().equals(steps)) {
         return;
      }
      stepCount.setHecDouble(steps);
      notifyStepCountChanged(stepCount);
   }

   /**
    * Each notify method passes the parameter object itself, so listeners read the new value from
    * it, and each matching listener is called once.
    */
   private void notifySheetErosionChanged(ParameterValue param) {
      for (RhemParameterListener l : getListeners()) {
         l.onSheetErosionChanged(param);
      }
   }

   private void notifyConcentratedErosionChanged(ParameterValue param) {
      for (RhemParameterListener l : getListeners()) {
         l.onConcentratedErosionChanged(param);
      }
   }

   private void notifyCriticalShearChanged(ParameterValue parameter) {
      for (RhemParameterListener l : getListeners()) {
         l.onCriticalShearChanged(parameter);
      }
   }

   private void notifyFlowLengthChanged(ParameterValue parameter) {
      for (RhemParameterListener l : getListeners()) {
         l.onFlowLengthChanged(parameter);
      }
   }

   private void notifySlopeChanged(ParameterValue parameter) {
      for (RhemParameterListener l : getListeners()) {
         l.onSlopeChanged(parameter);
      }
   }

   private void notifyStepCountChanged(ParameterValue parameter) {
      for (RhemParameterListener l : getListeners()) {
         l.onStepCountChanged(parameter);
      }
   }

   @Override
   public HecDouble toEnglish(ParameterValue param) {
      // Works on a copy, so the parameter itself is not modified. Conversion happens only for unit
      // system 2 and only for KC, KSS and TAU_C; in every other case the unchanged copy is
      // returned.
      HecDouble md = new HecDouble(param.getValueCopy());
      if (param.getUnitSystem() == 2) {
         if (param.getDescriptor().equals(RhemParameter3.KC)) {
            // Multiplying by 0.3048, the number of metres in a foot, turns seconds per metre into
            // seconds per foot. The extra digit keeps small values visible: 0.00100 at precision 5
            // becomes 0.0003048 at precision 6.
            md.set(param.value() * 0.3048,
                   param.getValueCopy().precision() + 1);
         }
         else if (param.getDescriptor().equals(RhemParameter3.KSS)) {
            // KSS is scaled by 0.029046 and gains two digits of precision.
            md.set(param.value() * 0.029046,
                   param.getValueCopy().precision() + 2);
         }
         else if (param.getDescriptor().equals(RhemParameter3.TAU_C)) {
            // 0.02088543 converts pascals to pounds per square foot, so the 1.12 default becomes
            // about 0.023392, with precision raised from 2 to 4.
            md.set(param.value() * 0.02088543,
                   param.getValueCopy().precision() + 2);
         }
      }
      return md;
   }

   @Override
   public HecDouble toSi(ParameterValue param) {
      HecDouble md = new HecDouble(param.getValueCopy());
      // The inverse of toEnglish, applied only for unit system 1. Precision drops by the digits
      // toEnglish added and is floored at 0, so a low-precision value never gets a negative count.
      if (param.getUnitSystem() == 1) {
         if (param.getDescriptor().equals(RhemParameter3.KC)) {
            md.set(param.value() / 0.3048,
                   Math.max(param.getValueCopy().precision() - 1, 0));
         }
         else if (param.getDescriptor().equals(RhemParameter3.KSS)) {
            md.set(param.value() / 0.029046,
                   Math.max(param.getValueCopy().precision() - 2, 0));
         }
         else if (param.getDescriptor().equals(RhemParameter3.TAU_C)) {
            // Example: 0.0234 at precision 4 divides to about 1.1204 and is stored at precision 2,
            // which brings back the 1.12 default.
            md.set(param.value() / 0.02088543,
                   Math.max(param.getValueCopy().precision() - 2, 0));
         }
      }
      return md;
   }
}
