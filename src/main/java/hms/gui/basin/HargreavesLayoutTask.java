/*
 * Does the deferred coefficient-row rebuild for a HargreavesEtPanel on the event thread. It trims
 * components past the first twelve, appends the coefficient label, the value field and an
 * invisible button, and then revalidates and repaints the panel.
 */
package hms.gui.basin;

import javax.swing.JButton;

class HargreavesLayoutTask implements Runnable {
  HargreavesLayoutTask(HargreavesEtPanel panel) {
      this.panel = panel;
  }
  @Override
  public void run() {
      // Nothing is done if the panel was disposed while this task waited in the queue.
      if(panel.disposed)return;
      try {
          for(; panel.getComponentCount() > 12; panel.remove(12));
          panel.add(panel.coefficientField);
          panel.add(panel.valueField);
          JButton button = new JButton();
          button.setVisible(false);
          panel.add(button);
          panel.invalidate();
          panel.validate();
          panel.repaint();
      }
      catch(NullPointerException ex) { }
  }

  final HargreavesEtPanel panel;
}
