/*
 * Toolbar listener that selects tool 10 on the main frame, but only while a map frame is active.
 */
package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BreakpointToolAction implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent event) {
    if (MainToolbar.isMapFrameActive()) {
      Hms.hmsFrame().selectTool(10);
    }
  }
}
