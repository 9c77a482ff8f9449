/*
 * Holds one debris-flow element's erosion parameters as editable text for a table row, filled from
 * the MsdpmDebrisFlow model in the constructor. Each setter stores the new value and fires a
 * property change event. Each is...Modified method compares the row's value with the model's
 * current one, and dispose writes every value back to the model, blanking any the model rejects.
 * Three listeners built in the constructor push model changes, renames and paired-data changes
 * back into the row through the same setters, so outside changes raise the same events an edit
 * does. The fire factor type decides which of fire factor, burn date and burn percent apply, and
 * changing it calls the setters of the fields that no longer apply with an empty string.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.DebrisFlowListener;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.ErosionParameter;
import hms.model.basin.sediment.MsdpmDebrisFlow;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Represents a single row within the Erosion table.
 *
 */
public class ErosionRow2 implements Disposable2, ElementView, AttributeSetter {
   private static final Logger LOGGER = Logger.getLogger(ErosionRow2.class.getName());

   /**
    * Model this row was built from; every is...Modified method reads it for comparison, and
    * dispose writes into it.
    */
   private final MsdpmDebrisFlow basin;

   /**
    * Package-private so ErosionRowNameListener2 can overwrite it on a rename; getId looks the
    * element up by this value on each call.
    */
   String name;

   /**
    * Package-private so the name listener can fire the "name" event through the same support the
    * setters use.
    */
   final PropertyChangeSupport changes;

   private String flowRateThreshold;

   private String transpositionFactor;

   private String reliefRatio;

   private String fireFactor;

   /**
    * Holds DispersionMethod text; it is turned back into a type with DispersionMethod.fromName
    * wherever the type is needed.
    */
   private String fireFactorType;

   /**
    * Kept as a HecTime rather than text; setBurnDate changes this object in place instead of
    * replacing it.
    */
   private HecTime burnDate;

   private String burnPercent;

   private String minimumRainfall;

   private String rainfallIntensityThreshold;

   private String concentrationExponent;

   private String gradationCurveName;

   /**
    * The three listeners are kept as fields so refresh can detach or refresh them.
    */
   private final DebrisFlowListener paramListener;

   private final BasinEditorBase nameListener;

   private final PairedDataListener gradationListener;

   /**
    * Creates a row for the given debris flow model.
    */
   public ErosionRow2(final MsdpmDebrisFlow basin) {
      this.basin = basin;
      name = basin.getIdentifiable().getName();
      changes = new PropertyChangeSupport(this);
      // Each text field takes the toString form of the model value, the same form its
      // is...Modified method compares against, so a fresh row reports these fields as unchanged.
      flowRateThreshold = basin.getFlowRateThreshold().toString();
      transpositionFactor = basin.getTranspositionFactor().toString();
      reliefRatio = basin.getReliefRatio().toString();
      fireFactor = basin.getFireFactor().toString();
      burnDate = basin.getBurnDate();
      burnPercent = basin.getPercentBurn().toString();
      minimumRainfall = basin.getMinimumRainfall().toString();
      rainfallIntensityThreshold = basin.getRainfallIntensity().toString();
      // An UNSPECIFIED type is shown as user specified, so the fire factor column starts editable
      // and the burn columns do not (see ErosionTableModel2.isCellEditable).
      if ((basin.getFireFactorType()).equals(DispersionMethod.UNSPECIFIED)) {
         fireFactorType = DispersionMethod.USER_SPECIFIED.toString();
      } else {
         fireFactorType = basin.getFireFactorType().toString();
      }
      concentrationExponent = basin.getConcentrationExponent().toString();
      gradationCurveName = basin.getGradationCurve().getName();
      // Listeners are created last, once every field they may read or set already holds a value;
      // the gradation listener, for one, compares against gradationCurveName.
      paramListener = new ErosionRowParamListener(this, basin);
      nameListener = new ErosionRowNameListener2(this, basin.getIdentifiable());
      gradationListener = new ErosionRowGradationListener(this, DataStore.getPairedDataContainer());
   }

   @Override
   public String getName() {
      return name;
   }

   /**
    * Looks up by the current name, so after a rename reported through the name listener the id
    * follows the new name.
    */
   @Override
   public BasinInfo getId() {
      return BasinLookup.of(name);
   }

   /**
    * @return the flow rate threshold
    */
   public String getFlowRateThreshold() {
      return flowRateThreshold;
   }

   public void setFlowRateThreshold(final String flowRateThreshold) {
      // The old value is kept for the event; PropertyChangeSupport sends nothing when old and new
      // are equal and non-null, so writing the same text again raises no event. The other plain
      // setters follow the same steps.
      final String current = this.flowRateThreshold;
      this.flowRateThreshold = flowRateThreshold;
      changes.firePropertyChange("flowRateThreshold", current, flowRateThreshold);
   }

   /**
    * @return true if the flow rate threshold has been changed
    */
   public boolean isFlowRateThresholdModified() {
      // Plain text comparison with the model's current value: if the model prints 0.5 and the row
      // holds 0.50, the cell counts as modified even though the numbers agree.
      return !(flowRateThreshold.equals(basin.getFlowRateThreshold().toString()));
   }

