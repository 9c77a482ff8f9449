/*
 * Forwards a BasinModel2's name changes to a panel's setNameText, which queues the label update on
 * the Swing event thread; detach ends the forwarding.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinNameListener extends BasinListenerAdapter3 {

   private BasinElementPanel ownerRef;
   final BasinElementPanel owner;

   public BasinNameListener(BasinElementPanel owner, BasinElementPanel ownerRef, BasinModel2 tMod) {
      super(tMod);
      this.owner = owner;
      this.ownerRef = ownerRef;
   }

   @Override
   public void detach() {
      super.detach();
      ownerRef = null;
   }

   @Override
   public void onNameChanged(String name) {
      try {
         // Events after detach hit the nulled ownerRef and are silently dropped.
         ownerRef.setNameText(name);
      }
      catch (NullPointerException npe) {}
   }
}
