/*
 * Holds one editable table row of Boussinesq recession settings for a basin, all as strings taken
 * from the model at construction. Table edits and the two listeners write through the setters, and
 * each setter fires a PropertyChangeSupport event under its field's name. The Modified checks
 * compare the row with the model's current values to flag changed cells. dispose writes the row
 * back into the model, and sets a model value to the empty string when its setter returns nonzero.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.recession.BoussinesqParameter;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.RecessionModelEditor;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class BoussinesqParams implements Disposable2, ElementView, AttributeSetter {
  /**
   * Display labels for the two initial-condition modes. BoussinesqTablePanel also uses them as
   * combo items, and they are compared with equals, so initialType should hold one of these exact
   * strings for isInitialTypeModified and applyInitialFlow to behave as intended.
   */
  static final String INITIAL_TYPE_DIS_PER_AREA = Messages.getText("Global_Boussinesq_DisPerArea");
  static final String INITIAL_TYPE_DIS = Messages.getText("Global_Boussinesq_Dis");

  /**
   * Threshold mode labels, used the same way as the initial-type labels by isThresholdTypeModified
   * and dispose.
   */
  static final String THRESHOLD_RATIO = Messages.getText("Global_Boussinesq_ThresholdRatio");
  static final String THRESHOLD_FLOW = Messages.getText("Global_Boussinesq_ThresholdFlow");

  private final ModelContext basin;

  /**
   * Package-visible so BoussinesqNameListener can assign it directly before firing the "name"
   * event.
   */
  String name;
  final PropertyChangeSupport changeSupport;

  /**
   * Row state kept as display text. Each field starts as the model value's toString and stays a
   * string until dispose hands it to the model setters.
   */
  private String initialType;
  private String initialDischarge;
  private String initialDischargePerArea;
  private String thresholdType;
  private String flow;
  private String ratio;
  private String length;
  private String conductivity;
  private String porosity;

  /**
   * Both listeners are created in the constructor and detached in refresh.
   */
  private RecessionModelEditor basinListener;
  private final BasinEditorBase nameListener;

  public BoussinesqParams(ModelContext basin) {
    this.basin = basin;
    this.name = basin.getBasin().getName();
    this.changeSupport = new PropertyChangeSupport(this);

    // Values for both modes are captured whatever mode is active, so switching the type column
    // still shows a number for the other mode.
    initialType = basin.usesFlowRatio() ? INITIAL_TYPE_DIS_PER_AREA : INITIAL_TYPE_DIS;
    initialDischarge = basin.getBaseflowValue().toString();
    initialDischargePerArea = basin.getFlowRatioValue().toString();
    thresholdType = basin.isThresholdRatioMode() ? THRESHOLD_RATIO : THRESHOLD_FLOW;
    flow = basin.getThresholdFlowValue().toString();
    ratio = basin.getPeakRatioValue().toString();
    length = basin.getLengthValue().toString();
    conductivity = basin.getConductivityValue().toString();
    porosity = basin.getPorosityValue().toString();

    // The same context is passed as both model and basin; the listener reads its mode flags from
    // the second.
    basinListener = new BoussinesqBasinListener(this, basin, basin);
    nameListener = new BoussinesqNameListener(this, basin.getBasin());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public BasinInfo getId() {
    // Looks up by the current name, so after a rename reported by the name listener the new name
    // is used.
    return BasinLookup.of(name);
  }

  public String getInitialType() {
    return initialType;
  }

  public void setInitialType(String initialType) {
    String oldValue = this.initialType;
    this.initialType = initialType;
    this.changeSupport.firePropertyChange("initialType", oldValue, initialType);
  }

  /**
   * True when the row's label disagrees with the model flag. For example, a model using flow ratio
   * with a row holding INITIAL_TYPE_DIS gives true. A label equal to neither constant also gives
   * true in both branches.
   */
  public boolean isInitialTypeModified() {
    return (basin.usesFlowRatio() && !initialType.equals(INITIAL_TYPE_DIS_PER_AREA))
            || (!basin.usesFlowRatio() && !initialType.equals(INITIAL_TYPE_DIS));
  }

  public String getInitialDischarge() {
    return initialDischarge;
  }

  public void setInitialDischarge(String initialDischarge) {
    String oldValue = this.initialDischarge;
    this.initialDischarge = initialDischarge;
    this.changeSupport.firePropertyChange("initialDischarge", oldValue, initialDischarge);
  }

  public boolean isInitialDischargeModified() {
    // This is a text comparison, so "1" and "1.0" count as different. A null stored through the
    // setter makes this throw NullPointerException.
    return !initialDischarge.equals(basin.getBaseflowValue().toString());
  }

  public String getInitialDischargePerArea() {
    return initialDischargePerArea;
  }

  public void setInitialDischargePerArea(String initialDischargePerArea) {
    String oldValue = this.initialDischargePerArea;
    this.initialDischargePerArea = initialDischargePerArea;
    this.changeSupport.firePropertyChange("initialDischargePerArea", oldValue, initialDischargePerArea);
  }

  public boolean isInitialDischargePerAreaModified() {
    return !initialDischargePerArea.equals(basin.getFlowRatioValue().toString());
  }

  public String getThresholdType() {
    return thresholdType;
  }

  public void setThresholdType(String thresholdType) {
    String oldValue = this.thresholdType;
    this.thresholdType = thresholdType;
    this.changeSupport.firePropertyChange("thresholdType", oldValue, thresholdType);
  }

  /**
   * Same pattern as isInitialTypeModified, but with the ratio-mode flag and the two threshold
   * labels.
   */
  public boolean isThresholdTypeModified() {
    return (basin.isThresholdRatioMode() && !thresholdType.equals(THRESHOLD_RATIO))
            || (!basin.isThresholdRatioMode() && !thresholdType.equals(THRESHOLD_FLOW));
  }

  public String getFlow() {
    return flow;
  }

  public void setFlow(String flow) {
    String oldValue = this.flow;
    this.flow = flow;
    this.changeSupport.firePropertyChange("flow", oldValue, flow);
  }

  public boolean isFlowModified() {
    return !flow.equals(basin.getThresholdFlowValue().toString());
  }

  public String getRatio() {
    return ratio;
  }

  public void setRatio(String ratio) {
    String oldValue = this.ratio;
    this.ratio = ratio;
    this.changeSupport.firePropertyChange("ratio", oldValue, ratio);
  }

  public boolean isRatioModified() {
    return !ratio.equals(basin.getPeakRatioValue().toString());
  }

  public String getLength() {
    return length;
  }

  public void setLength(String length) {
    String oldValue = this.length;
    this.length = length;
    this.changeSupport.firePropertyChange("length", oldValue, length);
  }

  public boolean isLengthModified() {
    return !length.equals(basin.getLengthValue().toString());
  }

  public String getConductivity() {
    return conductivity;
  }

  public void setConductivity(String conductivity) {
    String oldValue = this.conductivity;
    this.conductivity = conductivity;
    this.changeSupport.firePropertyChange("conductivity", oldValue, conductivity);
  }

  public boolean isConductivityModified() {
    return !conductivity.equals(basin.getConductivityValue().toString());
  }

  public String getPorosity() {
    return porosity;
  }

  public void setPorosity(String porosity) {
    String oldValue = this.porosity;
    this.porosity = porosity;
    this.changeSupport.firePropertyChange("porosity", oldValue, porosity);
  }

  public boolean isPorosityModified() {
    return !porosity.equals(basin.getPorosityValue().toString());
  }

  @Override
  public void dispose() {
    // The initial condition is written first. Then the threshold mode flag is set before its
    // value, and only the value for the chosen mode is written; the other one is left as the model
    // holds it.
    applyInitialFlow();

    // boo is true only for the exact THRESHOLD_RATIO label; any other string selects flow mode.
    boolean boo = thresholdType.equals(THRESHOLD_RATIO);
    basin.setThresholdRatioMode(boo);
    if (boo) {
      // A nonzero return from a model setter is treated as a rejection, and that model value is
      // then set to the empty string. The row's own field is left as typed.
      if (basin.setPeakRatio(ratio) != 0) {
        basin.setPeakRatio("");
      }
    } else if (basin.setThresholdFlow(flow) != 0) {
      basin.setThresholdFlow("");
    }

    // Length, conductivity and porosity are written whatever the two modes are.
    if (basin.setLength(length) != 0) {
      basin.setLength("");
    }

    if (basin.setConductivity(conductivity) != 0) {
      basin.setConductivity("");
    }

    if (basin.setPorosity(porosity) != 0) {
      basin.setPorosity("");
    }
  }

  private void applyInitialFlow() {
    // Only the exact INITIAL_TYPE_DIS_PER_AREA label selects ratio mode. For example, a row
    // showing INITIAL_TYPE_DIS sends initialDischarge through setBaseflow and leaves the flow
    // ratio untouched.
    boolean ratioMode = initialType.equals(INITIAL_TYPE_DIS_PER_AREA);
    basin.setRatioMode(ratioMode);
    if (ratioMode) {
      if (basin.setFlowRatio(initialDischargePerArea) != 0) {
        basin.setFlowRatio("");
      }
    } else {
      if (basin.setBaseflow(initialDischarge) != 0) {
        basin.setBaseflow("");
      }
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

  @Override
  public void refresh() {
    // Detaches both listeners; none of the row's values are reloaded from the model here.
    basinListener.detach();
    nameListener.detach();
  }

  @Override
  public void setAttribute(String parameterName, String value) {
    // Matches the name against each BoussinesqParameter's getLabel(false) in turn. The two type
    // settings have no branch, so their names, like any unknown one, raise
    // IllegalArgumentException.
    if (parameterName.equals(BoussinesqParameter.INITIAL_BASEFLOW.getLabel(false))) {
      setInitialDischarge(value);
    } else if (parameterName.equals(BoussinesqParameter.INITIAL_FLOW_RATIO.getLabel(false))) {
      setInitialDischargePerArea(value);
    } else if (parameterName.equals(BoussinesqParameter.THRESHOLD_FLOW.getLabel(false))) {
      setFlow(value);
    } else if (parameterName.equals(BoussinesqParameter.THRESHOLD_FLOW_TO_PEAK_RATIO.getLabel(false))) {
      setRatio(value);
    } else if (parameterName.equals(BoussinesqParameter.CHARACTERISTIC_LENGTH.getLabel(false))) {
      setLength(value);
    } else if (parameterName.equals(BoussinesqParameter.HYDRAULIC_CONDUCTIVITY.getLabel(false))) {
      setConductivity(value);
    } else if (parameterName.equals(BoussinesqParameter.POROSITY.getLabel(false))) {
      setPorosity(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameterName);
    }
  }
}
