package hms.model.basin;

import app.grid.GridCell;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.TimeStep;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.ComputedElementModel;
import hms.model.basin.canopy.DynamicTransform;
import hms.model.basin.canopy.ElementModel;
import hms.model.basin.canopy.GriddedSimpleTransform;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.ExponentialLossMethod;
import hms.model.basin.loss.GreenAmptLoss;
import hms.model.basin.loss.GreenAmptLossMethod;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.InitialConstantLoss;
import hms.model.basin.loss.LayeredGreenAmptLoss;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.LossMethodBase;
import hms.model.basin.loss.NoLoss;
import hms.model.basin.loss.ScsLoss;
import hms.model.basin.loss.SoilMoistureLoss;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowModule;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.InterflowModel;
import hms.model.basin.recession.LinearBaseflow;
import hms.model.basin.snow.ElementSet;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowCellModel;
import hms.model.basin.snow.SnowStateRecord;
import hms.model.basin.surface.BypassSurface;
import hms.model.basin.surface.ChannelSurfaceHolder;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.DynamicSurfaceHolder;
import hms.model.basin.surface.SimpleSurfaceHolder;
import hms.model.basin.surface.StorageRouting;
import hms.model.basin.surface.SurfaceHolder;
import hms.model.basin.surface.SurfaceMethod;

/**
 * A basin cell representing a single element
 * 
 */
public class Basin2 extends BasinBase
{

	/**
	 * The Canopy interception module.
	 */
	private ElementModel	computeModule	= null;
	/**
	 * The snow module.
	 */
	private SnowCellModel	reachModel;
	/**
	 * The surface runoff module.
	 */
	private SurfaceHolder	routingModule	= null;
	/**
	 * The precipitation loss module.
	 */
	private LossMethodBase lossModule	= null;
	/**
	 * The source of baseflow.
	 */
	private BaseflowModule	baseflowModule	= null;
	/**
	 * A container for solvable models that provide flow.
	 * This is used after the main processing module.
	 */
	private final BasinSolver			flowSolver		= new BasinSolver(this);

	/**
	 * The proportion of the drainage area that is averaged in the method.
	 */
	private double		coefficient;
	/**
	 * The storage volume used to initialize the surface module.
	 */
	private double		storageVolume;
	/**
	 * The outflow at the outlet.
	 */
	private double		outflow;
	/**
	 * The base outflow scaled to the time step.
	 */
	private double		inflowDepth;
	/**
	 * The loss depth to the deep percolation field.
	 */
	private double		percolation;
	/**
	 * The loss depth to the evapotranspiration field.
	 */
	private double		evapotranspiration;
	/**
	 * The loss depth to the deep seepage field.
	 */
	private double		deepSeepage;
	/**
	 * The interflow depth from the hillslope to the stream.
	 */
	private double		interflow;
	/**
	 * The depth of baseflow seepage into the channel.
	 */
	private double		baseflowRate;
	/**
	 * The channel storage.
	 */
	private double		channelStorage;
	/**
	 * The surface runoff.
	 */
	private double		surfaceRunoff;
	/**
	 * The soil moisture deficit or water content.
	 */
	private double		soilMoisture;
	/**
	 * The groundwater level.
	 */
	private double		groundwater;
	/**
	 * The storage retained on the elements.
	 */
	private double		canopyStorage;
	/**
	 * The snow moisture content.
	 */
	private double		snowpack;
	/**
	 * The depth of functional ponded water absorbed immediately into the soil.
	 */
	private double		pondedDepth;

	/**
	 * The incremental runoff volume over the time step.
	 */
	private double				runoffVolume;
	/**
	 * The coefficients for the current time step.
	 */
	private TimeWeights	stepState;

	/**
	 * Constructor.
	 * @param parent the topology owner
	 */
	public Basin2(GridCell parent)
	{
		super(parent);
	}

