package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.HargreavesEt;
import hms.model.met.evap.HargreavesEtElement;

class HargreavesPanelListener extends HargreavesEtElement {
		/**
		 * panel to update
		 */
	   private HargreavesPanel panel;

		/**
		 * Constructs a new listener to be bound to the specified model.
		 *
		 * @param owner owning Hargreaves panel
		 * @param panel active panel, required for UI update
		 * @param model the Hargreaves model to observe
		 */
		public HargreavesPanelListener(HargreavesPanel owner,
									   HargreavesPanel panel,
									   HargreavesEt model) {
				super(model);
				this.panel = panel;
		}

		/**
		 * Releases the binding and the panel reference.
		 */
		@Override
		public void detach() {
				super.detach();
				// The panel is cleared after the base dispose, so later events find no panel.
				this.panel = null;
		}

		/**
		 * Schedules a repaint of the parameter fields.
		 */
		@Override
		public void applyParameters(ParameterValue evt) {
				try {
					// After dispose the panel is null. A change event arriving then throws here,
					// and the exception is ignored.
					panel.scheduleValueUpdate();
				}
				catch (java.lang.NullPointerException e) {
				}
		}
}
