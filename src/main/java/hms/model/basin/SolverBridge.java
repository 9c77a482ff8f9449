/*
 * Wraps the native 2D solver obtained from Native2DSolver.getInstance behind one lazily created
 * bridge, adding unit conversion, name mapping and error reporting. A run first sets up flow or
 * sediment for a list of subbasin names, which marks the bridge as set up. It then initializes
 * each subbasin's mesh geometry, bathymetry and boundaries before setting control, boundary and
 * sediment parameters. Solve calls advance a subbasin over a period, and the getters copy results
 * out, either into caller-sized arrays or through one-element arrays returned as scalars.
 * releaseSolver frees native subbasin memory only after a setup call has run, and it drops the
 * message listener.
 */
package hms.model.basin;

import hec.heclib.dss.HecDataConversion;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshGeometry;
import hec.surface.Native2DSolver;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.geometry.MeshModel;
import hms.model.ModelException2;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.KronePartheniadesPotential;
import hms.model.basin.sediment.SedimentTransport;
import hms.model.basin.sediment.TransportMethod;

public class SolverBridge
{
	/**
	 * Shared bridge, created on the first getInstance call.
	 */
	private static SolverBridge instance;
	/**
	 * Set by setupFlow or setupSediment and cleared by releaseSolver; releaseSolver frees native
	 * subbasins only while this is true.
	 */
	private boolean setupComplete = false;
	/**
	 * Taken from Native2DSolver.getInstance when the bridge is constructed.
	 */
	private Native2DSolver solver = Native2DSolver.getInstance();
	/**
	 * Receiver of error reports; while it is null, reports are dropped.
	 */
	private MessageLog listener;

	/**
	 * Private, so getInstance is the only way to obtain the bridge.
	 */
	private SolverBridge()
	{

	}

	/**
	 * The first call creates the bridge; later calls return the same object, including its setup
	 * flag and listener.
	 */
	public static SolverBridge getInstance()
	{
		if (instance == null)
		{
			instance = new SolverBridge();
		}
		return instance;
	}

	private Native2DSolver getSolver()
	{
		return this.solver;
	}

	private boolean isSetup()
	{
		return this.setupComplete;
	}

	private void setSetup(boolean setup)
	{
		this.setupComplete = setup;
	}

	public void setListener(MessageLog listener)
	{
		this.listener = listener;
	}

	private void reportError(int messageKey, Object[] optionalData, ErrorLevel errorLevel,
	                         ErrorDestination displayOption)
	{
		// With no listener set, the message goes nowhere, but callers such as initializeSubbasin
		// still throw afterwards.
		if (this.listener != null)
		{
			this.listener.report(messageKey,optionalData,errorLevel,displayOption);
		}
	}

	/**
	 * Releases the native subbasin memory if the solver was set up and
	 * clears the listener.
	 */
	public void releaseSolver()
	{
		if (this.isSetup())
		{
			this.getSolver().releaseSubbasins();
			this.setSetup(false);
		}
		// The listener is cleared even when no setup ran.
		this.setListener(null);
	}

	public void setLogFile(String logpath)
	{
		this.getSolver().setFortranLogFile(logpath);
	}

	public void setUnitSystem2(int unitSystem)
	{
		// Maps the caller's unit code to the solver's: 2 becomes 1, and any other value, such as 1
		// or 0, becomes 0.
		int solver2unitSystem = 0;
		if (unitSystem == 2)
		{
			solver2unitSystem = 1;
		}
		this.getSolver().setUnitSystem(solver2unitSystem);
	}

	public void setupFlow(String[] names)
	{
		// The name count comes from the array length, so the array must hold exactly the subbasins
		// to set up.
		this.getSolver().setupBasinFlow(names.length,names);
		this.setSetup(true);
	}

	public void setupSediment(String[] names)
	{
		this.getSolver().setupBasinSediment(names.length,names);
		this.setSetup(true);
	}

