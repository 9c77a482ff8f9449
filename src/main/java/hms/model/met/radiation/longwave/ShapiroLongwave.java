package hms.model.met.radiation.longwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.cloudcover.CloudCoverType;
import hms.model.met.cloudcover.CloudLayerValues;
import hms.model.met.cloudcover.LayeredCloudCover;
import hms.model.met.gage.AbstractGageMet;
import hms.model.met.radiation.LongwaveRadiation;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link AbstractLongwaveMethod} that calculates longwave radiation
 * using the Shapiro method.
 */
public class ShapiroLongwave extends AbstractLongwaveMethod
{
	/**
	 * Created in initialize() from the basin latitude and longitude. prepareRun() dereferences it
	 * without a check, so initialize() must run first.
	 */
	private LongwaveRadiation shapiroLocation;
	/**
	 * Released and set to null in dispose(), so a second dispose() does not release it again.
	 */
	private ParamType listenerSet;

	/**
	 * Constructs a new ShapiroLongwave model.
	 *
	 * @param parent The met component to use as the parent.
	 * @param size The depth passed to the base class.
	 */
	public ShapiroLongwave(MetComponent parent, int size)
	{
		super(parent, size);
		listenerSet = new ParamType(parent, this);
	}

	/**
	 * Copy constructor.
	 *
	 * @param src The model to get the properties from.
	 * @param newParent The new parent.
	 */
	public ShapiroLongwave(ShapiroLongwave src, MetComponent newParent)
	{
		super(src, newParent);
		listenerSet = new ParamType(newParent, this);
	}

	@Override
	public void dispose()
	{
		// The null check makes dispose() safe to call more than once. This instance's resources
		// are released before the base class disposes its own.
		if (listenerSet != null)
		{
			listenerSet.release();
			listenerSet = null;
		}
		super.dispose();
	}

	@Override
	public LongwaveMethod getType()
	{
		return LongwaveMethod.SHAPIRO_LONGWAVE;
	}

	@Override
	public void prepareRun(Project2 project)
	{
		// The cloud cover is cast to LayeredCloudCover without a check, so any other cover type
		// throws ClassCastException here. countErrors() reports that case beforehand.
		TemperatureTimeSeriesMethod atModel = getOwner().getAirTemperature();
		AbstractGageMet dpModel = getOwner().getDewPoint();
        LayeredCloudCover lcc = (LayeredCloudCover) getOwner().getCloudCover();

		LocalDateTime end_time = project.getEndTime().getLocalDateTime();
		TimeStep ts = TimeStep.first(project);
		// Only steps strictly before the end time are filled. A step that falls exactly on the end
		// time gets no value.
		while ( ts.getDateTime().isBefore(end_time))
		{
			double tempHolder = atModel.getAirTemperature(ts);
			double hmdHolder = dpModel.getHumidityAt(ts);
			CloudLayerValues clv = lcc.buildLayers(ts);
			
			double holder = this.shapiroLocation.calcNetLongwave( ts.getDateTime().getDayOfYear(), clv, tempHolder, hmdHolder);
            
            // Each step overwrites the stored longwave value, so after the loop it holds the value
            // of the last step computed.
            setLongwaveValue( holder );
			getDataSeries().setValueAfter(ts, holder);
			ts = ts.next();
		}
		// finish() runs once, after every step has been written.
		getDataSeries().finish();
	}

	@Override
	public double getRadiation(TimeStep timeStep)
	{
		return getDataSeries().getValueAfter(timeStep);
	}

	/**
	 * Returns the gage types this method reads.
	 *
	 * @return The air temperature and humidity gage types.
	 */
	public Set<MetGageType> getRequiredVariables()
	{
		// A new set is built on each call, so a caller may modify it without affecting this
		// method.
		Set<MetGageType> used = new HashSet<>();
		used.add(MetGageType.AIR_TEMPERATURE);
		used.add(MetGageType.HUMIDITY);
		return used;
	}

