package hms.model.basin;

import hms.ParameterValue;

/**
 * Listens for when a calibration variable has had one or more values change.  The listener
 * can detach itself from its calibration variable when needed.
 */
public class CalibrationVariableListener {
   private CalibrationVariable calibrationVariable;

   public CalibrationVariableListener(CalibrationVariable _variable) {
      calibrationVariable = _variable;
      calibrationVariable.addListener(this);
   }

   /**
    * Removes this listener from its calibration variable.
    */
   public void detach() {
      // Safe to call twice; the second call does nothing because the reference is cleared.
      if (calibrationVariable != null) {
         calibrationVariable.removeListener(this);
         calibrationVariable = null;
      }
   }

   /**
    * Gets the calibration variable associated with this listener.
    * @return the calibration variable.
    */
   public CalibrationVariable getCalibrationVariable() {return calibrationVariable;}

   /**
    * Called when the default value has changed.
    * @param _defaultValue the default value.
    */
   public void onDefaultChanged(final ParameterValue _defaultValue) {
      // do nothing...
   }

   /**
    * Called when the maximum value has changed.
    * @param _maximumValue the maximum value.
    */
   public void onMaximumChanged(final ParameterValue _maximumValue) {
      // do nothing...
   }

   /**
    * Called when the minimum value has changed.
    * @param _minimumValue the minimum value.
    */
   public void onMinimumChanged(final ParameterValue _minimumValue) {
      // do nothing...
   }
}
