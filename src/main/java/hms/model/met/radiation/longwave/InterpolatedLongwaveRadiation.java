/*
 * Per-component longwave method for interpolation that forwards its work to a delegate made later
 * by setDelegateType. Settings that arrive before the delegate exists, such as the record path
 * parts, the time window and the read-only flag, are kept in fields and replayed onto the delegate
 * when it is made, while later calls both store and forward them. Values pushed by interpolation
 * reach only a stored delegate.
 */
package hms.model.met.radiation.longwave;

import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetGageType;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents a longwave radiation method that uses interpolated gage data.
 * The values are held by a delegate, which is either a LongwaveGrid (for
 * gridded interpolation) or a StoredLongwaveRadiation.
 */
public class InterpolatedLongwaveRadiation extends AbstractLongwaveMethod implements ValueListener {
	/**
	 * Null until setDelegateType or the copy constructor sets it; prepareRun uses it without a
	 * null check.
	 */
	private AbstractLongwaveMethod delegate;

	//saving changes until delegate set
	private String dssPathA = null;
	private String dssPathB = null;
	private String dssPathC = null;
	private LocalDateTime startTime = null;
	private LocalDateTime endTime = null;
	private int timeStepMinutes = 0;
	/**
	 * Boxed so null means never set, which leaves the delegate's own default in place.
	 */
	private Boolean readOnly = null;

	/**
	 * Creates a new InterpolatedLongwaveRadiation without a delegate.
	 */
	public InterpolatedLongwaveRadiation(MetComponent _model, int _timeStep) {
		super(_model, _timeStep);
	}

	/**
	 * Copies the given source, including a copy of its delegate if it has one.
	 */
	public InterpolatedLongwaveRadiation(MetComponent2 _source, MetComponent _model) {
		super(_source, _model);

		// Only an interpolated source carries a delegate: a stored one is copied as stored, any
		// other kind is rebuilt as a LongwaveGrid. The buffered settings are not copied.
		if (_source instanceof InterpolatedLongwaveRadiation) {
			AbstractLongwaveMethod delegate = ((InterpolatedLongwaveRadiation) _source).delegate;

			if (delegate != null) {
				if (delegate instanceof StoredLongwaveRadiation) {
					this.delegate = new StoredLongwaveRadiation((StoredLongwaveRadiation) delegate, _model);
				} else {
					this.delegate = new LongwaveGrid(delegate, _model);
				}
			}
		}
	}

	AbstractLongwaveMethod getDelegate() {
		return this.delegate;
	}

	@Override public LongwaveMethod getType() {
		return LongwaveMethod.INTERPOLATED_LONGWAVE;
	}

	@Override public void prepareRun(Project2 _p) {
		this.delegate.prepareRun(_p);
	}

	@Override public void setReadOnly(boolean _readOnly) {
		this.readOnly = _readOnly;

		if (this.delegate != null) {
			this.delegate.setReadOnly(_readOnly);
		}
	}

	@Override public boolean isReadOnly() {
		// Reports false while there is no delegate, even after setReadOnly(true) was buffered.
		return this.delegate != null && this.delegate.isReadOnly();
	}

	@Override public void readProperties(List<ParsedLine> _lines) {}

	@Override public int writeSummary(PrintWriter _out) {
		return 0;
	}

	@Override public Collection<? extends MetGageType> getDependencies() {
		return Collections.emptySet();
	}

	/**
	 * Each call replaces any earlier delegate, along with the values it held.
	 */
	public void setDelegateType(boolean _grid) {
		if (_grid) {
			this.delegate = new LongwaveGrid(this.getOwner(), this.getOrder());
			this.delegate.setTime(this.getStartTime());
		} else {
			this.delegate = new StoredLongwaveRadiation(this.getOwner(), this.getOrder());
		}

		this.delegate.setTime(this.getStartTime());

		// Replay order is record path, time window, then read-only, each only if set; dssPathA
		// alone decides whether the path is replayed.
		if (dssPathA != null) {
			this.delegate.addRecord(dssPathA, dssPathB, dssPathC);
		}

		if (startTime != null) {
			this.delegate.setTimeWindow(startTime, endTime, timeStepMinutes);
		}

		if (readOnly != null) {
			this.delegate.setReadOnly(readOnly);
		}
	}

	@Override public void setValue(int _index, float _value) {
		// Only a stored delegate keeps values; with a grid delegate or none the value is dropped.
		if (this.delegate instanceof StoredLongwaveRadiation) {
			((StoredLongwaveRadiation) this.delegate).values.set(_index, _value);
		}
	}

	@Override public void clearAt(int _idx) {
		// Sets the stored series size to _idx; ignored unless the delegate is stored.
		if (this.delegate instanceof StoredLongwaveRadiation) {
			((StoredLongwaveRadiation) this.delegate).values.setSize(_idx);
		}
	}

	@Override public void addRecord(String _a, String _b, String _c) {
		this.dssPathA = _a;
		this.dssPathB = _b;
		this.dssPathC = _c;

		if (this.delegate != null) {
			this.delegate.addRecord(_a, _b, _c);
		}
	}

	@Override public SimulationTimeSeries getDataSeries() {
		// Without a delegate the base series is returned.
		if (this.delegate != null) {
			return this.delegate.getDataSeries();
		}

		return super.getDataSeries();
	}

	@Override public void setTimeWindow(LocalDateTime _startTime, LocalDateTime _endTime, int _timeStepMinutes) {
		this.startTime = _startTime;
		this.endTime = _endTime;
		this.timeStepMinutes = _timeStepMinutes;

		if (this.delegate != null) {
			this.delegate.setTimeWindow(_startTime, _endTime, _timeStepMinutes);
		}
	}
}
