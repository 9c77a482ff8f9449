/*
 * Runs one gridded snowpack by passing the physics to a SnowEngine built from the SnowModel2
 * settings, and writes its state into simulation time series that are created on first use.
 * findIndex reads the starting snow water equivalent, albedo, liquid water, antecedent temperature
 * index and heat deficit from parsed lines, and setAutoUpdate loads them into the engine. start
 * sets output units, initializes the engine and hands it the process parameters. Each computeStep
 * copies the current meteorology from the MetProvider into the engine and advances it to the end
 * of the step. State is then read back through getters, setValue and the series writers, while
 * clearResults/resetAccumulators and saveState/restoreState keep a snapshot and a melt total.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterIds;
import hms.ParameterValue;
import hms.geo.ErrorTable;
import hms.model.TimeStep;
import hms.model.basin.MetProvider;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.data.FlowSeries;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;
import hms.model.met.MetParameters;
import hms.util.ParsedLine;

import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GriddedHybridSnow extends SnowModelBase
{
	/**
	 * Used only by start, to report a ClassCastException raised while applying the process
	 * parameters.
	 */
	private static final Logger LOG=Logger.getLogger(GriddedHybridSnow.class.getName());
	/**
	 * Supplies the model index, the process parameters and the subbasin; releaseResources sets it
	 * to null.
	 */
	private SnowModel2 settings;
	private SnowEngine engine;
	/**
	 * Source of the meteorology that computeStep copies into the engine on each step.
	 */
	private final MetProvider basin;
	/**
	 * Snapshot of engine state taken by clearResults and put back by resetAccumulators; all five
	 * read 0.0 until clearResults has run once.
	 */
	private double savedAlbedo;
	private double savedLiquidWater;
	private double savedSwe;
	private double savedAti;
	private double savedHeatDeficit;
	/**
	 * Starting values for the engine: built with the model index here, then replaced with index 2
	 * when findIndex parses a matching line.
	 */
	private ParameterValue snowAlbedoSeries;
	private ParameterValue liquidWaterSeries;
	private ParameterValue sweSeries;
	private ParameterValue atiSeries;
	private ParameterValue heatDeficitSeries;
	/**
	 * Output series, each created on first use by its private getter, so the fields themselves may
	 * stay null.
	 */
	private SimulationTimeSeries albedoData;
	private SimulationTimeSeries liquidWaterData;
	private SimulationTimeSeries sweData;
	private SimulationTimeSeries atiData;
	private SimulationTimeSeries heatDeficitData;
	private SimulationTimeSeries liquidWaterAccumData;
	private SimulationTimeSeries airTemperatureData;
	private SimulationTimeSeries cloudCoverData;
	private SimulationTimeSeries airPressureData;
	private SimulationTimeSeries windSpeedData;
	private SimulationTimeSeries humidityData;
	private SimulationTimeSeries radiationTemperatureData;
	/**
	 * Melt total that saveState sets to zero, restoreState adds to, and setAirTemperature writes
	 * to the LWASS series.
	 */
	private double accumulatedMelt;
	/**
	 * Kept only so getSurfaceTemperature can return it after the step.
	 */
	private double lastSecondaryInput;

	public GriddedHybridSnow(SnowModel2 settings, MetProvider basin)
	{
		this.settings=settings;
		this.basin=basin;
		// The engine is built from the same settings object, so every call on this class that uses
		// settings or engine needs it to be non-null.
		this.engine=new SnowEngine(this.settings);
		int i=this.settings.getModelIndex();
		this.snowAlbedoSeries=new ParameterValue(ParameterIds.SNOW_ALBEDO,i);
		this.liquidWaterSeries=new ParameterValue(ParameterIds.LIQUID_WATER,i);
		this.sweSeries=new ParameterValue(ParameterIds.SWE,i);
		this.atiSeries=new ParameterValue(ParameterIds.ANTECEDENT_TEMPERATURE_INDEX,i);
		this.heatDeficitSeries=new ParameterValue(ParameterIds.HEAT_DEFICIT,i);
	}

	/**
	 * Drops both references; any later call that reaches settings or engine, such as start,
	 * computeStep or a getter, throws NullPointerException.
	 */
	public void releaseResources()
	{
		this.settings=null;
		this.engine=null;
	}

	@Override
	public SnowMethod getMethod()
	{
		return SnowMethod.GRIDDED_HYBRID;
	}

	@Override
	public void setTemperatureInput(TimeStep timeStep)
	{
		// Superclass handling runs first, then the engine receives the same time step.
		super.setTemperatureInput(timeStep);
		this.engine.setTimeStep(timeStep);
	}

	@Override
	public void setBasinParameters(ComponentSource source)
	{
	}

	protected void applyAction(HybridSnowParameters parameters)
	{
		this.engine.setParameters(parameters);
	}

	/**
	 * The three setters run before engine.applyForcing so the engine uses this call's value, scale
	 * and table rather than ones left from an earlier call.
	 */
	protected void applyForcing(double value,double scale,ErrorTable table)
	{
		this.engine.setForcingValue(value);
		this.engine.setForcingScale(scale);
		this.engine.setForcingTable(table);
		this.engine.applyForcing();
	}

	protected void applyInput(ShadeCurve values)
	{
		this.engine.setInput(values);
	}

	@Override
	public void setNames(String aPart,String bPart,String fPart)
	{
		// Gives each of the twelve output series the same location parts and its own data name
		// from DataUtil; calling a getter here also creates its series.
		getSweSeries().setLocation(aPart,bPart,DataUtil.getSweName(),fPart);
		getLwassSeries().setLocation(aPart,bPart,DataUtil.getLwassName(),fPart);
		getAirTempSeries().setLocation(aPart,bPart,DataUtil.getAirTemperatureName(),fPart);
		getAirPressureSeries().setLocation(aPart,bPart,DataUtil.getAirPressure(),fPart);
		getWindSpeedSeries().setLocation(aPart,bPart,DataUtil.getWindspeed(),fPart);
		getHumiditySeries().setLocation(aPart,bPart,DataUtil.getRelativeHumidity(),fPart);
		getAlbedoSeries().setLocation(aPart,bPart,DataUtil.getSnowAlbedoName(),fPart);
		getAtiSeries().setLocation(aPart,bPart,DataUtil.getAtiName(),fPart);
		getHeatDeficitSeries().setLocation(aPart,bPart,DataUtil.getHeatDeficitName(),fPart);
		getLiquidWaterSeries().setLocation(aPart,bPart,DataUtil.getLiquidWaterName(),fPart);
		getRadiationTempSeries().setLocation(aPart,bPart,DataUtil.getRadiationTemperatureName(),fPart);
		getCloudCoverSeries().setLocation(aPart,bPart,DataUtil.getCloudCover(),fPart);
	}

	@Override
	public void setTimeWindow(LocalDateTime start,LocalDateTime end,int interval)
	{
		getSweSeries().setTimeWindow(start,end,interval);
		getLwassSeries().setTimeWindow(start,end,interval);
		getAirTempSeries().setTimeWindow(start,end,interval);
		getAirPressureSeries().setTimeWindow(start,end,interval);
		getWindSpeedSeries().setTimeWindow(start,end,interval);
		getHumiditySeries().setTimeWindow(start,end,interval);
		getAlbedoSeries().setTimeWindow(start,end,interval);
		getAtiSeries().setTimeWindow(start,end,interval);
		getHeatDeficitSeries().setTimeWindow(start,end,interval);
		getLiquidWaterSeries().setTimeWindow(start,end,interval);
		getRadiationTempSeries().setTimeWindow(start,end,interval);
		getCloudCoverSeries().setTimeWindow(start,end,interval);
	}

	@Override
	public void resetState()
	{
		int i=this.settings.getModelIndex();
		getSweSeries().applyOutputUnitSystem(i);
		getLwassSeries().applyOutputUnitSystem(i);
		getAirTempSeries().applyOutputUnitSystem(i);
		getAirPressureSeries().applyOutputUnitSystem(i);
		getWindSpeedSeries().applyOutputUnitSystem(i);
		getHumiditySeries().applyOutputUnitSystem(i);
		getAlbedoSeries().applyOutputUnitSystem(i);
		getLiquidWaterSeries().applyOutputUnitSystem(i);
		getAtiSeries().applyOutputUnitSystem(i);
		getHeatDeficitSeries().applyOutputUnitSystem(i);
		getRadiationTempSeries().applyOutputUnitSystem(i);
		getCloudCoverSeries().applyOutputUnitSystem(i);
	}

	protected void setSwe(double value)
	{
		this.engine.setAlbedo(value);
	}

	protected void setAlbedo(double value)
	{
		this.engine.setLiquidWater(value);
	}

	protected void setLiquidWater(double value)
	{
		this.engine.setSwe(value);
	}

	protected void setAti(double value)
	{
		this.engine.setAti(value);
	}

	protected void setHeatDeficit(double value)
	{
		this.engine.setHeatDeficit(value);
	}

	@Override
	public void start()
	{
		int i=this.settings.getModelIndex();
		getSweSeries().setOutputUnitSystem(i);
		getLwassSeries().setOutputUnitSystem(i);
		getAirTempSeries().setOutputUnitSystem(i);
		getAirPressureSeries().setOutputUnitSystem(i);
		getWindSpeedSeries().setOutputUnitSystem(i);
		getHumiditySeries().setOutputUnitSystem(i);
		getAlbedoSeries().setOutputUnitSystem(i);
		getLiquidWaterSeries().setOutputUnitSystem(i);
		getAtiSeries().setOutputUnitSystem(i);
		getHeatDeficitSeries().setOutputUnitSystem(i);
		getRadiationTempSeries().setOutputUnitSystem(i);
		getCloudCoverSeries().setOutputUnitSystem(i);
		// The output units of the run, as SnowModel2.refresh sets them on its series.
		getSweSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getLwassSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getAirTempSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getAirPressureSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getWindSpeedSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getHumiditySeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getAlbedoSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getLiquidWaterSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getAtiSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getHeatDeficitSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getRadiationTempSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		getCloudCoverSeries().setOutputUnitSystem(getBasin().getBasinModel().getSimulation().getControl().getOutputUnits());
		// The engine is initialized before the process parameters are applied. A
		// ClassCastException from that step is logged as SEVERE and does not stop start.
		this.engine.initialize();
		try
		{
			applyAction(this.settings.getProcesses());
		}
		catch(ClassCastException e)
		{
			LOG.log(Level.SEVERE,e,e::getMessage);
		}
	}

	@Override
	public void setAutoUpdate(boolean enabled)
	{
		// Auto update only applies when the parsed method type matches GRIDDED_HYBRID; otherwise a
		// warning naming the type and subbasin goes to the display list and the flag is turned
		// off.
		if((enabled)&&(getType()!=getMethod()))
		{
			notifyBasinError(49834,new Object[]{getType().getLabel(),getBasin().getName()},ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
			enabled=false;
		}
		if(enabled)
		{
			// The setters pass values on crosswise, so each parsed value still lands in the
			// matching engine field: the snowAlbedoSeries value goes through setSwe to
			// engine.setAlbedo, the liquidWaterSeries value through setAlbedo to
			// engine.setLiquidWater, and the sweSeries value through setLiquidWater to
			// engine.setSwe.
			setSwe(this.snowAlbedoSeries.current().value());
			setAlbedo(this.liquidWaterSeries.current().value());
			setLiquidWater(this.sweSeries.current().value());
			setAti(this.atiSeries.current().value());
			setHeatDeficit(this.heatDeficitSeries.current().value());
		}
	}

	boolean isReady()
	{
		return this.engine.isReady();
	}

	@Override
	public void setInputSeries(TimeStep timeStep)
	{
		// Writes the engine's current state at the given step through setValue. setAirTemperature
		// writes after the step through setValueAfter.
		getSweSeries().setValue(timeStep,this.engine.getSwe());
		getAlbedoSeries().setValue(timeStep,this.engine.getAlbedo());
		getLiquidWaterSeries().setValue(timeStep,this.engine.getLiquidWater());
		getAtiSeries().setValue(timeStep,this.engine.getAti());
		getHeatDeficitSeries().setValue(timeStep,this.engine.getHeatDeficit());
		getRadiationTempSeries().setValue(timeStep,this.engine.getRadiationTemperature());
		getCloudCoverSeries().setValue(timeStep,this.engine.getCloudCover());
	}

	@Override
	public int findIndex(String method,List<ParsedLine> lines)
	{
		// The type is recorded before the check, so the type is stored even when it names another
		// method.
		setType(SnowMethod.fromString(method));
		if(getType().equals(getMethod()))
		{
			Iterator<ParsedLine> lineIterator=lines.iterator();
			while(lineIterator.hasNext())
			{
				ParsedLine line=lineIterator.next();
				// Lines already taken by another reader are skipped, so each line is consumed at
				// most once.
				if(line.used)
				{
					continue;
				}
				if(line.key.compareToIgnoreCase("SnowAlbedo")==0)
				{
					line.used=true;
					// Each recognised key, matched without regard to case, replaces the starting
					// value built in the constructor with one parsed at index 2.
					this.snowAlbedoSeries=new ParameterValue(ParameterIds.SNOW_ALBEDO,2);
					this.snowAlbedoSeries.parse(line.value,2);
				}
				else
				{
					if(line.key.compareToIgnoreCase("LiquidWater")==0)
					{
						line.used=true;
						this.liquidWaterSeries=new ParameterValue(ParameterIds.LIQUID_WATER,2);
						this.liquidWaterSeries.parse(line.value,2);
						continue;
					}
					if(line.key.compareToIgnoreCase("SWE")==0)
					{
						line.used=true;
						this.sweSeries=new ParameterValue(ParameterIds.SWE,2);
						this.sweSeries.parse(line.value,2);
						continue;
					}
					if(line.key.compareToIgnoreCase("AntecedentTemperatureIndex")==0)
					{
						line.used=true;
						this.atiSeries=new ParameterValue(ParameterIds.ANTECEDENT_TEMPERATURE_INDEX,2);
						this.atiSeries.parse(line.value,2);
						continue;
					}
					if(line.key.compareToIgnoreCase("HeatDeficit")==0)
					{
						line.used=true;
						this.heatDeficitSeries=new ParameterValue(ParameterIds.HEAT_DEFICIT,2);
						this.heatDeficitSeries.parse(line.value,2);
						continue;
					}
					// Keys not listed above are left unused for other readers. Only EndSnowPack is
					// marked used, and it ends the scan.
					if(line.key.compareToIgnoreCase("EndSnowPack")!=0)
					{
						continue;
					}
					line.used=true;
					break;
				}
			}
			setFlagSet(true);
		}
		else
		{
			// When the type belongs to another method, the lines go to applyEndRecords instead.
			// Either way the method returns 0.
			applyEndRecords(lines);
		}
		return 0;
	}

	@Override
	public void clearResults()
	{
		// Takes a snapshot of the engine state that resetAccumulators later restores; if
		// resetAccumulators runs before any call here, the engine is set to zeros.
		this.savedAlbedo=this.engine.getAlbedo();
		this.savedLiquidWater=this.engine.getLiquidWater();
		this.savedSwe=this.engine.getSwe();
		this.savedAti=this.engine.getAti();
		this.savedHeatDeficit=this.engine.getHeatDeficit();
	}

	@Override
	public void resetAccumulators()
	{
		this.engine.setAlbedo(this.savedAlbedo);
		this.engine.setLiquidWater(this.savedLiquidWater);
		this.engine.setSwe(this.savedSwe);
		this.engine.setAti(this.savedAti);
		this.engine.setHeatDeficit(this.savedHeatDeficit);
	}

	@Override
	public void prepareRun()
	{
	}

	@Override
	public boolean isRunComplete()
	{
		return true;
	}

	public void setRunoffInput(double value)
	{
		this.engine.setRunoffInput(value);
	}

	@Override
	public int computeStep(LocalDateTime startTime,double stepHours,double input,double secondaryInput)
	{
		int i=0;
		// The step length is turned into whole seconds, so 0.25 hours gives 900 seconds and an end
		// time 15 minutes after startTime.
		LocalDateTime endTime=startTime.plusSeconds((int)(stepHours*3600.0D));
		MetParameters met=this.basin.getMet();
		this.engine.setPrecipitation(met.getPrecipitation());
		this.engine.setSolarRadiation(met.getSolarRadiation());
		this.engine.setWindSpeed(met.getWindSpeed());
		this.engine.setHumidity(met.getMeanTemperature());
		this.engine.setAirTemperature(met.getAirTemperature());
		this.engine.setLongwaveRadiation(met.getLongwaveRadiation());
		// Air pressure is only taken at the top of each hour.
		if(startTime.getMinute()==0)
		{
			this.engine.setAirPressure(met.getAirPressure());
		}
		// The engine advances to endTime using the step hours and the primary input. The secondary
		// input is only stored, and i stays 0, so this method always returns 0.
		this.engine.compute(endTime,stepHours,input);
		this.lastSecondaryInput=secondaryInput;
		return i;
	}

	@Override
	public double getMeltDepth()
	{
		// Melt comes from the engine's most recent compute, so this is read after computeStep.
		return this.engine.getMeltOutput();
	}

	@Override
	public double getSurfaceTemperature()
	{
		return this.lastSecondaryInput;
	}

	public double getSwe()
	{
		return this.engine.getSwe();
	}

	double getAti()
	{
		return this.engine.getTemperatureIndex();
	}

	public double getAlbedo()
	{
		return this.engine.getAlbedo();
	}

	public double getAlbedoValue()
	{
		return this.engine.getAlbedo();
	}

	public double getLiquidWater()
	{
		return this.engine.getLiquidWater();
	}

	public double getHeatDeficit()
	{
		return this.engine.getHeatDeficit();
	}

	public double getAtiValue()
	{
		return this.engine.getAti();
	}

	public double getShadingCoefficient()
	{
		return this.engine.getShadingCoefficient();
	}

	public double getAccumulatedInterception()
	{
		return this.accumulatedMelt;
	}

	protected double getLiquidWaterAccum()
	{
		return this.accumulatedMelt;
	}

	public double getAirTemperature()
	{
		return this.engine.getAirTemperature();
	}

	public double getCloudCover()
	{
		return this.engine.getCloudCover();
	}

	@Override
	public void saveState()
	{
		// The melt total starts again at zero here, and restoreState adds the engine's melt output
		// to it after each step.
		this.accumulatedMelt=0.0D;
	}

	@Override
	public void restoreState()
	{
		this.accumulatedMelt+=this.engine.getMeltOutput();
	}

	@Override
	public void setAirTemperature(TimeStep timeStep)
	{
		getSweSeries().setValueAfter(timeStep,this.engine.getSwe());
		// The LWASS series is the only one here whose value comes from this class, the running
		// melt total, and not from the engine.
		getLwassSeries().setValueAfter(timeStep,this.accumulatedMelt);
		getAirTempSeries().setValueAfter(timeStep,this.engine.getAirTemperature());
		getAirPressureSeries().setValueAfter(timeStep,this.engine.getAirPressure());
		getWindSpeedSeries().setValueAfter(timeStep,this.engine.getWindSpeed());
		getHumiditySeries().setValueAfter(timeStep,this.engine.getHumidity());
		getAlbedoSeries().setValueAfter(timeStep,this.engine.getAlbedo());
		getLiquidWaterSeries().setValueAfter(timeStep,this.engine.getLiquidWater());
		getAtiSeries().setValueAfter(timeStep,this.engine.getAti());
		getHeatDeficitSeries().setValueAfter(timeStep,this.engine.getHeatDeficit());
	}

	@Override
	protected Subbasin getBasin()
	{
		// The subbasin comes from the settings, so it is available only until releaseResources
		// runs.
		return this.settings.getSubbasin();
	}

	private SimulationTimeSeries getSweSeries()
	{
		if(this.sweData==null)
		{
			// A lazy getter: the series is created on the first call and the same instance is
			// returned afterwards. SWE is stored as instantaneous values with an MM-to-IN
			// conversion.
			double d=UnitConversion.getFactor(101,201);
			this.sweData=new SimulationTimeSeries(DssDataType.INST_VAL,2,new UnitConversion("MM","IN",d));
			this.sweData.setRecordType(SeriesKind.SWE);
		}
		return this.sweData;
	}

	private SimulationTimeSeries getRadiationTempSeries()
	{
		if(this.radiationTemperatureData==null)
		{
			// Temperature-type series take a DEG C to DEG F conversion built with the flag form
			// rather than a plain factor, since that conversion carries an offset.
			this.radiationTemperatureData=new FlowSeries(DssDataType.PER_AVER,2,new UnitConversion("DEG C","DEG F",true));
			this.radiationTemperatureData.setRecordType(SeriesKind.RADIATION_TEMPERATURE);
		}
		return this.radiationTemperatureData;
	}

	private SimulationTimeSeries getAlbedoSeries()
	{
		if(this.albedoData==null)
		{
			// Albedo has no units, so the conversion uses blank names and a factor of 1.
			this.albedoData=new FlowSeries(DssDataType.PER_AVER,2,new UnitConversion(" "," ",1.0D));
			this.albedoData.setRecordType(SeriesKind.SNOW_ALBEDO);
		}
		return this.albedoData;
	}

	private SimulationTimeSeries getLiquidWaterSeries()
	{
		if(this.liquidWaterData==null)
		{
			double d=UnitConversion.getFactor(101,201);
			this.liquidWaterData=new FlowSeries(DssDataType.INST_VAL,2,new UnitConversion("MM","IN",d));
			this.liquidWaterData.setRecordType(SeriesKind.SNOW_LIQUID_WATER);
		}
		return this.liquidWaterData;
	}

	private SimulationTimeSeries getAtiSeries()
	{
		if(this.atiData==null)
		{
			this.atiData=new FlowSeries(DssDataType.PER_AVER,2,new UnitConversion("DEG C","DEG F",true));
			this.atiData.setRecordType(SeriesKind.ATI);
		}
		return this.atiData;
	}

	private SimulationTimeSeries getHeatDeficitSeries()
	{
		if(this.heatDeficitData==null)
		{
			double d=UnitConversion.getFactor(101,201);
			this.heatDeficitData=new FlowSeries(DssDataType.INST_VAL,2,new UnitConversion("MM","IN",d));
			this.heatDeficitData.setRecordType(SeriesKind.SNOW_HEAT_DEFICIT);
		}
		return this.heatDeficitData;
	}

	private SimulationTimeSeries getLwassSeries()
	{
		if(this.liquidWaterAccumData==null)
		{
			double d=UnitConversion.getFactor(101,201);
			// The melt total is stored as a period-cumulative series, unlike the instantaneous and
			// period-average series around it.
			this.liquidWaterAccumData=new SimulationTimeSeries(DssDataType.PER_CUM,2,new UnitConversion("MM","IN",d));
			this.liquidWaterAccumData.setRecordType(SeriesKind.LWASS);
		}
		return this.liquidWaterAccumData;
	}

	private SimulationTimeSeries getAirTempSeries()
	{
		if(this.airTemperatureData==null)
		{
			this.airTemperatureData=new FlowSeries(DssDataType.PER_AVER,2,new UnitConversion("DEG C","DEG F",true));
			this.airTemperatureData.setRecordType(SeriesKind.AIR_TEMPERATURE);
		}
		return this.airTemperatureData;
	}

	private SimulationTimeSeries getCloudCoverSeries()
	{
		if(this.cloudCoverData==null)
		{
			this.cloudCoverData=new FlowSeries(DssDataType.PER_AVER,2,new UnitConversion("%","%",1.0D));
			this.cloudCoverData.setRecordType(SeriesKind.CLOUD_COVER);
		}
		return this.cloudCoverData;
	}

	private SimulationTimeSeries getAirPressureSeries()
	{
		if(this.airPressureData==null)
		{
			// Air pressure converts from KPA to IN HG using a factor from
			// UnitConversion.getFactor.
			double d=UnitConversion.getFactor(180,280);
			this.airPressureData=new SimulationTimeSeries(DssDataType.PER_AVER,2,new UnitConversion("KPA","IN HG",d));
			this.airPressureData.setRecordType(SeriesKind.AIR_PRESSURE);
		}
		return this.airPressureData;
	}

	private SimulationTimeSeries getHumiditySeries()
	{
		if(this.humidityData==null)
		{
			this.humidityData=new SimulationTimeSeries(DssDataType.PER_AVER,2,new UnitConversion("%","%",1.0D));
			this.humidityData.setRecordType(SeriesKind.HUMIDITY);
		}
		return this.humidityData;
	}

	private SimulationTimeSeries getWindSpeedSeries()
	{
		if(this.windSpeedData==null)
		{
			// The fixed factor converts metres per second to miles per hour, so 10 M/S is written
			// as about 22.37 MPH.
			this.windSpeedData=new SimulationTimeSeries(DssDataType.PER_AVER,2,new UnitConversion("M/S","MPH",2.236936292054402D));
			this.windSpeedData.setRecordType(SeriesKind.WIND_SPEED);
		}
		return this.windSpeedData;
	}

	@Override
	public void setValue(SpatialVariable variable,int index)
	{
		// Writes the matching state into the grid variable at index. Variable types not listed
		// leave the variable unchanged.
		switch(variable.getType())
		{
			case ALBEDO:
				variable.setValue(index,getAlbedo());
				break;
			case LIQUID_WATER_CONTENT:
				variable.setValue(index,getLiquidWater());
				break;
			case HEAT_DEFICIT:
				variable.setValue(index,getHeatDeficit());
				break;
			case ATI:
				variable.setValue(index,getAtiValue());
				break;
			case SWE:
				variable.setValue(index,getSwe());
				break;
			case SOLAR_SHADING_COEFFICIENT:
				variable.setValue(index,getShadingCoefficient());
				break;
			default:
				break;
		}
	}
}
