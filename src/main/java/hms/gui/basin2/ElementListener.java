package hms.gui.basin2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.sediment.DepositionContext;

/**
 * Basin-wide listener that reacts to elements added to the model on behalf of the owning panel.
 */
class ElementListener extends BasinListenerAdapter3
{
	protected PanelBase panel;
	final PanelBase owner;

	public ElementListener(PanelBase owner, PanelBase p, BasinModel2 bm) {
		super(bm);
		this.owner = owner;
		this.panel = p;
	}

	@Override
	public void detach() {
		super.detach();
		panel = null;
	}

	@Override
	public void onElementAdded(BasinElement2 elem){
		// Any NullPointerException, including one after release nulls the panel, is swallowed and
		// the addition is ignored.
		try{
			// Only owners whose element type is 8 react; other owners ignore additions.
			if (owner.getElementType() == 8) {
				DepositionContext dc = ((BasinModel) elem).getDepositionContext();
				// An element whose method equals the owner's getSedimentMethod value is selected in the
				// panel. Otherwise it is removed when an item already tracks its name.
				if (dc == null && owner.isListed(elem.getName())) {
					panel.onElementRemoved( elem );
				}
				else if (dc.getSelectedMethod().getMethod().equals( owner.getSedimentMethod() )) {
					panel.onElementSelected( elem );
				}
				else if (owner.isListed(elem.getName())) {
					panel.onElementRemoved( elem );
				}
			}
		}
		catch(NullPointerException ne){

			}
	}
}
