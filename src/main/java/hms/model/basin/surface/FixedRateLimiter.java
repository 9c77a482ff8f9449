/*
 * Infiltration limiter with one constant rate parameter, read from InitialRate records, printed in
 * the summary and checked by validate. The parameter is read through the inherited lock, and
 * computeRate returns its value for every step whatever the time, interval or inflow.
 */
package hms.model.basin.surface;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Infiltration limiter whose rate is a fixed initial rate, with no time series scaling it.
 */
public class FixedRateLimiter extends InfiltrationBase {

	/**
	 * Callers never get this object itself; getParameter hands out a copy taken under the lock.
	 */
	private final ParameterValue parameter;

	public FixedRateLimiter(InfiltrationHost host) {
		super(host);

		// The rate is limited to 0 to 100, with metric and US units, like the percent limiter.
		parameter = new ParameterValue(0.0, 100.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR");
		parameter.setPrecision(host.getBasin().getPrecision());
	}

	public FixedRateLimiter(FixedRateLimiter original, InfiltrationHost host) {
		super(host);

		// The original's value is read through its own getParameter, so the copy is taken under
		// the original's lock.
		parameter = new ParameterValue(original.getParameter());
	}

	@Override
	public InfiltrationType getInfiltrationType() {
		return InfiltrationType.FIXED;
	}

	@Override
	public double computeRate(LocalDateTime time, double interval, double inflow) {
		// Without a defined rate the limiter caps nothing.
		ParameterValue value = getParameter();
		return value.isDefined() ? value.value() : 10_000_000_000.0;
	}

	@Override
	protected void readRecords(List<ParsedLine> lines) {
		// Lines already used by another reader are skipped; EndInfiltrationLimiter is marked used
		// too and ends the scan, so later lines stay for other readers.
		for (ParsedLine line : lines) {
			if (line.used)
				continue;

			if (line.key.equalsIgnoreCase("InitialRate")) {
				try {
					lock.lock();
					parameter.setFromText(line.value, 2);
				} finally {
					lock.unlock();
				}
				line.used = true;

			} else if (line.key.equalsIgnoreCase("EndInfiltrationLimiter")) {
				line.used = true;
				break;
			}
		}
	}

	@Override
	protected void printSummary(PrintWriter p) {
		p.println("     Infiltration Limiter: " + getInfiltrationType());

		ParameterValue value = getParameter();
		// An undefined rate writes no Initial Rate line, only the type and end lines.
		if (value.isDefined())
			p.println("     Initial Rate: " + value.format(2));

		p.println("     End Infiltration Limiter:");
	}

	public ParameterValue getParameter() {
		try {
			lock.lock();
			return new ParameterValue(parameter);
		} finally {
			lock.unlock();
		}
	}

	@Override
	protected void applyTime(int decimals) {
		parameter.setPrecision(decimals);
	}

	@Override
	protected int validate(MessageLog messages) {
		int errors = 0;

		Object[] values = new Object[1];
		// The basin name is the only argument of both messages.
		values[0] = getHost().getBasin().getName();

		ParameterValue value = getParameter();
		// The two checks exclude each other, so at most one error is counted: undefined first,
		// then a defined value whose status is not zero.
		if (!value.isDefined()) {
			messages.add(49450, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;

		} else if (value.getStatus() != 0) {
			messages.add(49451, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		return errors;
	}
}
