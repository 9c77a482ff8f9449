/*
 * Base class for met methods that want DataContext gage events. Each callback is an empty default,
 * so subclasses override only the ones they need. DataContext calls these on each of its listeners
 * that is one of these and skips the rest.
 */
package hms.model.data;

import hms.model.met.MetMethod;

public class PrecipGageObserver extends MetMethod {
  public PrecipGageObserver (DataContext aModel) {
    super(aModel);
  }
  @Override
  public void detach() {
    super.detach();
  }

  public void onGageRemoved( DataSeriesModel sender) { }
  public void onGageAdded( DataSeriesModel sender ) { }
  public void onGageRenamed( String oldName, String newName ) { }
  public void onTypeChanged( DataSeriesModel sender ) { }
  public void onDataChanged( DataSeriesModel sender ) { }
  public void onStatusChanged( DataSeriesModel sender ) { }
  public void onNameChanged( DataSeriesModel sender) { }
}
