/*
 * Forwards rate changes from a PercolationChannelLoss to a BasinElementPanel3, which refreshes its
 * rate field.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.basin.channelloss.PercolationChannelLossListener;

class ElementListener3 extends PercolationChannelLossListener {
	
	public ElementListener3(BasinElementPanel3 owner, BasinElementPanel3 host,
	  PercolationChannelLoss model)
	{
		super(model);
		this.owner = owner;
		this.host = host;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		// Once host is null, a late onRateChanged throws a NullPointerException that the handler
		// swallows, so a detached listener never touches the panel.
		host = null;
	}

	@Override
	public void onRateChanged(ParameterValue pv)
	{
		try {
			host.refreshRateLabel();
		}
		catch (NullPointerException npe){}
	}

	private BasinElementPanel3	host;
	final BasinElementPanel3	owner;
}
