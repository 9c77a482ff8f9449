package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Listener for receiving basin model events.
 */
class BasinListener4 extends BasinListenerAdapter3 {
  final ElementPanel owner;  
  private ElementPanel panel;
  
  /**
   * Creates a <code>BasinListener4</code>.
   * @param source Outer class.
   * @param panel  Editor panel
   * @param model  Basin model
   */
  public BasinListener4(ElementPanel source, ElementPanel panel, BasinModel2 model) {
    super(model);
    owner = source;
    this.panel = panel;
  }

  @Override
  public void detach() {
    // Unregister before dropping the panel so no new events arrive. An event already in flight
    // sees a null panel.
    super.detach();
    panel = null;
  }
  
  /**
   * Invoked when the basin's name has been changed.
   * This method delegates to the panel to update the name label.
   * @param name New name of the basin.
   */
  @Override
  public void onNameChanged(String name) {
	  try {
		  // After detach the panel is null; the resulting NullPointerException is swallowed and
		  // the event ignored.
		  panel.updateNameLater(name);
	  }
	  catch(NullPointerException npe){
		  // panel already released
	  }
  }
}
