/*
 * Clears the summary panel's basin when the compute specification becomes null, a non-run type, or
 * a run whose name differs from the panel's project name under the data collator. A
 * NullPointerException, such as one after unregister empties the panel, is logged, not thrown.
 */
package hms.gui.results;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.logging.Level;

class ComputeRunListener extends DataChangeListener {

	private ElementSummaryPanel panel;

	public ComputeRunListener(ElementSummaryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void unregister() {
		super.unregister();
		this.panel = null;
	}

	@Override
	public void onComputeSpecification(ComputeSpecification cs, Class<?> targetClass) {
		try {
			if (cs == null || !cs.getComputeType().equals(ComputeType.RUN)) {
				panel.clearBasin();
			} else if (!DataUtil.getCollator().equals(cs.getName(), panel.getProjectName())) {
				panel.clearBasin();
			}
		} catch (NullPointerException npe) {
			ElementSummaryPanel.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
		}
	}

}