	@Override
	public int countErrors()
	{
		int errors = 0;
		// Every check runs, so one call reports all problems rather than stopping at the first.
		if ( !(getOwner().getCloudCover().getCoverType()).equals(CloudCoverType.LAYERED_CLOUD_COVER) )
        {
            errors++;
            this.report(25259, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
		
		double holder = getBasinData().getLatitude().getDegrees();
		// A latitude equal to -Float.MAX_VALUE gets its own code and is not also reported as out
		// of range.
		if (holder == -3.4028234663852886E38)
		{
			++errors;
			this.report(25250, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if (holder < -90.0 || holder > 90.0)
		{
			++errors;
			this.report(25251, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		holder = getBasinData().getLongitude().getDegrees();
		// The longitude is checked the same way: the -Float.MAX_VALUE value first, then the range
		// of -180 to 180.
		if (holder == -3.4028234663852886E38)
		{
			++errors;
			this.report(25252, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if (holder < -180.0 || holder > 180.0)
		{
			++errors;
			this.report(25253, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		String sourceName = getTemperatureGageName();
		if (sourceName == null || sourceName.length() == 0)
		{
			++errors;
			this.report(25254, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else
		{
			DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.TEMPERATURE_GAGE);
			if (entry == null)
			{
				++errors;
				this.report(25255, new Object[] { sourceName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else
			{
				int index = entry.getIndex();
				// A positive index is added to the count as-is, not just by one. Both gages report
				// code 25258 in this case.
				if (index > 0)
				{
					this.report(25258, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors += index;
				}
			}
		}
		sourceName = getHumidityGageName();
		if (sourceName == null || sourceName.length() == 0)
		{
			++errors;
			this.report(25256, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else
		{
			DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.HUMIDITY);
			if (entry == null)
			{
				++errors;
				this.report(25257, new Object[] { sourceName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else
			{
				int index = entry.getIndex();
				if (index > 0)
				{
					this.report(25258, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors += index;
				}
			}
		}
		return errors;
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation parses the temperature gage name and the humidity
	 * gage name.
	 */
	@Override
	public void readProperties(List<ParsedLine> list)
	{
		// Parsing is switched off while properties are applied and switched back on at the end.
		setNotificationsEnabled(false);
		for (ParsedLine pl : list)
		{
			// Lines already consumed by another reader are skipped. Keys are matched ignoring
			// case.
			if (pl.used)	continue;
			if (pl.key.equalsIgnoreCase("AirTemperatureGageName"))
			{
				setTemperatureGageName(pl.value);
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("HumidityGageName"))
			{
				setHumidityGageName(pl.value);
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("EndLongwaveRadiation"))
			{
				// The end marker is consumed and stops the scan, so later lines are left for other
				// readers.
				pl.used = true;
				break;
			}
		}
		setNotificationsEnabled(true);
	}

	@Override
	public int writeSummary(PrintWriter out)
	{
		super.writeSummary(out);
        out.println("     End Longwave Radiation: ");
		// Always returns 0.
		return 0;
	}

	@Override
	public void initialize()
	{
		super.initialize();

		double lat = getBasinData().getLatitude().getDegrees();
		double lon = getBasinData().getLongitude().getDegrees();
		this.shapiroLocation = new LongwaveRadiation(lat, lon);
	}

	@Override
	public void onStep(TimeStep ts)
	{
		super.onStep(ts);
	}

	/**
	 * Returns the name of the air temperature source gage.
	 * @return The name of the air temperature source gage.
	 */
	@Deprecated
	public synchronized String getTemperatureGageName()
	{
		return getOwner().getAirTemperatureUnits();
	}

	/**
	 * Returns the name of the humidity source gage.
	 * @return The name of the humidity source gage.
	 */
	@Deprecated
	public synchronized String getHumidityGageName()
	{
		return getOwner().getDewPointSource();
	}

	/**
	 * Sets the name of the air temperature source gage.
	 * @param name The name of the air temperature source gage.
	 */
	@Deprecated
	public synchronized void setTemperatureGageName(String name)
	{
		getOwner().setAirTemperatureUnits(name);
	}

	/**
	 * Sets the name of the humidity source gage.
	 * @param name The name of the humidity source gage.
	 */
	@Deprecated
	public synchronized void setHumidityGageName(String name)
	{
		getOwner().setDewPointSource(name);
	}

	@Override
	public int importData(String basinName, String assignedMets, GageType type)
	{
		return super.importData(basinName, assignedMets, type);
	}

	@Override
	public void collectData(DataSource2 dataSource)
	{
		super.collectData(dataSource);

		String gageName = getTemperatureGageName();
		// Null or empty gage names add no reference.
		if (gageName != null && gageName.length() > 0)
			dataSource.addItem(new GageReference(dataSource,gageName,GageType.TEMPERATURE_GAGE));

		gageName = getHumidityGageName();
		if (gageName != null && gageName.length() > 0)
			dataSource.addItem(new GageReference(dataSource,gageName,GageType.HUMIDITY));
	}

	/**
	 * Ties this method to its met component again if dispose() released the tie.
	 */
	private void ensureListeners()
	{
		if (listenerSet == null)
			listenerSet = new ParamType(getOwner(), this);
	}

	/**
	 * Notifies all {@link GageNameListener}s that the air temperature gage has
	 * changed.
	 *
	 * @param src The new air temperature gage.
	 */
	private void notifyTemperatureGage(String src)
	{
		ensureListeners();
		List<?> listeners = getListeners();
		// Listeners are copied while holding the list's lock and then called outside it. A
		// callback can therefore change the list without breaking the loop or holding the lock.
		List<Object> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		// Listeners of other types are skipped
		for (Object l : copy)
		{
			try
			{
				((GageNameListener) l).onTemperatureGageChanged(src);
			} catch (ClassCastException cce)
			{
				/* ignore */
			}
		}
	}

	/**
	 * Notifies all {@link GageNameListener}s that the humidity gage has changed.
	 *
	 * @param src The new humidity gage.
	 */
	final void notifyHumidityGage(String src)
	{
		ensureListeners();
		List<?> listeners = getListeners();
		// Same copy-then-call pattern as the temperature notification.
		List<Object> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		// Listeners of other types are skipped
		for (Object l : copy)
		{
			try
			{
				((GageNameListener) l).onHumidityGageChanged(src);
			} catch (ClassCastException cce)
			{
				/* ignore */
			}
		}
	}
	
	@Override
	public Collection getDependencies()
	{
		// Returns the same freshly built set as getRequiredVariables().
		return getRequiredVariables();
	}
}
