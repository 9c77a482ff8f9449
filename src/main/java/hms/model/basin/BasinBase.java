package hms.model.basin;

import hec.heclib.util.HecTime;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import app.grid.GridCell;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.ComputedElementModel;
import hms.model.basin.canopy.DynamicTransform;
import hms.model.basin.canopy.ElementModel;
import hms.model.basin.canopy.GriddedSimpleTransform;
import hms.model.basin.definition.BasinInfo;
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
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.ErosionMethod2;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.GridCellRhemErosion;
import hms.model.basin.sediment.GridCellTwoDRhemErosion;
import hms.model.basin.sediment.GridCellTwoDSedimentTransport;
import hms.model.basin.sediment.NoneErosion;
import hms.model.basin.snow.ElementSet;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowCellModel;
import hms.model.basin.snow.SnowStateRecord;
import hms.model.basin.surface.ChannelSurfaceHolder;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.DynamicSurfaceHolder;
import hms.model.basin.surface.SimpleSurfaceHolder;
import hms.model.basin.surface.SurfaceHolder;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ClarkTransform2;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.NullTransform;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformBase;
import hms.model.blend.SimulationStatus;
import hms.model.data.SetDataMode;
import hms.model.data.SpatialVariable;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetParameters;
import hms.model.met.evap.AnnualEvap;
import hms.model.met.evap.EtMethod;
import hms.model.met.evap.EtType;
import hms.model.met.evap.EvapComponent;
import hms.model.met.evap.GriddedPenmanMonteithEvap;
import hms.model.met.evap.GriddedPriestleyTaylorEvap;
import hms.model.met.evap.HamonBasinData;
import hms.model.met.evap.HamonEvap;
import hms.model.met.evap.HargreavesBasinData;
import hms.model.met.evap.HargreavesEvap;
import hms.model.met.evap.MonthlyEvap;
import hms.model.met.evap.NoEvap;
import hms.model.met.evap.PenmanMonteithEvap;
import hms.model.met.evap.PriestleyTaylorEvap;
import hms.model.met.evap.SpecifiedEvap;
import hms.util.DateFormatter;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 *  * A single cell of a gridded basin. It holds the component methods of the
 *  * cell (canopy, surface, loss, channel routing, snow, evapotranspiration
 *  * and erosion), the meteorologic data and the state values computed for it.
 * 
 */
public class BasinBase implements MetProvider, BasinQuantities
{
  public static double unsetValue = -1.0;
  private Subbasin stateStore;
  private InitialState cellState;
  private final GridCell gridCell;
  @Deprecated
  protected static int legacyIndex = 0,
    legacyCount = 0;
  private final HecTime hecTime;
  /**
   *  * Attribute holding default variable source
   */
  protected static SetDataMode defaultVariableSource = SetDataMode.undefined;
  /**
   *  * The precipitation in this step
   */
  private double precipitation;
  /**
   *  * The routed flow at the outlet of this cell
   */
  private double routedFlow;
  /**
   *  * The hydraulic depth of flow.
   */
  private double hydraulicDepth;
  /**
   *  * The elevation of the water surface at this cell.
   */
  private double waterSurfaceElevation;
  /**
   *  * The velocity of flow through this cell.
   */
  private double cellVelocity;
  /**
   *  * The bed change at this cell
   */
  private double bedChange;
  /**
   *  * The Clay bed change at this cell
   */
  private double clayBedChange;
  /**
   *  * The Silt bed change at this cell
   */
  private double siltBedChange;
  /**
   *  * The Sand bed change at this cell
   */
  private double sandBedChange;
  /**
   *  * The Gravel bed change at this cell
   */
  private double gravelBedChange;
  /**
   *  * The sediment concentration in this cell.
   */
  private double sedimentConcentration;
  /**
   *  * The clay sediment concentration in this cell.
   */
  private double claySedimentConcentration;
  /**
   *  * The silt sediment concentration in this cell.
   */
  private double siltSedimentConcentration;
  /**
   *  * The sand sediment concentration in this cell.
   */
  private double sandSedimentConcentration;
  /**
   *  * The gravel sediment concentration in this cell.
   */
  private double gravelSedimentConcentration;
  /**
   *  * Solver that advances the cell through a time step.
   */
  private BasinSolver runner;
  /**
   *  * Canopy model for the cell.
   */
  private ElementModel precipMethod;
  /**
   *  * Surface model for the cell.
   */
  private SurfaceHolder flowRouting;
  /**
   *  * Loss method for the cell.
   */
  private LossMethodBase lossMethod;
  /**
   *  * Channel routing method for the cell.
   */
  private TransformBase channelRouting;
  /**
   *  * Snow model for the cell.
   */
  private SnowCellModel snowModel;
  /**
   *  * Evapotranspiration method for the cell.
   */
  private EvapComponent evapMethod;
  /**
   *  * Erosion method for the cell
   */
  private ErosionMethod2 erosionMethod;
  /**
   *  * Meteorological data
   */
  private final MetParameters meteo;
  /**
   * Set only by writeList, after the snow and loss records were accepted; an early failure leaves
   * it false.
   */
  private boolean outputWritten;

  /**
   *  * BasinCell constructor. Any initialization that must be performed for all
   *  * calculation methods occurs here.
   *  * @param model the grid cell this basin cell belongs to
   * 
   */
  public BasinBase(GridCell model)
  {
    super();
    hecTime = new HecTime();
    // The elevation starts at the same marker value that setEvapValue treats as missing and
    // getRecharge returns. Readers can use this to tell that no elevation was set yet.
    waterSurfaceElevation = -3.4028234663852886E38;
    // gridCell must be assigned before InitialState is built from it on the next line.
    gridCell = model;
    cellState = new InitialState(gridCell);
    stateStore = null;
    // All component methods start null and are created by the configure methods. Until then, most
    // accessors below throw.
    runner = new BasinSolver(this);
    precipMethod = null;
    flowRouting = null;
    lossMethod = null;
    channelRouting = null;
    snowModel = null;
    evapMethod = null;
    erosionMethod = null;
    outputWritten = false;
    meteo = new MetParameters();
  }

