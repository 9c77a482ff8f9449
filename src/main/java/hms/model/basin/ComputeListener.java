package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.model.TimeStep;

/**
 * A listener for a specific compute runner, to manage element status for the compute runner.
 *
 */
public class ComputeListener {
	/**
	 * Null after detach().
	 */
	ComputeRunner owner;
	BasinModel2 basin;

	public ComputeListener(ComputeRunner owner, BasinModel2 basinModel) {
		this.owner = owner;
		this.basin = basinModel;
		// Registers itself on construction; detach() is needed to stop notifications.
		this.owner.addListener(this);
	}

	/**
	 * Stop listening to the owning compute runner.
	 */
	public void detach() {
		// Safe to call twice; the owner is removed only once.
		if (this.owner != null) {
			owner.removeListener(this);
			owner = null;
		}
		// With the basin cleared, later step callbacks do nothing.
		basin = null;
	}

	public void beginStep(TimeStep timeStep) {
		// Ignored after detach(), since the basin is then null.
		if (basin != null) {
			basin.beginElementCompute(timeStep.getLabel());
		}
	}

	/**
	 * Report the end of the element compute at the given time.
	 *
	 * @param time
	 */
	public void endStep(HecTime time) {
		if (basin != null) {
			basin.endElementCompute(time.dateAndTime(4));
		}
	}
}
