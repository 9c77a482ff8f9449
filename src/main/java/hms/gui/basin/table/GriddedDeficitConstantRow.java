/*
 * Holds the four deficit-constant values of one cell as normalized strings, seeded from a state
 * parameter set. Each setter normalizes the text, stores it and fires a property change to
 * registered listeners. The isXModified checks compare the stored text with the loss method's
 * current value for this cell, formatted the same way. getDescriptor parses the strings back into
 * a parameter set keyed by the cell id. setAttribute and setValue route a parameter to the
 * matching setter.
 */
package hms.gui.basin.table;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;

import hms.db.ParameterSet;
import app.grid.GridCell;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.loss.DeficitParameter;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.Descriptor;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * Table row holding the deficit and constant state values of one grid cell of one subbasin.
 */
@SuppressWarnings({"PMD.ShortClassName", "PMD.TooManyMethods"})
public class GriddedDeficitConstantRow implements ParameterValueSetter, ElementView,
    AttributeSetter {

  // Loss method that supplies the current values for the modified checks and decides which
  // parameters are editable.
  private final GriddedDeficitConstant basin;
  private final GridCell cell;
  private final PropertyChangeSupport changeSupport;

  // Kept as display text rather than numbers, so an edit keeps its form until getDescriptor parses
  // it.
  private String initialDeficit;
  private String maximumDeficit;
  private String percolationRate;
  private String percentImpervious;

  public GriddedDeficitConstantRow(
      GriddedDeficitConstant basin,
      GridCell cell,
      ParameterSet state) {

    this.basin = basin;
    this.cell = cell;
    this.changeSupport = new PropertyChangeSupport(this);

    // Each value is formatted once from the state set; later edits change only these fields.
    this.initialDeficit = NumberUtils.formatObject(
        state.getValue(DeficitParameter.INITIAL_DEFICIT));
    this.maximumDeficit = NumberUtils.formatObject(
        state.getValue(DeficitParameter.MAXIMUM_DEFICIT));
    this.percolationRate = NumberUtils.formatObject(
        state.getValue(DeficitParameter.PERCOLATION_RATE));
    this.percentImpervious = NumberUtils.formatObject(
        state.getValue(DeficitParameter.PERCENT_IMPERVIOUS));
  }

  @Override
  public String getName() {
    return this.basin.getSubbasin().getName();
  }

  int getIndexI() {
    return this.cell.getIndexI();
  }

  int getIndexJ() {
    return this.cell.getIndexJ();
  }

  @Override
  public BasinInfo getId() {
    return this.cell.getCell();
  }

  String getInitialDeficit() {
    return this.initialDeficit;
  }

  void setInitialDeficit(String deficit) {
    String normal = NumberUtils.normalizeNumberString(deficit);
    String original = this.initialDeficit;
    this.initialDeficit = normal;

    // PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
    // entering the same text again notifies no one.
    this.changeSupport.firePropertyChange("initialDeficit", original, normal);
  }

  boolean isInitialDeficitModified() {
    // For example, if the stored text equals the loss method's value formatted by formatObject,
    // the cell is not shown as modified.
    String bv = NumberUtils.formatObject(this.basin.getInitialDeficit(this.cell));
    return !Objects.equals(this.initialDeficit, bv);
  }

  String getMaximumDeficit() {
    return this.maximumDeficit;
  }

  void setMaximumDeficit(String deficit) {
    String normal = NumberUtils.normalizeNumberString(deficit);
    String original = this.maximumDeficit;
    this.maximumDeficit = normal;

    this.changeSupport.firePropertyChange("maximumDeficit", original, normal);
  }

  boolean isMaximumDeficitModified() {
    String bv = NumberUtils.formatObject(this.basin.getMaximumDeficit(this.cell));
    return !Objects.equals(this.maximumDeficit, bv);
  }

  String getPercolationRate() {
    return this.percolationRate;
  }

  void setPercolationRate(String rate) {
    String normal = NumberUtils.normalizeNumberString(rate);
    String original = this.percolationRate;
    this.percolationRate = normal;

    // The property name fired here is constantRate, so listeners filtering by name must use that
    // string for this value.
    this.changeSupport.firePropertyChange("constantRate", original, normal);
  }

  boolean isPercolationRateModified() {
    String bv = NumberUtils.formatObject(this.basin.getPercolationRate(this.cell));
    return !Objects.equals(this.percolationRate, bv);
  }

  String getPercentImpervious() {
    return this.percentImpervious;
  }

  void setPercentImpervious(String impervious) {
    String normal = NumberUtils.normalizeNumberString(impervious);
    String original = this.percentImpervious;
    this.percentImpervious = normal;

    this.changeSupport.firePropertyChange("percentImpervious", original, normal);
  }

  boolean isPercentImperviousModified() {
    String bv = NumberUtils.formatObject(this.basin.getPercentImpervious(this.cell));
    return !Objects.equals(this.percentImpervious, bv);
  }

  boolean isEditable(Descriptor parameter) {
    // A parameter is editable only when the loss method reports it as a variable.
    return basin.hasVariable(parameter);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    this.changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void dispose() {
    // Throws on any call; values are written back through the table model's updateItemRows
    // instead.
    throw new IllegalStateException("Values are saved in GriddedDeficitConstantTableModel");
  }

  @Override
  public void setAttribute(String attribute, String value) {
    // Attributes whose parameter is not editable are dropped without notice.
    DeficitParameter parameter = DeficitParameter.fromString(attribute);
    if (!isEditable(parameter)) {
      return;
    }
    this.setValue(parameter, value);
  }

  @Override
  public void setValue(Descriptor parameter, String value) {
    // Compares by identity against the four constants; any other descriptor throws.
    if (parameter == DeficitParameter.INITIAL_DEFICIT) {
      this.setInitialDeficit(value);
    } else if (parameter == DeficitParameter.MAXIMUM_DEFICIT) {
      this.setMaximumDeficit(value);
    } else if (parameter == DeficitParameter.PERCOLATION_RATE) {
      this.setPercolationRate(value);
    } else if (parameter == DeficitParameter.PERCENT_IMPERVIOUS) {
      this.setPercentImpervious(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameter);
    }
  }

  @Override
  public ParameterSet getDescriptor() {
    // The set is keyed by the cell id, so each row yields one set per cell for updateItemRows to
    // hand back to the loss method.
    ParameterSet descriptor = ParameterSet.of(getId());
    descriptor.setValue(DeficitParameter.INITIAL_DEFICIT,
        NumberUtils.parseNumber(this.initialDeficit));
    descriptor.setValue(DeficitParameter.MAXIMUM_DEFICIT,
        NumberUtils.parseNumber(this.maximumDeficit));
    descriptor.setValue(DeficitParameter.PERCOLATION_RATE,
        NumberUtils.parseNumber(this.percolationRate));
    descriptor.setValue(DeficitParameter.PERCENT_IMPERVIOUS,
        NumberUtils.parseNumber(this.percentImpervious));
    return descriptor;
  }
}