	/**
	 * Allocates the subbasin canopy module.
	 * The transform module is retained if it is the same type.
	 * @param settings the subbasin canopy specifications
	 * @return the status from the canopy module
	 */
	@Override
	public int configurePrecip(Canopy settings)
	{
		// The base class handles the settings first; the canopy module is then kept, replaced or
		// created to match the requested method.
		super.configurePrecip(settings);
		CanopyMethod controlMethod = settings.getMethod();
		// A module of a different type is released, except that a SIMPLE module is kept when
		// GRIDDED_SIMPLE is requested, so its state carries over.
		if (computeModule != null && !computeModule.getSpecifiedType().equals(controlMethod))
		{
			if (!controlMethod.equals(CanopyMethod.GRIDDED_SIMPLE) || !computeModule.getSpecifiedType().equals(CanopyMethod.SIMPLE))
			{
				computeModule.release();
				computeModule = null;
			}
		}

		// Reached with null either on first use or after the old module was released above; an
		// unchanged type keeps the existing module.
		if (computeModule == null)
		{
			switch (controlMethod)
			{
				case DYNAMIC:
					computeModule = new DynamicTransform(this);
					break;
				case GRIDDED_SIMPLE:
					computeModule = new GriddedSimpleTransform(this);
					break;
				// SIMPLE and GRIDDED_SIMPLE both build the same transform class, which is why the
				// switch from SIMPLE to GRIDDED_SIMPLE can keep the module.
				case SIMPLE:
					computeModule = new GriddedSimpleTransform(this);
					break;
				case NONE:
					computeModule = new ComputedElementModel(this);
					break;
				// An unhandled method is reported to the display list and then thrown, so the
				// caller never gets a null module.
				default:
					Object[] args = { controlMethod.toString() };
					ErrorProcessor.notifyError(44855, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException(ErrorProcessor.getMessage(44855, args));
			}
		}
		// The settings are pushed into the module on every call, whether it was kept or new.
		return computeModule.updateDiscretization(settings);
	}

	/**
	 * Allocates the runoff routing module.
	 * The surface module is retained if it is the same type.
	 * @param settings the subbasin routing
	 * @return the status from the surface module
	 */
	@Override
	public int configureFlowRouting(ComponentSource settings)
	{
		super.configureFlowRouting(settings);
		SurfaceMethod controlMethod = settings.getSurfaceMethod();
		// A module of a different type is disposed unless the request is the gridded form of the
		// current type, SIMPLE to GRIDDED_SIMPLE or DYNAMIC to GRIDDED_DYNAMIC.
		if (routingModule != null && !routingModule.getType().equals(controlMethod))
		{
			// Both pairs must fail for disposal; matching either keeps the existing holder and its
			// state.
			if ((!controlMethod.equals(SurfaceMethod.GRIDDED_SIMPLE) || !routingModule.getType().equals(SurfaceMethod.SIMPLE)) && (!controlMethod
				.equals(SurfaceMethod.GRIDDED_DYNAMIC) || !routingModule.getType().equals(SurfaceMethod.DYNAMIC)))
			{
				routingModule.dispose();
				routingModule = null;
			}
		}

		if (routingModule == null)
		{
			// Each gridded method shares a holder class with its plain form, matching the pairs
			// that are kept above.
			switch (controlMethod)
			{
				case GRIDDED_SIMPLE:
					// fall through
				case SIMPLE:
					routingModule = new SimpleSurfaceHolder(this);
					break;
				case GRIDDED_DYNAMIC:
					// fall through
				case DYNAMIC:
					routingModule = new DynamicSurfaceHolder(this);
					break;
				case NONE:
					routingModule = new ChannelSurfaceHolder(this);
					break;
				default:
					Object[] args = { controlMethod.toString() };
					ErrorProcessor.notifyError(44856, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException(ErrorProcessor.getMessage(44856, args));
			}
		}

		// The second argument is passed as true on every call here.
		int result = routingModule.setSurface(settings, true);

		return result;
	}

	/**
	 * Gets the loss module.
	 * @return the loss module
	 */
	public LossMethodBase getLossModule()
	{
		return lossModule;
	}

	/**
	 * Initializes the precipitation loss calculation method.
	 * The loss module is retained if it is the same type.
	 * @param settings the loss method to initialize
	 * @return the status from the loss module
	 */
	@Override
	public int configureLoss(HydrologyEvent settings)
	{
		super.configureLoss(settings);
		LossMethod controlMethod = settings.getLossMethod();

		// Unlike canopy and routing, any change of loss type releases the module, even between a
		// gridded and a plain form.
		if (lossModule != null && !lossModule.getMethodType().equals(controlMethod))
		{
			lossModule.release();
			lossModule = null;
		}

		if (lossModule == null)
		{
			// Gridded and plain variants of a method build the same loss class.
			switch (controlMethod)
			{
				case INITIAL_CONSTANT:
					lossModule = new InitialConstantLoss(this);
					break;
				case EXPONENTIAL:
					lossModule = new ExponentialLossMethod(this);
					break;
				case GRIDDED_DEFICIT_CONSTANT:
					// fall through
				case DEFICIT_CONSTANT:
					lossModule = new GreenAmptLossMethod(this);
					break;
				case GRIDDED_SCS_LOSS:
					// fall through
				case SCS_LOSS:
					lossModule = new ScsLoss(this);
					break;
				case GRIDDED_GREEN_AMPT:
					// fall through
				case GREEN_AMPT:
					lossModule = new GreenAmptLoss(this);
					break;
				case LAYERED_GREEN_AMPT:
					lossModule = new LayeredGreenAmptLoss(this);
					break;
				case GRIDDED_SOIL_MOISTURE_ACCOUNT:
					// fall through
				case SOIL_MOISTURE_ACCOUNT:
					lossModule = new SoilMoistureLoss(this);
					break;
				case LOSS_RATE_NONE:
					lossModule = new NoLoss(this);
					break;
				default:
					Object[] args = { controlMethod.toString() };
					ErrorProcessor.notifyError(44850, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException(ErrorProcessor.getMessage(44850, args));
			}
		}

		// Settings are applied on every call, so a kept module also receives the new values.
		return lossModule.applySettings(settings);
	}

	/**
	 * Creates the snow module from the given settings.
	 * @param settings the snow parameters
	 */
	@Override
	public void configureSnow(ElementState settings)
	{
		super.configureSnow(settings);
		// create the snow cell model
		reachModel = SnowCellModel.create(settings, this);
		reachModel.setParameters(settings);
	}

	/**
	 * Initializes the model that determines baseflow.
	 * @param settings additional initialization parameters
	 */
	@Override
	public void configureBaseflow(BaseflowState settings)
	{
		// The module is rebuilt on every call, so any earlier baseflow state is dropped.
		BaseflowMethod controlMethod = settings.getBaseflowMethod();
		switch (controlMethod)
		{
			// All of these methods share the linear baseflow class here.
			case BASEFLOW_NONE:
				// fall through
			case BOUNDED_RECESSION:
				// fall through
			case LINEAR_RESERVOIR:
				// fall through
			case MONTHLY_CONSTANT:
				// fall through
			case NL_BOUSSINESQ:
				// fall through
			case RECESSION:
				baseflowModule = new LinearBaseflow(this);
				break;
			case MESH_LINEAR_RESERVOIR_INTERFLOW:
				// Only the interflow model gets the settings through configure; the linear modules
				// are built without them.
				baseflowModule = new InterflowModel(this);
				baseflowModule.configure(settings);
				break;
			default:
				Object[] args = { controlMethod.getName() };
				ErrorProcessor.notifyError(44860, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException(ErrorProcessor.getMessage(44860, args));
		}
	}

	/**
	 * The recharge of the cell's baseflow module this step (its inflow); without a module, the
	 * marker a grid cell gives.
	 */
	@Override
	public double getRecharge()
	{
		return baseflowModule == null ? super.getRecharge() : baseflowModule.getInflow();
	}

	/** The discharge of the cell's baseflow module this step (its outflow); see getRecharge. */
	@Override
	public double getDischarge()
	{
		return baseflowModule == null ? super.getDischarge() : baseflowModule.getOutflow();
	}

	/**
	 * Gets the baseflow depth.
	 * @return the baseflow depth
	 */
	public double getBaseflowOutflow()
	{
		// Needs applyBaseflow to have run first, or baseflowModule is null here.
		return baseflowModule.getOutflow();
	}

	/**
	 * Initializes a new computational time step.
	 * @param length the run time step length
	 */
	@Override
	public void prepareStep(double length)
	{
		super.prepareStep(length);
		// Fresh weights each step, computed from this step's length.
		stepState = new TimeWeights(this);
		stepState.updateCoefficients(length);
		// Each module is reset only if it exists, but the binding below dereferences canopy,
		// routing and loss without checks, so those three must be set before begin.
		if (computeModule != null) computeModule.getDiscretization().reset();
		if (routingModule != null) routingModule.getSurface().reset();
		if (lossModule != null) lossModule.reset();
		if (baseflowModule != null) baseflowModule.reset();

		ElementSet reachModel_;
		// With no snow model, a state record from the solver's basin state stands in, so
		// bindModules always gets an element set.
		if (reachModel == null)
		{
			reachModel_ = new SnowStateRecord(flowSolver.basinState);
		}
		else
		{
			reachModel_ = reachModel.getElementSet();
		}

		Canopy discretization = computeModule.getDiscretization();
		ComponentSource surface = routingModule.getSurface();
		BasinSimulation surfaceLoss = lossModule.getSimulation();
		// The solver is rebound every step, so a module replaced by an apply call is used from the
		// next begin on.
		flowSolver.bindModules(discretization, reachModel_, surface, surfaceLoss);
	}

	/**
	 * Sets up tracing on or off for this basin module.
	 * @param switchFlag true to turn tracing on otherwise false
	 */
	@Override
	public void setTracing(boolean switchFlag)
	{
		super.setTracing(switchFlag);
		// Tracing reaches only modules already built; modules created later are not switched by
		// this call.
		if (computeModule != null) computeModule.getDiscretization().setTracing(switchFlag);
		if (routingModule != null) routingModule.getSurface().setTracing(switchFlag);
		if (lossModule != null) lossModule.setTracing(switchFlag);
		if (baseflowModule != null) baseflowModule.setTracing(switchFlag);
	}

	/**
	 * Gets the snow module.
	 * @return the snow module
	 */
	public SnowCellModel getReachModel()
	{
		return reachModel;
	}

	/**
	 * Sets the area fraction coefficient.
	 * @param value the computed coefficient
	 */
	public void setCoefficient(double value){coefficient= value;}

	/**
	 * Gets the area fraction coefficient.
	 * @return the computed coefficient
	 */
	public double getCoefficient(){return coefficient;}

	/**
	 * Sets the storage volume.
	 * @param value the storage volume
	 */
	public void setStorageVolume(double value){storageVolume = value;}
	private double getStorageVolume(){return storageVolume;}

	/**
	 * Sets the discharge at the outlet over the time step.
	 * @param value the outlet discharge
	 */
	private void setOutflow(double value){outflow = value;}

	/**
	 * Returns the computed flow at the downstream end of the element.
	 * @return the flow rate
	 */
	@Override
	public double getOutflow(){return outflow;}

	/**
	 * Sets the base outflow scaled to the time step.
	 * @param value the time step dependent depth
	 */
	private void setInflowDepth(double value){inflowDepth = value;}

	/**
	 * Gets the base outflow scaled to the time step.
	 * @return the time step dependent depth
	 */
	public double getInflowDepth(){return inflowDepth;}

	/**
	 * Returns the percolation value.
	 *
	 * @return the value of percolation
	 */
	@Override
	public double getPercolation()
	{
		return percolation;
	}

	/**
	 * Sets the value of percolation.
	 *
	 * @param value
	 *            Value to assign to getPercolation().
	 */
	public void setPercolation(double value)
	{
		percolation = value;
	}

	/**
	 * Returns the evapotranspiration value.
	 *
	 * @return the value of Et
	 */
	public double getEvapotranspiration()
	{
		return evapotranspiration;
	}

	/**
	 * Sets the value of evapotranspiration.
	 *
	 * @param value Value to assign to getEvapotranspiration().
	 */
	public void setEvapotranspiration(double value)
	{
		evapotranspiration = value;
	}

	/**
	 * Returns the deep seepage value.
	 *
	 * @return the value of DeepSeepage
	 */
	public double getDeepSeepage()
	{
		return deepSeepage;
	}

	/**
	 * Sets the value of deep seepage.
	 *
	 * @param value Value to assign to getDeepSeepage().
	 */
	public void setDeepSeepage(double value)
	{
		deepSeepage = value;
	}

	/**
	 * Returns the interflow value.
	 *
	 * @return the value of interflow
	 */
	@Override
	public double getInterflow()
	{
		return interflow;
	}

	/**
	 * Sets the value of interflow.
	 *
	 * @param value Value to assign to getInterflow().
	 */
	public void setInterflow(double value)
	{
		interflow = value;
	}

	/**
	 * Returns the baseflow rate.
	 *
	 * @return the value of BaseflowRate
	 */
	public double getBaseflowRate()
	{
		return baseflowRate;
	}

	/**
	 * Sets the value of BaseflowRate.
	 *
	 * @param value Value to assign to getBaseflowRate().
	 */
	public void setBaseflowRate(double value)
	{
		baseflowRate = value;
	}

	/**
	 * Returns the channel storage.
	 *
	 * @return the value of ChannelStorage
	 */
	public double getChannelStorage()
	{
		return channelStorage;
	}

	/**
	 * Sets the value of channel storage.
	 *
	 * @param value Value to assign to getChannelStorage().
	 */
	public void setChannelStorage(double value)
	{
		channelStorage = value;
	}

	/**
	 * Returns the surface runoff.
	 *
	 * @return the value of SurfaceRunoff
	 */
	public double getSurfaceRunoff()
	{
		return surfaceRunoff;
	}

	/**
	 * Sets the value of SurfaceRunoff.
	 *
	 * @param value Value to assign to getSurfaceRunoff().
	 */
	public void setSurfaceRunoff(double value)
	{
		surfaceRunoff = value;
	}

	/**
	 * Returns the soil moisture value.
	 *
	 * @return the value of SoilMoisture
	 */
	public double getSoilMoisture()
	{
		return soilMoisture;
	}

	/**
	 * Sets the value of SoilMoisture.
	 *
	 * @param value Value to assign to getSoilMoisture().
	 */
	public void setSoilMoisture(double value)
	{
		soilMoisture = value;
	}

	/**
	 * Returns the value of groundwater.
	 *
	 * @return the value of Groundwater
	 */
	public double getGroundwater()
	{
		return groundwater;
	}

	/**
	 * Sets the value of Groundwater.
	 *
	 * @param groundwater_ Value to assign to getGroundwater().
	 */
	public void setGroundwater(double groundwater_)
	{
		groundwater = groundwater_;
	}

	/**
	 * Returns the value of CanopyStorage.
	 *
	 * @return the value of CanopyStorage
	 */
	@Override
	public double getCanopyStorage()
	{
		return canopyStorage;
	}

	/**
	 * Sets the value of CanopyStorage.
	 *
	 * @param value Value to assign to getCanopyStorage().
	 */
	public void setCanopyStorage(double value)
	{
		canopyStorage = value;
	}

	/**
	 * Returns the current value of Snowpack
	 *
	 * @return the value of Snowpack
	 */
	public double getSnowpack()
	{
		return snowpack;
	}

	/**
	 * Sets the value of Snowpack.
	 *
	 * @param value Value to assign to getSnowpack().
	 */
	public void setSnowpack(double value)
	{
		snowpack = value;
	}

	/**
	 * Returns the current value of PondedDepth
	 *
	 * @return the value of PondedDepth
	 */
	public double getPondedDepth()
	{
		return pondedDepth;
	}

	/**
	 * Sets the value of PondedDepth.
	 *
	 * @param value Value to assign to getPondedDepth().
	 */
	public void setPondedDepth(double value)
	{
		pondedDepth = value;
	}

	/**
	 * Runs the processing context.
	 * @param step the time step to process
	 * @return the state flag
	 */
	@Override
	public int runStep(TimeStep step)
	{
		// Any negative status from the base computation stops the step before baseflow runs.
		int result = super.runStep(step);
		if (result < 0) return result;
		baseflowModule.computeStep(step);
		double depth = baseflowModule.getDepth();
		int runTime = step.getIntervalMinutes();
		// Interval minutes converted to seconds, for example 15 minutes gives 900.
		double seconds = runTime * 60;
		double area = getArea();
		// Baseflow depth times seconds, divided by area and by 1000; for example depth 2, 900 s,
		// area 3 gives 0.6.
		setRunoffVolume(depth * seconds / area / 1000.0);

		double stageOutflow = super.getOutflow();
		// Base outflow divided by the step seconds and scaled by 0.001; for example 1800 over 900
		// s gives 0.002.
		double stageInflow = stageOutflow * 0.001 / (runTime * 60.0);

		setInflowDepth(stageInflow);
		double key = getCoefficient();
		// A non-positive coefficient skips the solver entirely and passes the base outflow
		// straight through.
		if (key > 0)
		{
			// Area outside the weighted fraction; a coefficient of 1 makes this zero and leaves
			// the bypass at zero.
			double partialArea = (1.0 - key) * area;
			double bypassarea = 0;
			if (partialArea > 0)
			{
				// outflow from the area outside the weighted part, spread over the weighted part
				bypassarea = stageOutflow * partialArea / seconds * 1000.0;
				// The two lines reduce to stageOutflow times (1 - key) / key, since seconds and
				// 1000 cancel; for example key 0.25 and outflow 8 gives 24.
				bypassarea = bypassarea * seconds / (key * area) / 1000.0;
			}
			double scFactor = 0;
			// The stored volume spread over the weighted area; key 0.5, area 4 and volume 6000
			// gives 3.
			double weightedStorage = getStorageVolume() / (key * area) / 1000.0;
			ComponentSource loader = routingModule.getSurface();
			// Only these two surface types receive the initial storage and bypass; others run with
			// their own state.
			if (loader instanceof StorageRouting)
			{
				loader.setInitialStorage(weightedStorage);
				((StorageRouting) loader).setBypassRate(bypassarea / seconds);
			}
			else if (loader instanceof BypassSurface)
			{
				loader.setInitialStorage(weightedStorage);
				((BypassSurface) loader).setBypassFraction(bypassarea / seconds);
			}

			result = flowSolver.advance(step,getPrecipitation());
			if (loader instanceof StorageRouting)
			{
				// For storage routing the outflow is the storage gained over the initial value,
				// clamped at zero so a drawdown never gives negative flow.
				setOutflow(Math.max(loader.getStorage() - weightedStorage, 0.0));
			}
			else
			{
				setOutflow(loader.getOutflow());
			}
		}
		else
		{
			setOutflow(stageOutflow);
		}

		return result;
	}

	/**
	 * Sets the runoff volume over the time step.
	 * @param value the volume
	 */
	private void setRunoffVolume(double value){runoffVolume = value;}

	/**
	 * Gets the runoff volume over the time step.
	 * @return the volume
	 */
	public double getRunoffVolume(){return runoffVolume;}

	// The 2-D mesh (transform.BasinParameters) hands this cell its results through the setters
	// above; the cell's map variables read them here (see BasinBase.getValue).

	@Override
	public double getHydraulicDepth() { return percolation; }

	@Override
	public double getCellVelocity() { return evapotranspiration; }

	@Override
	public double getBedChange() { return surfaceRunoff; }

	@Override
	public double getClayBedChange() { return interflow; }

	@Override
	public double getClaySedimentConcentration() { return groundwater; }

	@Override
	public double getSiltBedChange() { return baseflowRate; }

	@Override
	public double getSiltSedimentConcentration() { return canopyStorage; }

	@Override
	public double getSandBedChange() { return channelStorage; }

	@Override
	public double getSandSedimentConcentration() { return snowpack; }

	@Override
	public double getGravelSedimentConcentration() { return pondedDepth; }
}