  public void dispose()
  {
    // After dispose, every accessor that reads cellState or a component fails. The null checks
    // below make a second dispose call do nothing further.
    cellState = null;
    if (runner != null)
    {
      runner.reset();
      runner = null;
    }

    if (precipMethod != null) {
      precipMethod.release();
      precipMethod = null;
    }
    if (flowRouting != null) {
      flowRouting.dispose();
      flowRouting = null;
    }
    if (lossMethod != null) {
      lossMethod.clearBasin();
      lossMethod = null;
    }
    if (channelRouting != null) {
      channelRouting.reset();
      channelRouting = null;
    }
    if (snowModel != null) {
      snowModel.dispose();
      snowModel = null;
    }
    if (evapMethod != null) {
      evapMethod.reset();
      evapMethod = null;
    }
    if (erosionMethod != null)
    {
      erosionMethod.clearBasin();
      erosionMethod = null;
    }
    // The reference is only dropped here; the Subbasin itself is not disposed.
    stateStore = null;
  }

  public Subbasin getStateStore()
  {
    return stateStore;
  }

  public void setStateStore(Subbasin basin)
  {
    stateStore = basin;
  }

  /**
   *  * Set the cellValue of the cell.
   *  * @param cellArea The cellValue of the cell.
   * 
   */
  public void setCellArea(double cellArea)
  {
    cellState.setValue(cellArea);
  }

  /**
   *  * Perform initialization for an Evaporation Method
   *  * @param evapMethodType the evapotranspiration method data
   *  * @return int - Negative if invalid, zero if successful.
   * 
   */
  public int configureEvap(EtMethod evapMethodType)
  {
    int result = 0;
    EtType localType = evapMethodType.getType();
    // An instance of the same type is reused, so its accumulated state survives reconfiguration.
    // Only the new data is applied through update at the end.
    if (evapMethod != null
      && !evapMethod.getMethod().equals(localType))
    {
      evapMethod.reset();
      evapMethod = null;
    }
    if (evapMethod == null)
    {
      switch (localType)
      {
        case MONTHLY_EVAP:
          evapMethod = new MonthlyEvap(this);
          break;
        case SPECIFIED_ET:
          evapMethod = new SpecifiedEvap(this);
          break;
        case HAMON:
          evapMethod = new HamonEvap(this);
          break;
        case HARGREAVES:
          evapMethod = new HargreavesEvap(this);
          break;
        case PENMAN_MONTEITH:
          evapMethod = new PenmanMonteithEvap(this);
          break;
        case PRIESTLEY_TAYLOR:
          evapMethod = new PriestleyTaylorEvap(this);
          break;
        case GRIDDED_PENMAN_MONTEITH:
          evapMethod = new GriddedPenmanMonteithEvap(this);
          break;
        case GRIDDED_PRIESTLEY_TAYLOR:
          evapMethod = new GriddedPriestleyTaylorEvap(this);
          break;
        case GRIDDED_HARGREAVES:
          evapMethod = new HargreavesBasinData(this);
          break;
        case GRIDDED_HAMON:
          evapMethod = new HamonBasinData(this);
          break;
        case ANNUAL_EVAP:
          evapMethod = new AnnualEvap(this);
          break;
        case INTERPOLATED_ET:
          evapMethod = new SpecifiedEvap(this);
          break;
        case NONE_EVAPOTRANS:
          evapMethod = new NoEvap(this);
          break;
        default:
          Object[] messageBind = new Object[1];
          messageBind[0] = localType.toString();
          ErrorProcessor.
                  notifyError(44853,
                          messageBind,
                          ErrorLevel.ERROR,
                          ErrorDestination.DISPLAYLIST);
          // This path returns -1 instead of throwing, unlike the other configure methods. If a
          // previous method was released above, evapMethod is left null.
          return -1;
      }//end switch
    }//end if
    evapMethod.update(evapMethodType);
    return result;
  }

  /**
   *  * Returns the precipMethod for this Sub-basin.
   *  * @return ElementModel : precipMethod
   * 
   */
  public ElementModel getPrecipMethod()
  {
    return precipMethod;
  }

  /**
   *  * Perform initialization for a canopy transform
   *  * @param canopy The base data object
   *  * @return int - Negative if invalid, zero if successful.
   * 
   */
  public int configurePrecip(Canopy canopy)
  {
    CanopyMethod localType = canopy.getMethod();
    // The existing instance is rebuilt when the canopy type changes, with one exception. A SIMPLE
    // instance is kept when GRIDDED_SIMPLE is requested, because both types use
    // GriddedSimpleTransform. Keeping the instance preserves its state across reconfiguration.
    if (precipMethod != null
      && !precipMethod.getSpecifiedType().equals(localType)
      && !(localType.equals(CanopyMethod.GRIDDED_SIMPLE)
      && precipMethod.getSpecifiedType().equals(CanopyMethod.SIMPLE)))
    {
      precipMethod.release();
      precipMethod = null;
    }
    if (precipMethod == null)
    {
      switch (localType)
      {
        case DYNAMIC:
          precipMethod = new DynamicTransform(this);
          break;
        case GRIDDED_SIMPLE:
        case SIMPLE:
          precipMethod = new GriddedSimpleTransform(this);
          break;
        case NONE:
          precipMethod = new ComputedElementModel(this);
          break;
        default:
          Object[] messageBind = new Object[1];
          messageBind[0] = localType.toString();
          ErrorProcessor.
                  notifyError(44855,
                          messageBind,
                          ErrorLevel.ERROR,
                          ErrorDestination.DISPLAYLIST);
          // The error is reported to the display list before the exception is thrown. If an
          // instance of another type existed, it has already been released and precipMethod stays
          // null.
          throw new IllegalArgumentException(ErrorProcessor.getMessage( 
                  44855, messageBind));
      }//end switch
    }//end if
    return precipMethod.updateDiscretization(canopy);
  }

