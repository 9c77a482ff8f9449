/*
 * Deferred form of HargreavesRadiationPanel.setVisibility, run on the event thread. It shows all
 * three longitude rows in degrees-minutes-seconds mode, only the degrees row in decimal mode, and
 * the coefficient row in every case.
 */
package hms.gui.basin;

class RadiationVisibilityUpdater implements Runnable {
  final HargreavesRadiationPanel panel;
  RadiationVisibilityUpdater(HargreavesRadiationPanel panel) {
      this.panel = panel;
  }
  @Override
  public void run() {
      // All work is skipped if the panel was disposed after this task was queued.
      if(panel.disposed)return;
      // Any mode other than 0 or 1 leaves the longitude rows' visibility as it is.
      if(panel.mode == 0) {
        panel.lonDegField.setVisible(true);
        panel.lonDegValue.setVisible(true);
        panel.lonMinField.setVisible(true);
        panel.lonMinValue.setVisible(true);
        panel.lonSecField.setVisible(true);
        panel.lonSecValue.setVisible(true);
      } else if(panel.mode == 1) {
        panel.lonDegField.setVisible(true);
        panel.lonDegValue.setVisible(true);
        panel.lonMinField.setVisible(false);
        panel.lonMinValue.setVisible(false);
        panel.lonSecField.setVisible(false);
        panel.lonSecValue.setVisible(false);
      }
      panel.coefficientField.setVisible(true);
      panel.coefficientValue.setVisible(true);
  }
}
