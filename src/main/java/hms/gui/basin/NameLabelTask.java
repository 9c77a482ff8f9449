package hms.gui.basin;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the value of the name field 
 * for changing basin names.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the 
 * <code>EventDispatchThread</code>.
 */
class NameLabelTask implements Runnable {
  final String name;
  final ElementPanel panel;
  
  
  /**
   * Creates a task to update the basin name
   * in a <code>ElementPanel</code>'s name field.
   * @param source ElementPanel showing the renamed basin.
   * @param newName New name of the basin.
   */
  NameLabelTask(ElementPanel source, String newName) {
    panel = source;
    name = newName;
  }
  
  /**
   * Updates the name display in a <code>ElementPanel</code>.
   */
  @Override
  public void run() {
	  // The task may run after the panel was disposed; skip it then. Queued tasks run in order, so
	  // the last name sent wins.
	  if (panel.disposed) {
		  return;
	  }
    panel.nameValueLabel.setText(name);
	  }

}
