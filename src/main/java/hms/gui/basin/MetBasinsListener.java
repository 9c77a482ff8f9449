package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;

/**
 * A <code>ProjectListenerAdapter</code> for the 
 * {@link MetBasinsPanel#basinTable basin table}.
 * On the project events handled here, the basin table is 
 * repopulated.
 */
class MetBasinsListener extends ProjectListenerAdapter {
  private MetBasinsPanel panel;
  final MetBasinsPanel owner;
  /**
   * Creates a {@link MetBasinsListener}.
   * @param source Outer class.
   * @param panel <code>MetBasinsPanel</code> using this listener.
   * @param project Project this editor observes.
   */
  public MetBasinsListener(MetBasinsPanel source, MetBasinsPanel panel, Project project) {
	super(project);
	owner = source;
    this.panel = panel;
  }
  
  /**
   * Detaches this listener from the project and releases the panel.
   */
  @Override
  public void onProjectClosing() {

    // super detaches from the project. Dropping the panel then turns any later event into a caught
    // NullPointerException.
    super.onProjectClosing();
    panel = null;
  }
  
  /**
   * Invoked on a basin model event.
   * This method causes the table to be repopulated.
   * @param model Basin model.
   */
  @Override
  public void onBasinChanged(BasinModel3 model) {
	  // Any basin change rebuilds the whole table; the model argument is not used.
	  try {
		  panel.reload();
	  }
	  catch (NullPointerException npe){
		  // Had a double event...
	  }
  }
  
  /**
   * Invoked on a project element event with two names.
   * This method causes the table to be repopulated.
   * @param name First name.
   * @param nodeTypeName Second name.
   */
  @Override
  public void onCreated(String name, String nodeTypeName) {
	  // Both arguments are ignored; creating any element triggers a full reload.
	  try {
		  panel.reload();
	  }
	  catch (NullPointerException npe){
		  // Had a double event...
	  }
  }

  /**
   * Invoked on a project element event with one name.
   * This method causes the table to be repopulated.
   * @param name Name of the element.
   */
  @Override
  public void onSelected(String name) {
	  // A selection also reloads the table, whatever the name.
	  try {
		  panel.reload();
	  }
	  catch (NullPointerException npe){
		  // Had a double event...
	  }
  }

}
