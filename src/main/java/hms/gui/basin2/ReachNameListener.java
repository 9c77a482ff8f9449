package hms.gui.basin2;

import hms.model.basin.BasinModel;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;
import hms.model.basin.sediment.SedimentMethod;

import java.util.List;

/**
 * Watches a gradation curve and refreshes the linear reservoir rows when its name changes.
 */
class ReachNameListener
extends GradationCurveObserver{
	protected ReachPanel panel;
	final ReachPanel ownerPanel;

	public ReachNameListener(ReachPanel ownerPanel, ReachPanel panel, GradationCurve curve){
		super(curve);
		this.ownerPanel = ownerPanel;
		this.panel = panel;
	}

	@Override
	public void detach(){
		super.detach();
		this.panel = null;
	}

	/**
	 * When the name of the gradation curve changes, the rows of all
	 * linear reservoir elements in the current selection mode are updated.
	 */
	@Override
	public void onCurveNameChanged(String name){
		try {
			//If selecting from initial selection then use its linear reservoir elements
			List list = null;
			// For any other selection mode the list stays null and the size call below throws, so
			// nothing is updated.
			if (ownerPanel.selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)){
				list = ownerPanel.basinModel.getBasins(ownerPanel.initialSelection, SedimentMethod.LINEAR_RESERVOIR);
			}
			//If selecting from all elements then use all elements having linear reservoir
			else if (ownerPanel.selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)){
				list = ownerPanel.basinModel.getBasins(SedimentMethod.LINEAR_RESERVOIR);	
			}

            // Rows are updated one basin at a time by name; a basin with no matching row is
            // skipped by updateRow.
            int size = list.size();
            for(int i = 0; i < size; i++){
            	BasinModel basin = (BasinModel)list.get(i);
				panel.updateRow(basin.getName());
            }
		}
		// the panel is null once detached
		catch(NullPointerException e){}
	}
}
