/*
 * Wraps one ExponentialLoss account for a basin: initialize creates or refreshes it from an event,
 * and the reset, flag, storage, report and record-parsing calls all delegate to it, so initialize
 * must run before any of them.
 */
package hms.model.basin.loss;

import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class ExponentialLossMethod extends LossMethodBase {

	private ExponentialLoss exponentialLoss;

	public ExponentialLossMethod(BasinBase basin) {
		super(basin);
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#getLossRateType()
	 */
	@Override
	public LossMethod getLossRateType() {
		return LossMethod.EXPONENTIAL;
	}

	@Override
	public BasinSimulation getAccount() {
		return exponentialLoss;
	}

	@Override
	public int initialize(HydrologyEvent m) {

		int result = 0;

		if (exponentialLoss == null) {
			// On the first call the event is copied into a new active account, and m must be an
			// ExponentialLoss or the cast throws; later calls reuse the account through copyFrom.
			exponentialLoss = new ExponentialLoss((ExponentialLoss) m,m.getBasin());
			exponentialLoss.setActive(true);
		} else {
			exponentialLoss.copyFrom(m);
		}

		return result;
	}


	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#writeSummary(java.io.PrintWriter)
	 */
	@Override
	public int writeSummary(PrintWriter w) {
		return exponentialLoss.printReport(w);
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#applyLossRecords(java.util.List)
	 */
	@Override
	public int applyLossRecords(List<ParsedLine> m) {

		// Stays -1 when there is no unused "Loss" record; otherwise it holds the return of the
		// last one read. The whole list is passed on, and marking the line used keeps a later call
		// from reading it again.
		int result = -1;

		for(ParsedLine pl : m) {
			if (pl.used || !pl.key.equalsIgnoreCase("Loss"))
				continue;
			result = exponentialLoss.readParameters(pl.value,m);
			pl.used = true;
		}

		return result;
	}

	@Override
	public void reset() {
		exponentialLoss.resetState();
	}

	@Override
	public void setFlag(boolean f) {
		exponentialLoss.setFlag(f);
	}


	@Override
	public double getStorage() {
		return exponentialLoss.getStorage();
	}

}
