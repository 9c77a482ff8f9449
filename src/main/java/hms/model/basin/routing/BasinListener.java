package hms.model.basin.routing;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lag table of a lag route: it holds the inflows of the last lag steps, so the outflow of a step
 * is the inflow of one lag time before. Its state is written and read back as a
 * LagTableNumberFlows line followed by one LagTableFlow line per held flow, oldest first.
 */
public class BasinListener
	{
	/** held inflows; oldest is the next to leave the table */
	private double[] flows;
	/** index of the oldest held inflow */
	private int oldest;
	/** outflow when the lag is shorter than one step */
	private double passThrough;
	/** false when the route may not carry its state */
	private boolean active;

	public BasinListener()
		{
		flows = new double[0];
		active = true;
		}

	public BasinListener(BasinListener source)
		{
		flows = source.flows.clone();
		oldest = source.oldest;
		passThrough = source.passThrough;
		active = source.active;
		}

	public void dispose()
		{
		flows = new double[0];
		oldest = 0;
		}

	/**
	 * Size the table for the lag time: one held flow per whole time step of lag. A table of the
	 * same size keeps its flows.
	 * @param lagMinutes lag time in minutes
	 * @param intervalMinutes time step in minutes
	 */
	public void initialize(double lagMinutes, int intervalMinutes)
		{
		int steps = intervalMinutes > 0 ? (int) Math.round(lagMinutes / intervalMinutes) : 0;
		steps = Math.max(steps, 0);
		if (steps != flows.length)
			{
			flows = new double[steps];
			oldest = 0;
			}
		}

	/**
	 * Fill the table with one flow, so inflow and outflow start equal.
	 */
	public void initialize(double inflow)
		{
		Arrays.fill(flows, inflow);
		oldest = 0;
		passThrough = inflow;
		}

	/**
	 * Fill the table so the route starts constant at the specified outflow; the current inflow,
	 * newest in the table, leaves one lag time later.
	 */
	public void initialize(double inflow, double outflow)
		{
		Arrays.fill(flows, outflow);
		if (flows.length > 0)
			flows[flows.length - 1] = inflow;
		oldest = 0;
		passThrough = inflow;
		}

	public void setActive(boolean allowed)
		{
		active = allowed;
		}

	public boolean isActive()
		{
		return active;
		}

	/**
	 * @return the flow leaving the table at the current step
	 */
	public double currentOutflow()
		{
		if (flows.length == 0)
			return passThrough;
		return flows[oldest];
		}

	/**
	 * Put a new inflow in the table and return the flow that leaves it.
	 */
	public double advance(double inflow)
		{
		if (flows.length == 0)
			{
			passThrough = inflow;
			return inflow;
			}
		double outflow = flows[oldest];
		flows[oldest] = inflow;
		oldest = (oldest + 1) % flows.length;
		return outflow;
		}

	/**
	 * Write the held flows, oldest first.
	 * @return 0
	 */
	public int print(PrintWriter out)
		{
		out.println("     LagTableNumberFlows: " + flows.length);
		for (int i = 0; i < flows.length; i++)
			out.println("     LagTableFlow: " + String.format(Locale.US, "%s", flows[(oldest + i) % flows.length]));
		return 0;
		}

	/**
	 * Read the flows written by print.
	 * @return 0 on success, -1 when the count or a flow cannot be read or the count of flows differs
	 */
	public int parse(List<ParsedLine> cmds)
		{
		int count = -1;
		double[] read = null;
		int n = 0;
		try
			{
			for (ParsedLine line : cmds)
				{
				if (line.used)
					continue;
				if (line.key.compareToIgnoreCase("LagTableNumberFlows") == 0)
					{
					line.used = true;
					count = Integer.parseInt(line.value.trim());
					read = new double[count];
					}
				else if (read != null && line.key.compareToIgnoreCase("LagTableFlow") == 0)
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
		if (read == null || n != count)
			return -1;
		flows = read;
		oldest = 0;
		return 0;
		}
	}
