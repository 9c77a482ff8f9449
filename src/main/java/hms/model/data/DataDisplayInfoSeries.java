/*
 * Wraps a TimeSeriesContainer as a graph data set and supplies the text a plot needs for it.
 * getYAxisType turns the series' type string into a DSS data type code. getYAxisName picks a
 * localized axis label by comparing the series' parameter with the parameter names DataUtil gives.
 * getName builds the legend label from the DataDisplayInfo handed to the constructor, joining its
 * compute type, its keys and display name with the series' location. Neither method caches
 * anything, so each call reflects the current series fields and display info.
 */
package hms.model.data;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.results.DataDisplayInfo;
import hms.model.project.ComputeType;

public class DataDisplayInfoSeries extends TimeSeriesDataSet 
{

	/**
	 * Source of the compute type, keys and display names for the legend; it is set once, and
	 * getName calls into it with no null check, so a null here makes getName throw
	 * NullPointerException.
	 */
	private final DataDisplayInfo displayInfo;

	public DataDisplayInfoSeries(TimeSeriesContainer tsc, DataDisplayInfo displayInfo)
	{
		// The methods below read the series' type, parameter and location through the inherited
		// _timeSeries field rather than through tsc.
		super(tsc);
		this.displayInfo = displayInfo;
	}

	/**
	 * The DSS data type of the series' values (see DssDataType.value()), read from the series' type.
	 */
	public int getYAxisType()
	{
		// A null _timeSeries sends null to fromString instead of reading a field of null. The code
		// returned in that case is whatever DssDataType.fromString yields for null.
		return hec.heclib.dss.DssDataType.fromString(_timeSeries == null ? null : _timeSeries.type).value();
	}

