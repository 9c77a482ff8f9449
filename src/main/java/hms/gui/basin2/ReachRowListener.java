/*
 * Forwards flow events from one reach to its table panel, which then refreshes that reach's row.
 * release detaches the listener and clears panel; a later event then throws NullPointerException
 * on the null panel, which is caught and ignored.
 */
package hms.gui.basin2;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.channelloss.ReachFlowEvent;

class ReachRowListener
   extends BasinListenerAdapter
{
   protected AbstractReachTablePanel panel;
   
   final AbstractReachTablePanel owner;
   
   public ReachRowListener(AbstractReachTablePanel owner, AbstractReachTablePanel panel, BasinModel model) {
      super(model);
      this.owner = owner;
      this.panel = panel;
   }
   
   public void release() {
      super.detach();
      this.panel = null;
   }
   
   @Override
   public void onReachFlow(ReachFlowEvent event) {
      try {
         panel.setSelectedElement( event.getBasin().getName() );
      }
      catch (NullPointerException npe) { 
      }
   }
}
