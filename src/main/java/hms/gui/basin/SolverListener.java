/*
 * Relays change notices from a BasinParameters object to a SolverPanel so the panel rereads the
 * changed setting. Each override ignores the value it is handed and calls a panel refresh or
 * select method, which reads the current value from the panel's own settings. Three overrides
 * (setMode, setActive, setLoss) also call updateVisibleRows. The panel creates this listener with
 * its settings, and replaces or detaches it during apply and dispose.
 */
package hms.gui.basin;

import java.util.logging.Level;

import hms.ParameterValue;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TimeStepMethod;
import hms.model.basin.transform.TransformHandler;

/**
 * Listens for changes in model parameters.
 */
class SolverListener extends TransformHandler {

	/**
	 * Cleared by detach, so any callback that still arrives afterwards throws
	 * NullPointerException, which is caught and logged.
	 */
	private SolverPanel panel;

	/**
	 * Set to the same panel as the second argument by SolverPanel and, unlike panel, kept after
	 * detach.
	 */
	final SolverPanel owner;

	public SolverListener(SolverPanel owner, SolverPanel p,
			BasinParameters settings1) {
		// The superclass is handed the settings whose changes drive the callbacks below.
		super(settings1);
		this.owner = owner;
		this.panel = p;
	}

	/** Detaches listener from model element. */
	@Override
	public void detach() {
		// The superclass detaches first, then the panel reference is dropped so a detached
		// listener no longer touches the form.
		super.detach();
		panel = null;
	}

	@Override
	public void setInitial(ParameterValue value1) {
		// The argument is unused because the refresh rereads the value from the panel's settings;
		// a null panel after detach is logged at WARNING instead of propagating.
		try {
			panel.refreshThetaField();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setInflow(ParameterValue value1) {
		try {
			panel.refreshWaterSurfaceTolerance();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setOutflow(ParameterValue value1) {
		try {
			panel.refreshVolumeTolerance();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setStorage(ParameterValue value1) {
		try {
			panel.refreshMaxIterations();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setMode(TimeStepMethod m) {
		try {
			// false defers the combo update to the Swing event thread; the row rebuild runs now,
			// so it sees the selection as it was before that update.
			panel.selectTimeStepMethod(false);
			panel.updateVisibleRows();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setRainfall(ParameterValue value1) {
		try {
			panel.refreshMaxCourant();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setEvaporation(ParameterValue value1) {
		try {
			panel.refreshMaxTimeStep();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setActive(boolean value1) {
		try {
			// Same deferred pattern as setMode, applied to the warm-up toggle.
			panel.selectWarmUp(false);
			panel.updateVisibleRows();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setBaseflow(ParameterValue value1) {
		try {
			panel.refreshWarmUpPeriod();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setRunoff(ParameterValue value1) {
		try {
			panel.refreshWarmUpFraction();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}

	@Override
	public void setLoss(ParameterValue value1) {
		try {
			// The cores combo is not among the rows that updateVisibleRows adds or drops, but the
			// rows are rebuilt here as well.
			panel.selectCores(false);
			panel.updateVisibleRows();
		} catch (NullPointerException e) {
			SolverPanel.LOGGER.log(Level.WARNING, e,
					e::getMessage);

		}
	}
}
