/*
 * Gathers a date-time, interval and count for building a TimeStep; withDateTime and withInterval
 * are private, so outside callers can set only the count.
 */
package hms.model;

import java.time.LocalDateTime;

class TimeRecordBuilder {
	LocalDateTime dateTime;
	int interval;
	int count;

	private TimeRecordBuilder withDateTime(LocalDateTime dateTime) {
		this.dateTime = dateTime;
		return this;
	}

	private TimeRecordBuilder withInterval(int mmInterval) {
		this.interval = mmInterval;
		return this;
	}

	final TimeRecordBuilder withCount(int count) {
		this.count = count;
		return this;
	}

	final TimeStep build() {
		return new TimeStep(this);
	}
}