   /**
    * @return the transposition factor
    */
   public String getTranspositionFactor() {
      return transpositionFactor;
   }

   public void setTranspositionFactor(final String transpositionFactor) {
      final String current = this.transpositionFactor;
      this.transpositionFactor = transpositionFactor;
      changes.firePropertyChange("transpositionFactor", current, transpositionFactor);
   }

   /**
    * @return true if the transposition factor has been changed
    */
   public boolean isTranspositionFactorModified() {
      return !(transpositionFactor.equals(basin.getTranspositionFactor().toString()));
   }

   /**
    * @return the relief ratio
    */
   public String getReliefRatio() {
      return reliefRatio;
   }

   public void setReliefRatio(final String reliefRatio) {
      final String current = this.reliefRatio;
      this.reliefRatio = reliefRatio;
      changes.firePropertyChange("reliefRatio", current, reliefRatio);
   }

   /**
    * @return true if the relief ratio has been changed
    */
   public boolean isReliefRatioModified() {
      return !(reliefRatio.equals(basin.getReliefRatio().toString()));
   }

   /**
    * @return the fire factor
    */
   public String getFireFactor() {
      return fireFactor;
   }

   public void setFireFactor(final String fireFactor) {
      final String current = this.fireFactor;
      this.fireFactor = fireFactor;
      changes.firePropertyChange("FireFactor", current, fireFactor);
   }

   /**
    * @return true if the fire factor has been changed
    */
   public boolean isFireFactorModified() {
      return !(fireFactor.equals(basin.getFireFactor().toString()));
   }

   /**
   * @return the fire factor type, user specified or Pak-Lee
   */
   public String getFireFactorType() {
      return fireFactorType;
   }

   public void setFireFactorType(final String fireFactorType) {
      final String current = this.fireFactorType;
      this.fireFactorType = fireFactorType;

      // The clearing setters below fire their own events before the fireFactorType event. For
      // USER_SPECIFIED, setBurnDate("") returns at once, so only the burn percent becomes empty;
      // for PAK_LEE the fire factor becomes empty; any other type blanks nothing.
      DispersionMethod type = DispersionMethod.fromName(fireFactorType);

      if (type.equals(DispersionMethod.USER_SPECIFIED)) {
         setBurnDate("");
         setBurnPercent("");
      }

      if (type.equals(DispersionMethod.PAK_LEE)) {
         setFireFactor("");
      }

      changes.firePropertyChange("fireFactorType", current, fireFactorType);

   }

   /**
    * @return true if the fire factor type has been changed
    */
   public boolean isFireFactorTypeModified() {
      return !(fireFactorType.equals(basin.getFireFactorType().toString()));
   }

   /**
    * @return the burn date, or an empty string unless the fire factor type is Pak-Lee
    */
   public String getBurnDate() {
      // burnDate keeps its value under other types; it is only hidden from the table, and dispose
      // still writes it.
      if (fireFactorType.equals(DispersionMethod.PAK_LEE.toString())) {
         return DataUtil.formatDate(burnDate);
      }
      return "";
   }

   public void setBurnDate(final String burnDate) {
      // An empty string leaves the date untouched, which is why setFireFactorType's clearing call
      // has no effect on it.
      if (burnDate.isEmpty()) {
         return;
      }

      // The old text is taken before the in-place change below, since afterwards the field would
      // already show the new date.
      final String current = this.burnDate.toString();
      // The text is parsed into a copy first, so it can be compared without touching the field.
      HecTime newDate = new HecTime(this.burnDate);
      newDate.set(burnDate);

      // Only the day is compared: entering the same date with another time of day changes nothing
      // and fires no event.
      if ((this.burnDate.julian()) == newDate.julian()) {
         return;
      }

      this.burnDate.set(burnDate);
      // Any new date is stored at 12:00, whatever time the text held.
      this.burnDate.setTime("1200");
      // The event carries old text but the HecTime object itself as the new value.
      changes.firePropertyChange("burnDate", current, this.burnDate);
   }

   /**
    * @return true if the burn date has been changed
    */
   public boolean isBurnDateModified() {
      // Compares the HecTime objects with equals, not their text or their day.
      return !(((Object) burnDate).equals(basin.getBurnDate()));
   }

   /**
    * @return the percentage by which the basin was burned
    */
   public String getBurnPercent() {
      return burnPercent;
   }

   public void setBurnPercent(final String burnPercent) {
      final String current = this.burnPercent;
      this.burnPercent = burnPercent;
      changes.firePropertyChange("burnPercent", current, burnPercent);
   }

   /**
    * @return true if the burn percent has been changed
    */
   public boolean isBurnPercentModified() {
      return !(burnPercent.equals(basin.getPercentBurn().toString()));
   }

   /**
    * @return the minimum rainfall
    */
   public String getMinimumRainfall() {
      return minimumRainfall;
   }

   public void setMinimumRainfall(final String minimumRainfall) {
      final String current = this.minimumRainfall;
      this.minimumRainfall = minimumRainfall;
      changes.firePropertyChange("minimumRainfall", current, minimumRainfall);
   }

