package hms.gui.basin;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the description text of a <code>MetEditPanel</code>.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the 
 * <code>EventDispatchThread</code>.
 */
class MetTextTask implements Runnable {
  final String text;
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>MetTextTask</code>.
   * @param source Class that called this task.
   * @param text New text.
   */
  MetTextTask(MetEditPanel source, String text) {
    panel = source;
    this.text = text;
  }

  
  /**
   * Updates the description display in a <code>MetEditPanel</code>.
   */
  @Override
  public void run() {
	  // Skip if the panel was disposed before the queued task ran. Otherwise the description gets
	  // the text captured at construction.
	  if (panel.disposed) {
		  return;
	  }
    panel.description.setText(text);
	  }

}