	/** 
	 * Name of the Y axis.
	 */
	@Override
	public String getYAxisName()
	{
	   // Stays empty when the parameter matches no branch, so an unknown parameter gets a blank
	   // axis name rather than an error.
	   String yaxis = "";
	   // Branches are tested top to bottom and the first match sets the label; every test ignores
	   // case, and _timeSeries and its parameter must be non-null because methods are called on
	   // them. For example, a parameter equal to DataUtil.getFlowCumulative() in any case skips
	   // the first branch and gets the "Graph_Axis_Volume" text. Groundwater layers match only the
	   // base name plus an exact "-1" or "-2" suffix. The sediment and bulk-flow branches use
	   // lowercase prefix tests, so any parameter that starts with one of those names matches, and
	   // the earliest such branch decides the label.
	   if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlow()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowCumulative()))
	      yaxis = Messages.getText("Graph_Axis_Volume");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowBase()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowDirect()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowAux()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowDiversion()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowLocal()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowLocalSim()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowSim()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowCombine()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	    else if (_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowIn()))
	        yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowObserved()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowObservedCumulative()))
	      yaxis = Messages.getText("Graph_Axis_Volume");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowResidual()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowLoss()))
	      yaxis = Messages.getText("Graph_Axis_Flow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getFlowVelocity()))
	      yaxis = Messages.getText("Graph_Axis_FlowVelocity");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getEtCanopy()))
	      yaxis = Messages.getText("Graph_Axis_Evap");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getEtSurface()))
	      yaxis = Messages.getText("Graph_Axis_Evap");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getEtSoil()))
	      yaxis = Messages.getText("Graph_Axis_Evap");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getEtPotential()))
	      yaxis = Messages.getText("Graph_Axis_Evap");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPercGw()+"-1"))
	      yaxis = Messages.getText("Graph_Axis_SmaPerc");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getOutflowGw()+"-1"))
	      yaxis = Messages.getText("Graph_Axis_SmaOutflow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStorageGw()+"-1"))
	      yaxis = Messages.getText("Graph_Axis_SmaStore");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPercGw()+"-2"))
	      yaxis = Messages.getText("Graph_Axis_SmaPerc");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getOutflowGw()+"-2"))
	      yaxis = Messages.getText("Graph_Axis_SmaOutflow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStorageGw()+"-2"))
	      yaxis = Messages.getText("Graph_Axis_SmaStore");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStorageCanopy()))
	      yaxis = Messages.getText("Graph_Axis_SmaStore");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStorageSurface()))
	      yaxis = Messages.getText("Graph_Axis_SmaStore");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStorageSoil()))
	      yaxis = Messages.getText("Graph_Axis_SmaStore");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPercSoil()))
	      yaxis = Messages.getText("Graph_Axis_SmaPerc");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getInfiltration()))
	      yaxis = Messages.getText("Graph_Axis_SmaPerc");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getExcessCanopy()))
	      yaxis = Messages.getText("Graph_Axis_SmaPerc");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipInc()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipCum()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipExcess()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipExcessCum()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipLoss()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipLossCum()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipLwass()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipLwassCum()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getPrecipStdDev()))
	      yaxis = Messages.getText("Graph_Axis_Precip");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getElevation()))
	      yaxis = Messages.getText("Graph_Axis_ResElev");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getElevationObserved()))
	      yaxis = Messages.getText("Graph_Axis_ResElev");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getElevationResidual()))
	      yaxis = Messages.getText("Graph_Axis_ResElev");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getArea()))
	      yaxis = Messages.getText("Graph_Axis_ResArea");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStage()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageFlow()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageSim()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageTailwater()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageChannel()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageTwAux()))
	   		yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageObserved()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStageResidual()))
	      	yaxis = Messages.getText("Graph_Axis_Stage");	
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getStorage()))
	      yaxis = Messages.getText("Graph_Axis_ResStorage");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getColdContent()))
	      yaxis = Messages.getText("Graph_Axis_SnowDepth");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getAtiCold()))
	      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getAtiMelt()))
	      yaxis = Messages.getText("Graph_Axis_DegDay");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getLiquidWater()))
	      yaxis = Messages.getText("Graph_Axis_SnowDepth");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSwe()))
	      yaxis = Messages.getText("Graph_Axis_SWE");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSweObserved()))
	      yaxis = Messages.getText("Graph_Axis_SWE");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSweResidual()))
	      yaxis = Messages.getText("Graph_Axis_SWE");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getDepthSnow()))
	      yaxis = Messages.getText("Graph_Axis_SnowDepth");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getEnergySnowPack()))
	      yaxis = Messages.getText("Graph_Axis_Energy");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getAlbedoSnow()))
	      yaxis = Messages.getText("Graph_Axis_SnowAlbedo");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getAlbedoEffective()))
	      yaxis = Messages.getText("Graph_Axis_SnowAlbedo");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSaturationSnow()))
	      yaxis = Messages.getText("Graph_Axis_SnowSat");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getHeatDeficit()))
	      yaxis = Messages.getText("Graph_Axis_SnowDepth");
	   else if (_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSolarShadingCoefficient()))
		   yaxis = Messages.getText("Graph_Axis_SolarShadingCoefficient");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getTemperatureRadiation()))
		      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getRadiationNet()))
		      yaxis = Messages.getText("Graph_Axis_Radiation");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getRadiationShort()))
		      yaxis = Messages.getText("Graph_Axis_Radiation");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getRadiationLong()))
		      yaxis = Messages.getText("Graph_Axis_Radiation");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getMoistureDeficit()))
	      yaxis = Messages.getText("Graph_Axis_MoistDef");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getRecoveredDeficit()))
	      yaxis = Messages.getText("Graph_Axis_MoistDef");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getTemperature()))
	      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getTemperatureSnowPack()))
	      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getTemperatureSurface()))
	      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getTemperatureAir()))
		      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getAti()))
	      yaxis = Messages.getText("Graph_Axis_Temperature");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getEvaporation()))
	      yaxis = Messages.getText("Graph_Axis_ResEvap");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSaturationFraction()))
	      yaxis = Messages.getText("Graph_Axis_Fraction");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentLoad().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSedimentLoadObserved()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	  else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getSedimentLoadResidual()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentBedActive().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentBedInactive().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentBed().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentLoadOut().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentSusp().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentLoadCombine().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentBottom().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentAux().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentDiv().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentRetained().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedLoad");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentConc().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedConc");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentVolume().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedVol");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentVolumeCombine().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedVol");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getSedimentVolumeOut().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_SedVol");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getBulkFlow().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_BulkFlow");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getBulkFlowCombine().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_BulkFlow");
	   else if(_timeSeries.parameter.toLowerCase().startsWith(DataUtil.getBulkFlowOut().toLowerCase()))
	      yaxis = Messages.getText("Graph_Axis_BulkFlow");
	   else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo2()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo2Combined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo2Pool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo2Diverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo3()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo3Combined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo3Pool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNo3Diverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNh4()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNh4Combined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNh4Pool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcNh4Diverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgN()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgNCombined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgNPool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgNDiverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgP()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgPCombined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgPPool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcOrgPDiverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcInorgP()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcInorgPCombined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcInorgPPool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcInorgPDiverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcAlgae()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcAlgaeCombined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcAlgaePool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcAlgaeDiverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcCbod()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcCbodCombined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcCbodPool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcCbodDiverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcDo()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcDoCombined()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcDoPool()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
		else if(_timeSeries.parameter.equalsIgnoreCase(DataUtil.getConcDoDiverted()))
			yaxis = Messages.getText("Graph_Axis_WQConc");
	   // Returns the label of the first matching branch, or the empty string set above.
	   return yaxis;
	}

	/** 
	 * Name of the TimeSeries.
	 */
	@Override
	public String getName() 
	{
		// Stays empty for a compute type none of the branches below handles; such a series still
		// gets the element and result parts appended, so its label starts with a space.
		String name = "";
		// getType() must be non-null, since equals is called on it. RUN, TRIAL, FORECAST and
		// DEPTH_AREA set only a prefix here and fall through to the common suffix below.
		// MONTE_CARLO and ENSEMBLE_ANALYSIS return their own labels early.
		if(displayInfo.getType().equals(ComputeType.RUN))
		{
			// A run's label starts with the run legend text, a colon and the primary key, for
			// example "<Run text>:R1" when the primary key is "R1".
			name = Messages.getText("Graph_Legend_Run") + ":" + displayInfo.getPrimaryKey();
		}
		else if(displayInfo.getType().equals(ComputeType.TRIAL))
		{
			name = Messages.getText("Graph_Legend_Opt")+":" + displayInfo.getPrimaryKey();
		}
		else if (displayInfo.getType().equals(ComputeType.FORECAST))
		{
			name = Messages.getText("Graph_Legend_For")+":" + displayInfo.getPrimaryKey();
			// The forecast variant part is added only when the forecast key is non-empty; the key
			// must be non-null for length() to be called.
			if(displayInfo.getForecastKey().length()>0)
				name=name.concat(" "+Messages.getText("Graph_Legend_ForVar")+":"+displayInfo.getForecastKey());
		}
		else if (displayInfo.getType().equals(ComputeType.DEPTH_AREA))
		{
			name = Messages.getText("Graph_Legend_Daa")+":" + displayInfo.getPrimaryKey();
			// As with forecasts, the depth-area point part appears only for a non-empty key, and
			// the key must not be null.
			if(displayInfo.getDepthAreaKey().length()>0)
				name=name.concat(" "+Messages.getText("Graph_Legend_DaaPt")+":"+displayInfo.getDepthAreaKey());
		}
		else if (displayInfo.getType().equals(ComputeType.MONTE_CARLO))
		{
			// Monte Carlo labels use getDisplayName(true) and leave out both the primary key and
			// the element location.
			String trimmedKey = displayInfo.getDisplayName(true);
			String dispName = Messages.getText("Graph_Legend_Result")+":";
			name = dispName.concat(trimmedKey);
			// Returning here skips the element and result suffix that the other types receive
			// below.
			return name;
		}
		else if (displayInfo.getType().equals(ComputeType.ENSEMBLE_ANALYSIS))
		{
			String trimmedKey="";
			// An UNMODIFIED statistic is labelled by the forecast key. Any other statistic state
			// is labelled by getDisplayName(true). getDataType() and its state must be non-null
			// for these calls.
			if(displayInfo.getDataType().getState().equals(StatisticType.UNMODIFIED))
				trimmedKey = Messages.getText("Graph_Legend_Result") + ":" + displayInfo.getForecastKey();
			else
				trimmedKey= Messages.getText("Graph_Legend_Result")+":"+displayInfo.getDisplayName(true);
			// Returns without the element and result suffix, so ensemble labels carry only the
			// result text and one key or name.
			return trimmedKey;
			
		}
		// For RUN, TRIAL, FORECAST, DEPTH_AREA and unmatched types, the element location comes
		// from the series itself, not from displayInfo. For example, a run with primary key "R1",
		// location "J1" and display name "Outflow" becomes "<Run text>:R1 <Element text>:J1
		// <Result text>:Outflow".
		name = name.concat(" "+Messages.getText("Graph_Legend_Element")+":"+_timeSeries.location);
		// Uses the getDisplayName(false) form, unlike the Monte Carlo and ensemble branches, which
		// pass true.
		name = name.concat(" "+Messages.getText("Graph_Legend_Result")+":"+displayInfo.getDisplayName(false));
	   return name;
	}
}
