package hms.model.met.radiation.longwave;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.ChoiceParameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.radiation.AtmosphericEmissivity;
import hms.model.met.radiation.AtmosphericEmissivityType;
import hms.model.met.radiation.SaturationVaporPressure;
import hms.model.met.radiation.SaturationVaporPressureType;
import hms.model.project.Project2;
import hms.model.Element2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This method calculates long wave radiation using the Stefan-Boltzmann equation.
 */
public class StefanBoltzmannLongwaveMethod extends LongwaveRadiationMethod
{
	/**
	 * Default {@link AtmosphericEmissivityType emissivity} parameter to use.
	 */
	private static final ChoiceParameter defaultEmissivityParam = 
			new ChoiceParameter(StefanBoltzmannParameter.ATMOSPHERIC_EMISSIVITY_METHOD, 
					AtmosphericEmissivityType.BRAS_1990);
	
	/**
	 * Default {@link SaturationVaporPressureType vapor pressure} parameter to use.
	 */
	private static final ChoiceParameter defaultVaporPressureParam = 
			new ChoiceParameter(StefanBoltzmannParameter.SATURATION_VAPOR_PRESSURE_METHOD, 
					SaturationVaporPressureType.SMITH_1993);
	
	/**
	 * The {@link AtmosphericEmissivityType methods} that 
	 * the {@link #emissivityCalculator} uses. 
	 */
	private final ChoiceParameter emissivityParam;
	/**
	 * The {@link SaturationVaporPressureType methods} that
	 * the {@link #emissivityCalculator} uses.
	 */
	private final ChoiceParameter vaporPressureParam;
	/**
	 * Computes long wave radiation from air temperature and dew point.
	 */
	private LongwaveEmissivity emissivityCalculator;
	
	/**
	 * @param parent The met model this method belongs to.
	 */
	StefanBoltzmannLongwaveMethod(MetModel parent)
	{
		super(parent);
		// Each instance gets its own copy of the defaults, so changing one method's choice never
		// alters the shared static defaults.
		emissivityParam = new ChoiceParameter(defaultEmissivityParam);
		vaporPressureParam = new ChoiceParameter(defaultVaporPressureParam);
	}

	/**
	 * Copy Constructor.
	 *
	 * @param src The method to get the properties from.
	 * @param newParent The new parent.
	 */
	StefanBoltzmannLongwaveMethod(StefanBoltzmannLongwaveMethod src, MetModel newParent)
	{
		super(src, newParent);
		// An UNDEFINED choice in the source is replaced by the default instead of being copied.
		if (AtmosphericEmissivityType.UNDEFINED.equals(src.getEmissivityParam().getValue())) {
			emissivityParam = new ChoiceParameter(defaultEmissivityParam);
		} else {
			emissivityParam = new ChoiceParameter(src.getEmissivityParam());
		}
		if(SaturationVaporPressureType.UNDEFINED.equals(src.getVaporPressureParam().getValue())){
			vaporPressureParam = new ChoiceParameter(defaultVaporPressureParam);
		} else {
			vaporPressureParam = new ChoiceParameter(src.getVaporPressureParam());
		}
	}

	@Override
	public LongwaveMethod getMethodType()
	{
		return LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE;
	}

	@Override
	public boolean isStormBased()
	{
		return true;
	}

	/**
	 * @return {@link #vaporPressureParam}
	 */
	private ChoiceParameter getVaporPressureParam()
	{
		return vaporPressureParam;
	}

	/**
	 * Sets the vapor pressure type from a string.
	 * 
	 * @param type The new name of the vapor pressure type.
	 */
	private synchronized void setVaporPressureTypeName(String type)
	{
		getVaporPressureParam().updateFromString(type);
	}

	/**
	 * Sets the vapor pressure type using the options in {@link SaturationVaporPressureType}.
	 * @param type The new vapor pressure type.
	 */
	public synchronized void setVaporPressureType(SaturationVaporPressureType type)
	{ 
		getVaporPressureParam().setValue(type);	
	}
	
