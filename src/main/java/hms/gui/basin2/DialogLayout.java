/*
 * Runnable that BasinDialog.showDialog posts to the event thread. It puts the dialog's table panel
 * into the content pane, sizes the dialog to 700 by 350, places it and then shows it.
 */
package hms.gui.basin2;

import hms.Hms;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

class DialogLayout implements Runnable {
  final BasinDialog dialog;

  DialogLayout(BasinDialog dialog){
    this.dialog = dialog;
  }

  public void run(){
    Container panel = dialog.getContentPane();
    // removeAll leaves the table panel as the only child of the content pane.
    panel.removeAll();
    panel.add(dialog.panelModel);

    dialog.setTitle( dialog.panelModel.getDescription() );

    dialog.pack();     // make window correct size


    int w, h;
    w = 700;
    h = 350;
    dialog.setSize( w, h );


    boolean hasHmsWindow = (Hms.hmsFrame() == null) ? false : true;

    if (!hasHmsWindow){
      dialog.setLocationRelativeTo(null);
      Point pc = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
      // With no main HMS frame, the dialog is centred on the screen's centre point: for a centre
      // of (960, 540), a 700 by 350 dialog lands at (610, 365).
      Point p = new Point(pc.x - dialog.getSize().width / 2, pc.y - dialog.getSize().height / 2);

      dialog.setLocation(p);
    } else {
      dialog.setLocationRelativeTo(Hms.hmsFrame()); /* center on hms window */

      //Place at a fixed offset from the main window.
      Point oldHmsLocation = Hms.hmsFrame().getLocation();
      // This replaces the centring just above: a main frame at (100, 50) puts the dialog at (325,
      // 200).
      Point p = new Point(oldHmsLocation.x + 225, oldHmsLocation.y + 150);
      dialog.setLocation(p);
    }

    //Set default button.
    dialog.getRootPane().setDefaultButton(dialog.panelModel.getApplyButton());

    dialog.setVisible(true);      // show the dialog
  }
}
