/*
 * Watches the whole basin model and keeps the reach table's membership in step with loss types. An
 * element whose loss type equals the panel's edited type goes to onElementSelected; otherwise, if
 * the panel already lists it, to onElementRemoved. Only panels whose getElementType is 7 react,
 * and after detach clears panel, events fail with NullPointerException, which is caught.
 */
package hms.gui.basin2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

class ReachTableListener 
   extends BasinListenerAdapter3
{
   protected AbstractReachTablePanel panel;
   
   final AbstractReachTablePanel owner;
   
   public ReachTableListener(AbstractReachTablePanel owner, AbstractReachTablePanel panel, BasinModel2 basinModel) {
      super(basinModel);
      this.owner = owner;
      this.panel = panel;
   }
   
   @Override
   public void detach() {
      super.detach();
      this.panel = null;
   }
   
   @Override
   public void onBasinElement(BasinElement2 elt) {
      try {
         if (owner.getElementType() == 7) {
            BasinModel basin = (BasinModel)elt;
            if (basin.getLossType().equals( owner.getEditedLossType() )) 
               panel.onElementSelected(elt);
            else if (owner.isListed(elt.getName()))
               panel.onElementRemoved(elt);
         } 
      }
      catch (NullPointerException npe) { 
      }
   }
}
