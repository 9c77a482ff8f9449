package hms.gui.basin;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the value of the name label 
 * of a <code>MetEditPanel</code>.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the 
 * <code>EventDispatchThread</code>.
 */
class BasinLabelTask implements Runnable {
  final String name;
  final MetEditPanel panel;
  
  
  /**
   * Creates a task to update the name
   * in a <code>MetEditPanel</code>'s name label.
   * @param source MetEditPanel to update.
   * @param newName New name.
   */
  BasinLabelTask(MetEditPanel source, String newName) {
    panel = source;
    name = newName;
  }
  
  /**
   * Updates the name display in a <code>MetEditPanel</code>.
   */
  @Override
  public void run() {
	  // A disposed panel is left alone. The name shown is the one captured when the task was
	  // created, not the model's current name.
	  if (panel.disposed) {
		  return;
	  }
    panel.nameLabel.setText(name);
	  }

}
