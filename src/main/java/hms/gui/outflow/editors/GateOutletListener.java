package hms.gui.outflow.editors;

import hms.ParameterValue;
import hms.model.basin.hydraulics.ChannelElement;
import hms.model.basin.hydraulics.OrificeParameterListener;

/**
 * Listens for changes in the gated outlet structure to trigger updates on the
 * interface.
 */
class GateOutletListener extends OrificeParameterListener {

  final GateOutletPanel panel;

  /**
   * Builds the link between the interface and source of data.
   *
   * @param panel Contains the components needing updates.
   * @param structure Source of the data being edited.
   */
  GateOutletListener( final GateOutletPanel panel, final ChannelElement structure) {
    // The superclass ties this listener to the structure; GateOutletPanel.refresh detaches it.
    super( structure);
    this.panel = panel;
  }

  /**
   * Performs an update when the gate coefficient is edited.
   * 
   * @param value Ignored.
   */
  @Override
  public void setGateCoefficient( final ParameterValue value) {
    // These setters act as change notices from the structure. The value passed in is ignored, and
    // the panel re-reads it from the structure.
    this.panel.updateGateCoefficient();
  }

  /**
   * Performs an update when the orifice coefficient is edited.
   *
   * @param coefficient Ignored.
   */
  @Override
  public void setOrificeCoefficient( final ParameterValue coefficient) {
    this.panel.updateOrifice();
  }

  /**
   * Performs an update when the weir coefficient is edited.
   *
   * @param coefficient Ignored.
   */
  @Override
  public void setWeirCoefficient( final ParameterValue coefficient) {
    this.panel.updateWeir();
  }

  /**
   * Performs an update when the width is edited.
   *
   * @param width Ignored.
   */
  @Override
  public void setWidth( final ParameterValue width) {
    // Width, weir coefficient and invert updates also reset the label units from the structure.
    this.panel.updateWidth();
  }

  /**
   * Performs an update when the invert elevation changes.
   *
   * @param elevation Ignored.
   */
  @Override
  public void setInvertElev( final ParameterValue elevation) {
    this.panel.updateInvert();
  }
}