  /**
   *  * Perform initialization for a surface transform
   *  * @param surface The base data object
   *  * @return int - Negative if invalid, zero if successful.
   * 
   */
  public int configureFlowRouting(ComponentSource surface)
  {
    SurfaceMethod localType = surface.getMethod();
    // An existing surface holder is rebuilt only on a real type change. SIMPLE is kept for
    // GRIDDED_SIMPLE and DYNAMIC is kept for GRIDDED_DYNAMIC, since each pair shares one holder
    // class.
    if (flowRouting != null
      && !flowRouting.getType().equals(localType)
      && !(localType.equals(SurfaceMethod.GRIDDED_SIMPLE)
      && flowRouting.getType().equals(SurfaceMethod.SIMPLE))
      && !(localType.equals(SurfaceMethod.GRIDDED_DYNAMIC)
      && flowRouting.getType().equals(SurfaceMethod.DYNAMIC)))
    {
      flowRouting.dispose();
      flowRouting = null;
    }
    if (flowRouting == null)
    {
      switch (localType)
      {
        case GRIDDED_SIMPLE:
        case SIMPLE:
          flowRouting = new SimpleSurfaceHolder(this);
          break;
        case GRIDDED_DYNAMIC:
        case DYNAMIC:
          flowRouting = new DynamicSurfaceHolder(this);
          break;
        case NONE:
          flowRouting = new ChannelSurfaceHolder(this);
          break;
        default:
          Object[] messageBind = new Object[1];
          messageBind[0] = localType.toString();
          ErrorProcessor.
                  notifyError(44856,
                          messageBind,
                          ErrorLevel.ERROR,
                          ErrorDestination.DISPLAYLIST);
          throw new IllegalArgumentException(ErrorProcessor.getMessage( 
                  44856, messageBind));
      }//end switch
    }//end if
    return flowRouting.setSurface(surface, false);
  }

  /**
   *  * Perform initialization for a loss transform
   *  * @param loss The base data object
   *  * @return int - Negative if invalid, zero if successful.
   * 
   */
  public int configureLoss(HydrologyEvent loss)
  {
    LossMethod localType = loss.getLossRateType();
    // Unlike the canopy and surface methods, any change in the reported loss type forces a new
    // instance. This applies even between a gridded and a non-gridded type that map to the same
    // class below.
    if (lossMethod != null
      && !lossMethod.getLossRateType().equals(localType))
    {
      lossMethod.clearBasin();
      lossMethod = null;
    }
    if (lossMethod == null)
    {
      switch (localType)
      {
        case INITIAL_CONSTANT:
          lossMethod = new InitialConstantLoss(this);
          break;
        case EXPONENTIAL:
          lossMethod = new ExponentialLossMethod(this);
          break;
        case GRIDDED_DEFICIT_CONSTANT:
        case DEFICIT_CONSTANT:
          lossMethod = new GreenAmptLossMethod(this);
          break;
        case GRIDDED_SCS_LOSS:
        case SCS_LOSS:
          lossMethod = new ScsLoss(this);
          break;
        case GRIDDED_GREEN_AMPT:
        case GREEN_AMPT:
          lossMethod = new GreenAmptLoss(this);
          break;
        case LAYERED_GREEN_AMPT:
          lossMethod = new LayeredGreenAmptLoss(this);
          break;
        case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        case SOIL_MOISTURE_ACCOUNT:
          lossMethod = new SoilMoistureLoss(this);
          break;
        case LOSS_RATE_NONE:
          lossMethod = new NoLoss(this);
          break;
        default:
          Object[] messageBind = new Object[1];
          messageBind[0] = localType.toString();
          ErrorProcessor.
                  notifyError(44850,
                          messageBind,
                          ErrorLevel.ERROR,
                          ErrorDestination.DISPLAYLIST);
          throw new IllegalArgumentException(ErrorProcessor.getMessage( 
                  44850, messageBind));
      }//end switch
    }//end if
    return lossMethod.initialize(loss);
  }

  /**
   *  * Baseflow configuration for a cell; does nothing.
   *  * @param type the baseflow data
   * 
   */
  public void configureBaseflow(BaseflowState type)
  {
  }

  /**
   *  * Returns the snow cell model for this Sub-basin.
   *  * @return SnowCellModel
   * 
   */
  public SnowCellModel getSnowModel()
  {
    return snowModel;
  }

  /**
   *  * Perform initialization for a snow modification.
   *  * @param snow The base data object
   * 
   */
  public void configureSnow(ElementState snow)
  {
    // The model created by the first call is kept for the life of the cell. Later calls only pass
    // new parameters to it.
    if (snowModel == null)
    {
      snowModel = SnowCellModel.create(snow, this);
    }
    snowModel.setParameters(snow);
  }

