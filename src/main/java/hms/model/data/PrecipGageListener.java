/*
 * Watches one gage and turns its events into DataContext notifications: value changes go to
 * notifyDataChanged, cleared values to notifyStatusChanged, added items to notifyNameChanged and
 * updates to notifyTypeChanged. After detach the owner is null, and each handler's
 * NullPointerException catch turns later events into no-ops.
 */
package hms.model.data;

import hms.ParameterValue;
import hms.model.data.gage.DataEntry;

/**
 * Listens to changes of a single gage and forwards them to the
 * owning DataContext.
 */
class PrecipGageListener extends DataAdapter {
  private DataContext owner;
  final DataContext model;

  public PrecipGageListener(DataContext aModel,
                            DataContext aOwner,
                            DataSeriesModel aGage)
  {
    super(aGage);
    model = aModel;
    owner = aOwner;
  }

  @Override
  public void detach() {
    super.detach();
    // Nulling the owner makes events that arrive after detach do nothing instead of reaching the
    // context.
    owner = null;
  }

  @Override
  public void onValueChanged( ParameterValue sender ) {
    try {
      owner.notifyDataChanged((DataSeriesModel)getOwner());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onValueCleared( ParameterValue sender ) {
    try {
      owner.notifyStatusChanged((DataSeriesModel)getOwner());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onItemAdded( DataEntry item ) {
    try {
      DataSeriesModel th = (DataSeriesModel)getOwner();
      // The gage's current name is passed on, and the context looks the gage up again by that
      // name.
      owner.notifyNameChanged( th.getName() );
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onUpdated() {
    try {
      DataSeriesModel th = (DataSeriesModel)getOwner();
      owner.notifyTypeChanged( th.getName() );
    } catch (NullPointerException npe) {
    }
  }

}
