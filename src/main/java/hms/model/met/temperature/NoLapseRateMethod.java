package hms.model.met.temperature;

import hms.model.met.MetComponent2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The {@code NoLapseRateMethod} applies no lapse rate to temperatures.
 */
public class NoLapseRateMethod extends TemperatureComponent
{
	/**
	 * Instantiate a new {@code NoLapseRateMethod}.
	 */
	public NoLapseRateMethod()
	{
		super();
	}

	/**
	 * Instantiate a new {@code NoLapseRateMethod} for an existing {@link MetComponent2}.
	 *
	 * @param c	the owning {@code MetComponent2}
	 */
	public NoLapseRateMethod(MetComponent2 c)
	{
		super(c);
	}

	/**
	 * Get the lapse rate method.
	 *
	 * @return the lapse rate method
	 */
	@Override
	public LapseRateMode getTemperatureMethod()
	{
		return LapseRateMode.NO_LAPSE_RATE;
	}

	/**
	 * Get the number of currently stored entries.
	 *
	 * @return always 0
	 */
	@Override
	public int getCount()
	{
		return 0;
	}

	/**
	 * Update the current value.
	 *
	 * <p>This method does nothing.</p>
	 */
	@Override
	public void update()
	{
		// do nothing
	}

	/**
	 * Set the current band index to {@code e}.
	 *
	 * @param e	the new index
	 */
	@Override
	public void setBandIndex(int e)
	{
		// do nothing
	}

	/**
	 * Get the current lapse rate value.
	 *
	 * @return always 0.0
	 */
	@Override
	public double getValue()
	{
		return 0.0;
	}

	/**
	 * Apply the commands from {@code lines} to the {@code NoLapseRateMethod}.
	 *
	 * <p>The method start and end lines are marked as used; reading stops at the end line.</p>
	 *
	 * @param lines	the lines to apply
	 */
	@Override
	public void readProperties(List<ParsedLine> lines)
	{
		// Only unused lines are consumed, so a lapse method block already claimed by an earlier
		// reader is skipped rather than marked twice.
		for (ParsedLine line : lines)
		{
			if (line.used)
				continue;

			// Key matching ignores case, so "lapseratemethod" in an input file is accepted the
			// same as "LapseRateMethod".
			if (line.key.equalsIgnoreCase("LapseRateMethod"))
			{
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("EndLapseRateMethod"))
			{
				line.used = true;
				// Stopping here leaves every line after the end marker unused for the enclosing
				// reader to continue with.
				break;
			}
		}
	}

	/**
	 * Print the parameters for the {@code NoLapseRateMethod} to the {@code out} stream.
	 *
	 * <p>Only the method start and end lines are printed.</p>
	 *
	 * @param out	the output stream to print the parameters
	 */
	@Override
	public void printParameters(PrintWriter out)
	{
		// The method is printed through its enum toString, so the output depends on what
		// LapseRateMode returns there.
		out.println("     Lapse Rate Method: " + getTemperatureMethod());
		out.println("     End Lapse Rate Method:");
	}
}
