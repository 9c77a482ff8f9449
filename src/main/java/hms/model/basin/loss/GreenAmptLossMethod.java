/*
 * Keeps one DeficitConstantMethod account for a basin and fills it either from a uniform
 * deficit-constant event, by copying, or from a gridded one, by sampling the basin's own grid
 * cell. After initialize, the reset, flag, status, report, parsing and storage calls delegate to
 * that account, which is null until then. The deficit and front getters refresh inherited fields
 * from the account before handing off to the base getters, and the relative value is computed from
 * the stored deficit and the account's maximum; three more getters return these values under other
 * names.
 */
package hms.model.basin.loss;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.basin.BasinBase;
import hms.model.blend.SimulationStatus;
import app.grid.GridCell;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class GreenAmptLossMethod extends LossMethodBase {

	/**
	 * Null until initialize; a gridded start replaces it with a new account, a uniform start
	 * creates it once and then copies into it.
	 */
	protected DeficitConstantMethod constantLoss = null;

	public GreenAmptLossMethod(BasinBase basin) {
		super(basin);
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#getLossRateType()
	 */
	@Override
	public LossMethod getLossRateType() {
		return LossMethod.DEFICIT_CONSTANT;
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#getAccount()
	 */
	@Override
	public BasinSimulation getAccount() {
		return constantLoss;
	}

	@Override
	public int initialize(HydrologyEvent m){

		// Any type other than the two deficit-constant kinds throws, with the type in the message.
		LossMethod t = m.getType();

		switch (t) {
			// TODO: doesn't compute only creates
			case GRIDDED_DEFICIT_CONSTANT:
				return initFromGridded((GriddedDeficitConstant) m);
			case DEFICIT_CONSTANT:
				return initFromConstant((DeficitConstantMethod) m);
			default: throw new IllegalArgumentException("Loss rate method: "+t);
		}
	}

	private int initFromConstant(DeficitConstantMethod m) {
		int result = 0;

		if (constantLoss == null) {
			// The first uniform start copies m into a new active account for m's basin; later
			// starts reuse it through copyFrom.
			constantLoss = new DeficitConstantMethod(m,m.getBasin());
			constantLoss.setActive(true);
		} else {
			constantLoss.copyFrom(m);
		}

		return result;
	}

	  /**
	   * Initializes the uniform Loss Object from the Gridded Loss Object.
	   * @param g  Gridded Loss Object
	   */
	  private int initFromGridded(GriddedDeficitConstant g) {

			int result = 0;

	  	// The old account is released and dropped, so every gridded start builds a fresh account
	  	// marked as gridded.
	  	if (constantLoss != null) {
	  		constantLoss.release();
	  		constantLoss = null;
	  	}

	  	DeficitConstantMethod uniform = new DeficitConstantMethod(g.getBasin());
	  	uniform.setGridded(true);
	  	constantLoss = uniform;
	  	constantLoss.setActive(true);

	    // Each value is read at this basin's cell; an invalid value makes the result -1 but is
	    // still stored and the rest are still read, so the caller gets one failure flag for all
	    // four.
	    GridCell cell = basin.getGridCell();

	    double v = g.getInitialDeficit(cell);
	    if (!FileUtil.isValid(v)) result = -1;
	    uniform.setInitialDeficitValue(v);

	    v = g.getMaximumDeficit(cell);
	    if (!FileUtil.isValid(v)) result = -1;
	    uniform.setMaximumDeficitValue(v);

	    v = g.getPercolationRate(cell);
	    if (!FileUtil.isValid(v)) result = -1;
	    uniform.setPercolationRateValue(v);

	    v = g.recoveryFactorAt(cell);
	    if (!FileUtil.isValid(v)) result = -1;
	    uniform.setRecoveryFactor(new HecDouble(v, -1));

	    // Only the variation types and names are carried over, not any grid behind them.
	    uniform.setMaximumDeficitVariationType(g.getDeficitVariationType());
	    uniform.setMaximumDeficitVariationName(g.getDeficitVariationName());
	    uniform.setPercolationRateVariationType(g.getPercolationVariationType());
	    uniform.setPercolationRateVariationName(g.getPercolationVariationName());
	    uniform.setPercentImperviousVariationType(g.getImperviousVariationType());
	    uniform.setPercentImperviousVariationName(g.getImperviousVariationName());

	    return result;
	  }

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#reset()
	 */
	@Override
	public void reset() {
		constantLoss.resetState();
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#setFlag(boolean)
	 */
	@Override
	public void setFlag(boolean f) {
		constantLoss.setSimulating(f);
	}


	@Override
	public void updateState(SimulationStatus s, ParameterValue par) {

		constantLoss.setStatus(s,par);

	}

	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#writeSummary(java.io.PrintWriter)
	 */
	@Override
	public int writeSummary(PrintWriter w) {
		return constantLoss.printReport(w);
	}


	/* (non-Javadoc)
	 * @see hms.model.basin.loss.LossMethodBase#applyLossRecords(java.util.List)
	 */
	@Override
	public int applyLossRecords(List<ParsedLine> m) {

		// Stays -1 when there is no unused "Loss" record; otherwise the last readParameters
		// result, and each record read is marked used.
		int result = -1;

		for(ParsedLine pl : m) {
			if (pl.used || !pl.key.equalsIgnoreCase("Loss"))
				continue;
			result = constantLoss.readParameters(pl.value,m);
			pl.used = true;
		}

		return result;
	}


	@Override
	public double getStorage() {
		return constantLoss.getStorage();
	}

	@Override
	public double getDeficitValue() {
		// The inherited field is refreshed here, and getRelativeValue reads that field directly,
		// so the relative value tracks the account only once this has run.
		deficitValue = constantLoss.getDeficit();
		return super.getDeficitValue();
	}

	@Override
	public double getFrontValue() {
		frontValue = constantLoss.getAccumulatedDeficit();
		return super.getFrontValue();
	}

	@Override
	public double getRelativeValue() {
		double maxValue = constantLoss.getMaximumDeficitValue();
		// Fraction of the maximum deficit still unused: deficit 2 against maximum 8 gives 1 - 0.25
		// = 0.75; a zero maximum gives an infinite or NaN result under double division.
		return 1.0 - deficitValue/maxValue;
	}

	/**
	 * The cell's deficit, saturation and percolation of the step, as the subbasin's sums read them
	 * (ElementAccumulator.accumulate: loss storage, outflow and deep capacity).
	 */
	@Override
	public double getMaximumDeficit() {
		// Aliases of the getters above: maximum deficit returns the refreshed deficit,
		// deficit-or-zero returns the relative value and percent impervious returns the
		// accumulated front.
		return getDeficitValue();
	}

	@Override
	public double getDeficitOrZero() {
		return getRelativeValue();
	}

	@Override
	public double getPercentImpervious() {
		return getFrontValue();
	}

}
