/*
 * Keeps the MetGagePanel3 gage table in step with the met model: each record the handler reports
 * adds a row wrapping that subbasin's component of the panel's met type, and each record end
 * removes the row with the subbasin's name.
 */
package hms.gui.basin;

import hms.model.met.MetComponent2;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;

class MetGageListener extends MetEventHandler
{
	final MetGagePanel3 owner21;


	MetGageListener(MetGagePanel3 h, MetModel w)
	{
		super(w);
		owner21 = h;
	}


	@Override
	public void handleRecord(SubbasinMet event)
	{
		MetComponent2 component = event.getComponent(owner21.gage);
		GageNameModel model = new GageNameModel(component);
		owner21.tableModel.addRow(model);
	}


	@Override
	public void handleRecordEnd(SubbasinMet event)
	{
		owner21.tableModel.removeRowByName(event.getName());
	}

}
