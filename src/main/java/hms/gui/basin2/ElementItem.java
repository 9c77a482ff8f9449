/*
 * Listens to one basin model element and, on each deposition update, asks the panel to select the
 * element named in the update's settings; release detaches the listener and drops the panel.
 */
package hms.gui.basin2;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.sediment.DepositionContext;

class ElementItem extends BasinListenerAdapter
{
	protected PanelBase panel;
	final PanelBase owner;

	public ElementItem(PanelBase owner, PanelBase p, BasinModel bm) {
		super(bm);
		this.owner = owner;
		this.panel = p;
	}

	public void release() {
		super.detach();
		panel = null;
	}

	@Override
	public void onDepositionUpdate(DepositionContext info) {
		try{
			panel.setSelectedElement(info.getSettings().getName());
		}
		catch(NullPointerException ne) {
		}
	}
}
