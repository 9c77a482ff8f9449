package hms.gui.basin.table;

import static hms.Messages.get;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.TscTransformListener;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.ScsTransformParameter;
import hms.model.basin.transform.TscGraphType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Model for managing data from the Unitgraph table
 */
public class UnitGraphItem implements Disposable2, ElementView, AttributeSetter {
  /**
   * The transform that this row edits; its type and lag are the reference values used by the
   * modified checks and written back in dispose.
   */
  private final ScsTransform basin;
  String name;
  final PropertyChangeSupport changeSupport;
  private String unitgraphType;
  private String lag;

  private final TscTransformListener basinListener;
  private final BasinEditorBase nameListener;

  /**
   * Configures the values for the Unitgraph row using the given transform
   *
   * @param basin The transform for this unitgraph
   */
  public UnitGraphItem(ScsTransform basin) {
    this.basin = basin;
    // The row keeps its own copy of the name, which UnitGraphNameListener updates when the basin
    // is renamed.
    name = basin.getBasin().getName();
    changeSupport = new PropertyChangeSupport(this);
    // The type is held as its display label, not as a TscGraphType.
    unitgraphType = toTypeLabel(basin.getType());
    lag = basin.getLag().toString();

    basinListener = new UnitGraphBasinListener(this, basin);
    nameListener = new UnitGraphNameListener(this, this.basin.getBasin());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public BasinInfo getId() {
    // The element is looked up by the current name on each call, so the result follows renames.
    return BasinLookup.of(name);
  }

  public String getUnitgraphType() {
    return unitgraphType;
  }

  public void setUnitgraphType(String unitgraphType) {
    final String oldType = this.unitgraphType;
    this.unitgraphType = unitgraphType;
    changeSupport.firePropertyChange("unitgraphType", oldType, unitgraphType);
  }

  /**
   * Return the modified state of the unitgraph type
   *
   * @return True if this value has been modified
   */
  public boolean isUnitgraphTypeModified() {
    // The stored label is compared with the label of the transform's current type, so the check
    // holds only while the label mapping stays the same in both directions.
    return !unitgraphType.equals(toTypeLabel(basin.getType()));
  }

  public String getLag() {
    return lag;
  }

  public void setLag(String lag) {
    final String oldLag = this.lag;
    this.lag = lag;
    changeSupport.firePropertyChange("lag", oldLag, lag);
  }

  /**
   * Return the modified state of the lag
   *
   * @return True if this value has been modified
   */
  public boolean isLagModified() {
    // The lag is compared as text, so two values that differ only in formatting count as modified.
    return !lag.equals(basin.getLag().toString());
  }

  @Override
  public void dispose() {
    // The edited type and lag are applied to the transform, and a field is cleared to an empty
    // string when compareType or compareLag gives a nonzero result.
    if (basin.compareType(labelToType(unitgraphType)) != 0) {
      setUnitgraphType("");
    }
    if (basin.compareLag(lag) != 0) {
      setLag("");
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
    // The listeners are reset so that they pick up the current state of the transform and the
    // basin.
    basinListener.detach();
    nameListener.detach();
  }

  @Override
  public void setAttribute(String name, String value) {
    // Only the lag can be set by parameter label; any other name throws IllegalArgumentException.
    if (name.equals(ScsTransformParameter.LAG.getLabel(false))) {
      setLag(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + name);
    }
  }

  /**
   * Converts an Unitgraph type into a string value
   *
   * @param type The type to convert
   * @return The label of the given type as a string
   */
  protected static String toTypeLabel(TscGraphType type) {
    // A type without a mapping returns null, which would make isUnitgraphTypeModified throw.
    String r = null;
    if (type.equals(TscGraphType.STANDARD)) {
      r = get("TSC_Type_Standard");
    } else if (type.equals(TscGraphType.DELMARVA)) {
      r = get("TSC_Type_Delmarva");
    } else if (type.equals(TscGraphType.PRF100)) {
      r = get("TSC_Type_100");
    } else if (type.equals(TscGraphType.PRF150)) {
      r = get("TSC_Type_150");
    } else if (type.equals(TscGraphType.PRF200)) {
      r = get("TSC_Type_200");
    } else if (type.equals(TscGraphType.PRF250)) {
      r = get("TSC_Type_250");
    } else if (type.equals(TscGraphType.PRF300)) {
      r = get("TSC_Type_300");
    } else if (type.equals(TscGraphType.PRF350)) {
      r = get("TSC_Type_350");
    } else if (type.equals(TscGraphType.PRF400)) {
      r = get("TSC_Type_400");
    } else if (type.equals(TscGraphType.PRF450)) {
      r = get("TSC_Type_450");
    } else if (type.equals(TscGraphType.PRF500)) {
      r = get("TSC_Type_500");
    } else if (type.equals(TscGraphType.PRF550)) {
      r = get("TSC_Type_550");
    } else if (type.equals(TscGraphType.PRF600)) {
      r = get("TSC_Type_600");
    }
    return r;
  }

  /**
   * Converts a string value into an Unitgraph type
   *
   * @param s The label to find the Unitgraph type for
   * @return The Unitgraph type associated with s
   */
  protected static TscGraphType labelToType(String s) {
    // An unmatched label, including the empty string set by dispose, gives null.
    TscGraphType h = null;
    if (s.compareTo(get("TSC_Type_Standard")) == 0) {
      h = TscGraphType.STANDARD;
    } else if (s.compareTo(get("TSC_Type_Delmarva")) == 0) {
      h = TscGraphType.DELMARVA;
    } else if (s.compareTo(get("TSC_Type_100")) == 0) {
      h = TscGraphType.PRF100;
    } else if (s.compareTo(get("TSC_Type_150")) == 0) {
      h = TscGraphType.PRF150;
    } else if (s.compareTo(get("TSC_Type_200")) == 0) {
      h = TscGraphType.PRF200;
    } else if (s.compareTo(get("TSC_Type_250")) == 0) {
      h = TscGraphType.PRF250;
    } else if (s.compareTo(get("TSC_Type_300")) == 0) {
      h = TscGraphType.PRF300;
    } else if (s.compareTo(get("TSC_Type_350")) == 0) {
      h = TscGraphType.PRF350;
    } else if (s.compareTo(get("TSC_Type_400")) == 0) {
      h = TscGraphType.PRF400;
    } else if (s.compareTo(get("TSC_Type_450")) == 0) {
      h = TscGraphType.PRF450;
    } else if (s.compareTo(get("TSC_Type_500")) == 0) {
      h = TscGraphType.PRF500;
    } else if (s.compareTo(get("TSC_Type_550")) == 0) {
      h = TscGraphType.PRF550;
    } else if (s.compareTo(get("TSC_Type_600")) == 0) {
      h = TscGraphType.PRF600;
    }
    return h;
  }
}
