/*
 * Row object for the annual ET table that buffers one PercentPatternEt's name, rate text and
 * pattern name as strings. Setters fire property changes, and the is...Changed checks compare the
 * buffered text with the record's current values. dispose, also reached through commit, writes the
 * values back. The AnnualRateRowListener built in the constructor pushes record changes into the
 * row. An empty pattern name is shown as the "no name" label and turned back into an empty string
 * when written.
 */
package hms.gui.evapotranspiration;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.evap.EtComponent2;
import hms.model.met.evap.PercentPatternEt;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Used in the Annual ET table
 */
public class AnnualRateRow implements Disposable2, ElementView {

	private final PercentPatternEt record;
	private final PropertyChangeSupport changeSupport;
	private String name;
	private String rate;
	private String percentPattern;
	private final EtComponent2 listener;

	public AnnualRateRow(PercentPatternEt record) {
		this.record = record;
		this.changeSupport = new PropertyChangeSupport(this);
		name = record.getName();
		// The rate is kept as the toString text of the record's parameter values; isRateChanged
		// compares against the same text.
		rate = record.getParameterValues().toString();
		// An empty pattern name is displayed as the "no name" label, so the cell never shows an
		// empty string.
		percentPattern = record.getPatternName().isEmpty() ? Messages.get("AnnualEt_PatternNoName") : record.getPatternName();
		listener = new AnnualRateRowListener(this, record);
	}

	//ElementView

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		// The id is looked up from the current name, so after setName it follows the new name.
		return BasinLookup.of(name);
	}

	public void setName(String name) {
		final String oldName = this.name;
		this.name = name;
		changeSupport.firePropertyChange("name", oldName, name);
	}

	//Rate

	public String getRate() {
		return rate;
	}

	public void setRate(final String rate) {
		final String oldRate = this.rate;
		this.rate = rate;
		changeSupport.firePropertyChange("rate", oldRate, rate);
	}

	public boolean isRateChanged() {
		// The comparison is by text. For example, record text "0.1" against typed "0.10" counts as
		// changed.
		return !rate.equals(record.getParameterValues().toString());
	}

	//Percent Pattern

	public String getPercentPattern() {
		return percentPattern;
	}

	public void setPercentPattern(final String pattern) {
		// An empty argument is stored as the "no name" label. A null argument throws on isEmpty.
		final String percent = pattern.isEmpty() ? Messages.get("AnnualEt_PatternNoName") : pattern;
		final String oldPercent = this.percentPattern;
		this.percentPattern = percent;
		changeSupport.firePropertyChange("percentPattern", oldPercent, percent);
	}

	public boolean isPercentPatternChanged() {
		// The record's empty name is mapped to the label before comparing, so an empty record
		// pattern and a row showing the label count as unchanged.
		String pattern = record.getPatternName().isEmpty() ? Messages.get("AnnualEt_PatternNoName") : record.getPatternName();
		return !this.percentPattern.equals(pattern);
	}

	//JavaBeans

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	//Disposable2

	/**
	 * The table's Apply commits each row: the writing this row's dispose does.
	 */
	@Override
	public void commit() {
		dispose();
	}

	@Override
	public void dispose() {
		// A nonzero result from evaluateAt leads to a second call with an empty string. The
		// pattern name is written back either way, with the "no name" label written as empty.
		if (record.evaluateAt(getRate()) != 0) {
			record.evaluateAt("");
		}
		record.setPatternName(getPercentPattern().equals(Messages.get("AnnualEt_PatternNoName")) ? "" : getPercentPattern());
	}

	@Override
	public void refresh() {
		// Refresh is delegated to the listener built in the constructor.
		listener.refresh();

	}
}