	public void initializeSubbasin(String subbasinName, MeshModel model, double maxElevation)
	{
		Native2DSolver solver = this.getSolver();
		// Geometry and then bathymetry must exist for the subbasin; a missing one is reported
		// under its own message key, 45701 or 45702, and stops initialization with ModelException2
		// before any boundary is set.
		MeshGeometry meshGeom = model.getGeometry(subbasinName);

		if (meshGeom != null)
		{
			solver.initializeSubbasinGeometry(subbasinName,meshGeom);
		}
		else
		{
			Object[] args = new Object[1];
			args[0] = subbasinName;
			reportError(45701,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}

		MeshBathymetry meshBath = model.getBathymetry(subbasinName);
		if (meshBath != null)
		{
			solver.initializeSubbasinBathymetry(subbasinName,meshBath);
		}
		else
		{
			Object[] args = new Object[1];
			args[0] = subbasinName;
			reportError(45702,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}

		// Every boundary in the model's collection is sent under this subbasin's name; the switch
		// turns its type into the matching native call.
		for (MeshBoundary boundary : model.getBoundaryCollection())
		{
			switch (boundary.getBoundaryType())
			{
				case FLOW:
					// A flow boundary starts with a flow value of 0.0; setBoundaryFlow supplies
					// later values.
					solver.setBoundaryFlow(subbasinName,boundary.getBCLineName(),boundary,0.0,boundary.getSlope());
					break;

				case NORMAL_DEPTH:
					solver.setBoundaryNormalDepth(subbasinName,boundary.getBCLineName(),boundary,boundary.getSlope());
					break;

				case RATING_CURVE:
					double[] stages = boundary.getRatingCurveStage();
					double[] flows = boundary.getRatingCurveFlow();
					// The stage array's length sets the point count, so the flow array must have
					// at least as many values.
					int size = stages.length;
					double[] stageNative = new double[size];
					double[] flowNative2 = new double[size];
					// Both columns are scaled by HecDataConversion factors before they reach the
					// solver; setBoundaryStage and setBoundaryFlow use the same factors when given
					// units code 2.
					double stageFactor = HecDataConversion.conversionFactor(100,200);
					double flowFactor = HecDataConversion.conversionFactor(120,220);
					for (int i = 0; i < size; i++)
					{
						stageNative[i] = stages[i] * stageFactor;
						flowNative2[i] = flows[i] * flowFactor;
					}
					solver.setBoundaryRatingCurve(subbasinName,boundary.getBCLineName(),boundary,size,stageNative,flowNative2);
					break;

				case STAGE:
					// A stage boundary starts at 0.0 and is passed the maxElevation given to this
					// method.
					solver.setBoundaryStage(subbasinName,boundary.getBCLineName(),boundary,0.0,maxElevation);
					break;

				case NONE:
					// Boundaries of this type get no native call.
					break;

				case UNDEFINED:
					// An undefined type, or one the switch does not know, stops initialization
					// with IllegalArgumentException after the earlier boundaries were already
					// sent.
					throw new IllegalArgumentException("BoundaryType is " + "undefined");

				default:
					throw new IllegalArgumentException("Unknown boundary type" + ": "
					                                   + boundary.getBoundaryType());
			}
		}
	}

	public void setNumberThreads(String subbasinName, int numberThreads)
	{
		this.getSolver().setSubbasinNumberThreads(subbasinName,numberThreads);
	}

	public void initializeFlow(String subbasinName)
	{
		this.getSolver().initializeSubbasinFlow(subbasinName);
	}

	public void setControlParameters(String subbasinName, double baseTimeStep, double timeStepFactor,
	                                 double implicitFactor, double waterSurfaceTolerance, int numberOuterSteps)
	{
		this.getSolver().setSubbasinControlParameters(subbasinName,baseTimeStep,timeStepFactor,implicitFactor,waterSurfaceTolerance,numberOuterSteps);
	}

	public void reserved(String subbasinName, double distanceTolerance)
	{
		// does nothing
	}

	public void setBoundaryFlow(String subbasinName, String boundaryLine, double boundaryFlow, int unitsSystem)
	{
		double flowValue = boundaryFlow;
		// Only units code 2 converts the value; any other code passes it unchanged.
		if (unitsSystem == 2)
		{
			flowValue = boundaryFlow * HecDataConversion.conversionFactor(120,220);
		}
		this.getSolver().setBoundaryValueFlow(subbasinName,boundaryLine,flowValue);
	}

	public void setBoundaryStage(String subbasinName, String boundaryLine, double boundaryStage, int unitsSystem)
	{
		double stageValue = boundaryStage;
		if (unitsSystem == 2)
		{
			stageValue = boundaryStage * HecDataConversion.conversionFactor(100,200);
		}
		this.getSolver().setBoundaryValueStage(subbasinName,boundaryLine,stageValue);
	}

	public void initializeFlowState(String subbasinName)
	{
		this.getSolver().initializeSubbasinFlowState(subbasinName);
	}

	// SEDIMENT INTERFACE CALLS
	public void initializeSediment(String subbasinName)
	{
		this.getSolver().initializeSubbasinSediment(subbasinName);
	}

	public void setFallVelocityMethod2(String subbasinName, FallVelocityMethod fallVelocityMethod)
	{
		// The native side receives the enum's toString text as the method name; the transport
		// method is passed the same way.
		String nativeName = fallVelocityMethod.toString();
		this.getSolver().setFallVelocityMethod(subbasinName,nativeName);
	}

	public void setTransportPotentialMethod2(String subbasinName, TransportMethod transportMethod)
	{
		String methodName = transportMethod.toString();
		this.getSolver().setTransportPotentialMethod(subbasinName,methodName);
	}

	public void setCohesiveTransportMethod2(String subbasinName, boolean cohesiveExists,
	                                        SedimentTransport cohesiveSedimentMethod, int numberProperties, double[] percentLayers,
	                                        double[] shearStress, double[] erosionRate, double[] bedPorosity)
	{
		// The type stays "NONE" unless cohesive sediment exists and the method is a
		// KronePartheniadesPotential; the layer arrays and count are passed in every case.
		String cohesiveType = "NONE";
		if (cohesiveExists)
		{
			if (cohesiveSedimentMethod instanceof KronePartheniadesPotential)
			{
				cohesiveType = "KRONE_PARTHENAIDES";
			}
		}
		this.getSolver().setCohesiveTransportMethod(subbasinName,cohesiveType,percentLayers,shearStress,erosionRate,bedPorosity,numberProperties);
	}

	public void setSedimentProperties2(SedimentBasin sediment)
	{
		GradeScale2 gradeScale = sediment.getGradeScale();
		int numGrades = gradeScale.getCount();
		// Grade boundaries number one more than the grades: with 3 grades, gradeWidths holds the
		// minimum of grade 0 and the maximums of grades 0, 1 and 2, four values in all.
		int numClasses = numGrades + 1;
		double[] gradeWidths = new double[numClasses];
		// Every grade size is scaled by this HecDataConversion factor divided by 1000 before it
		// reaches the solver.
		double diameter = HecDataConversion.conversionFactor(100,200);
		double inchesToMillimeters = diameter / 1000;
		// lower bound of the first grade, then the upper bound of every grade
		gradeWidths[0] = gradeScale.getGrade(0).getMinimumSize().getValue().value() * inchesToMillimeters;
		for (int i = 0; i < numGrades; i++)
		{
			gradeWidths[i + 1] = gradeScale.getGrade(i).getMaximumSize().getValue().value() * inchesToMillimeters;
		}
		BasinParameters sedimentProperties = sediment.getSedimentProperties();
		double porosity = sedimentProperties.getSpecificGravity().getValue().value();
		double specificGravity = sedimentProperties.getUnitWeightSandGravel().getValue().value();
		double kinematicViscosity = sedimentProperties.getUnitWeightSilt().getValue().value();
		double criticalShearStress = sedimentProperties.getUnitWeightClay().getValue().value();
		// Unlike the other sediment calls, this one takes no subbasin name.
		this.getSolver().setSedimentProperties(gradeWidths,numClasses,porosity,specificGravity,kinematicViscosity,criticalShearStress);
		return;

	}

	public void setRhemParameters2(String subbasinName, int numberRhemClasses, double[] rhemPercentages, double[] rhemClassLoads,
	                               double rhemClassSize, double shieldsParameter)
	{
		this.getSolver().setRhemParameters(subbasinName,rhemPercentages,rhemClassLoads,numberRhemClasses,rhemClassSize,shieldsParameter);
	}

	public void setMobilityFactor(String subbasinName, double mobilityFactor)
	{
		this.getSolver().setSubbasinMobilityFactor(subbasinName,mobilityFactor);
	}

	public void setGrainSizeFractions2(String subbasinName, int numberClasses, int numberGrains, double[] grainFractionsSize)
	{
		this.getSolver().setGrainSizeFractions(subbasinName,grainFractionsSize,numberClasses,numberGrains);
	}

	public void checkSedimentSetup2(String subbasinName)
	{
		this.getSolver().checkSedimentSetup(subbasinName);
	}

	public void initializeWarmUp2(String subbasinName, double hours, double timeStep)
	{
		this.getSolver().initializeWarmUp(subbasinName,hours,timeStep);
	}

	/**
	 * Period inputs go to the native solver unchanged; no unit conversion is done here, unlike in
	 * the boundary setters.
	 */
	public void solvePeriodFlow(String subbasinName, double volume, double loss, double[] localPrecipitation, int halfDailyTimes)
	{
		this.getSolver().subbasinSolvePeriodFlow(subbasinName,volume,loss,localPrecipitation,halfDailyTimes);
	}

	public void solvePeriodSediment(String subbasinName, double storage, double cohesive, double[] PotentialLoad,
	                                double[] HalfDailyErosionRate, double[] dailyTimes, int numberTimeSteps)
	{
		this.getSolver().subbasinSolvePeriodSediment(subbasinName,storage,cohesive,PotentialLoad,HalfDailyErosionRate,dailyTimes,numberTimeSteps);
	}

	public double getBoundaryOutflow2(String subbasinName, String boundaryName)
	{
		// The native call writes its single result into element 0 of this array, which is then
		// returned; the other scalar getters below work the same way.
		double[] flowOut = new double[1];
		this.getSolver().getBoundaryOutflow(subbasinName,boundaryName,flowOut);
		return flowOut[0];

	}

	public double getBoundaryStage2(String subbasinName, String boundaryName)
	{
		double[] boundaryStage = new double[1];
		this.getSolver().getBoundaryStage(subbasinName,boundaryName,boundaryStage);
		return boundaryStage[0];
	}

	public double getBoundaryTotalLoad2(String subbasinName, String boundaryName)
	{
		double[] totalLoad = new double[1];
		this.getSolver().getBoundaryTotalLoad(subbasinName,boundaryName,totalLoad);
		return totalLoad[0];
	}

	public void getCellWetArea(String subbasinName, double[] returnWetArea)
	{
		// The array's length is passed as the count, so the caller must size it to what the solver
		// fills; the other cell getters below do the same.
		this.getSolver().getSubbasinCellWetArea(subbasinName,returnWetArea,returnWetArea.length);
	}

	public void getCellVolume(String subbasinName, double[] returnVolume)
	{
		this.getSolver().getSubbasinCellVolume(subbasinName,returnVolume,returnVolume.length);
	}

	public void getCellWaterSurface(String subbasinName, double[] returnElevation)
	{
		this.getSolver().getSubbasinCellWaterSurface(subbasinName,returnElevation,returnElevation.length);
	}

	public void getFaceVelocity(String subbasinName, double[] returnVelocity)
	{
		this.getSolver().getSubbasinFaceVelocity(subbasinName,returnVelocity,returnVelocity.length);
	}

	public void getCellConcentration(String subbasinName, double[] returnConcentration, int grainID)
	{
		// grainID selects the grain class whose values are copied; getCellBedChange takes it the
		// same way.
		this.getSolver().getSubbasinCellConcentration(subbasinName,returnConcentration,returnConcentration.length,grainID);
	}

	public void getCellTotalConcentration(String subbasinName, double[] CellTotalConcentration)
	{
		this.getSolver().getSubbasinCellTotalConcentration(subbasinName,CellTotalConcentration,CellTotalConcentration.length);
	}

	public void getCellVelocity(String subbasinName, double[] returnVelocity)
	{
		this.getSolver().getSubbasinCellVelocity(subbasinName,returnVelocity,returnVelocity.length);
	}

	public void getCellBedChange(String subbasinName, double[] returnBedChange, int grainID)
	{
		this.getSolver().getSubbasinCellBedChange(subbasinName,returnBedChange,returnBedChange.length,grainID);
	}

	public void getCellTotalBedChange(String subbasinName, double[] CellTotalChange)
	{
		this.getSolver().getSubbasinCellTotalBedChange(subbasinName,CellTotalChange,CellTotalChange.length);
	}

	public double getBoundaryTotalConcentration2(String subbasinName, String boundaryName)
	{
		double[] boundaryConcentration = new double[1];
		// The total concentration comes back through element 0 of this one-element array.
		this.getSolver().getBoundaryTotalConcentration(subbasinName,boundaryName,boundaryConcentration);
		return boundaryConcentration[0];
	}
}
