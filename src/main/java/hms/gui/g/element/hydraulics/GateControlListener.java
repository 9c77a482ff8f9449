package hms.gui.g.element.hydraulics;

import hms.ParameterValue;
import hms.model.basin.hydraulics.DescribedGateControl;
import hms.model.basin.hydraulics.PercentGateControl;

/**
 * Listener for updating the gate control panel.
 */
class GateControlListener extends DescribedGateControl {
  final GateControlPanel panel;

  /**
   * Creates the link between the panel and structure limiting events to basic
   * updates.
   *
   * @param panel Contains widgets that need to be updated.
   * @param structure The source of basin data being edited.
   */
  GateControlListener( final GateControlPanel panel,
      final PercentGateControl structure) {
    // The superclass ties this listener to the structure; GateControlPanel.refresh detaches it.
    super( structure);
    this.panel = panel;
  }

  /**
   * Performs an update when the maximum opening is edited.
   *
   * @param pv Ignored.
   */
  @Override
  public void setQuantity( final ParameterValue pv) {
    // The argument is ignored; the panel re-reads the value and units from the structure.
    panel.updateMaxOpening();
  }


  /**
   * Performs an update when the percent time series is changed.
   *
   * @param gage Ignored.
   */
  @Override
  public void setDescription( final String gage) {
    // The panel re-reads the gage name from the structure rather than using the argument.
    panel.updatePercent();
  }
}
