/*
 * Defines one calibration variable owned by a ComputationPoint. It names a model parameter by
 * target type, variable name, method, parameter name and instance, and holds a current value plus
 * allowed minimum and maximum bounds. setCurrentValue and the String and HecDouble bound setters
 * notify the owning computation point first and then a snapshot of the registered listeners.
 * readProperties collects key/value lines and builds the setting last, and setSetting rebuilds the
 * bounds around that setting while keeping their numbers. Subclasses supply the target type,
 * default value and computeValue.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.ParameterValue;
import hms.MissingDimensionConverterException;
import hms.ValueKind;
import hms.model.DefaultOption;
import hms.model.MethodCategory;
import hms.model.ModelMethodFactory;
import hms.model.ModelParameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.routing.Route;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.transform.Transform;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CalibrationVariable {
   private static final Logger LOGGER = Logger.getLogger(CalibrationVariable.class.getName());

   /**
    * Owning computation point. It gives the precision at construction, the basin model for element
    * lookup in setSetting, and the target of change notifications; dispose sets it to null.
    */
   private ComputationPoint computationPoint;
   private String variableName;
   /**
    * Identifies the parameter and supplies units and the template the bounds are rebuilt from; it
    * starts as UNDEFINED with an empty value until setSetting runs.
    */
   private ModelParameter setting;
   /**
    * Kept apart from the setting's own instance, but compared in equals and hashCode, so callers
    * set both to the same number.
    */
   private int instance;
   private ParameterValue minimumValue;
   private ParameterValue maximumValue;
   private ParameterValue currentValue;
   /**
    * Guarded by synchronizing on the list itself; the fire methods iterate a copy taken under that
    * lock, so callbacks may add or remove listeners.
    */
   private final List<CalibrationVariableListener> listeners;

   /**
    * The owner must be non-null and have an element, because its precision sets the decimal places
    * of all three values.
    */
   public CalibrationVariable(ComputationPoint owner) {
      this.computationPoint = owner;
      this.variableName = "";
      this.setting = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
      this.instance = 0;

      int dec = owner.getElement().getPrecision();

      this.currentValue = new ParameterValue(ValueKind.STANDARD, dec);
      this.minimumValue = new ParameterValue(ValueKind.STANDARD, dec);
      this.maximumValue = new ParameterValue(ValueKind.STANDARD, dec);

      this.listeners = new ArrayList<>();
   }

   /**
    * Listeners are detached from a copy because detach calls removeListener, which would otherwise
    * change the list being iterated; the nested lock on the same list does not block because Java
    * monitors are reentrant.
    */
   public void dispose() {
      this.computationPoint = null;

      if (listeners != null && listeners.size() > 0) {
         synchronized (listeners) {
            List<CalibrationVariableListener> toUpdate = new ArrayList<>(
               listeners);
            for (CalibrationVariableListener next : toUpdate) {
               next.detach();
            }
            listeners.clear();
         }
      }
   }

   /**
    * Adds a listener.
    * @param _listener the listener to be added.
    */
   public void addListener(final CalibrationVariableListener _listener) {
      synchronized (listeners) {
         listeners.add(_listener);
      }
   }

   /**
    * Removes a listener.
    * @param _listener the listener to be removed.
    */
   public void removeListener(final CalibrationVariableListener _listener) {
      synchronized (listeners) {
         listeners.remove(_listener);
      }
   }

   /**
    * Part of equality and hashing; ComputationPoint.removeElement only drops variables whose
    * target is ELEMENT.
    */
   public abstract TargetType getTargetType();

   /**
    * Equality uses target type, collator-compared name, method, parameter name and instance;
    * current value and bounds are ignored.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         { return true; }

      if (obj instanceof CalibrationVariable) {
         Collator collator = DataUtil.getCollator();

         CalibrationVariable var = (CalibrationVariable) obj;

         // if any of the important equals checks fail, then all is lost...
         if (!getTargetType().equals(var.getTargetType())
               || !collator.equals(getVariableName(),
                  var.getVariableName())
               || !getSetting().getMethod().equals(var.getSetting().getMethod())
               || !getSetting().getParameterName().equals(
                  var.getSetting().getParameterName()) || getInstance() != var.getInstance()) {
            return false;
         }

         return true;
      }

      return false;
   }

   @Override
   public int hashCode() {
      int hash = 17;

      // Uses the same five fields as equals. The name is lowercased, so the collator test in
      // equals must not match two names that still differ after lowercasing.
      hash = 31 * hash + getTargetType().hashCode();
      hash = 31 * hash + getVariableName().toLowerCase().hashCode();
      hash = 31 * hash + getSetting().getMethod().hashCode();
      hash = 31 * hash + getSetting().getParameterName().hashCode();
      hash = 31 * hash + getInstance();

      return hash;
   }

   public ComputationPoint getComputationPoint() {return computationPoint;}

   protected void setComputationPoint(final ComputationPoint _owner) {computationPoint = _owner;}

   public String getVariableName() {return variableName;}

   /**
    * Changing the name changes equals and hashCode, so remove the variable from any hashed
    * collection before renaming it.
    */
   public void setVariableName(final String _variableName) {
      this.variableName = _variableName;
   }

   /**
    * Stores a copy of the given setting and rebuilds the minimum and maximum
    * values from it, so the caller's object cannot affect the stored copy.
    */
   public void setSetting(final ModelParameter _setting) {
      // The old bound numbers are saved before both bounds are replaced by objects built from the
      // new setting's value. Validation is switched on before the saved numbers are put back. This
      // lets readProperties set bounds first and the setting afterwards.
      setting = new ModelParameter(_setting);

      HecDouble d1 = maximumValue.getValue();
      this.maximumValue = new ParameterValue(setting.getValue());
      this.maximumValue.setValidating(true);

      HecDouble d2 = minimumValue.getValue();
      this.minimumValue = new ParameterValue(setting.getValue());
      this.minimumValue.setValidating(true);

      // Restoring can fail on a missing dimension conversion. If the maximum fails, the minimum is
      // never restored, and any bound not restored keeps the value taken from the setting.
      try {
         this.maximumValue.setValue(d1);
         this.minimumValue.setValue(d2);
      } catch (MissingDimensionConverterException ex) {
         LOGGER.log(Level.WARNING, ex, ex::getMessage);

         // -------- Try to get Lapse Rate Data --------
         MethodCategory category = _setting.getMethod().getCategory();
         // For canopy, surface and loss categories, instance 2 selects the subbasin's primary
         // method and any other instance selects the secondary one.
         int branch = _setting.getInstance();

         // The lookup uses the variable name, so setVariableName must run before setSetting. When
         // no element matches, nothing more is done.
         BasinElement2 element = computationPoint.getUnitSystem().findElementByName(getVariableName());

         if (element != null) {

            // Canopy, surface, loss, transform and baseflow cast the element to Subbasin, while
            // channel route and channel loss/gain cast it to BasinModel. An element of another
            // type makes the cast throw.
            if (category.equals(MethodCategory.CANOPY)) {
               Subbasin sb = (Subbasin) element;
               Canopy mm = null;

               if (branch == 2)
                  { mm = sb.getPrimaryCanopy(); }
               else
                  { mm = sb.getSecondaryCanopy(); }

               // Only a method that is also a LapseRateMetMethod is applied to the setting and
               // both bounds before the saved numbers are stored again; any other method leaves
               // the bounds as copied.
               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            } else if (category.equals(MethodCategory.SURFACE)) {
               Subbasin sb = (Subbasin) element;
               ComponentSource mm = null;

               if (branch == 2)
                  { mm = sb.getPrimarySurface(); }
               else
                  { mm = sb.getSecondarySurface(); }

               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            } else if (category.equals(MethodCategory.LOSS_RATE)) {
               Subbasin sb = (Subbasin) element;
               HydrologyEvent mm = null;

               if (branch == 2)
                  { mm = sb.getPrimaryLossRate(); }
               else
                  { mm = sb.getSecondaryLossRate(); }

               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            } else if (category.equals(MethodCategory.TRANSFORM)) {
               Transform mm = ((Subbasin) element).getTransform();

               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            } else if (category.equals(MethodCategory.BASEFLOW)) {
               BaseflowState mm = ((Subbasin) element).getBaseflow();

               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            } else if (category.equals(MethodCategory.CHANNEL_ROUTE)) {
               Route mm = ((BasinModel) element).getRoute();

               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            } else if (category.equals(MethodCategory.CHANNEL_LOSS_GAIN)) {
               ReachFlowEvent mm = ((BasinModel) element).getReachFlow();

               if (mm instanceof LapseRateMetMethod) {
                  setting.applyUpdate((LapseRateMetMethod) mm);

                  maximumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  maximumValue.setValue(d1);

                  minimumValue.setLapseRateMethod((LapseRateMetMethod) mm);
                  minimumValue.setValue(d2);
               }

            }
         }
      }
   }

   public ModelParameter getSetting() {return setting;}

   public void setInstance(int _instance) {
      this.instance = _instance;
   }

   public int getInstance() {return instance;}

   /**
    * Returns the live object, not a copy, so changes made through it bypass the change
    * notifications.
    */
   public synchronized ParameterValue getMaximumValue() {return maximumValue;}

   public synchronized ParameterValue getMinimumValue() {return minimumValue;}

   /**
    * Text equal to the current formatted value, ignoring case, returns 0 with no parse and no
    * notification. Otherwise the text is parsed with the project's decimal separator mode,
    * listeners are notified whatever status comes back, and that status is returned.
    */
   public synchronized int setMaximumValue(String maximum) {
      if (maximumValue.toString().compareToIgnoreCase(maximum) == 0) {
         return 0;
      }

      int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
      int result = maximumValue.setValue(maximum, separator);

      fireMaximumChanged(maximumValue);
      return result;
   }

   /**
    * Same contract as the String overload, but it compares and stores the number directly.
    */
   public synchronized int setMaximumValue(HecDouble maximum) {
      if (maximumValue.getValue().equals(maximum)) {
         return 0;
      }

      int result = maximumValue.setValue(maximum);

      fireMaximumChanged(maximumValue);
      return result;
   }

   /**
    * Sets the maximum value.
    *
    * @param _maximum the maximum value.
    */
   public synchronized void setMaximumValue(final ParameterValue _maximum) {
      // Updates the existing object rather than replacing it, and unlike the other overloads it
      // sends no notification.
      maximumValue.copyFrom(_maximum);
   }

   /**
    * Lower-bound mirror of the String setMaximumValue, including the early return of 0 on
    * unchanged text.
    */
   public synchronized int setMinimumValue(String minimum) {
      if (minimumValue.toString().compareToIgnoreCase(minimum) == 0)
      {
         return 0;
      }

      int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
      int result = minimumValue.setValue(minimum, separator);

      fireMinimumChanged(minimumValue);
      return result;
   }

   public synchronized int setMinimumValue(HecDouble minimum) {
      if (minimumValue.getValue().equals(minimum)) {
         return 0;
      }

      int result = minimumValue.setValue(minimum);

      fireMinimumChanged(minimumValue);
      return result;
   }

   /**
    * Sets the minimum value, just a copy.
    * @param _minimum the minimum value.
    */
   public synchronized void setMinimumValue(final ParameterValue _minimum) {
      // Like the ParameterValue setMaximumValue, this keeps the same object and notifies no one.
      minimumValue.copyFrom(_minimum);
   }

   public abstract ParameterValue getDefaultValue();

   public abstract int computeValue(HecDouble currentProposedValue);

   /**
    * Stores a copy of the current value and notifies listeners when it changed.
    * @param _currentValue the new current value.
    */
   public void setCurrentValue(final ParameterValue _currentValue) {
      // The owner is notified before the listeners, and listeners hear of the change through
      // onDefaultChanged.
      if (this.currentValue.equals(_currentValue)) {
         return;
      }
      this.currentValue = new ParameterValue(_currentValue);
      fireDefaultChanged(currentValue);
   }

   /**
    * Returns the live object; ComputationPoint.setUnitSystem converts it in place.
    */
   protected ParameterValue getCurrentValue() {return currentValue;}

   /**
    * Called when a referenced name changes.
    * @param _oldName the old name.
    * @param _newName the new name.
    */
   public void onRename(final String _oldName, final String _newName) {
      // do nothing
   }

   /**
    * Gets the units.
    * @return the units.
    */
   public String getUnits() {
      return getSetting().getUnits();
   }

   /**
    * Reads the variable's properties from the given lines.
    * @param _lines the parsed lines.
    */
   public void readProperties(final List<ParsedLine> _lines) {
      // gather all the information before creating the parameter
      int ip = _lines.size();
      ParsedLine line;
      // Scratch value reused for both bounds. It only parses the text, and its number then goes to
      // the HecDouble setters, which notify listeners.
      ParameterValue tVal = new ParameterValue();
      MethodCategory cat = MethodCategory.UNDEFINED;
      String mtd = "";
      String param = "";
      int in = 0;

      // Lines already marked used are skipped, each recognized key is marked used, and unknown
      // keys stay unused for other readers. The loop stops after EndCalibrationVariable.
      for (int i = 0; i < ip; ++i) {
         line = _lines.get(i);

         if (!line.used) {

            if (line.key.equalsIgnoreCase("TargetName")) {
               line.used = true;
               setVariableName(line.value);

            } else if (line.key.equalsIgnoreCase("MethodCategory")) {
               line.used = true;
               cat = MethodCategory.fromName(line.value);

            } else if (line.key.equalsIgnoreCase("Method")) {
               line.used = true;
               mtd = line.value;

            } else if (line.key.equalsIgnoreCase("ParameterName")) {
               line.used = true;
               param = line.value;

            } else if (line.key.equalsIgnoreCase("Instance")) {
               // A non-integer Instance value makes Integer.parseInt throw NumberFormatException
               // and abandons the read.
               line.used = true;
               in = Integer.parseInt(line.value);

            } else if (line.key.equalsIgnoreCase("MinimumAllowedValue")) {
               line.used = true;
               // Parses with the fixed separator mode 2 instead of the project setting that the
               // String setters read.
               tVal.setValue(line.value, 2);
               setMinimumValue(tVal.getValue());

            } else if (line.key.equalsIgnoreCase("MaximumAllowedValue")) {
               line.used = true;
               tVal.setValue(line.value, 2);
               setMaximumValue(tVal.getValue());

            } else if (line.key.equalsIgnoreCase("EndCalibrationVariable")) {
               line.used = true;
               break;
            }
         }
      }

      // Without a MethodCategory line the category stays UNDEFINED and the setting is left as it
      // was. Otherwise the method is built from category and method text, and the parameter from
      // the parameter name and the element's precision.
      if (!cat.equals(MethodCategory.UNDEFINED)) {
         ModelParameter temp = (ModelParameter) ModelMethodFactory.createParameter(
               ModelMethodFactory.createMethod(cat, mtd), param,
               computationPoint.getElement().getPrecision());
         // The same instance goes on both the parameter and the variable so that equals and
         // hashCode see it.
         temp.setInstance(in);
         setInstance(in);
         setSetting(temp);
      }
   }

   /**
    * Writes the variable's details.
    * @param _stream the output stream.
    */
   public void writeDetails(final PrintWriter _stream) {
      // The labels differ from the keys readProperties accepts, and the variable name is not
      // written, so this output cannot be read back.
      final TargetType type = getTargetType();

      _stream.println();
      _stream.println("     Calibration Variable: " + type);
      _stream.println("     Method Category: " + getSetting().getMethod().getCategory());
      _stream.println("     Method: " + getSetting().getMethod().toString());
      _stream.println("     Parameter Name: " + getSetting().getParameterName());
      _stream.println("     Instance: " + Integer.toString(getInstance()));
      _stream.println("     Minimum Allowed Value: " + getMinimumValue().format(2));
      _stream.println("     Maximum Allowed Value: " + getMaximumValue().format(2));
   }

   /**
    * Sets the decimal count in place on all three values and the setting; the constructor
    * guarantees all four are non-null.
    */
   public void setPrecision(final int _precision) {
      getCurrentValue().setPrecision(_precision);
      getMinimumValue().setPrecision(_precision);
      getMaximumValue().setPrecision(_precision);
      getSetting().setPrecision(_precision);
   }

   /**
    * Notifies the computation point that this variable has changed.
    */
   private void unregister() {getComputationPoint().notifyVariableChanged(this);}

   /**
    * Notifies listeners that the default value has changed.
    *
    * @param _value the value.
    */
   private void fireDefaultChanged(final ParameterValue _value) {
      // notifyVariableChanged marks the element modified and reports the variable's parameter set
      // index, which is 0 if it is in no set. This needs a non-null computation point, so the fire
      // methods must not run after dispose.
      unregister();

      List<CalibrationVariableListener> copy;

      synchronized (listeners) {
         // Snapshot under the lock, so listeners can add or remove themselves during callbacks
         // without disturbing this iteration.
         copy = new ArrayList<>(listeners);
      }

      // Every listener gets the same newly built ParameterValue instead of the stored field
      // itself.
      final ParameterValue copyDefault = new ParameterValue(_value);

      copy.stream()
         .filter(CalibrationVariableListener.class::isInstance)
         .map(CalibrationVariableListener.class::cast)
         .forEach(r -> r.onDefaultChanged(copyDefault));
   }

   /**
    * Notifies listeners that the maximum value has changed.
    *
    * @param _value the value.
    */
   private void fireMaximumChanged(final ParameterValue _value) {
      // Same sequence as fireDefaultChanged, ending in onMaximumChanged.
      unregister();

      List<CalibrationVariableListener> copy;

      synchronized (listeners) {
         copy = new ArrayList<>(listeners);
      }

      final ParameterValue copyDefault = new ParameterValue(_value);

      copy.stream()
         .filter(CalibrationVariableListener.class::isInstance)
         .map(CalibrationVariableListener.class::cast)
         .forEach(r -> r.onMaximumChanged(copyDefault));
   }

   /**
    * Notifies listeners that the minimum value has changed.
    *
    * @param _value the value.
    */
   private void fireMinimumChanged(final ParameterValue _value) {
      // Same sequence as fireDefaultChanged, ending in onMinimumChanged.
      unregister();

      List<CalibrationVariableListener> copy;

      synchronized (listeners) {
         copy = new ArrayList<>(listeners);
      }

      final ParameterValue copyDefault = new ParameterValue(_value);

      copy.stream()
         .filter(CalibrationVariableListener.class::isInstance)
         .map(CalibrationVariableListener.class::cast)
         .forEach(r -> r.onMinimumChanged(copyDefault));
   }
}
