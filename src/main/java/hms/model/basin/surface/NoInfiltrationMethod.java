/*
 * Implements the "none" limiter. It reads, prints and applies nothing, validate always reports
 * zero errors, and computeRate returns a fixed 1.0e10 whatever the time, duration or rain rate.
 */
package hms.model.basin.surface;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

import hms.MessageLog;
import hms.util.ParsedLine;

public class NoInfiltrationMethod extends InfiltrationBase {
	
	public NoInfiltrationMethod(InfiltrationHost basin) {
		super(basin);
	}

	/**
	 * orig is ignored because this method holds no parameters to copy.
	 */
	public NoInfiltrationMethod(NoInfiltrationMethod orig, InfiltrationHost basin) {
		super(basin);
	}

	@Override
	public InfiltrationType getInfiltrationType() {
		return InfiltrationType.NONE;
	}

	@Override
	public double computeRate(LocalDateTime when, double duration, double rainRate) {
		return 1.0e10;
	}

	@Override
	protected void readRecords(List<ParsedLine> records) {

	}

	@Override
	protected void printSummary(PrintWriter writer) {

	}

	@Override
	protected void applyTime(int timeStepMinutes) {

	}

	@Override
	protected int validate(MessageLog log) {
		return 0;
	}

}