	/**
	 * Returns the saturation vapor pressure type.
	 * @return The saturation vapor pressure type.
	 */
	public synchronized SaturationVaporPressureType getVariable()
	{
		return (SaturationVaporPressureType) getVaporPressureParam().getValue();
	}
	
	/**
	 * @return {@link #emissivityParam}
	 */
	private ChoiceParameter getEmissivityParam()
	{
		return emissivityParam;
	}

	/**
	 * Sets the emissivity type from a string.
	 * 
	 * @param type The new name of the emissivity type.
	 */
	private synchronized void setEmissivityTypeName(String type)
	{
		getEmissivityParam().updateFromString(type);
	}

	/**
	 * Sets the emissivity type using the options in {@link AtmosphericEmissivityType}.
	 * @param type The new emissivity type.
	 */
	public synchronized void setEmissivityType(AtmosphericEmissivityType type)
	{
		getEmissivityParam().setValue(type);
	}

    /**
     * Returns the atmospheric emissivity type.
     * @return The atmospheric emissivity type.
     */
    public synchronized AtmosphericEmissivityType getEmissivityType()
    {
        return (AtmosphericEmissivityType) getEmissivityParam().getValue();
    }

    /** The emissivity type under the name the editor uses. */
    public AtmosphericEmissivityType getAtmosphericEmissivity()
    {
        return getEmissivityType();
    }

    public void setAtmosphericEmissivity(AtmosphericEmissivityType type)
    {
        setEmissivityType(type);
    }

    /** The vapor pressure type under the name the editor uses. */
    public SaturationVaporPressureType getSaturationVaporPressure()
    {
        return getVariable();
    }

    public void setSaturationVaporPressure(SaturationVaporPressureType type)
    {
        setVaporPressureType(type);
    }



