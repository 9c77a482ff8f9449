/*
 * Timer task that reads the tree's scrollDirection each time it runs. It queues a scroll-up task
 * on the Swing thread for 0 and a scroll-down task for 1. Any other value, such as 2, queues
 * nothing.
 */
package hms.gui.explorer;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

class ModeSwitchTask extends TimerTask {

  final ProjectTree owner;

  public ModeSwitchTask(ProjectTree tree) {
      super();
      this.owner = tree;
  }

  @Override
  public void run() {
      if(this.owner.scrollDirection == 0) {
          SwingUtilities.invokeLater(new ScrollUpTask(this));
      }
      else if(this.owner.scrollDirection == 1) {
          SwingUtilities.invokeLater(new ScrollDownTask(this));
      }
  }
}
