/*
 * Holds one editable row of MUSLE erosion settings for a subbasin, all as strings taken from the
 * model at construction. Each value has a getter, an event-firing setter and a Modified check
 * against the model. Three listeners keep the row current: one for model parameter changes, one
 * for renames, and one for gradation-curve changes in the project's paired data. dispose pushes
 * each value into the model and blanks the row field of any value the model rejects.
 */
package hms.gui.basin.table;

import hms.Parameter;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.MusleErosion;
import hms.model.basin.sediment.MusleParameterObserver;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class ErosionMusleParams implements Disposable2, ElementView, AttributeSetter {
  private static final Logger LOGGER = Logger.getLogger(ErosionMusleParams.class.getName());

  private final MusleErosion basin;
  String name;
  final PropertyChangeSupport changeSupport;

  private String erodibilityFactor;
  private String topographicFactor;
  private String coverManagementFactor;
  private String practiceFactor;
  /**
   * flowRateThreshold is seeded from isErosionActive and concentrationExponent from
   * computeDefault. Their Modified checks compare against those same calls, while dispose writes
   * them through setFlowRateThreshold and setConcentrationExponent.
   */
  private String flowRateThreshold;
  private String concentrationExponent;
  /**
   * Pattern name of the chosen gradation curve; ErosionMusleDataListener sets it to "" when that
   * curve is removed.
   */
  private String gradationCurveName;

  private final MusleParameterObserver subbasinListener;
  private final BasinEditorBase nameListener;
  private final PairedDataListener dataListener;

  public ErosionMusleParams(MusleErosion basin) {
    this.basin = basin;
    this.name = basin.getBasin().getName();
    this.changeSupport = new PropertyChangeSupport(this);

    this.erodibilityFactor = basin.getErodibility().toString();
    this.topographicFactor = basin.getLengthSlope().toString();
    this.coverManagementFactor = basin.getCoverFactor().toString();
    this.practiceFactor = basin.getErosionControl().toString();
    this.flowRateThreshold = basin.isErosionActive().toString();
    this.concentrationExponent = basin.computeDefault().toString();
    this.gradationCurveName = basin.getTransport().getName();

    subbasinListener = new ErosionMusleSubbasinListener(this, basin);
    nameListener = new ErosionMusleNameListener(this, basin.getBasin());
    // This listener watches the project-wide paired-data container, not this subbasin's model.
    dataListener = new ErosionMusleDataListener(this, ProjectDataRegistry.getPairedDataContainer());
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public hms.model.basin.definition.BasinInfo getId() {
    // Looks up by the current name, which the name listener updates on rename.
    return BasinLookup.of(this.name);
  }

  public String getErodibilityFactor() {
    return erodibilityFactor;
  }

  public void setErodibilityFactor(String erodibilityFactor) {
    String oldValue = this.erodibilityFactor;
    this.erodibilityFactor = erodibilityFactor;
    this.changeSupport.firePropertyChange("erodibilityFactor", oldValue, erodibilityFactor);
  }

  public boolean isErodibilityModified() {
    return !erodibilityFactor.equals(basin.getErodibility().toString());
  }

  public String getTopographicFactor() {
    return topographicFactor;
  }

  public void setTopographicFactor(String topographicFactor) {
    String oldValue = this.topographicFactor;
    this.topographicFactor = topographicFactor;
    // The event name here starts with a capital letter, so a listener filtering by property name
    // must use "TopographicFactor" exactly; the same holds for "PracticeFactor".
    this.changeSupport.firePropertyChange("TopographicFactor", oldValue, topographicFactor);
  }

  public boolean isTopographicModified() {
    return !topographicFactor.equals(basin.getLengthSlope().toString());
  }

  public String getCoverManagementFactor() {
    return coverManagementFactor;
  }

  public void setCoverManagementFactor(String coverManagementFactor) {
    String oldValue = this.coverManagementFactor;
    this.coverManagementFactor = coverManagementFactor;
    this.changeSupport.firePropertyChange("coverManagementFactor", oldValue, coverManagementFactor);
  }

  public boolean isCoverManagementModified() {
    return !coverManagementFactor.equals(basin.getCoverFactor().toString());
  }

  public String getPracticeFactor() {
    return practiceFactor;
  }

  public void setPracticeFactor(String practiceFactor) {
    String oldValue = this.practiceFactor;
    this.practiceFactor = practiceFactor;
    this.changeSupport.firePropertyChange("PracticeFactor", oldValue, practiceFactor);
  }

  public boolean isPracticeModified() {
    return !practiceFactor.equals(basin.getErosionControl().toString());
  }

  public String getFlowRateThreshold() {
    return flowRateThreshold;
  }

  public void setFlowRateThreshold(String flowRateThreshold) {
    String oldValue = this.flowRateThreshold;
    this.flowRateThreshold = flowRateThreshold;
    this.changeSupport.firePropertyChange("flowRateThreshold", oldValue, flowRateThreshold);
  }

  public boolean isFlowRateThresholdModified() {
    return !flowRateThreshold.equals(basin.isErosionActive().toString());
  }

  public String getConcentrationExponent() {
    return concentrationExponent;
  }

  public void setConcentrationExponent(String concentrationExponent) {
    String oldValue = this.concentrationExponent;
    this.concentrationExponent = concentrationExponent;
    this.changeSupport.firePropertyChange("concentrationExponent", oldValue, concentrationExponent);
  }

  public boolean isConcentrationExponentModified() {
    return !concentrationExponent.equals(basin.computeDefault().toString());
  }

  public String getGradationCurveName() {
    return gradationCurveName;
  }

  public void setGradationCurveName(String gradationCurveName) {
    String oldValue = this.gradationCurveName;
    this.gradationCurveName = gradationCurveName;
    this.changeSupport.firePropertyChange("gradationCurveName", oldValue, gradationCurveName);
  }

  public boolean isGradationCurveNameModified() {
    return !gradationCurveName.equals(basin.getTransport().getName());
  }

  @Override
  public void dispose() {

    // a value the model rejects is cleared in the table
    if (basin.setErodibility(erodibilityFactor) != 0) {
      // Blanking goes through the setter, so an "erodibilityFactor" event fires and listeners see
      // the empty value.
      setErodibilityFactor("");
    }

    if (basin.setLengthSlope(topographicFactor) != 0) {
      setTopographicFactor("");
    }

    if (basin.setCoverFactor(coverManagementFactor) != 0) {
      setCoverManagementFactor("");
    }

    if (basin.setErosionControl(practiceFactor) != 0) {
      setPracticeFactor("");
    }

    if (basin.setFlowRateThreshold(flowRateThreshold) != 0) {
      setFlowRateThreshold("");
    }

    if (basin.setConcentrationExponent(concentrationExponent) != 0) {
      setConcentrationExponent("");
    }

    // The gradation curve is not written to the model; its name is only compared, and a nonzero
    // result clears the row's reference.
    if (basin.getTransport().compareName(gradationCurveName) != 0) {
      setGradationCurveName("");
    }
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void refresh() {
    // Detaches the model and name listeners, but calls refresh, not detach, on the paired-data
    // listener.
    subbasinListener.detach();
    nameListener.detach();
    dataListener.refresh();
  }

  @Override
  public void setAttribute(String parameterName, String value) {
    // Only these four parameters are accepted by name. Threshold, exponent and gradation-curve
    // names raise IllegalArgumentException like any unknown name.
    if (parameterName.equals(Parameter.ERODIBILITY_FACTOR.toString())) {
      setErodibilityFactor(value);
    } else if (parameterName.equals(Parameter.TOPOGRAPHIC_FACTOR.toString())) {
      setTopographicFactor(value);
    } else if (parameterName.equals(Parameter.COVER_FACTOR.toString())) {
      setCoverManagementFactor(value);
    } else if (parameterName.equals(Parameter.PRACTICE_FACTOR.toString())) {
      setPracticeFactor(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameterName);
    }
  }
}
