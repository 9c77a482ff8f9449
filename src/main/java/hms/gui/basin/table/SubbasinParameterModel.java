package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.DebrisFlow2T5Parameter;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.basin.sediment.ParameterListener;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Holds one debris-flow subbasin's parameters as editable strings, with the burn date kept as an
 * HecTime. Nothing is written to the subbasin until dispose. Listeners created in the constructor
 * push outside changes back into these fields.
 */
public class SubbasinParameterModel
    implements Disposable2, ElementView, AttributeSetter {

  private final static Logger logger = Logger.getLogger(SubbasinParameterModel.class.getName());

  /**
   * Subbasin to apply subbasinParameterDialog to
   */
  private final LosAngelesDebrisFlow2T5 subbasin;

  /**
   * the subbasin name
   */
  String name;

  /**
   * PropertyChangeSupport instance
   */
  final PropertyChangeSupport changeSupport;

  /**
   * the subbasin flow rate threshold
   */
  private String flowRateThreshold;

  /**
   * the subbasin transposition factor
   */
  private String transpositionFactor;

  /**
   * the subbasin relief ratio
   */
  private String reliefRatio;

  /**
   * the subbasin fire factor
   */
  private String fireFactor;

  /**
   * the subbasin fire factor type
   */
  private String fireFactorType;

  /**
   * the subbasin burn date
   */
  private HecTime burnDate;

  /**
   * the subbasin burn percent
   */
  private String burnPercent;

  /**
   * the subbasin concentration exponent
   */
  private String concentrationExponent;

  /**
   * the subbasin gradation curve name
   */
  private String gradationCurveName;

  /**
   * Updates the model when parameters are changed elsewhere.
   */
  private final ParameterListener parameterListener;

  /**
   * Listens for name changes.
   */
  private final BasinEditorBase nameListener;

  /**
   * Listens for paired data changes
   */
  private final PairedDataListener dataListener;

  /**
   * Constructor
   *
   * @param subbasin subbasin
   */
  public SubbasinParameterModel(final LosAngelesDebrisFlow2T5 subbasin) {
    // Takes a snapshot of the subbasin's current values. Each isXChanged method compares the
    // edited field with the live subbasin value, so "changed" means different from the subbasin,
    // not different from this snapshot.
    this.subbasin = subbasin;
    this.name = subbasin.getBasin().getName();
    this.changeSupport = new PropertyChangeSupport(this);
    this.flowRateThreshold = subbasin.getFlowRateThreshold().toString();
    this.transpositionFactor = subbasin.getTranspositionFactor().toString();
    this.reliefRatio = subbasin.getReliefRatio().toString();
    this.fireFactor = subbasin.getFireFactor().toString();
    this.burnDate = subbasin.getBurnDate();
    this.burnPercent = subbasin.getPercentBurn().toString();
    this.fireFactorType = subbasin.getFireFactorType().toString();
    this.concentrationExponent = subbasin.getConcentrationExponent().toString();
    this.gradationCurveName = subbasin.getTransport().getGradationCurveName();
    this.parameterListener = new SubbasinParameterListener(this, subbasin);
    this.nameListener = new NameListener6(this, subbasin.getBasin());
    this.dataListener = new DiameterTableAdapter(this,
        ProjectDataRegistry.getPairedDataContainer());

  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public BasinInfo getId() {
    // The id is looked up from the current name, so it follows a rename applied by NameListener6.
    return BasinLookup.of(this.name);
  }

  /**
   * Gets the flow rate threshold
   *
   * @return the flow rate threshold
   */
  public String getFlowRateThreshold() {
    return this.flowRateThreshold;
  }

  /**
   * Sets the flow rate threshold
   *
   * @param flowRateThreshold the flow rate threshold to set
   */
  public void setFlowRateThreshold(final String flowRateThreshold) {
    // PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
    // re-entering the same text raises no event.
    final String oldThreshold = this.flowRateThreshold;
    this.flowRateThreshold = flowRateThreshold;
    this.changeSupport.firePropertyChange("flowRateThreshold",
        oldThreshold, flowRateThreshold);
  }

  /**
   * Checks if the flow rate threshold has been changed
   *
   * @return true/false
   */
  public boolean isFlowRateThresholdChanged() {
    // The comparison is by text. A number typed in a form other than the subbasin's own toString
    // counts as changed, even if the value is the same.
    return !flowRateThreshold
        .equals(subbasin.getFlowRateThreshold().toString());
  }

  /**
   * Gets the transposition factor
   *
   * @return the transposition factor
   */
  public String getTranspositionFactor() {
    return this.transpositionFactor;
  }

  /**
   * Sets the transposition factor
   *
   * @param transpositionFactor the transposition factor to set
   */
  public void setTranspositionFactor(final String transpositionFactor) {
    final String oldTranspositionFactor = this.transpositionFactor;
    this.transpositionFactor = transpositionFactor;
    this.changeSupport.firePropertyChange("transpositionFactor",
        oldTranspositionFactor,
        transpositionFactor);
  }

  /**
   * Checks if the transposition factor has been changed
   *
   * @return true/false
   */
  public boolean isTranspositionFactorChanged() {
    return !transpositionFactor
        .equals(subbasin.getTranspositionFactor().toString());
  }

  public String getReliefRatio() {
    return this.reliefRatio;
  }

  public void setReliefRatio(final String reliefRatio) {
    String oldRelifRatio = this.reliefRatio;
    this.reliefRatio = reliefRatio;
    this.changeSupport.firePropertyChange("reliefRatio",
        oldRelifRatio, reliefRatio);
  }

  /**
   * Returns true if relief ratio has been changed, otherwise returns false
   *
   * @return True/False
   */
  public boolean isReliefRatioChanged() {
    return !reliefRatio
        .equals(subbasin.getReliefRatio().toString());
  }

  //************
  //*Fire Factor
  //************

  /**
   * Gets the subbasin Fire Factor.
   *
   * @return Fire Factor
   */
  public String getFireFactor() {
    return fireFactor;
  }

  /**
   * Stores the Fire Factor to this dialog.
   *
   * @param fireFactor Fire Factor
   */
  public void setFireFactor(final String fireFactor) {
    String oldfireFactor = this.fireFactor;
    this.fireFactor = fireFactor;
    // Listeners keyed on the property name must use this capitalized "FireFactor".
    this.changeSupport.firePropertyChange("FireFactor",
        oldfireFactor, fireFactor);
  }

  /**
   * Returns true is the Fire Factor has been changed, otherwise false
   *
   * @return true/false
   */
  public boolean isFireFactorChanged() {
    return !fireFactor
        .equals(subbasin.getFireFactor().toString());
  }

  /**
   * Gets FireFactorType from the generated subbasin.
   *
   * @return Fire Factor Type
   */
  public String getFireFactorType() {
    return fireFactorType;
  }

  /**
   * Set a new FireFactorType value for the subbasin.
   *
   * @param fireFactorType USER SPECIFIED or PAK LEE model
   */
  public void setFireFactorType(String fireFactorType) {
    // Switching the type clears the fields the new type does not use. USER_SPECIFIED clears the
    // burn date and percent, and PAK_LEE clears the fire factor. These field events fire before
    // the fireFactorType event.
    String oldfireFactorType = this.fireFactorType;
    this.fireFactorType = fireFactorType;

    final DispersionMethod dispersionMethod = DispersionMethod
        .fromName(fireFactorType);

    if (dispersionMethod.equals(DispersionMethod.USER_SPECIFIED)) {
      // Delete burn date and percent burned,
      // (remove their values, but leave the fields in the table)
      setBurnDate("");
      // setBurnDate("") returns at once, so the stored burn date is kept and only the percent is
      // emptied.
      setBurnPercent("");
    }

    if (dispersionMethod.equals(DispersionMethod.PAK_LEE)) {
      setFireFactor("");
    }
    changeSupport.firePropertyChange("fireFactorType", oldfireFactorType,
        fireFactorType);
  }

  /**
   * Checks if the fire factor type has been changed.
   */
  public boolean isFireFactorTypeChanged() {
    return !fireFactorType
        .equals(subbasin.getFireFactorType().toString());
  }

  /**
   * Gets Burn Date from subbasin.
   */
  public String getBurnDate() {
    // The date is shown only while the type is PAK_LEE. Under any other type this returns "" but
    // keeps the stored date.
    if (fireFactorType.equals(DispersionMethod.PAK_LEE.toString())) {
      return DataUtil.formatDate(burnDate);
    }
    return "";
  }

  /**
   * Takes value of the burn date string typed into table and sets burn date.
   * <p>
   * Burn date is only functional if PAK_LEE is selected.
   *
   * @param burnDate Date the fire occurred
   */
  public void setBurnDate(String burnDate) {

    // Empty input is a no-op, so a cleared cell never erases the stored date.
    if (burnDate.isEmpty()) {
      return;
    }

    String oldBurnDate = this.burnDate.toString();

    // The text is parsed into a copy first, so a date on the same day neither changes the field
    // nor fires an event. Time of day is ignored in this check.
    HecTime newBurnDate = new HecTime(this.burnDate);
    newBurnDate.set(burnDate);
    if (this.burnDate.julian() == newBurnDate.julian()) {
      return;
    }

    // The stored HecTime is changed in place and its time pinned to 1200. The old value is
    // captured as a string beforehand because the object itself changes.
    this.burnDate.set(burnDate);
    this.burnDate.setTime("1200");

    changeSupport.firePropertyChange("burnDate", oldBurnDate, this.burnDate);
  }

  /**
   * Checks if burn date is changed.
   */
  public boolean isBurnDateChanged() {
    return !((Object) burnDate).equals(subbasin.getBurnDate());
  }

  /**
   * Gets burn percent from subbasin.
   *
   * @return Percent of basin burned, entered by the user
   */
  public String getBurnPercent() {
    return burnPercent;
  }

  /**
   * Takes value entered by user for percent of basin burnt.
   *
   * @param burnPercent Percent of basin burned
   */
  public void setBurnPercent(String burnPercent) {
    String oldBurnPercent = this.burnPercent;
    this.burnPercent = burnPercent;
    changeSupport.firePropertyChange("burnPercent", oldBurnPercent,
        this.burnPercent);
  }

  /**
   * Checks if burn percent is changed.
   */
  public boolean isBurnPercentChanged() {
    return !burnPercent.equals(subbasin.getPercentBurn().toString());
  }

  /**
   * Gets concentration exponent from subbasin.
   */
  public String getConcentrationExponent() {
    return concentrationExponent;
  }

  /**
   * Takes value entered by user for concentration exponent and notifies listeners.
   *
   * @param concentrationExponent z value
   */
  public void setConcentrationExponent(String concentrationExponent) {
    String oldConcentrationExponent = this.concentrationExponent;
    this.concentrationExponent = concentrationExponent;
    changeSupport.firePropertyChange("concentrationExponent",
        oldConcentrationExponent, concentrationExponent);
  }

  /**
   * Checks if concentration exponent is changed.
   */
  public boolean isConcentrationExponentChanged() {
    return !concentrationExponent
        .equals(subbasin.getConcentrationExponent().toString());
  }

  /**
   * Gets gradation curve name from subbasin.
   */
  public String getGradationCurveName() {
    return gradationCurveName;
  }

  /**
   * Takes value entered by user for gradation curve name, and updates gui.
   */
  public void setGradationCurveName(String gradationCurveName) {
    String oldGradationCurveName = this.gradationCurveName;
    this.gradationCurveName = gradationCurveName;
    changeSupport.firePropertyChange("gradationCurveName", oldGradationCurveName,
        gradationCurveName);
  }

  /**
   * Checks if gradation curve is changed.
   */
  public boolean isGradationCurveNameChanged() {
    return !gradationCurveName
        .equals(subbasin.getTransport().getGradationCurveName());
  }

  /**
   * Commits the user input changes to the subbasin.
   */
  @Override
  public void dispose() {
    // Writes each field to the subbasin. A nonzero return means the subbasin did not accept the
    // value; the field is then blanked, which fires a change event.
    if (subbasin.setFlowRateThreshold(flowRateThreshold) != 0) {
      setFlowRateThreshold("");
    }

    if (subbasin.setTranspositionFactor(transpositionFactor) != 0) {
      setTranspositionFactor("");
    }

    if (subbasin.setReliefRatio(reliefRatio) != 0) {
      setReliefRatio("");
    }

    // The type is written before the fire factor, burn date and percent values.
    subbasin.setFireFactorType(
        DispersionMethod.fromName(fireFactorType));

    if (subbasin.setFireFactor(fireFactor) != 0) {
      setFireFactor("");
    }
    if (subbasin.setBurnDate(burnDate.toString()) != 0) {
      // Blanking the date this way has no effect because setBurnDate ignores "", so a refused date
      // stays in the field.
      setBurnDate("");
    }
    if (subbasin.setPercentBurn(burnPercent) != 0) {
      setBurnPercent("");
    }
    if (subbasin.setConcentrationExponent(concentrationExponent) != 0) {
      setConcentrationExponent("");
    }
    if (subbasin.getTransport().setGradationCurveName(gradationCurveName) != 0) {
      setGradationCurveName("");
    }
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Detaches the parameter and name listeners and refreshes the data listener.
   */
  @Override
  public void refresh() {
    this.parameterListener.detach();
    this.nameListener.detach();
    this.dataListener.refresh();
  }

  /**
   * Only relief ratio and percent burn can be set by name; any other name throws
   * IllegalArgumentException.
   */
  @Override
  public void setAttribute(String name, String value) {
    if (name.equals(DebrisFlow2T5Parameter.RELIEF_RATIO.toString())) {
      this.setReliefRatio(value);
    } else if (name
        .equals(DebrisFlow2T5Parameter.PERCENT_BURN.toString())) {
      this.setBurnPercent(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + name);
    }
  }
}
