/*
 * Forwards every action event it receives to the controller's createBasin method; the event itself
 * is not read.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EventForwarder implements ActionListener {

   final GridDataController target;

   EventForwarder(GridDataController target) {

      this.target = target;
   }

   @Override
   public void actionPerformed(ActionEvent ev) {

      target.createBasin();
   }
}
