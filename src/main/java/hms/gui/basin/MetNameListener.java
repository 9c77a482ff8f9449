package hms.gui.basin;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

/**
 * Listener for receiving met model events.
 */
public class MetNameListener
extends MetEventHandler {
  
	private Editor receiver;
  /**
   * Creates a <code>MetNameListener</code>.
   * @param source Class processing the events
   * @param model Specific model to handle events for.
   */
  public MetNameListener(Editor source, MetModel model) {
    super(model);
	receiver = source;
  }
  
  /**
   * Detach resources.
   */
  @Override
  public void detach() {
    super.detach();
    // From here on, name events find a null receiver and are dropped through the catch below.
    receiver = null;
  }
  
  /**
   * Invoked when the met model's name has been changed.
   * This method causes the editor to update the value in its name field.
   * @param name New name of the met model.
   */
  @Override
  public void onNameChanged(String name) {
    try {
      // Runs on the thread that fires the event; the receiver decides whether to defer to the
      // event dispatch thread.
      receiver.setText(name);
    }
    catch (NullPointerException npe) {
    	// receiver already released
    }
  }

}
