package hms.model.basin.routing;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Routing state of a straddle-stagger reach: the inflows of the last lag + span steps. The outflow
 * is the average of the span inflows that entered lag steps before. The state is written and read
 * back as a StraddleStaggerTableNumberFlows line followed by one StraddleStaggerTableFlow line per
 * held inflow, oldest first.
 */
class StraddleState
	{
	/** held inflows, oldest at index oldest */
	private double[] flows;
	private int oldest;
	private int lagSteps;
	private int spanSteps;
	/** false when the route may not carry its state from step to step */
	private boolean active;

	StraddleState()
		{
		flows = new double[1];
		spanSteps = 1;
		active = true;
		}

	/**
	 * Size the table for a lag and a span given in minutes: one held inflow per step of lag and
	 * of span (at least one for the span). A table of the same size keeps its inflows.
	 */
	void setTableSizes(int intervalMinutes, int lagMinutes, int spanMinutes)
		{
		int lag = intervalMinutes > 0 ? Math.max(0, Math.round((float) lagMinutes / intervalMinutes)) : 0;
		int span = intervalMinutes > 0 ? Math.max(1, Math.round((float) spanMinutes / intervalMinutes)) : 1;
		lagSteps = lag;
		spanSteps = span;
		if (flows.length != lag + span)
			{
			double last = flows.length > 0 ? flows[(oldest + flows.length - 1) % flows.length] : 0.0;
			flows = new double[lag + span];
			Arrays.fill(flows, last);
			oldest = 0;
			}
		}

	void setActive(boolean allowed)
		{
		active = allowed;
		}

	boolean isActive()
		{
		return active;
		}

	/**
	 * Start with every held inflow equal, so inflow and outflow start equal.
	 */
	void setInflow(double inflow)
		{
		Arrays.fill(flows, inflow);
		oldest = 0;
		}

	/**
	 * Start constant at the given outflow, with the current inflow as the newest held value.
	 */
	void setState(double inflow, double outflow)
		{
		Arrays.fill(flows, outflow);
		oldest = 0;
		flows[flows.length - 1] = inflow;
		if (spanSteps == flows.length)
			{
			// Without lag the newest inflow is inside the averaging window: spread it so the
			// window still averages to the outflow.
			Arrays.fill(flows, outflow);
			}
		}

	/**
	 * @return the outflow of the current state
	 */
	double getInflow()
		{
		return getOutflow();
		}

	/**
	 * Put the next inflow in the table, dropping the oldest.
	 */
	void setNextInflow(double inflow)
		{
		flows[oldest] = inflow;
		oldest = (oldest + 1) % flows.length;
		}

	/**
	 * @return the average of the span inflows that entered lag steps ago
	 */
	double getOutflow()
		{
		int n = flows.length;
		double sum = 0.0;
		// the newest value sits just before oldest; step back over the lag first
		for (int i = 0; i < spanSteps; i++)
			{
			int back = lagSteps + i;
			sum += flows[((oldest - 1 - back) % n + 2 * n) % n];
			}
		return sum / spanSteps;
		}

	void writeState(PrintWriter writer)
		{
		writer.println("     StraddleStaggerTableNumberFlows: " + flows.length);
		for (int i = 0; i < flows.length; i++)
			writer.println("     StraddleStaggerTableFlow: "
					+ String.format(Locale.US, "%s", flows[(oldest + i) % flows.length]));
		}

	/**
	 * Read the inflows written by writeState.
	 * @return the number of inflows read, -1 when the lines cannot be read or the count differs
	 */
	int readTable(List<ParsedLine> lines)
		{
		int count = -1;
		double[] read = null;
		int n = 0;
		try
			{
			for (ParsedLine line : lines)
				{
				if (line.used)
					continue;
				if (line.key.compareToIgnoreCase("StraddleStaggerTableNumberFlows") == 0)
					{
					line.used = true;
					count = Integer.parseInt(line.value.trim());
					read = new double[count];
					}
				else if (read != null && line.key.compareToIgnoreCase("StraddleStaggerTableFlow") == 0)
					{
					line.used = true;
					if (n < count)
						read[n] = Double.parseDouble(line.value.trim());
					n++;
					}
				}
			}
		catch (NumberFormatException e)
			{
			return -1;
			}
		if (read == null || n != count || count == 0)
			return -1;
		flows = read;
		oldest = 0;
		return count;
		}
	}
