/*
 * Holds editable text copies of the dynamic-surface infiltration parameters of one host for a
 * table row. The constructor copies each value from the host's infiltration method and attaches a
 * listener that pushes later model changes back through the setters. Each setter fires a property
 * change. The is…Changed methods compare the edited text with the model's current text, and
 * dispose writes every edited value back to the model.
 */
package hms.gui.basin.table;

import hms.model.basin.surface.InfiltrationHost;
import hms.model.basin.surface.InfiltrationListener;
import hms.model.basin.surface.PakLeeInfiltration;
import hms.util.DateFormatter;

import java.util.Objects;
import java.util.Optional;

public class DynamicSurfaceData extends SurfaceEditorBase
{
	/**
	 * Edited values are kept as display text and written to the model only in dispose.
	 */
	private String burnDate;
	private String percentBurn;
	private String initialRate;
	private String maximumRate;
	private String rainIntensityThreshold;
	private String dryDuration;

	/**
	 * The host's infiltration method, cast once in the constructor.
	 */
	private final PakLeeInfiltration params;
	private final InfiltrationListener listener;

	public DynamicSurfaceData(InfiltrationHost host)
	{
		super(host);

		// The cast requires the host's infiltration method to be the dynamic-surface kind; any
		// other kind throws ClassCastException here.
		params = (PakLeeInfiltration)this.parameter.getInfiltrationMethod();

		// A null burn date becomes an empty string, and isBurnDateChanged applies the same
		// conversion, so an unset date counts as unchanged.
		setBurnDate(Optional.ofNullable(params.getBurnDate()).map(DateFormatter::format).orElse(""));
		setPercentBurn(params.getPercentBurn().toString());
		setInitialRate(params.getInitialRate().toString());
		setMaximumRate(params.getMaximumRate().toString());
		setRainIntensityThreshold(params.getRainIntensityThreshold().toString());
		setDryDuration(params.getDryDuration().toString());

		// Built after every field is filled, so model events received from here on update values
		// that already exist.
		listener = new DynamicSurfaceListener(this, params);
	}

	@Override
	public void refresh()
	{
		super.refresh();
		listener.detach();
	}

	@Override
	public void dispose()
	{
		super.dispose();

		// The burn date text is parsed and reduced to a date; the other values are handed to the
		// model as text.
		params.setBurnDate(DateFormatter.parse(burnDate).toLocalDate());
		params.setPercentBurn(percentBurn);
		params.setInitialRate(initialRate);
		params.setMaximumRate(maximumRate);
		params.setRainIntensityThreshold(rainIntensityThreshold);
		params.setDryDuration(dryDuration);
	}

	void setBurnDate(String burnDate)
	{
		String oldBurnDate = this.burnDate;
		this.burnDate = burnDate;
		// Listeners receive the property name together with the old and new text.
		changeSupport.firePropertyChange("burnDate", oldBurnDate, burnDate);
	}

	void setPercentBurn(String percentBurn)
	{
		String oldPercentBurn = this.percentBurn;
		this.percentBurn = percentBurn;
		changeSupport.firePropertyChange("percentBurn", oldPercentBurn, percentBurn);
	}

	void setInitialRate(String initialRate)
	{
		String oldInitialRate = this.initialRate;
		this.initialRate = initialRate;
		changeSupport.firePropertyChange("initialRate", oldInitialRate, initialRate);
	}

	void setMaximumRate(String maximumRate)
	{
		String oldMaximumRate = this.maximumRate;
		this.maximumRate = maximumRate;
		changeSupport.firePropertyChange("maximumRate", oldMaximumRate, maximumRate);
	}

	void setRainIntensityThreshold(String rainIntensityThreshold)
	{
		String oldRainIntensityThreshold = this.rainIntensityThreshold;
		this.rainIntensityThreshold = rainIntensityThreshold;
		changeSupport.firePropertyChange("rainIntensityThreshold", oldRainIntensityThreshold, rainIntensityThreshold);
	}

	void setDryDuration(String dryDuration)
	{
		String oldDryDuration = this.dryDuration;
		this.dryDuration = dryDuration;
		changeSupport.firePropertyChange("dryDuration", oldDryDuration, dryDuration);
	}

	String getBurnDate()
	{
		return burnDate;
	}

	String getPercentBurn()
	{
		return percentBurn;
	}

	String getInitialRate()
	{
		return initialRate;
	}

	String getMaximumRate()
	{
		return maximumRate;
	}

	String getRainIntensityThreshold()
	{
		return rainIntensityThreshold;
	}

	String getDryDuration()
	{
		return dryDuration;
	}

	boolean isBurnDateChanged()
	{
		// Formats the model's date exactly as the constructor did before comparing, so equal dates
		// compare equal as text.
		return !Objects.equals(burnDate, Optional.ofNullable(params.getBurnDate()).map(DateFormatter::format).orElse(""));
	}

	boolean isPercentBurnChanged()
	{
		String current = params.getPercentBurn().toString();
		return !percentBurn.equals(current);
	}

	boolean isInitialRateChanged()
	{
		return !initialRate.equals(params.getInitialRate().toString());
	}

	@Override
	boolean isInfiltrationLimitChanged()
	{
		// Compares against the label of the method type, which is the form in which the
		// infiltration limit text is held.
		return !infiltrationLimit.equals(parameter.getInfiltrationMethod().getType().getLabel());
	}

	boolean isMaximumRateChanged()
	{
		return !maximumRate.equals(params.getMaximumRate().toString());
	}

	boolean isRainThresholdChanged()
	{
		return !rainIntensityThreshold.equals(params.getRainIntensityThreshold().toString());
	}

	boolean isDryDurationChanged()
	{
		return !dryDuration.equals(params.getDryDuration().toString());
	}
}
