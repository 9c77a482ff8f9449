/*
 * Runnable that ManagedFrame.execute posts to the event thread. It fills the frame with its table
 * panel, sets the title, sizes it to 700 by 350 and shows it.
 */
package hms.gui.basin2;

import java.awt.Container;

class FrameLayout implements Runnable {
  final ManagedFrame frame;

  FrameLayout(ManagedFrame frame){
    this.frame = frame;
  }

  public void run(){
    Container panel = frame.getContentPane();
    panel.removeAll();
    panel.add(frame.panelModel);

    frame.setTitle( frame.panelModel.getDescription() );

    frame.pack();     // make window correct size


    int w, h;
    w = 700;
    h = 350;
    frame.setSize( w, h );

    //Set default button.
    frame.getRootPane().setDefaultButton(frame.panelModel.getApplyButton());

    frame.setVisible(true);      // show the frame
  }
}
