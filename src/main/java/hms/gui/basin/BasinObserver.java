package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

/**
 * Observes a basin element and updates the panel that displays it.<p>
 * When the element is saved, the panel reloads its values;
 * when the element is renamed, the panel updates its name text.
 * @see BasinListenerAdapter2
 */
public class BasinObserver extends BasinListenerAdapter2 {
  final ElementPanel owner;  
  /**
   * Element panel for the element being modified.
   */
  protected ElementPanel panel;
  /**
   * Creates a <code>BasinObserver</code> for an element
   * and listens for element events.
   * @param source Outer class.
   * @param panel Element panel for the element being modified.
   * @param model Basin element being modified.
   */
  public BasinObserver(ElementPanel source, ElementPanel panel, Subbasin model) {
    super(model);
	  owner = source;
    this.panel = panel;
  }
  
  /**
   * Frees resources.
   * Detaches itself from the element.
   */
  @Override
  public void detach() {
    // Unregister first, then drop the panel; events after this find it null.
    super.detach();
    panel = null;
  }
  /**
   * Invoked when a element has been saved.
   * This method causes the panel to update the values in its view.
   * @param edited Set to <TT>true</TT> if the element has been edited.
   */
  @Override
  public void onSave(boolean edited) {
    try {
      // Reloads whatever the edited flag says, from the owner's current element model rather than
      // from the event. A panel nulled by detach lands in the catch.
      panel.loadBasin(owner.basinModel);
    }
    catch (NullPointerException npe){
    	// panel already released
    }
  }
  /**
   * Invoked when a element's name has been changed.
   * This method delegates to the panel to update the name text.
   * @param oldName Old name of the element.
   * @param newName New name of the element.
   */
  @Override
  public void onPropertyChanged(String oldName, String newName) {
	  try {
		  // oldName is not used. The text is set on the event's own thread, not queued; a null
		  // panel after detach is ignored by the catch.
		  panel.setNameText(newName);
	  }
	  catch(NullPointerException npe){
		  // panel already released
	  }
  }
}
