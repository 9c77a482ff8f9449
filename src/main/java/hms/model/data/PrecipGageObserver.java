package hms.model.data;

import hms.model.met.MetMethod;

/**
 * Base class for met methods that receive gage events from a DataContext. Every hook does nothing,
 * so subclasses override only the ones they need. Only listeners of this type are notified.
 */
public class PrecipGageObserver extends MetMethod {
  public PrecipGageObserver (DataContext aModel) {
    super(aModel);
  }
  @Override
  public void detach() {
    super.detach();
  }

  public void onGageRemoved( AbstractPairedData sender) { }
  public void onGageAdded( AbstractPairedData sender ) { }
  public void onGageRenamed( String oldName, String newName ) { }
  public void onTypeChanged( AbstractPairedData sender ) { }
  public void onDataChanged( AbstractPairedData sender ) { }
  public void onStatusChanged( AbstractPairedData sender ) { }
  public void onNameChanged( AbstractPairedData sender) { }
}