    /**
	 * Returns the number of errors in the current configuration that prevent a
	 * simulation from being run. The messages and their associated codes are:
	 * <ul>
	 * <li>Missing emissivity method - 25687</li>
	 * <li>Missing saturation vapor pressure method - 25688</li>
	 * </ul>
	 */
	@Override
	public int getMessageCount(List<? extends MetComponent> list)
	{
		int errors = super.getMessageCount(list);

		// Inactive choices are reported in addition to any messages the base class counts.
		if (!getEmissivityType().isActive())
		{
			this.report(25687, new Object[] {}, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			++errors;
		}
		if (!getVariable().isActive())
		{
			this.report(25688, new Object[] {}, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			++errors;
		}
		return errors;
	}

	@Override
	public void initialize(List<? extends MetComponent> models)
	{
		super.initialize(models);
		
		AtmosphericEmissivity emissivityMethod = AtmosphericEmissivity.forType(getEmissivityType());
		SaturationVaporPressure vaporPressureMethod = SaturationVaporPressure.forType(getVariable());
		// build() throws IllegalArgumentException if forType() yields null for either choice.
		this.emissivityCalculator =  LongwaveEmissivity.builder()
				.setEmissivityMethod(emissivityMethod)
				.setVaporPressureMethod(vaporPressureMethod)
				.build();
		// The method's choices are pushed to every Stefan-Boltzmann model. Those setters ignore
		// UNDEFINED, so a model keeps its current method in that case.
		for (MetComponent model : models)
		{
			if (model.getLongwaveRadiation() instanceof StefanBoltzmannLongwave longwave)
			{
				longwave.setEmissivityMethod(getEmissivityType());
				longwave.setVaporPressureMethod(getVariable());
			}
		}
	}

	@Override
	public final Set<MetComponentType2> getMetTypes()
	{
		Set<MetComponentType2> set = new HashSet<>();
        set.add(MetComponentType2.AIR_TEMPERATURE);
        set.add(MetComponentType2.DEW_POINT);
		return set;
	}

	/**
	 * Ignored on purpose; this method has no count.
	 */
	@Override
	public void setCount(int count)
	{
		// Overridden to be no-op. method has no count.
	}

	@Override
	public AbstractLongwaveMethod createModel(MetComponent parent)
	{
		StefanBoltzmannLongwave m = new StefanBoltzmannLongwave(parent, getUnitSystem());
		m.setName(parent.getName());
		return m;
	}

	@Override
	public AbstractLongwaveMethod copyModel(AbstractLongwaveMethod src, MetComponent parent)
	{
		// src must be a StefanBoltzmannLongwave; any other type throws ClassCastException.
		StefanBoltzmannLongwave m = new StefanBoltzmannLongwave((StefanBoltzmannLongwave) src, parent);
		m.setName(parent.getName());
		return m;
	}

	@Override
	public void readParameters(List<ParsedLine> list)
	{
		setNotificationsEnabled(false);
		readBaseProperties(list);
		for (ParsedLine pl : list)
		{
			if (pl.used)	continue;
			// Keys are matched ignoring case. The type names go through updateFromString() on the
			// parameter.
			if (pl.key.equalsIgnoreCase("AtmosphericEmissivityType"))
			{
				setEmissivityTypeName(pl.value);
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("SaturationVaporPressureType"))
			{
				setVaporPressureTypeName(pl.value);
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("End"))
			{
				pl.used = true;
				break;
			}
		}
		setNotificationsEnabled(true);
	}

	@Override
	public int writeParameters(PrintWriter out)
	{
		super.writeParameters(out);
		out.println("     Atmospheric Emissivity Type: " + getEmissivityType().displayName());
		out.println("     Saturation Vapor Pressure Type: " + getVariable().displayName());
		out.println("End:");
		return 0;
	}

	@Override
	public void loadRecords(DataSource2 dataSource)
	{
		// No references to add.
	}

	@Override
	public void computeAll(List<? extends MetComponent> units, String normalName, Set<MetComponentType2>  mets)
	{
		List<? extends MetComponent> subUnits;
        // All units count when this met type is requested; otherwise only unflagged ones do. If
        // neither gives any unit, nothing runs.
        if (mets.contains(getMetType()))
        {
            subUnits = new ArrayList<>(units);
        }
        else
        {
            subUnits = selectUnflagged(units);
        }
        if (subUnits.isEmpty())
            return;

        Project2 project = getProject();
		HecTime time = project.getExecutionTime();
		// A defined execution time later than the latest time of all units skips the whole
		// computation.
		if (time.isDefined() && time.greaterThan(getLatestTime(units)))
			return;
		List<MetComponent> items = new ArrayList<>();
		for (MetComponent unit : subUnits)
		{
            items.clear();
            items.add(unit);
            // Each unit is then skipped on its own if the execution time is later than that unit's
            // latest time.
            if (time.isDefined() && time.greaterThan(getLatestTime(items)))
				continue;
			unit.getLongwaveRadiation().prepareRun(project);
		}
	}

	@Override
	public double getValue(Element2 subbasin, TimeStep ts)
	{
		// A visible subbasin is computed directly from the met model's temperature and relative
		// humidity. Otherwise the basin's precomputed series is used.
		if (subbasin.isVisible())
		{
			double temp = getModel().getAirTemperature(subbasin, ts);
			double dp = getModel().getDewPointMethod().computeRate(subbasin, ts);
			return emissivityCalculator.computeLongwave(temp, dp);
		}
		AbstractLongwaveMethod localModel = getElement(subbasin.getBasin().getName());
		if (localModel != null)
			return localModel.getRadiation(ts);
		// NaN marks a basin that has no model of this method.
		return Double.NaN;
	}

	@Override
	public boolean isGridded()
	{
		return true;
	}

	@Override
	public boolean isSpatial()
	{
		return true;
	}	
}
