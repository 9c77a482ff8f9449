package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.TscTransformListener;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.TscGraphType;

/**
 * Responsible for observing changes to the unit graph data
 * and passing those changes on to the view
 */
class UnitGraphBasinListener extends TscTransformListener {
  final UnitGraphItem owner;
  /**
   * The owner is assigned before the super call; the base constructor may trigger callbacks that
   * use owner.
   */
  UnitGraphBasinListener(UnitGraphItem owner, ScsTransform unitGraph) {
    super(unitGraph);
    this.owner = owner;
  }

  @Override
  public void onLagChanged(ParameterValue value) {
    owner.setLag(value.toString());
  }

  @Override
  public void onTypeChanged(TscGraphType type) {
    // The type is turned into its label so that the row keeps holding display strings.
    owner.setUnitgraphType(UnitGraphItem.toTypeLabel(type));
  }
}
