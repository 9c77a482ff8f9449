package hms.gui.g.element.hydraulics;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.GageChooserButton;
import hms.gui.choice.GageComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.DescribedGateControl;
import hms.model.basin.hydraulics.HydraulicObserver;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.data.DataFormats;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Component for editing the parameters of a gate control structure.
 */
public class GateControlPanel  extends GateBasePanel {
  private final PercentGateControl structure;
  private final DescribedGateControl structureListener;
  private FormLabel maxOpeningLabel;
  private ValueField maxOpeningField;
  private FormLabel percentLabel;
  private GageComboBox percentSelector;
  private GageChooserButton percentPanel;


  /**
   * The listener is created only after initComponents, because its callbacks call updateMaxOpening
   * and updatePercent, which need the widgets to exist.
   */
  public GateControlPanel( final PercentGateControl source) {
    this.structure = source;
    initComponents();
    this.structureListener = new GateControlListener( this, source);
  }

  /**
   * Undoes the structure link to the parameters.
   */
  @Override
  public void refresh() {
    // Detaches both links, the structure listener and the gage combo box's own link; each is
    // detached only when set.
    Optional.ofNullable( structureListener)
        .ifPresent( HydraulicObserver::detach);
    Optional.ofNullable( percentSelector)
      .ifPresent( GageComboBox::detach);
  }


  /**
   * Creates and initializes the components for this panel.
   */
  private void initComponents() {
    initMaxOpening();
    initPercent();
  }


  /**
   * Creates and initializes the components for the maximum opening widget.
   */
  private void initMaxOpening() {
    this.maxOpeningLabel = new FormLabel( Messages.getText( "GateControl_Max_Opening_L"), true);
    this.maxOpeningLabel.setToolTipText( Messages.getText( "GateControl_Max_Opening_TT"));
    this.maxOpeningField = new ValueField( DataFormats.VALUE_FIELD.get());
    updateMaxOpening();
  }

  /**
   * Creates and initializes the components for the percent time series widget.
   */
  private void initPercent() {
    this.percentLabel = new FormLabel( Messages.getText("GateControl_Percent_Time_Series_L"), true);
    this.percentLabel.setToolTipText( Messages.getText("GateControl_Percent_Time_Series_TT"));
    this.percentSelector = new GageComboBox( GageType.PERCENT);
    // The selection is made before the chooser button is built around percentSelector; it needs
    // only the selector to exist.
    updatePercent();
    this.percentPanel = new GageChooserButton( this.percentSelector);
  }


  /**
   * Updates the panel to reflect the max opening.
   */
  final void updateMaxOpening() {
    final ParameterValue pv = this.structure.getMaxOpening();
    final String text = pv.toString();
    final String units = pv.getUnits();
    // Units go on the label and the value text into the field, both read from the same parameter.
    this.maxOpeningLabel.setUnits( units);
    this.maxOpeningField.resetText( text);
  }


  /**
   * Updates the panel to reflect the percent series.
   */
  final void updatePercent() {
    final String gage = this.structure.snapshotListeners();
    this.percentSelector.selectByName( gage);
  }


  @Override
  public Component[] getComponents() {
    final List<Component> allWidgets = new ArrayList<Component>();
    // Structures that ignore max opening get no max opening row. applyMaxOpening and isModified
    // use the same test, so a hidden field is never applied or counted.
    if ( !structure.ignoresMaxOpening()) {
      Collections.addAll( allWidgets, maxOpeningRow());
    }
    Collections.addAll( allWidgets, percentRow());
    return allWidgets.toArray( i->new Component[i]);
  }


  /**
   * Groups the maximum opening widgets into an array.
   *
   * @return Contains the widgets for this line item.
   */
  private Component[] maxOpeningRow() {
    // Three cells per row: the filler takes the third cell, which the percent row gives to its
    // chooser button.
    return new Component[] { maxOpeningLabel, maxOpeningField,
        TableLayout.createFiller()};
  }


  /**
   * Groups the percent time series widgets into an array.
   *
   * @return Contains the widgets for this line item.
   */
  private Component[] percentRow() {
    return new Component[] { percentLabel, percentSelector, percentPanel};
  }


  /**
   * Harvests the values in the widgets and applied them to the structure.
   */
  @Override
  public void apply() {
    applyMaxOpening();
    applyPercent();
  }


  /**
   * Harvests the maximum opening value represented by the widget and applies it
   * to the structure.
   */
  private void applyMaxOpening() {
    // Same test as getRowComponents, so nothing is written from a field that is not shown.
    if ( structure.ignoresMaxOpening()) {
      return;
    }
    final String value = this.maxOpeningField.getText();
    this.structure.setMaxOpeningText( value);
  }


  /**
   * Harvests the percent gage name represented by the widget and applies it to
   * the structure.
   */
  private void applyPercent() {
    // String.valueOf turns a null selection into the text "null", and that text is what gets
    // applied.
    final String value = String.valueOf( this.percentSelector.getSelectedItem());
    Optional.ofNullable( this.structure)
      .ifPresent( ( struct) -> struct.setPercentGageName( value));
  }

  @Override
  public boolean isModified() {
    // The max opening field counts only while its row is shown.
    final boolean valueModified = !structure.ignoresMaxOpening()
        && this.maxOpeningField.isModified();
    final boolean gageModified = this.percentSelector.isModified();
    return valueModified || gageModified;
  }
}
