/*
 * Holds one table row's editable copy of a gridded surface's PakLeeInfiltration parameters as
 * strings, seeded from the model in the constructor. Each setter fires a property change carrying
 * the old and new text, and a DynamicSurfaceRowListener calls those setters when the model's
 * values change. The is...Changed methods compare the row's text with the model's current text so
 * the table can mark edited cells. dispose runs the superclass dispose and then writes the six row
 * values back into the infiltration object.
 */
package hms.gui.basin.table;

import hms.util.DateFormatter;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.InfiltrationHost;
import hms.model.basin.surface.PakLeeInfiltration;

import java.util.Objects;
import java.util.Optional;

public class DynamicSurfaceRow extends StorageModel
{
	/**
	 * Edited text of each parameter. getValueAt shows these fields, not the live model values.
	 */
	private String burnDate;
	private String percentBurn;
	private String initialRate;
	private String maximumRate;
	private String rainIntensityThreshold;
	private String dryDuration;

	/**
	 * The host cast to its concrete type. The constructor throws ClassCastException if the host is
	 * not a GriddedDynamicSurface or its infiltration method is not a PakLeeInfiltration.
	 */
	private final GriddedDynamicSurface basinSurface;
	private final PakLeeInfiltration dynamicSurface;
	private final DynamicSurfaceRowListener listener;


	public DynamicSurfaceRow(InfiltrationHost host)
	{
		super(host);
		basinSurface = (GriddedDynamicSurface) host;
		dynamicSurface = (PakLeeInfiltration) basinSurface.getInfiltrationMethod();

		setInitialStorage(basinSurface.getSurface().toString());
		setMaximumStorageGrid(basinSurface.getMaximumStorageGrid());

		// A missing burn date is held as an empty string, the same text isBurnDateChanged compares
		// against, so an untouched row without a date reads as unchanged.
		setBurnDate(Optional.ofNullable(dynamicSurface.getBurnDate()).map(DateFormatter::format).orElse(""));
		setPercentBurn(dynamicSurface.getPercentBurn().toString());
		setInitialRate(dynamicSurface.getInitialRate().toString());
		setMaximumRate(dynamicSurface.getMaximumRate().toString());
		setRainIntensityThreshold(dynamicSurface.getRainIntensityThreshold().toString());
		setDryDuration(dynamicSurface.getDryDuration().toString());

		// The listener is created after every field has its first value, so only later model
		// changes go through it.
		listener = new DynamicSurfaceRowListener(this, dynamicSurface);
	}


	@Override
	public void refresh()
	{
		// Refreshing this row only detaches the model listener, so later model changes no longer
		// reach its setters.
		listener.detach();
	}


	void setBurnDate(String date)
	{
		String old = burnDate;
		burnDate = date;
		changeSupport.firePropertyChange("burnDate", old, burnDate);
	}


	void setPercentBurn(String percent)
	{
		String old = percentBurn;
		percentBurn = percent;
		changeSupport.firePropertyChange("percentBurn", old, percentBurn);
	}


	void setInitialRate(String iRate)
	{
		String old = initialRate;
		initialRate = iRate;
		changeSupport.firePropertyChange("initialRate", old, initialRate);
	}


	void setMaximumRate(String mRate)
	{
		String old = maximumRate;
		maximumRate = mRate;
		changeSupport.firePropertyChange("maximumRate", old, maximumRate);
	}


	void setRainIntensityThreshold(String rainIntensityThreshold)
	{
		String old = this.rainIntensityThreshold;
		this.rainIntensityThreshold = rainIntensityThreshold;
		changeSupport.firePropertyChange("rainIntensityThreshold", old, rainIntensityThreshold);
	}


	void setDryDuration(String dryDuration)
	{
		String old = this.dryDuration;
		this.dryDuration = dryDuration;
		changeSupport.firePropertyChange("dryDuration", old, dryDuration);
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
		// Both sides go through the same formatting, with an empty string for a missing date, so a
		// row that was never edited compares equal.
		return !Objects.equals(burnDate, Optional.ofNullable(dynamicSurface.getBurnDate()).map(DateFormatter::format).orElse(""));
	}


	boolean isPercentBurnChanged()
	{
		String percentB = dynamicSurface.getPercentBurn().toString();
		return !percentBurn.equals(percentB);
	}


	boolean isInitialRateChanged()
	{
		return !initialRate.equals(dynamicSurface.getInitialRate().toString());
	}


	@Override
	boolean isInfiltrationLimitChanged()
	{
		// Compares the shown limit text with the label of the surface's current infiltration type,
		// not with a PakLeeInfiltration field.
		return !infiltrationLimit.equals(basinSurface.getInfiltrationMethod().getType().getLabel());
	}


	boolean isMaximumRateChanged()
	{
		return !maximumRate.equals(dynamicSurface.getMaximumRate().toString());
	}


	boolean isRainThresholdChanged()
	{
		return !rainIntensityThreshold.equals(dynamicSurface.getRainIntensityThreshold().toString());
	}


	boolean isDryDurationChanged()
	{
		return !dryDuration.equals(dynamicSurface.getDryDuration().toString());
	}


	@Override
	public void dispose()
	{
		super.dispose();

		// After super.dispose, the edited strings are pushed into the model, with the burn date
		// text parsed back to a LocalDate.
		dynamicSurface.setBurnDate(DateFormatter.parse(burnDate).toLocalDate());
		dynamicSurface.setPercentBurn(percentBurn);
		dynamicSurface.setInitialRate(initialRate);
		dynamicSurface.setMaximumRate(maximumRate);
		dynamicSurface.setRainIntensityThreshold(rainIntensityThreshold);
		dynamicSurface.setDryDuration(dryDuration);
	}

}