   /**
    * @return true if minimum rainfall has been changed
    */
   public boolean isMinimumRainfallModified() {
      return !(minimumRainfall.equals(basin.getMinimumRainfall().toString()));
   }

   /**
    * @return the rainfall intensity threshold
    */
   public String getRainfallIntensityThreshold() {
      return rainfallIntensityThreshold;
   }

   public void setRainfallIntensityThreshold(final String rainfallIntensity) {
      final String current = this.rainfallIntensityThreshold;
      rainfallIntensityThreshold = rainfallIntensity;
      changes.firePropertyChange("rainfallIntensityThreshold", current, rainfallIntensity);
   }

   /**
    * @return true if the rainfall intensity threshold has been changed
    */
   public boolean isRainfallIntensityThresholdModified() {
      return !(rainfallIntensityThreshold.equals(basin.getRainfallIntensity().toString()));
   }

   /**
    * @return the concentration exponent
    */
   public String getConcentrationExponent() {
      return concentrationExponent;
   }

   public void setConcentrationExponent(final String concentrationExponent) {
      final String current = this.concentrationExponent;
      this.concentrationExponent = concentrationExponent;
      changes.firePropertyChange("concentrationExponent", current, concentrationExponent);
   }

   /**
    * @return true if the concentration exponent has been changed
    */
   public boolean isConcentrationExponentModified() {
      return !(concentrationExponent.equals(basin.getConcentrationExponent().toString()));
   }

   /**
    * @return the name of the gradation curve
    */
   public String getGradationCurveName() {
      return gradationCurveName;
   }

   public void setGradationCurveName(final String gradationCurveName) {
      final String current = this.gradationCurveName;
      this.gradationCurveName = gradationCurveName;
      changes.firePropertyChange("gradationCurveName", current, gradationCurveName);
   }

   /**
    * @return true if the gradation curve name has been changed
    */
   public boolean isGradationCurveNameModified() {
      return !(gradationCurveName.equals(basin.getGradationCurve().getName()));
   }

   /**
    * Writes the edited values into the model; a value the model rejects is cleared.
    */
   @Override
   public void dispose() {
      // Each value is handed to the model as text; a nonzero return marks it rejected, and the
      // matching setter blanks the row field and fires an event. Example: if setReliefRatio
      // rejects "abc", reliefRatio becomes "" and isReliefRatioModified then compares "" with the
      // model value.
      if (basin.setFlowRateThreshold(flowRateThreshold) != 0) {
         setFlowRateThreshold("");
      }
      if (basin.setTranspositionFactor(transpositionFactor) != 0) {
         setTranspositionFactor("");
      }
      if (basin.setReliefRatio(reliefRatio) != 0) {
         setReliefRatio("");
      }

      // The fire factor type is written without a result check, and before the fire factor and
      // burn values it decides on.
      basin.setFireFactorType(DispersionMethod.fromName(fireFactorType));

      if (basin.setFireFactor(fireFactor) != 0) {
         setFireFactor("");
      }
      if (basin.setBurnDate(burnDate.toString()) != 0) {
         setBurnDate("");
      }
      if (basin.setPercentBurn(burnPercent) != 0) {
         setBurnPercent("");
      }
      if (basin.setMinimumRainfall(minimumRainfall) != 0) {
         setMinimumRainfall("");
      }
      if (basin.setRainfallIntensity(rainfallIntensityThreshold) != 0) {
         setRainfallIntensityThreshold("");
      }
      if (basin.setConcentrationExponent(concentrationExponent) != 0) {
         setConcentrationExponent("");
      }
      // The gradation curve is not written here: compareName is asked about the row's name, and a
      // nonzero answer blanks it.
      if (basin.getGradationCurve().compareName(gradationCurveName) != 0) {
         setGradationCurveName("");
      }
   }

   @Override
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
   }

   @Override
   public void removePropertyChangeListener(PropertyChangeListener listener) {
      changes.removePropertyChangeListener(listener);
   }

   @Override
   public void refresh() {
      // After refresh the row no longer receives model parameter changes or renames; the gradation
      // listener is refreshed rather than detached.
      paramListener.detach();
      nameListener.detach();
      gradationListener.refresh();
   }

   @Override
   public void setAttribute(String key, String value) {
      // Accepts only the four ErosionParameter keys that ErosionTableModel2.getColumnNames lists;
      // any other key throws IllegalArgumentException and changes nothing.
      if (key.equals(ErosionParameter.RELIEF_RATIO.toString())) {
         setReliefRatio(value);
      } else if (key.equals(ErosionParameter.PERCENT_BURN.toString())) {
         setBurnPercent(value);
      } else if (key.equals(ErosionParameter.RAINFALL_INTENSITY.toString())) {
         setRainfallIntensityThreshold(value);
      } else if (key.equals(ErosionParameter.MINIMUM_RAINFALL.toString())) {
         setMinimumRainfall(value);
      } else {
         throw new IllegalArgumentException("Invalid parameter = " + key);
      }
   }

}