  /**
   * Configure erosion method for the grid cell. If the method has changed, rebuild the erosion method model.
   * 
   * @param erosion the erosion data object
   */
  public void configureErosion(AbstractErosion erosion)
  {
    ErosionMethodType localType = erosion.getErosionMethod();
    if (erosionMethod != null
      && !erosionMethod.getType().equals(localType))
    {
      erosionMethod.clearBasin();
      erosionMethod = null;
    }
    if (erosionMethod == null)
    {
      switch (localType)
      {
        case GRIDDED_RHEM:
          erosionMethod = new GridCellRhemErosion(this);
          break;
        case NONE:
          erosionMethod = new NoneErosion(this);
          break;
        case TWO_D_RHEM:
          erosionMethod = new GridCellTwoDRhemErosion(this);
          break;
        case TWO_D_ST:
          erosionMethod = new GridCellTwoDSedimentTransport(this);
          break;
        default:
          Object[] messageBind = new Object[1];
          messageBind[0] = localType.toString();
          ErrorProcessor.
            notifyError(44859,
              messageBind,
              ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          throw new IllegalArgumentException(ErrorProcessor.
            getMessage(44859, messageBind));
      }
    }
    erosionMethod.setErosion(erosion);
  }

  public EvapComponent getEvapMethod()
  {
    return evapMethod;
  }

  public void configureChannelRouting(Transform param, 
    double wcArea,
    int timeStep)
  {
    if (channelRouting != null)
    {
      channelRouting = null;
    }
    switch (param.getTransformMethod())
    {
      case MOD_CLARK:
        // The cell value from cellState is passed as the cell quantity. setCellArea must therefore
        // be called before this, or routing is set up with whatever value InitialState started
        // with.
        channelRouting = ClarkTransform2.create((ModClarkTransform) param);
        ((ClarkTransform2) channelRouting).
                setupRouting(gridCell.getDistance(), 
                wcArea, 
                cellState.getValue(), 
                timeStep);
        break;
      case TWO_D_DIFFUSION_WAVE:
        // Diffusion-wave cells get a non-null routing object. updateChannelRouting, prepareStep
        // and applyFlag still act on it, but routeFlow does not route through it.
        channelRouting = new NullTransform();
        break;
      default:
        // Any other transform method leaves no routing. getChannelRoutingValue then returns zero,
        // and writeReport and writeList would fail on the null reference.
        channelRouting = null;
        break;
    }//end switch
  }

  /**
   *  * Accessor method for the Cell State value.
   *  * @return Cell State value InitialState
   * 
   */
  public InitialState getCellState()
  {
    return cellState;
  }

  /**
   *  * Returns the cell value.
   *  * @return double the value of the CellState
   * 
   */
  public double getCellValue()
  {
    return cellState.getValue();
  }

  /**
   *  * The cell area, which weights the cell in basin averages.
   */
  @Override
  public double getAreaWeight()
  {
    return getCellValue();
  }

  @Override
  public double getFlowRate()
  {
    return getPrecipitation();
  }

  /**
   *  * The length of the runner's last substep.
   */
  @Override
  public double getLastValue()
  {
    return runner.getTimeStep();
  }

  /**
   *  * Accessor method for the cellIndex property.
   *  * @return the cell index
   * 
   */
  public int getCellIndex()
  {
    return cellState.getCellIndex();
  }

  /**
   *  * Accessor method for the layerIndex property.
   *  * @return the layer index
   * 
   */
  public int getLayerIndex()
  {
    return cellState.getLayerIndex();
  }

  public Element2 getLocation()
  {
    return (gridCell.getLocation());
  }

  public Element2 getElement()
  {
    return getLocation();
  }

  public Element2 asElement()
  {
    return getLocation();
  }

  public Element2 getCell()
  {
    return getLocation();
  }

  /**
   *  * The cell's row and column in its grid: the cell and layer indices of its state.
   */
  public int getRow()
  {
    return getCellIndex();
  }

  public int getColumn()
  {
    return getLayerIndex();
  }

  /**
   *  * The cell area, kept in the cell state; see setCellArea.
   */
  public double getCellArea()
  {
    return getCellValue();
  }

  public LossMethodBase getLossMethod()
  {
    return lossMethod;
  }

  /** The precipitation depth on the cell in the step (set by the subbasin's cell runner). */
  public double getWaterDepth()
  {
    return getPrecipitation();
  }

  /** The deficit the cell's loss account holds, its loss storage (getLossStorage). */
  public double getCumulativeDeficit()
  {
    return lossMethod.getMaximumDeficit();
  }

  /** The water the cell's loss account lets percolate in the step, its deep capacity (getDeepCapacity). */
  public double getDeficitRate()
  {
    return lossMethod.getPercentImpervious();
  }

  /** The cell's column in its grid. */
  public int getX()
  {
    return getColumn();
  }

  /** The cell's row in its grid. */
  public int getY()
  {
    return getRow();
  }

  /**
   *  * Returns the runner for this basin cell.
   *  * @return runner
   * 
   */
  public BasinSolver getRunner()
  {
    return runner;
  }

  /**
   *  * Returns the lag value of the channel routing, or zero if there is none.
   *  * @return the channel routing value
   * 
   */
  public double getChannelRoutingValue()
  {
    // A missing routing reads as zero lag rather than failing.
    return channelRouting == null ? 0.0 : channelRouting.getLagTime();
  }

  public void setPrecipitation (double value)
  {
    this.precipitation = value;
  }

  /**
   *  * Advances the cell through a time step using the current precipitation.
   *  * @param tsi TimeStep timeStep information
   *  * @return int success or failure code
   * 
   */
  /** The excess the cell's surface passed on over the last step (its accumulated outflow). */
  public double getOutflow()
  {
    return flowRouting.getSurface().getAverageRate();
  }

  /** Tracing on or off for the cell's canopy, surface and loss. */
  public void setTracing(boolean tracing)
  {
    if (precipMethod != null)
    {
      precipMethod.getDiscretization().setTracing(tracing);
    }
    if (flowRouting != null)
    {
      flowRouting.getSurface().setTracing(tracing);
    }
    if (lossMethod != null)
    {
      lossMethod.setTracing(tracing);
    }
  }

  public int runStep(TimeStep tsi)
  {
    int success = 0;
    // The precipitation used is whatever setPrecipitation last stored. It is not cleared between
    // steps.
    return runner.advance(tsi, precipitation);
  }

  /**
   *  * Sets the timeStep for the erosion method
   *  * @param timeStep - int
   * 
   */
  public void setErosionStep(int timeStep)
  {
    // configureErosion must have run first; erosionMethod is not null-checked.
    erosionMethod.setTimeStep(timeStep);
  }

  /**
   *  * Returns the erosion rate multiplied by the cell value.
   *  * @return double
   * 
   */
  @Override
  public double getStorage()
  {
    // The erosion rate is scaled by the cell value. For example, a rate of 0.5 on a cell value of
    // 2.0 gives 1.0. An erosion method must be configured first.
    return erosionMethod.getErosionRate() * getCellValue();
  }

  /**
   *  * Routes the average flow through a sub-basin at the current time step.
   *  * @param prevDate LocalDateTime date of the last time step
   *  * @return int - Negative if the flow is negative, zero otherwise.
   * 
   */
  public int routeFlow(LocalDateTime prevDate)
  {
    int result = 0;
    double flow = flowRouting.getSurface().getAverageRate();
    // Zero flow is still routed. Only a negative average rate is rejected, with the cell index,
    // layer and previous date in the message. In that case routedFlow keeps its value from the
    // last successful step.
    if (flow >= 0.0)
    {
      // Only Clark routing updates routedFlow. For other routing objects, the field keeps its
      // previous value, which starts at zero.
      if (channelRouting instanceof ClarkTransform2)
      {
        routedFlow = ((ClarkTransform2) channelRouting).
                routeStep(flow, prevDate);
      }
    }
    else
    {
      String estr = getCellIndex() + ", " + getLayerIndex();
      Object[] oa =
      {
        estr,
        DateFormatter.formatDateTime(prevDate)
      };
      ErrorProcessor.notifyError(44854,
              oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result = -1;
    }
    return result;
  }

  /**
   *  * Accessor method for the routedFlow value.
   *  * @return the flow
   * 
   */
  public double getRoutedFlow()
  {
    return routedFlow;
  }

  public double getWaterSurfaceElevation()
  {
    return waterSurfaceElevation;
  }

  public void setWaterSurfaceElevation(double value)
  {
    waterSurfaceElevation = value;
  }

  public double getHydraulicDepth()
  {
    return hydraulicDepth;
  }

  public void setHydraulicDepth(double value)
  {
    hydraulicDepth = value;
  }

  public double getCellVelocity()
  {
    return cellVelocity;
  }

  public void setCellVelocity(double value)
  {
    cellVelocity = value;
  }

  public double getBedChange()
  {
    return bedChange;
  }

  public void setBedChange(double value)
  {
    bedChange = value;
  }

  public double getClayBedChange()
  {
    return clayBedChange;
  }

  public void setClayBedChange(double value)
  {
    clayBedChange = value;
  }

  public double getSiltBedChange()
  {
    return siltBedChange;
  }

  public void setSiltBedChange(double value)
  {
    siltBedChange = value;
  }

  public double getSandBedChange()
  {
    return sandBedChange;
  }

  public void setSandBedChange(double value)
  {
    sandBedChange = value;
  }

  public double getGravelBedChange()
  {
    return gravelBedChange;
  }

  public void setGravelBedChange(double value)
  {
    gravelBedChange = value;
  }

  public double getSedimentConcentration()
  {
    return sedimentConcentration;
  }

  public void setSedimentConcentration(double value)
  {
    sedimentConcentration = value;
  }

  public double getClaySedimentConcentration()
  {
    return claySedimentConcentration;
  }

  public void setClaySedimentConcentration(double value)
  {
    claySedimentConcentration = value;
  }

  public double getSiltSedimentConcentration()
  {
    return siltSedimentConcentration;
  }

  public void setSiltSedimentConcentration(double value)
  {
    siltSedimentConcentration = value;
  }

  public double getSandSedimentConcentration()
  {
    return sandSedimentConcentration;
  }

  public void setSandSedimentConcentration(double value)
  {
    sandSedimentConcentration = value;
  }

  public double getGravelSedimentConcentration()
  {
    return gravelSedimentConcentration;
  }

  public void setGravelSedimentConcentration(double value)
  {
    gravelSedimentConcentration = value;
  }

  // BEGIN SETTERS/GETTERS FOR METEROLOGIC DATA
  /**
   *  * Sets the rainfall depth; a missing value is replaced by zero.
   *  * @param depth the amount of rainfall to apply
   *  * @return int - Negative if the value was missing, zero otherwise.
   * 
   */
  public int setRainfallDepth(double depth)
  {
    int result = 0;
    // A missing value is stored as zero rather than skipped, so later reads see no rainfall. The
    // -1 result is the caller's only sign that data was absent.
    if (FileUtil.isMissingValue(depth))
    {
      depth = 0.0;
      result = -1;
    }
    getMet().setPrecipitation(depth);
    return result;
  }

  /**
   *  * Sets the rainfall rate; a missing value is replaced by zero.
   *  * @param rate the rainfall rate
   *  * @return int - Negative if the value was missing, zero otherwise.
   * 
   */
  public int setRainfallRate(double rate)
  {
    int result = 0;
    if (FileUtil.isMissingValue(rate))
    {
      rate = 0.0;
      result = -1;
    }
    // The rain rate has no MetParameters slot (see WAVE.md); the cell keeps it.
    rainfallRate = rate;
    return result;
  }

  // The MetParameters slot each value is kept in (settled in WAVE.md: the readers and the station
  // fillers agree on it).

  public void setTemperatureMin(double temp)
  {
    getMet().setPressure(temp);
  }

  public void setTemperatureMax(double temp)
  {
    getMet().setCloudCover(temp);
  }

  /** Relative humidity goes to the relative humidity slot; a dew point (or its stand-in) to the dew point slot. */
  public void setHumidity(double value)
  {
    if (HumidityMeasureType.RELATIVE_HUMIDITY.equals(getMet().getHumidityType()))
    {
      getMet().setRadiationMin(value);
    }
    else
    {
      getMet().setEvaporationMin(value);
    }
  }

  public void setWindSpeed(double value)
  {
    getMet().setTemperatureMin(value);
  }

  public void setSolarRadiation(double value)
  {
    getMet().setLatitude(value);
  }

  public void setLongwave(double value)
  {
    getMet().setWindHeight(value);
  }

  // Net shortwave, pack temperature and snow depth have no MetParameters slot; the cell keeps them.

  public void setNetShortwave(double value)
  {
    netShortwave = value;
  }

  public void setPackTemperature(double value)
  {
    packTemperature = value;
  }

  public void setSnowDepth(double value)
  {
    snowDepth = value;
  }

  /** The air temperature of the step. */
  public void setAirTemperature(double value)
  {
    getMet().setAirTemperature(value);
  }

  /** The mean air temperature (the humidity slot, as MetComponent.fillValues and HamonEt keep it). */
  public void setAverageTemperature(double value)
  {
    getMet().setMeanTemperature(value);
  }

  public void setShortwave(double value)
  {
    setSolarRadiation(value);
  }

  /** The daily maximum (clear-sky) shortwave, beside the interval value. */
  public void setAltShortwave(double value)
  {
    getMet().setLongitude(value);
  }

  /** The atmospheric pressure computed for the cell (the elevation slot, see getAirPressure). */
  public void setComputedValue(double value)
  {
    getMet().setElevation(value);
  }

  private double rainfallRate;
  private double netShortwave;
  private double packTemperature;
  private double snowDepth;

  public void setMetData(HumidityMeasureType humidityType)
  {
    getMet().setHumidityType(humidityType);
  }
 

  public int setEvapValue(double value)
  {
    int code = 0;
    // The missing marker is recognised only by exact equality with -3.4028234663852886E38, the
    // same value the constructor gives waterSurfaceElevation. In that case zero is stored and -1
    // is returned.
    if (value == -3.4028234663852886E38)
    {
      value = 0.0;
      code = -1;
    }
    // This requires configureEvap to have succeeded; with no evap method set, this throws.
    evapMethod.setValue(value);
    return code;
  }

  /**
   *  * Writes the current results to the spatial variable object, dispatching
   *  * to the specific components where needed.
   *  * @param var the SpatialVariable object that will contain the model results for this step
   *  * @param index int the index of the cell in the variable
   * 
   */
  public void writeSpatialValue(SpatialVariable var, int index)
  {
    // Types handled with addValue accumulate into the slot at index, so repeated calls within a
    // step add again. Types handled with setValue overwrite the slot.
    switch (var.getType())
    {
      case AIR_TEMPERATURE:
        var.setValue(index, getInfiltration());
        break;
      case ALBEDO:
      case ATI:
      case ATMOSPHERIC_PRESSURE:
      case COLD_CONTENT:
      case COLD_CONTENT_ATI:
      case HEAT_DEFICIT:
      case HUMIDITY:
      case LIQUID_WATER_CONTENT:
      case LONGWAVE_RADIATION:
      case MELT_RATE_ATI:
      case NET_SHORTWAVE_RADIATION:
      case PACK_CONDENSATION:
      case PACK_ENERGY:
      case PACK_SUBLIMATION:
      case PACK_TEMPERATURE:
      case SNOW_DEPTH:
      case SOLAR_SHADING_COEFFICIENT:
      case SURFACE_TEMPERATURE:
      case SWE:
      case WIND_SPEED:
        {
        // Snow variables are written by the snow element set itself. With no snow model, the slot
        // is left as it was.
        ElementSet snow = getElementSet();
        if (snow != null)
        {
          snow.setValue(var, index);
        }
        break;
      }
      case CUM_LOSS:
      case INC_LOSS:
        var.addValue(index, getLossCapacity());
        break;
      case MOISTURE_DEFICIT:
        var.setValue(index, getLossStorage());
        break;
      case CUM_EXCESS:
      case INC_EXCESS:
        var.addValue(index, getSurfaceExcess());
        break;
      case CUM_PRECIP:
      case INC_PRECIP:
        var.addValue(index, getPrecipitation());
        break;
      // These types leave the variable untouched rather than reaching the default branch.
      case FLOW_DEPTH:
      case FACE_VELOCITY:
      case UNDEFINED:
        break;
      case WATER_SURFACE_ELEVATION:
        var.setValue(index, getWaterSurfaceElevation());
        break;
      case HYDRAULIC_DEPTH:
        var.setValue(index, getHydraulicDepth());
        break;
      case CELL_VELOCITY:
        var.setValue(index, getCellVelocity());
        break;
      case BED_CHANGE:
        var.setValue(index, getBedChange());
        break;
      case CLAY_BED_CHANGE:
        var.setValue(index, getClayBedChange());
        break;
      case SILT_BED_CHANGE:
        var.setValue(index, getSiltBedChange());
        break;
      case SAND_BED_CHANGE:
        var.setValue(index, getSandBedChange());
        break;
      case GRAVEL_BED_CHANGE:
        var.setValue(index, getGravelBedChange());
        break;
      case SEDIMENT_CONCENTRATION:
        var.setValue(index, getSedimentConcentration());
        break;
      case CLAY_SEDIMENT_CONCENTRATION:
        var.setValue(index, getClaySedimentConcentration());
        break;
      case SILT_SEDIMENT_CONCENTRATION:
        var.setValue(index, getSiltSedimentConcentration());
        break;
      case SAND_SEDIMENT_CONCENTRATION:
        var.setValue(index, getSandSedimentConcentration());
        break;
      case GRAVEL_SEDIMENT_CONCENTRATION:
        var.setValue(index, getGravelSedimentConcentration());
        break;
      default:
        // Any type not listed above fails here, so a new spatial variable type needs its own case.
        throw new IllegalArgumentException("Unknown spatial variable type: " 
          + var.getType());
    }//end switch
  }

  /**
   *  * Returns the soil moisture layer when the loss method is soil moisture accounting.
   *  * @param layer int the soil layer of interest
   *  * @return the layer value, or null for other loss methods
   * 
   */
  @Override
  public BasinLayerValue getMoistureState(int layer)
  {
    // Only the exact SOIL_MOISTURE_ACCOUNT type is cast. Any other reported type gives null, and
    // callers must handle that. lossMethod must be configured, or this throws.
    if (lossMethod.getLossRateType().equals(LossMethod.SOIL_MOISTURE_ACCOUNT))
    {
      return ((SoilMoistureLoss) lossMethod).getLayer(layer);
    }
    return null;
  }

  public double getPrecipitation()
  {
    return precipitation;
  }

  @Override
  public double getInfiltration()
  {
    return this.getMet().getPrecipitationMin();
  }

  @Override
  public double getRunoff()
  {
    return this.getMet().getMeanTemperature();
  }

  @Override
  public double getPercolation()
  {
    return this.getMet().getPressure();
  }

  @Override
  public double getInterflow()
  {
    return this.getMet().getCloudCover();
  }

  @Override
  public double getStorageIn()
  {
    return this.getMet().getWindHeight();
  }

  @Override
  public double getStorageOut()
  {
    return this.getMet().getLatitude();
  }

  @Override
  public double getDeficit()
  {
    return this.getMet().getLongitude();
  }

  @Override
  public double getSediment()
  {
    return sedimentConcentration;
  }

  @Override
  public double getSurplus()
  {
    return this.getMet().getTemperature().getMin();
  }

  @Override
  public double getBaseflowIn()
  {
    return this.getMet().getEvaporationMin();
  }

  @Override
  public double getBaseflowOut()
  {
    return this.getMet().getRadiationMin();
  }

  @Override
  public double getLeakage()
  {
    return this.evapMethod.getValue();
  }

  @Override
  public double getLossStorage()
  {
    return this.lossMethod.getMaximumDeficit();
  }

  @Override
  public double getCanopyStorage()
  {
    return this.precipMethod.getDiscretization().
      getCurrentStorage();
  }

  @Override
  public double getCanopyPotentialEt()
  {
    return this.precipMethod.getDiscretization().getAccumulatedEt();
  }

  @Override
  public double getCanopyEt()
  {
    return this.precipMethod.getUpperBound();
  }

  public double getCanopyLowerBound()
  {
    return this.precipMethod.getLowerBound();
  }

  @Override
  public double getCanopyExcess()
  {
    return this.precipMethod.getDefaultValue();
  }

  /**
   * The surface's are the cell's surface records of the step as the subbasin's surface sums them
   * (SurfaceComputation.accumulateWeighted): its storage, excess rate and ET (getDepth).
   */
  @Override
  public double getSurfaceStorage()
  {
    return this.flowRouting.getVolume();
  }

  @Override
  public double getSurfaceExcess()
  {
    return this.flowRouting.getSurface().getAverageRate();
  }

  @Override
  public double getSurfaceEt()
  {
    return this.flowRouting.getSurface().getDepth();
  }

  @Override
  public double getLossOutflow()
  {
    return this.lossMethod.getDeficitOrZero();
  }

  @Override
  public double getLayerStorage(int layer)
  {
    double result = 0;
    // Zero is returned for every loss type except LAYERED_GREEN_AMPT, so callers cannot tell an
    // empty layer from a method without layers.
    if (lossMethod.getLossRateType().equals(LossMethod.LAYERED_GREEN_AMPT))
    {
      result = ((LayeredGreenAmptLoss) lossMethod).getLayerDepth(layer);
    }
    return result;
  }

  @Override
  public double getLossRate()
  {
    return this.lossMethod.getScaleOrZero();
  }

  @Override
  public double getLayerCapacity(int layer)
  {
    double result = 0;
    if (lossMethod.getLossRateType().equals(LossMethod.LAYERED_GREEN_AMPT))
    {
      result = ((LayeredGreenAmptLoss) lossMethod).getLayerStorage(layer);
    }
    return result;
  }

  @Override
  public double getLossCapacity()
  {
    return this.lossMethod.getLossAmount();
  }

  @Override
  public double getDeepStorage()
  {
    return this.lossMethod.getPercolationRate();
  }

  @Override
  public double getDeepCapacity()
  {
    return this.lossMethod.getPercentImpervious();
  }

  /**
   * Returns recharge quantity.
   *
   * @return a <code>double</code>
   */
  @Override
  public double getRecharge()
  {
    // The same marker value is always returned, whatever the state of the cell. setEvapValue
    // treats this value as missing.
    return -3.4028234663852886E38;
  }

  /**
   * Returns discharge quantity.
   *
   * @return a <code>double</code>
   */
  @Override
  public double getDischarge()
  {
    // Like getRecharge, this always returns the marker value.
    return -3.4028234663852886E38;
  }

//END METHODS IMPLEMENTING BASIN QUANTITIES

//END SETTERS/GETTERS FOR METEOROLOGIC DATA
  /**
   * Returns an element set.
   *
   * @return an <code>ElementSet</code>
   */
  @Override
  public ElementSet getElementSet()
  {
    if (snowModel != null)
    {
      return snowModel.getState();
    }
    return null;
  }

  /**
   *  * Update the channel routing for the cell model. Called when the time step changes.
   *  * @param timeStep the current time step
   * 
   */
  public void updateChannelRouting(int timeStep)
  {
    if (channelRouting != null)
    {
      channelRouting.setTimeStep(timeStep);
    }
  }

  /**
   *  * Prepares the model for the next timeStep.
   * 
   */
  public void prepareStep(double delta)
  {
    if (precipMethod != null)
    {
      precipMethod.getDiscretization().resetParameters();
    }
    if (flowRouting != null)
    {
      flowRouting.getSurface().initSeries();
    }
    if (lossMethod != null)
    {
      lossMethod.reset();
    }
    if (channelRouting != null)
    {
      channelRouting.start();
    }
    ElementSet element;
    if (snowModel == null)
    {
      // With no snow model, a new SnowStateRecord is built from the runner's basin state on every
      // call, so no snow state carries over between steps.
      element = new SnowStateRecord(runner.basinState);
    }
    else
    {
      element = snowModel.getState();
    }
    // These three lines dereference precipMethod, flowRouting and lossMethod without a null check,
    // unlike the resets above. configurePrecip, configureFlowRouting and configureLoss must all
    // have run before the first prepareStep, or this throws a NullPointerException.
    Canopy canopy = precipMethod.getDiscretization();
    ComponentSource surface = flowRouting.getSurface();
    BasinSimulation loss = lossMethod.getAccount();
    // Modules are bound after the resets above, so the runner receives components already prepared
    // for the new step. The same canopy, surface and loss objects are bound again on every call.
    getRunner().bindModules(canopy, element, surface, loss);
    if (erosionMethod != null)
    {
      erosionMethod.reset();
    }
  }

  /**
   *  * Notifies the basin model that the time step has changed.
   *  * @param timeStep the current time step
   * 
   */
  public void applyStep(TimeStep timeStep)
  {
    // Channel routing and erosion are not notified here. Channel routing gets its step through
    // updateChannelRouting.
    if (precipMethod != null)
    {
      precipMethod.getDiscretization().onTimeStep(timeStep);
    }
    if (flowRouting != null)
    {
      flowRouting.getSurface().setMethodSetting(timeStep);
    }
    if (lossMethod != null)
    {
      lossMethod.getAccount().setTimeStep(timeStep);
    }
    if (snowModel != null)
    {
      snowModel.getState().applyChange(timeStep);
    }
  }

  /**
   *  * Sets the enabled flag on all the solution methods within the cell.
   *  * @param flag boolean True: methods enabled, False: disabled
   * 
   */
  public void applyFlag(boolean flag)
  {
    // Snow and erosion methods are not affected by the flag.
    if (precipMethod != null)
    {
      precipMethod.getDiscretization().setEnabled(flag);
    }
    if (flowRouting != null)
    {
      flowRouting.getSurface().setActive(flag);
    }
    if (lossMethod != null)
    {
      lossMethod.setFlag(flag);
    }
    if (channelRouting != null)
    {
      channelRouting.setUseResidual(flag);
    }
  }

  /**
   *  * Writes the state of the loss method.
   *  * @param flag SimulationStatus
   *  * @param idx ParameterValue
   * 
   */
  public void writeState(SimulationStatus flag, ParameterValue idx)
  {
    // Only the loss method has state to write; nothing happens when it is not configured.
    if (lossMethod != null)
    {
      lossMethod.updateState(flag, idx);
    }
  }

  /**
   *  * Write out program input parameters.
   *  * @param out PrintWriter the writer object to be used
   *  * @return int - Negative on failure.
   * 
   */
  public int writeReport(PrintWriter out)
  {
    // The header is written before any component. On an early failure return, no "End Grid Cell"
    // line follows it.
    out.println("  GridCell: " + getCellIndex() + "," + getLayerIndex());
    int code;
    if (snowModel != null)
    {
      code = snowModel.writeSummary(out);
      if (code < 0)
      {
        return code;
      }
    }
    // Snow is optional here, but lossMethod and channelRouting are dereferenced unconditionally,
    // so both must be configured.
    code = lossMethod.writeSummary(out);
    if (code < 0)
    {
      return code;
    }
    // A negative code from the channel routing is returned only after the end marker has been
    // written.
    code = channelRouting.writeParameters(out);
    out.println("  End Grid Cell:");
    return code;
  }

  /**
   *  * Accessor method to see this instance has written.
   *  * @return boolean true: written
   * 
   */
  public boolean isOutputWritten()
  {
    return (outputWritten);
  }

  /**
   *  * Passes the records to the snow, loss and channel routing methods.
   *  * @param records ParsedLines to be processed
   *  * @return int - Negative on failure.
   * 
   */
  public int writeList(List<ParsedLine> records)
  {
    // Records go to snow, loss and channel routing in the same order writeReport writes them.
    int code;
    if (snowModel != null)
    {
      code = snowModel.processInitialValues(records);
      if (code < 0)
      {
        return code;
      }
    }
    code = lossMethod.applyLossRecords(records);
    if (code < 0)
    {
      return code;
    }
    code = channelRouting.readParameters(records);
    // The flag is set even when the channel routing returns a negative code. Only earlier failures
    // leave it false.
    outputWritten = true;
    return (code);
  }

  @Override
  public MetParameters getMet()
  {
    return meteo;
  }

  /**
   * The field is static, so the value applies to every cell at once.
   */
  public static void setDefaultVariableSource(SetDataMode source)
  {
    defaultVariableSource = source;
  }

  public BasinInfo getBasinInfo()
  {
    return gridCell.getCell();
  }

  public GridCell getGridCell()
  {
    return gridCell;
  }

  public double getDistance()
  {
    return gridCell.getDistance();
  }
}
