/*
 * initialize picks the plain or gridded setup from the event's loss type and throws for any other
 * type. The plain path reuses one account across calls. The gridded path always releases the
 * account and builds a new one from the cell's curve number. Both paths end with reinitialize,
 * except when the curve number is rejected. The other methods forward to the account, so they need
 * a successful initialize first.
 */
package hms.model.basin.loss;

import app.grid.GridCell;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinBase;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 Main wrapper for the SCS Curve Number Loss method.
 Holds a ScsLoss2 instance and delegates calls
 to that object.

 */
public class ScsLoss extends LossMethodBase
	{
	private ScsLoss2 scsLoss;

	public ScsLoss(BasinBase basin)
		{
		super(basin);
		}

	@Override
	public LossMethod getLossRateType()
		{
		return LossMethod.SCS_LOSS;
		}

	@Override
	public BasinSimulation getAccount()
		{
		return scsLoss;
		}

	@Override
	public int initialize(HydrologyEvent event)
		{
		int retval;

		LossMethod method = event.getLossRateType();

		switch (method)
			{
			case SCS_LOSS -> retval = initScs((ScsLoss2) event);
			case GRIDDED_SCS_LOSS -> retval = initGridScs((GriddedScsLoss) event);
			default -> throw new IllegalArgumentException("Loss rate method: " + method);
			}
		return retval;
		}

	private int initScs(ScsLoss2 p)
		{
		int retval = 0;

		if (scsLoss == null)
			{
			scsLoss = new ScsLoss2(p, p.getBasin());
			scsLoss.setComputed(true);
			}
		else
			{
			scsLoss.copyFrom(p);
			}
		scsLoss.reinitialize();
		return retval;
		}

	private int initGridScs(GriddedScsLoss p)
		{
		int retval;
		double S; // Potential retention
		double CN;// Curve Number
		double R; // Ratio of Initial Abstraction

		if (scsLoss != null)
			{
			scsLoss.release();
			scsLoss = null;
			}

		scsLoss = new ScsLoss2(p.getBasin());
		scsLoss.setComputed(true);
		// The cell's values below are in its subbasin's units, as those of a method the subbasin takes are
		for (hms.model.Parameter<?> parameter : scsLoss.getParameters())
			{
			parameter.setUnitSystem(scsLoss.getBasin().getUnitSystem());
			}

		GridCell g = basin.getGridCell();
		CN = p.getCurveNumber(g);

		// A curve number that is undefined or outside (0, 100] reports error 43090 for the cell
		// and returns -1. The new account is then left without the values set below.
		if (!FileUtil.isDefinedValue(CN)
				|| (CN <= 0.0)
				|| (CN > 100.0))
			{
			Object[] args = new Object[2];
			args[0] = g.getBasinCell();
			ErrorProcessor.notifyError(43090, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			retval = -1;
			}
		else
			{
			retval = 0;

			double mmUnitScalar
					= p.getPotentialRetentionValue().getDoubleValue();

			// undefined value
			if (mmUnitScalar == -3.4028234663852886E38)
				{
				mmUnitScalar = 1.0;
				}
			// For example, CN 80 with no retention scalar set gives S = (1000 − 800) / 80 = 2.5.
			// With R at 0.2 the initial abstraction is 0.5, and the curve number set is 1000 /
			// 12.5 = 80 again. In SI, R becomes 5.08 and the abstraction 12.7.
			S = mmUnitScalar * ((1000.0 - (10.0 * CN)) / CN);

			mmUnitScalar = p.getInitialAbstractionValue().getDoubleValue();
			if (mmUnitScalar == -3.4028234663852886E38)
				{
				mmUnitScalar = 0.2;
				}

			R = mmUnitScalar;

			if (this.scsLoss.getBasin().getUnitSystem() == 2)
				{
				// SI units: scale by millimeters per inch
				R *= 25.4;
				}

			this.scsLoss.setInitialAbstraction(R * S);
			this.scsLoss.setCurveNumber(1000.0 / (S + 10.0));
			this.scsLoss.reinitialize();
			}

		return retval;
		}

	@Override
	public void reset()
		{
		scsLoss.reset();
		}

	@Override
	public void setFlag(boolean is)
		{
		scsLoss.setSimulating(is);
		}

	@Override
	public int writeSummary(PrintWriter out)
		{
		return scsLoss.printSummary(out);
		}

	@Override
	public int applyLossRecords(List<ParsedLine> lines)
		{
		int retval = -1;
		for (ParsedLine line : lines)
			{
			// Each unused "Loss" line is read together with the full list and then marked used.
			// The result of the last read is returned, or -1 when no such line exists.
			if (!line.used && line.key.equalsIgnoreCase("Loss"))
				{
				retval = scsLoss.readParameters(line.value, lines);
				line.used = true;
				}
			}
		return retval;
		}

	@Override
	public double getStorage()
		{
		return scsLoss.getStorage();
		}

	} // class
