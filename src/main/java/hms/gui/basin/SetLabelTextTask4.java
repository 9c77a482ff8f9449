/*
 * Replaces the element name label's text with a status string on the event thread, unless the
 * panel is disposed.
 */
package hms.gui.basin;

class SetLabelTextTask4 implements Runnable
{
  final String text;
  
  final BasinDataPanel panel;
  
  SetLabelTextTask4 (BasinDataPanel ref, String text)
  {
    this.panel = ref;
    this.text = text;
  }
  
  /**
   * @see Runnable#run
   */
  @Override
  public void run()
  {
    if (panel.disposed)
    {
      return;
    }
    panel.elementNameLabel.setText (text);
  }
}
