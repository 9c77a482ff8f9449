/*
 * Base class for the loss-rate editors. It lets a view listen for "Refresh" events through a
 * PropertyChangeSupport. A static factory picks the editor subclass from the runtime type of a
 * loss rate.
 */
package hms.gui.loss.editor;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LinearDeficitConstantLoss;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * <p>
 * This type of input panel is composed of many sub-components, all of which
 * can be fetched by {@link #getComponents()}
 * </p>
 */
public abstract class LossRateComponents implements ComponentProvider, Disposable, Disposable2 {
	private static final Logger logger = Logger.getLogger(LossRateComponents.class.getName());
	/**
	 * Holds the listeners registered through add/removeChangeListener. It is created for each
	 * instance.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public void addChangeListener(PropertyChangeListener pcl) {
		this.changeSupport.addPropertyChangeListener(pcl);
	}

	public void removeChangeListener(PropertyChangeListener pcl) {
		this.changeSupport.removePropertyChangeListener(pcl);
	}

	/**
	 * Fires a "Refresh" property event to all registered listeners of this
	 * {@link PropertyChangeSupport}.
	 */
	void fireRefresh() {
		// Because both old and new values are null, PropertyChangeSupport does not see the change
		// as a no-op, so every call notifies every listener.
		this.changeSupport.firePropertyChange("Refresh", null, null);
	}

	/**
	 * Uses the first instanceof branch that matches, so if a loss rate matched more than one type,
	 * the earlier branch would win. A null argument matches none of them. Any type that is not
	 * matched, including null, logs a warning and returns null, so callers must handle a null
	 * editor.
	 */
	public static LossRateComponents create(HydrologyEvent lossRate) {
		if (lossRate instanceof LinearDeficitConstantLoss linear) {
			return new LinearDcComponents(linear);
		} else if (lossRate instanceof GriddedDeficitConstant deficitConstant) {
			return new LossGridPanel(deficitConstant);
		} else if (lossRate instanceof GriddedScsLoss scsLoss) {
			return new ScsLossEditor(scsLoss);
		} else if (lossRate instanceof GriddedSoilMoistureAccount soilMoisture) {
			return new GroundwaterLossPanel(soilMoisture);
		} else if (lossRate instanceof EnergyBudgetLossRate energyBudget) {
			return new LossParametersPanel(energyBudget);
		} else if (lossRate instanceof GriddedGreenAmptLoss soilLoss) {
			return new SoilLossEditor(soilLoss);
		}
		logger.warning("LossRateComponents is not supported for this Loss Rate");
		return null;
	}
}
