/*
 * Holds an editable text copy of one subbasin's debris-flow parameters for a table row and writes
 * the values back to the model on dispose. The constructor takes a snapshot of the model values
 * and attaches three listeners, so that model value changes, basin renames and gradation-curve
 * table changes all come back through the row's setters, each of which fires a property change.
 * Each is*Modified method compares the current text with the model's present value, so an edit
 * that is typed back to the original stops counting as modified. refresh detaches the value and
 * name listeners and refreshes the paired-data one.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.DebrisFlowObserver;
import hms.model.basin.sediment.EmergencyDebrisFlow;
import hms.model.basin.sediment.EmergencyParamType;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class SubbasinRow implements Disposable2, ElementView, AttributeSetter
{
  private static final Logger LOG = Logger.getLogger(SubbasinRow.class.getName());

  private final EmergencyDebrisFlow source;

  /**
   * Package-private so NameListener5 can set it directly on rename; getId looks the basin up by
   * this name.
   */
  String name;

  /**
   * Shared with NameListener5, which fires the rename event through it.
   */
  final PropertyChangeSupport changeSupport;

  private String flowRateThreshold;

  private String watershedRelief;

  private String totalBurnArea;

  private String concentrationExponent;

  private String gradationCurveName;

  /**
   * Held for the row's lifetime so refresh can detach or refresh them.
   */
  private final DebrisFlowObserver basinListener;

  private final BasinEditorBase nameListener;

  private final PairedDataListener diameterListener;

  public SubbasinRow(EmergencyDebrisFlow source)
  {
    this.source = source;

    this.name = source.getBasin().getName();
    this.changeSupport = new PropertyChangeSupport(this);
    // The model values must be non-null, because each is converted with toString.
    this.flowRateThreshold = source.getFlowRateThreshold().toString();
    this.watershedRelief = source.getRelief().toString();
    this.totalBurnArea = source.getTotalBurnArea().toString();
    this.concentrationExponent = source.getConcentrationExponent().toString();
    this.gradationCurveName = source.getGradationCurve().getCurveName();

    // Listeners are created only after every field and changeSupport exist, because their
    // callbacks call the row's setters.
    basinListener = new BasinValueListener(this, source);
    nameListener = new NameListener5(this, source.getBasin());
    diameterListener = new DiameterTableListener2(this, ProjectDataRegistry.getPairedDataContainer());
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public BasinInfo getId()
  {
    // The id is resolved from the current name on every call, so it follows renames.
    return BasinLookup.of(name);
  }

  public String getFlowRateThreshold()
  {
    return this.flowRateThreshold;
  }

  public void setFlowRateThreshold(String flowRateThreshold)
  {
    String oldValue = this.flowRateThreshold;
    this.flowRateThreshold = flowRateThreshold;
    changeSupport.firePropertyChange("flowRateThreshold", oldValue, flowRateThreshold);
  }

  public boolean isFlowRateThresholdModified()
  {
    // The comparison is textual: if the model prints 5.0 and the cell holds 5, the value counts as
    // modified.
    return !this.flowRateThreshold.equals(source.getFlowRateThreshold().toString());
  }

  public String getWatershedRelief()
  {
    return watershedRelief;
  }

  public void setWatershedRelief(String watershedRelief)
  {
    String oldValue = this.watershedRelief;
    this.watershedRelief = watershedRelief;
    changeSupport.firePropertyChange("watershedRelief", oldValue, watershedRelief);
  }

  public boolean isWatershedReliefModified()
  {
    return !this.watershedRelief.equals(source.getRelief().toString());
  }

  public String getTotalBurnArea()
  {
    return totalBurnArea;
  }

  public void setTotalBurnArea(String totalBurnArea)
  {
    String oldValue = this.totalBurnArea;
    this.totalBurnArea = totalBurnArea;
    // Fired under the name "TotalBurnArea" with a capital T, so listeners that filter by property
    // name must use that spelling.
    changeSupport.firePropertyChange("TotalBurnArea", oldValue, totalBurnArea);
  }

  public boolean isTotalBurnAreaModified()
  {
    return !this.totalBurnArea.equals(source.getTotalBurnArea().toString());
  }

  public String getConcentrationExponent()
  {
    return concentrationExponent;
  }

  public void setConcentrationExponent(String concentrationExponent)
  {
    String oldValue = this.concentrationExponent;
    this.concentrationExponent = concentrationExponent;
    changeSupport.firePropertyChange("concentrationExponent", oldValue, concentrationExponent);
  }

  public boolean isConcentrationExponentModified()
  {
    return !concentrationExponent.equals(source.getConcentrationExponent().toString());
  }

  public String getGradationCurveName()
  {
    return gradationCurveName;
  }

  public void setGradationCurveName(String gradationCurveName)
  {
    String oldValue = this.gradationCurveName;
    this.gradationCurveName = gradationCurveName;
    changeSupport.firePropertyChange("gradationCurveName", oldValue, gradationCurveName);
  }

  public boolean isGradationCurveNameModified()
  {
    return !gradationCurveName.equals(source.getGradationCurve().getCurveName());
  }

  @Override
  public void dispose()
  {
    // a non-zero result means the model rejected the value, so the cell is cleared
    if(source.setFlowRateThreshold(this.flowRateThreshold) != 0)
    {
      this.setFlowRateThreshold("");
    }

    // Each field is written back on its own, so one rejected value does not stop the others from
    // being saved.
    if(source.setRelief(this.watershedRelief) != 0)
    {
      this.setWatershedRelief("");
    }

    if(source.setTotalBurnArea(this.totalBurnArea) != 0)
    {
      this.setTotalBurnArea("");
    }

    if(source.setConcentrationExponent(this.concentrationExponent) != 0)
    {
      this.setConcentrationExponent("");
    }

    // The curve name is set on the model's gradation curve object, not on the debris-flow source
    // itself.
    if(source.getGradationCurve().setCurveName(this.gradationCurveName) != 0)
    {
      this.setGradationCurveName("");
    }

  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void refresh()
  {
    // After this, model value and rename events no longer reach this row.
    basinListener.detach();
    nameListener.detach();
    diameterListener.refresh();
  }

  @Override
  public void setAttribute(String key, String value)
  {
    // Accepts only the relief and burn area keys, the two names
    // ErosionUsgsTableModel2.getColumnNames offers; any other key throws.
    if(key.equals(EmergencyParamType.RELIEF.toString()))
    {
      setWatershedRelief(value);
    }
    else if(key.equals(EmergencyParamType.TOTAL_BURN_AREA.toString()))
    {
      setTotalBurnArea(value);
    }
    else
    {
      throw new IllegalArgumentException("Invalid parameter = " + key);
    }
  }
}
