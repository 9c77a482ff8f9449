package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.BasinEditorBase;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.diverter.ConstantDiverter;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.DiversionFlowEvent;
import hms.model.basin.diverter.EfficiencySediment;
import hms.model.basin.diverter.InflowDiversionDiverter;
import hms.model.basin.diverter.NoneDiverter;
import hms.model.basin.diverter.PumpDiverter;
import hms.model.basin.diverter.SedimentHandler;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.diverter.SpecifiedDiverter;
import hms.model.basin.diverter.SpecifiedLoadSediment;
import hms.model.basin.diverter.WeirDiverter;
import hms.model.basin.diverter.ZeroSediment;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.data.summary.DiversionResult;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Diversion extends ComputedBasin {
// -------------------------- STATIC FIELDS --------------------------

    /** Diagnostic logger */
    private static Logger LOGGER = Logger.getLogger( Diversion.class.getName() );

// -------------------------- INSTANCE FIELDS --------------------------

    /** Diversion links target basin element to divert flow to */
    private DiversionLink divertTo;

    /** Diverted flow time series */
    private SimulationTimeSeries divertedFlowSeries;
    
    /** Unregulated diverted flow time series */
    private SimulationTimeSeries unregulatedDivertedFlowSeries;

    /** Manage the rules that backcompute the diverted flow
     *  outflow and the rules that limit the diverted flow.
     */
    private DiversionFlowEvent diverter = new NoneDiverter( this );

    /** Manage how sediment is moved by a diversion. */
    private SedimentHandler sediment;

    // Guards the diverter and sediment while gage references are attached.
    private final java.util.concurrent.locks.ReentrantLock dataLock = new java.util.concurrent.locks.ReentrantLock();

    /** Diverted sediment time series of the basin element */
    private DivertedSedimentSeries divertedSedimentSeries;

    /** Diverted flow of the last inflow computation */
    private double lastDivertedFlow;

    /** Clarifies completed computation state */
    private boolean computed;

// -------------------------- CONSTRUCTORS --------------------------

    /**
     * Construct a diversion basin element.
     *
     * @param builder element builder.
     */
    public Diversion( ComponentBuilder builder ) {
        super( builder );
        this.divertTo = null;
        this.divertedSedimentSeries = null;
        this.sediment = null;
    }

    /**
     * Constructor
     *
     * @param newOwner  owner
     * @param original  the model to copy
     */
    public Diversion( BasinModel2 newOwner, Diversion original ) {
        super( newOwner, original );
        this.divertTo = null;
        // The diverter is deep-copied with this element as owner, but the link is not. A copied
        // diversion starts with no target.
        this.diverter = copyDiverter( original.diverter );
        this.divertedSedimentSeries = null;
        this.sediment = null;
        // isSedimentComputed is evaluated on the new element after super has copied its settings.
        // Sediment is copied only when the copy will compute it.
        if ( isSedimentEnabled() ) {
            copySediment( original.sediment );
        }
    }

// -------------------------- METHODS - BASINELEMENT2 --------------------------

    /** The diverter's limits are typed in the diversion's units, as its area is, so they take its unit system with it. */
    @Override
    public void setUnitSystem( int unitSystem ) {
        super.setUnitSystem( unitSystem );
        if ( this.diverter != null ) {
            this.diverter.setUnitSystem( unitSystem );
        }
    }

    /**
     * Reset model
     */
    @Override
    public void reset() {
        // The order is link, diverter, then sediment, then the inherited reset. After this call
        // both diverter and sediment are null until they are set again.
        if ( this.divertTo != null ) {
            this.divertTo.disconnect();
            this.divertTo = null;
        }
        if ( this.diverter != null ) {
            this.diverter.dispose();
            this.diverter = null;
        }
        if ( this.sediment != null ) {
            this.sediment.dispose();
            this.sediment = null;
        }
        this.divertedSedimentSeries = null;
        super.reset();
    }

    /**
     * Resets the component for a model run
     *
     * worker method to do the work for a prepareRun call.
     */
    @Override
    protected void updateSediment() {
        super.updateSediment();
        // Before a run the handler must exist when sediment is computed; a ZERO handler is created
        // if none was set. When sediment is not computed, any stale handler is disposed.
        if ( isSedimentEnabled() ) {
            getSedimentOrCreate();
        } else {
            clearSediment();
        }
    }

    private SedimentHandler getSedimentOrCreate() {
        if ( this.sediment == null ) {
            // The default sediment method is ZERO. setSedimentMethod also notifies the sediment
            // listeners.
            setSedimentMethod( SedimentMethod.ZERO );
        }
        return this.sediment;
    }

    /**
     * Remove sediment computation.
     */
    private void clearSediment() {
        if ( this.sediment != null ) {
            this.sediment.dispose();
        }
        this.sediment = null;
    }

    /**
     * copy diverter
     */
    private DiversionFlowEvent copyDiverter( DiversionFlowEvent original ) {
        // Each diverter method has a copy constructor bound to this element. An unknown method
        // throws, so every new DiversionCapEvent value needs a case here.
        DiversionFlowEvent copy = null;
        DiversionCapEvent method = original.getType();

        switch ( method ) {
            case INFLOW_DIVERSION:
                copy = new InflowDiversionDiverter( (InflowDiversionDiverter) original, this );
                break;

            case LATERAL_WEIR:
                copy = new WeirDiverter( (WeirDiverter) original, this );
                break;

            case PUMP:
                copy = new PumpDiverter( (PumpDiverter) original, this );
                break;

            case CONSTANT:
                copy = new ConstantDiverter( (ConstantDiverter) original, this );
                break;

            case NONE:
                copy = new NoneDiverter( (NoneDiverter) original, this );
                break;

            case SPECIFIED:
                copy = new SpecifiedDiverter( (SpecifiedDiverter) original, this );
                break;

            default:
                throw new IllegalArgumentException( "Diversion.copyDiverter: method = " + method );
        }
        return copy;
    }

    /**
     * set sediment algorithm
     */
    private synchronized SedimentHandler updateSedimentMethod( SedimentMethod newMethod ) {
        // The handler is replaced only when none exists or the method differs, so setting the same
        // method keeps its data and fires no event.
        if ( this.sediment == null || !this.sediment.getMethod().equals( newMethod ) ) {
            SedimentHandler oldSediment = this.sediment;

            // Any method other than EFFICIENCY or SPECIFIED_LOAD falls back to a ZERO handler.
            if ( newMethod.equals( SedimentMethod.EFFICIENCY ) ) {
                this.sediment = new EfficiencySediment( this );
            } else if ( newMethod.equals( SedimentMethod.SPECIFIED_LOAD ) ) {
                this.sediment = new SpecifiedLoadSediment( this );
            } else {
                this.sediment = new ZeroSediment( this );
            }
            if ( oldSediment != null ) {
                // The new handler copies shared settings from the old one before the old one is
                // disposed. Disposing first would lose that data.
                this.sediment.copyFrom( oldSediment );
                oldSediment.dispose();
                oldSediment = null;
            }
            notifySedimentListeners();
        }
        return this.sediment;
    }

    /**
     * copy sediment
     */
    private synchronized SedimentHandler copySediment( SedimentHandler original ) {
        // Any existing handler is disposed before copying. If the original is null, or its method
        // is not one of the three known ones, sediment ends up null.
        if ( this.sediment != null ) {
            this.sediment.dispose();
            this.sediment = null;
        }
        if ( original != null ) {
            SedimentMethod newMethod = original.getMethod();

            if ( newMethod.equals( SedimentMethod.EFFICIENCY ) ) {
                this.sediment = new EfficiencySediment( (EfficiencySediment) original, this );
            } else if ( newMethod.equals( SedimentMethod.SPECIFIED_LOAD ) ) {
                this.sediment = new SpecifiedLoadSediment( (SpecifiedLoadSediment) original, this );
            } else if ( newMethod.equals( SedimentMethod.ZERO ) ) {
                this.sediment = new ZeroSediment( (ZeroSediment) original, this );
            } else {
                this.sediment = null;
            }
        }
        return this.sediment;
    }

    /**
     * Get associated sediment computation.
     * @return associated sediment computation
     */
    public synchronized SedimentHandler getSediment() {
        return this.sediment;
    }

    /**
     * set sediment algorithm
     */
    public synchronized SedimentHandler setSedimentMethod( SedimentMethod sedimentMethod ) {
        updateSedimentMethod( sedimentMethod );
        return this.sediment;
    }

    /**
     * Get associated flow event.
     * 
     * @return associated flow event
     */
    public synchronized DiversionFlowEvent getDiverter() {
        return this.diverter;
    }

    /**
     * Get associated diversion method (capping method.)
     * 
     * @return associated diversion method
     */
    public synchronized DiversionCapEvent getDiverterType() {
        if ( this.diverter != null ) {
            return this.diverter.getType();
        } else {
            return DiversionCapEvent.UNSPECIFIED;
        }
    }

    /**
     * Set the name of the Computed Basin.
     * 
     * @param basinName Name of the basin it is associated to.
    */
    @Override
    public void setName( String basinName ) {
        // A rename that differs only in a way the name comparator treats as equal is ignored, so
        // no change is propagated.
        if ( (this.getName() != null) &&
             (basinName != null) &&
             (DataUtil.getNameComparator().compare( this.getName(), basinName ) == 0) ) {
            return;
        }
        super.setName( basinName );
    }

    
    /**
     * Set associated diversion method (capping method.)
     * 
     * @return associated diverter
     */
    public synchronized DiversionFlowEvent setDiverterType( DiversionCapEvent newMethod ) {
        // As with sediment, choosing the current method keeps the existing diverter and its data.
        // Choosing a different method discards the old diverter's data.
        if ( this.diverter == null || !(this.diverter.getType().equals( newMethod )) ) {
            if ( this.diverter != null ) {
                this.diverter.dispose();
                this.diverter = null;
            }
            if ( newMethod.equals( DiversionCapEvent.INFLOW_DIVERSION ) ) {
                this.diverter = new InflowDiversionDiverter( this );
            } else if ( newMethod.equals( DiversionCapEvent.LATERAL_WEIR ) ) {
                this.diverter = new WeirDiverter( this );
            } else if ( newMethod.equals( DiversionCapEvent.PUMP ) ) {
                this.diverter = new PumpDiverter( this );
            } else if ( newMethod.equals( DiversionCapEvent.CONSTANT ) ) {
                this.diverter = new ConstantDiverter( this );
            } else if ( newMethod.equals( DiversionCapEvent.SPECIFIED ) ) {
                this.diverter = new SpecifiedDiverter( this );
            } else {
                // Any method not listed, including UNSPECIFIED, yields a NoneDiverter.
                this.diverter = new NoneDiverter( this );
            }
            if ( getModel() != null ) {
                this.diverter.setUnitSystem( getUnitSystem() );
            }
            notifyDiverterListeners();
        }
        return this.diverter;
    }

    /**
     * Set the time step for the basin element. 
     * @param newStep   time step in seconds.
     */
    @Override
    public synchronized void setTimeInterval( int newStep ) {
        // The diverter must not be null here, unlike sediment, which is checked. After reset or
        // populateFrom, the diverter must be set first.
        this.diverter.setTimeStep( newStep );
        super.setTimeInterval( newStep );
        if ( this.sediment != null ) {
            this.sediment.setTimeStep( newStep );
        }
    }

    /**
     * Sets the units for each series of the basin element.
     * 
     * @param owner             data owner
     * @param newUnitSystem     unit system.
     */
    @Override
    public void setSeriesUnits( String owner, String newUnitSystem ) {
        super.setSeriesUnits( owner, newUnitSystem );
        String tBName = this.getNameKey();
        getDivertedFlowSeriesOrCreate().setLocation( owner, tBName, DataUtil.getFlowDiversion(), newUnitSystem );
        getDivertedFlowSeriesOrCreate().setOutputUnitSystem( this.getOutputUnitSystem() );
        if ( this.isUnregulatedOutputEnabled() ) {
            getUnregulatedDivertedFlowSeries().setLocation( owner, tBName, DataUtil.getFlowDiversionUnreg(), newUnitSystem );
            // The unregulated series is forced to unit system 2, the same value its constructor is
            // given.
            getUnregulatedDivertedFlowSeries().setUnitSystem( 2 );
            getUnregulatedDivertedFlowSeries().setOutputUnitSystem( this.getOutputUnitSystem() );
        }
        this.diverter.setSeriesUnits( owner, newUnitSystem );
        if ( isSedimentEnabled() ) {
            getDivertedSedimentSeries().setLocation( owner, this.getNameKey(),
                                                         DataUtil.getDivertedSedimentParameter(), newUnitSystem );
            // The sediment record type follows the project run settings, as the flow series do in
            // prepareRun.
            getDivertedSedimentSeries().setCategory( getCategory() );
        }
    }

    /**
     * Update the time window for all time series for the basin element. 
     * @param startDate     starting date for all series
     * @param endDate       ending date for all series
     * @param prevInterval  previous time interval
    */
    @Override
    public void updateTimeWindow( LocalDateTime startDate, 
                                  LocalDateTime endDate,
                                  int prevInterval ) {
        super.updateTimeWindow( startDate, endDate, prevInterval );
        getDivertedFlowSeriesOrCreate().setTimeWindow( startDate, endDate, prevInterval );
        if ( this.isUnregulatedOutputEnabled() ) {
            getUnregulatedDivertedFlowSeries().setTimeWindow( startDate, endDate, prevInterval );
        }
        this.diverter.updateTimeWindow( startDate, endDate, prevInterval );
        if ( isSedimentEnabled() ) {
            getDivertedSedimentSeries().setTimeWindow( startDate, endDate, prevInterval );
        }
    }

    /**
     * Gets all the series for the basin element.
     * 
     * @return a list of all the series.
     */
    @Override
    public List<HmsTimeSeries> collectTimeSeries() {
        List<HmsTimeSeries> rval = super.collectTimeSeries();
        // The combined inflow series are listed only when something flows into this element. An
        // element with no upstream links contributes just its diverted flow and the diverter's
        // series.
        if ( !this.getLinks().isEmpty() ) 
        {
            HmsTimeSeries flow = this.getInflowSeries().getSeries();
            if (  flow != null ) {      
                flow.setSeriesType( SeriesType.of( SeriesKind.COMBINED_INFLOW ) );
                rval.add( flow );
            }

            if ( this.isUnregulatedOutputEnabled() ) 
            {
                flow = this.getUnregulatedInflowSeries().getSeries();
                if (  flow != null ) {      
                    flow.setSeriesType( SeriesType.of( SeriesKind.COMBINED_UNREGULATED_INFLOW ) );
                    rval.add( flow );
                }
            }
        }

        HmsTimeSeries flow = this.getDivertedFlowSeriesOrCreate().getSeries();
        if ( flow != null ) {
            flow.setSeriesType( SeriesType.of( SeriesKind.DIVERTED_FLOW ) );
            rval.add( flow );
        }

        rval.addAll( this.diverter.getAllSeries() );

        return rval;
    }

    /**
     * Gets a list of the type of series for the basin element.
     * 
     * @return list of series for the basin element.
     */
    @Override
    public List<SeriesType> collectSeriesTypes() {
        List<SeriesType> rval = super.collectSeriesTypes();

        rval.add( SeriesType.of( SeriesKind.COMBINED_INFLOW ) );
        if ( this.isUnregulatedOutputEnabled() ) {
            rval.add( SeriesType.of( SeriesKind.COMBINED_UNREGULATED_INFLOW ) );
        }

        rval.add( SeriesType.of( SeriesKind.DIVERTED_FLOW ) );

        rval.addAll( this.diverter.getSeriesTypes() );

        return rval;
    }

    /**
     * Gets the sediment series for the basin element.
     * 
     * @return the inherited series plus the sediment series if sediment
     * computations are used.
     */
    @Override
    public List<HmsTimeSeries> collectSedimentSeries() {
        List<HmsTimeSeries> rval = super.collectSedimentSeries();

        if ( isSedimentEnabled() ) {
            rval.addAll( this.ensureSedimentLoadSeries().getTimeSeries() );
            rval.addAll( this.getDivertedSedimentSeries().getTimeSeries() );
            rval.addAll( this.ensureSedimentVolumeSeries().getTimeSeries() );
            rval.addAll( this.ensureBulkFlowSeries().getTimeSeries() );
        }
        return rval;
    }

    /**
     * Get the regulation state of the basin element.
     * 
     * @return regulation state of the element.
    */
    @Override
    public RegulationState getRegulationState() {
        // Any diverter other than NONE makes the element regulated, regardless of what the parent
        // would report.
        if ( this.getDiverterType().equals( DiversionCapEvent.NONE ) ) {
            return super.getRegulationState();
        } else {
            return RegulationState.REGULATED; 
        }
    }

    /**
     * Gives the basin element the opportunity to monitor data sources that
     * have changed.
     * 
     * @param monitor the monitor performing the data checks.
     */
    @Override
    public void setGageReferences( DataSource2 monitor ) {
        // The diverter and sediment checks share the data lock with the inherited check. The
        // finally block releases it even if a check throws.
        this.dataLock.lock();
    
        try {
            super.setGageReferences( monitor );
            if ( diverter != null ) {
                this.diverter.monitorDataSources( monitor );
            }
            if ( this.sediment != null ) {
                this.sediment.monitorDataSources( monitor );
            }
        } finally {
            this.dataLock.unlock();
        }
    }

    /**
     * Gets the type of basin element. 
     * @return the type of basin element.
    */
    @Override
    public ElementType getElementType() {
        return ElementType.DIVERSION;
    }

// -------------------------- METHODS - BASINELEMENTSTRUCTURE --------------------------

    /**
     * Gets the element the basin element is diverting to.
     * If none are set, then null is returned.
     * 
     * @return the element the basin element is diverting to.
    */
    public Basin getDivertTo() {
        if ( this.divertTo != null ) {
            return this.divertTo.getTarget();
        } else {
            return null;
        }
    }

    /**
     * Gets the element the basin is diverting to.
     * If none are set, then null is returned.
     * 
     * @return the element the basin is diverting to.
    */
    public BasinElement2 getDivertToPlan() {
        if ( this.divertTo != null ) {
            // This assumes the target always has a plan element and is non-null whenever a link
            // exists.
            return ( this.divertTo.getTarget() ).getElement();
        } else {
            return null;
        }
    }

    @Override
    void propagateRun() {
        super.propagateRun();
        BasinElement2 tDivertTo = getDivertToPlan();
        
        // A change here invalidates the diversion target's results as well as those downstream.
        // The clearing is repeated on the target only if it had been computed.
        if ( (tDivertTo != null) &&
             tDivertTo.isComputed() ) {
            tDivertTo.setComputeFlag(false);
            tDivertTo.getResults().setRegulated( this.isRegulated() );
            tDivertTo.propagateRun();
        }
    }

// -------------------------- METHODS - ELEMENT --------------------------

    /**
     * Gets the series for the diverted sediment of the basin element.
     * 
     * @return sediment series for the diverted sediment.
    */
    public DivertedSedimentSeries getDivertedSedimentSeries() {
        if ( this.divertedSedimentSeries == null ) {
            this.divertedSedimentSeries = new DivertedSedimentSeries( this.getGradeScale(),
                                                                      SeriesType.of( SeriesKind.DIVERTED_SEDIMENT ),
                                                                      DssDataType.PER_CUM );
        }
        return this.divertedSedimentSeries;
    }

    /**
     * Replace the target a basin is diverting flow
     * @param newElement the new Basin element to divert flow to.
     * @param validate whether to check the new target first
     * @return 0 on success, -1 on failure
    */
    public int setDivertTo( Basin newElement, boolean validate ) {
        int rval = 0;
        // Validation rejects a target that cannot receive from this element. Without validation,
        // any element is accepted.
        if ( validate && !newElement.canLinkChild( this ) ) {
            Object[] args = { this.getName(), newElement.getName() };
            ErrorProcessor.notifyError( 40361, args,
                                        ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST );
            rval = -1;
        } else {
            if ( this.divertTo == null ) {
                // The new link registers itself with this element
                new DiversionLink( this, newElement );
                this.notifyEntry( this.divertTo );
            } else if ( !this.divertTo.getTarget().equals( newElement ) ) {
                Object[] args = { this.getName(), newElement.getName() };
                ErrorProcessor.notifyError( 40362, args, ErrorLevel.ERROR,
                                            ErrorDestination.DISPLAYLIST );
                rval = -1;
            }
        }
        return rval;
    }

    /**
     * Gets the diversion link that this basin element uses, if there is one.
     * 
     * @return the diversion link that this basin element uses, if there is one.
    */
    public DiversionLink getDivertToLink() {
        return this.divertTo;
    }

    /**
     * Remove a particular basin elements link.
     * @param dl link to remove.
     * @return 0 if the diversion link was removed, else the inherited result
     */ 
    @Override
    public int removeLink( final BasinElementType dl ) {
        int rval = 0;
        if ( (dl != null) &&
             dl.equals( this.divertTo ) ) {
             // Only this element's own diversion link is handled here. Any other link is passed to
             // the inherited removal.
             this.divertTo.disconnect();
             this.divertTo = null;
        } else {
            rval = super.removeLink( dl );
        }
        return rval;
    }

    /**
     * Remove the basin element it is diverting to.
     * @return Interlink used to determine if move was successful. <br>
     * <ul>
     *  <li>0 = success </li>
     *  <li>-1 = do not have a to divert basin element.</li>
     * </ul>
    */
    public int removeDivertTo() {
        if ( this.divertTo != null ) {
            Basin basinElement = this.divertTo.getTarget();
            // remove() is used here where the other removal paths use disconnect(). The former
            // target's inflows are then rebuilt without this element.
            this.divertTo.remove();
            this.divertTo = null;
            
            // Update inflows of the former target
            basinElement.setLinks( basinElement.getLinks() );
            // Reset the diversion link to null.
            this.notifyEntry( this.divertTo );
            
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Remove the link to a particular basin element.
     * @param dl element whose link is removed.
     * @return 0 if the diversion link was removed, else the inherited result
     */ 
    @Override
    public int removeChild( Basin dl ) {
        int rval = 0;
        // dl must not be null when a link exists, since equals is called on it.
        if ( ( this.divertTo != null ) &&
              dl.equals( this.divertTo.getTarget() ) ) {
            this.divertTo.disconnect();
            this.divertTo = null;
            
            // Update inflows of the former target
            dl.setLinks( dl.getLinks() );
            
            // Reset the diversion link to null.
            this.notifyEntry( this.divertTo );
        } else {
            rval = super.removeChild( dl );
        }
        return rval;
    }

    /**
     * Remove the diversion link of this Basin
     */
    @Override
    public int removeDiversionLink( DiversionLink newLink ) {
        
        // Check link class and data
        int rval = 0;
        BasinElementType upLink = this.getDivertToLink();
        if ( ( newLink != null ) &&
             newLink.equals( upLink ) )
        {
            upLink.disconnect();
            this.divertTo = null;
            
            this.refresh();
        } else {
            // The failure path dereferences newLink. A null link reaches this branch because of
            // the null check above.
            Object[] tArgs = { this.getName(), newLink.getTarget().getName() };
            ErrorProcessor.notifyError( 40008, tArgs,
                                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            rval = -1;
        }
        return rval;
    }

    /**
     * The diversion link is removed through removeDiversionLink; any other link goes to the superclass.
     */
    @Override
    public int disconnect( BasinElementType link ) {
        if ( link instanceof DiversionLink ) {
            return this.removeDiversionLink( (DiversionLink) link );
        }
        return super.disconnect( link );
    }

    /**
     * Update the diverting link for this Basin
     */
    public int setDivertToLink( DiversionLink newLink ) {
        int rval = 0;
        // Check divert to link
        if ( this.divertTo != null ) {
            Object[] tArgs = { this.getName(), newLink.getTarget().getName() };
            ErrorProcessor.notifyError( 40362, tArgs,
                                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            rval = -1;
        } else {
            this.divertTo = newLink;
        }
        return rval;
    }

    /**
     * Gets the diverted flow series for the element.
     * @return diverted flow series for the element.
    */
    public SimulationTimeSeries getDivertedFlowSeries() {
        // During an unregulated run with unregulated output, the unregulated series is returned.
        // Otherwise the regular series is returned, and it is created if it does not yet exist.
        if ( this.isRegulated() && isUnregulatedOutputEnabled() ) {
            return this.getUnregulatedDivertedFlowSeries();
        }
        return this.getDivertedFlowSeriesOrCreate();
    }
    
    /**
     * Gets the diverted flow series for the element.
     * @return diverted flow series for the element.
    */
    public SimulationTimeSeries getDivertedFlowSeriesOrCreate() {
        if ( this.divertedFlowSeries == null ) {
            // Both diverted flow series are created lazily with the same conversion and unit
            // system. They differ only in series kind.
            double scale = UnitConversion.getFactor( 120, 220 );
            this.divertedFlowSeries = new SimulationTimeSeries( DssDataType.INST_VAL, 
                                                                2,
                                                                (new UnitConversion( "M3/S",
                                                                                     "CFS", scale )) );
            this.divertedFlowSeries.
                             setKind( SeriesKind.DIVERTED_FLOW );
       }
        return this.divertedFlowSeries;
    }

    /**
     * Gets the unregulated diverted flow series for the element.
     * @return the unregulated diverted flow series for the element.
    */
    public SimulationTimeSeries getUnregulatedDivertedFlowSeries() {
        if ( this.unregulatedDivertedFlowSeries == null ) {
            double scale = UnitConversion.getFactor( 120, 220 );
            this.unregulatedDivertedFlowSeries = new SimulationTimeSeries( DssDataType.INST_VAL, 
                                                                           2,
                                                                           (new UnitConversion( "M3/S",
                                                                                                "CFS", scale )) );
            this.unregulatedDivertedFlowSeries.
                             setKind( SeriesKind.UNREGULATED_DIVERTED_FLOW );
       }
        return this.unregulatedDivertedFlowSeries;
    }

// -------------------------- METHODS - COMPUTE --------------------------

    @Override
    public int validate() {
        // Error counts from the parent, the diverter and sediment are summed. A missing handler
        // while sediment is computed counts as one error.
        int rval = super.validate() + this.getDiverter().checkForErrors();
        if ( this.isSedimentEnabled() ) {
            if ( this.getSediment() == null ) {
                Object[] args = { getName() };
                reportError( 40372, args,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                rval += 1;
            } else {
                rval += this.getSediment().checkForErrors( this );
            }
        }
        this.errorCount = rval;
        return rval;
    }

    /**
     * Prepare the diverted flow series for a computer run.
     */
    @Override
    public void prepareRun() {
        Project2 model = this.getRun();
        // The DiversionResult must exist before super.prepareRun, which may use the result.
        seriesSet = new DiversionResult( this, model.getStartTime(), model.getInterval() );
        super.prepareRun();
        this.getDivertedFlowSeriesOrCreate().setOutputUnitSystem( this.getOutputUnitSystem() );
        this.getDivertedFlowSeriesOrCreate().setCategory( this.getCategory() );
        // The diverter is prepared after the series units and record type are set.
        this.getDiverter().prepareRun();
        if ( this.isUnregulatedOutputEnabled() ) {
            this.getUnregulatedDivertedFlowSeries().setOutputUnitSystem( this.getOutputUnitSystem() );
            this.getUnregulatedDivertedFlowSeries().setCategory( this.getCategory() );
        }
    }

    /** The run's diverter, whatever its method, takes the active inflow (prepareRun readies it). */
    @Override
    void prepareRoute() {
        super.prepareRoute();
        this.getDiverter().setInflowSeries( this.getActiveInflowSeries() );
        // In the run's unregulated pass the diversion passes its inflow on.
        if ( this.isRegulatedFlag() ) {
            this.prepareDefaults();
        }
    }

    /**
     * The pass-through setup of the run's unregulated pass: a diverter method gives way to a NONE
     * diverter that passes the active inflow on.
     */
    void prepareDefaults() {
        // Without a diverter method the active inflow passes through a NONE diverter
        if ( this.getDiverterType().equals( DiversionCapEvent.NONE ) ) {
            this.getDiverter().setInflowSeries( this.getActiveInflowSeries() );
        } else {
            DiversionFlowEvent tDiverter = this.setDiverterType( DiversionCapEvent.NONE );
            tDiverter.setInflowSeries( this.getActiveInflowSeries() );
            this.setSeriesUnits( this.getOutflowSeries().getDssFileName(), this.getOutflowSeries().getFPart() );
            tDiverter.prepareRun();
        }
    }

    /**
     * Finish the results area for this element.
     */
    @Override
    protected void reportDeficits() {
        // Set the diverted flow summary
        this.getDivertedFlowSeries().refreshBuffer();
        ((DiversionResult) this.getResults()).setUnitSystem(
            this.getDivertedFlowSeriesOrCreate().getUnitSystem() );

        // Both series buffers are refreshed before finishRun and the summary read them.
        this.getOutflowSeries().refreshBuffer();

        diverter.finishRun();
        super.reportDeficits();

        if ( this.isSedimentEnabled() ) {
            this.sediment.finishRun();
        }

        // Set as done.
        this.setComputeFlag( true );
        this.setComputeStatus( BasinDataType.BASIN_COMPUTED );
        this.markComputed();
    }

    /**
     * Collects the inflow of the diversion basin element.
     *
     * @param step                the time step for the computation.
     * @param backup              whether to handle backup operations.
     *
     * @return status whether the computation was successful.
     */
    @Override
    public int computeInflow( TimeStep step, boolean backup )
    {
        int rval = 0;
        boolean acquired = false;
        try {
            this.inflowSemaphore.acquire();
            acquired = true;
            // An early return here still passes through the finally block, so the permit is always
            // released.
            if ( this.isInflowComputed() ) {
                return 0;
            }

            // The per-run result is re-initialized only when the project iterates more than once.
            // This keeps totals from earlier iterations from accumulating, while a single pass
            // leaves the result built in prepareRun untouched.
            if ( ( this.getRun().getRunCount() > 1 ) ) {
                this.getOutflowSeries().setDirty( true );
                this.getResults().setRegulated( this.isRegulated() );
            } else {
                this.getOutflowSeries().setDirty( false );
            }

            rval = super.computeInflow( step, backup );
            if ( rval < 0 ) {
                return rval;
            }
            // storeInflow must run before combineInflows. The diverter then works on the combined
            // inflow of this step.
            this.beforeCompute( step );

            super.invalidate();

            // Backup handling needs somewhere to send the backed-up water. Without a diversion
            // target it is turned off for this step, and a warning is reported instead of an
            // error.
            if ( backup && this.getDivertTo() == null ) {
                Object[] args = { this.getName() };
                this.reportError( 40373, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
                backup = false;
            }

            // initializeStep must come before computeDiversion, which reads the step and backup
            // state it sets. The getters below are only valid after computeDiversion.
            this.diverter.initializeStep( step, backup );

            // now we compute the diverted flow
            this.diverter.computeDiversion( step );

            double tUnregulatedFlowValue = this.diverter.getUnregulatedFlow();
            // The outflow to the downstream element is the diverter's unregulated flow. The
            // diverted part goes only to the diverted flow series and to lastDivertedFlow.
            this.getDataSet().setValue( step, tUnregulatedFlowValue );

            double divertedFlowValue = this.diverter.getDivertedFlow();
            this.getDivertedFlowSeries().setValue( step, divertedFlowValue );
            // This is kept for getFlowFor, which answers the diversion target from this cached
            // value.
            this.setLastDivertedFlow( divertedFlowValue );

            this.setLastResult( tUnregulatedFlowValue );

            // The step is marked computed before result bookkeeping. A failure in the summary
            // therefore does not cause the step to be recomputed.
            this.setInflowComputed( true );
            try {
                // A missing result object is logged rather than thrown, so a step can still be
                // marked computed when no summary exists.
                DiversionResult divertedResult = (DiversionResult) this.getResults();
                divertedResult.addValue( divertedFlowValue, this.isRegulated() );
                divertedResult.addOutflow( tUnregulatedFlowValue, this.isRegulated() );
            } catch ( NullPointerException npe ) {
                LOGGER.log( Level.WARNING, npe, npe::getMessage );
            }
            
            // Update for balance target
            if ( this.computeListener != null ) {
                computeListener.stepComputed( step );
            }
       } catch ( InterruptedException we ) {
            LOGGER.log( Level.WARNING, we, we::getMessage );
            // An interrupted wait is reported as -1, the same negative status the inherited
            // computeInflow returns on failure.
            rval = -1;
        } finally {
            if ( acquired ) {
                inflowSemaphore.release();
            }
        }
       return rval;
    }

    /**
     * Gets a specified data value for a certain time and the specific basin element.
     * 
     * @param requestor             the basin element requesting the value.
     * @param step                  the time step the value is for.
     * @param average               passed on to the inflow computation.
     * @return the specified value.
    */
    @Override
    public double computeOutflowAt( BasinElement2 requestor, 
                                  TimeStep step,
                                  boolean average ) {
       // Returned when the requestor is not connected to this element
       double rval = -3.4028234663852886E38;
       // The inflow is computed on demand, so a downstream element or the diversion target may
       // pull a value before this element has been stepped. The semaphore inside computeInflow
       // keeps a second caller from computing the same step twice.
       if ( !this.isInflowComputed() ) {
           this.computeInflow( step, average );
       }
       // A requestor that is neither the downstream plan element nor the diversion target keeps
       // the sentinel, which is the negative of Float.MAX_VALUE widened to double. Callers must
       // test for it rather than treat it as a flow.
       if ( this.getUpstreamElement().equals(requestor) ) {
           rval = super.computeOutflowAt( requestor, step, average );
       } else if ( this.getDivertToPlan().equals( requestor ) ) {
           // This returns the diverted flow stored by the last computeInflow call, not a lookup by
           // step. It is only correct when the caller asks for the step that was just computed.
           rval = this.lastDivertedFlow;
       }
       return rval;
    }

    private void setLastDivertedFlow( double flow ) {
        this.lastDivertedFlow = flow;
    }

    /**
     * Performs a backward computation for a time step.
     * 
     * @param step      the time step.
     */
    @Override
    public void onTimeStep( TimeStep step ) {
        this.getDiverter().computeBackward( step );
    }

    protected void resetComputed() {
        this.computed = false;
    }

    private void markComputed() {
        this.computed = true;
    }

    @Override
    protected void resetComputeStatus() {
        super.resetComputeStatus();
        this.resetComputed();
    }

    @Override
    public BasinDataType computeStep( TimeStep step ) {
        BasinDataType state = BasinDataType.FAILED;
        boolean acquired = false;
        try {
            this.computeSemaphore.acquire();
            acquired = true;
            state = this.getComputeStatus();
            // Both COMPUTED_NO_CHANGE and PERIOD_COMPUTED mean this step is already done, so the
            // downstream work and the period compute are skipped.
            if ( state == BasinDataType.COMPUTED_NO_CHANGE ||
                 state == BasinDataType.PERIOD_COMPUTED ) {
                return state;
            }

            // Downstream routing runs before computePeriod. The diverter's step then sees the
            // state that computeDownstream prepared.
            super.computeDownstream( step );
            state = this.computeInternal( step );
            // Sediment runs only after a flow step that did not fail, because it relies on the
            // flows just written.
            if ( this.isSedimentEnabled() && BasinDataType.FAILED != state ) {
                state = this.computeWithSediment( step );
            }
        } catch ( InterruptedException we ) {
            LOGGER.log( Level.WARNING, we, we::getMessage );
            state = BasinDataType.FAILED;
        } finally {
            if ( acquired ) {
                this.computeSemaphore.release();
            }
        }
        return state;
    }

    /**
     * Run a computation for a time step.
     * 
     * @param step calculation time step.
     * @return the resulting state
     */
    @Override
    BasinDataType computeInternal( TimeStep step ) {
        // computeStep must precede both getters. They return the values of the most recent
        // computation.
        this.diverter.computeStep( step );
        double divertedFlowValue = this.diverter.getDivertedFlow();
        double tUnregulatedFlowValue = this.diverter.getUnregulatedFlow();

        // Set the diverted flow
        this.getDivertedFlowSeries().setValueAfter( step, divertedFlowValue );
        
        this.getDataSet().setValueAfter( step, tUnregulatedFlowValue );

        try {
            DiversionResult divertedResult = (DiversionResult) this.getResults();
            // The statistics count from the run start: the first period also adds the outflow at its
            // start and no diverted flow (the diverted series starts without a value, which the
            // target takes as none), so the total diversion is the inflow less the outflow.
            if ( isRunStart( step ) ) {
                divertedResult.addValue( 0.0, this.isRegulated() );
                divertedResult.addOutflow( this.getDataSet().getValue( step ), this.isRegulated() );
            }
            divertedResult.addValue( divertedFlowValue, this.isRegulated() );
            divertedResult.addOutflow( tUnregulatedFlowValue, this.isRegulated() );
        } catch ( NullPointerException npe ) {
            LOGGER.log( Level.WARNING, npe, npe::getMessage );
        }

        // Update balancing target
        if ( this.computeListener != null ) {
            computeListener.periodComputed( step );
        }

        BasinDataType state = BasinDataType.PERIOD_COMPUTED;
        // Recording PERIOD_COMPUTED lets a repeated computeTimeStep for the same step return
        // early.
        setComputeStatus( state );
        return state;
    }


    /**
     * Gets a value for a supplied basin element for a certain time.
     * 
     * @param requestor         basin requesting the data.
     * @param step              the time step to supply the data for.
     * @return the specified value.
    */
    @Override
    public double getStartOutflow( Basin requestor, 
                                  TimeStep step ) {
       // The negative of Float.MAX_VALUE, widened to double, marks a requestor that is null or is
       // neither the downstream element nor the diversion target.
       double rval = -3.4028234663852886E38;                          
       if ( requestor != null ) {
           if ( requestor.equals( this.getDownstreamElement() ) ) {
               // The downstream element receives the outflow series, which holds the diverter's
               // unregulated flow and not the total inflow.
               rval = this.getDataSet().getValueAt( step );
           } else if ( requestor.equals( this.getDivertTo() ) ) {
               // getDivertedFlowSeries switches to the unregulated series during an unregulated
               // run with unregulated output. The target therefore reads the series that matches
               // the current run mode.
               rval =  
                   this.getDivertedFlowSeries().getValueAt( step );
           }
       }
       return rval;
    }

    /**
     * Gets a value for a supplied basin element for a certain time.
     * 
     * @param requestor         basin requesting the data.
     * @param step              the time step to supply the data for.
     * @return the specified value.
    */
    @Override
    public double getEndOutflow( Basin requestor, 
                                  TimeStep step ) {
       double rval = -3.4028234663852886E38;                          
       if ( requestor != null ) {
           if ( requestor.equals( this.getDownstreamElement() ) ) {
               rval = this.getDataSet().getValueAfter( step );
           } else if ( requestor.equals( this.getDivertTo() ) ) {
               rval =  
                   this.getDivertedFlowSeries().getValueAfter( step );
           }
       }
       return rval;
    }

    public BasinDataType computeWithSediment( TimeStep step ) {
        BasinDataType state = this.getSedimentState();
        // Sediment has its own state flag, separate from the flow state, so it can be skipped on
        // its own.
        if ( BasinDataType.COMPUTED_NO_CHANGE == state || BasinDataType.PERIOD_COMPUTED == state ) {
            return state;
        }

        // The inherited sediment load must be computed before the handler's step, which splits it.
        super.computeSedimentLoad( step );
        state = this.computeSediment( step );
        return state;
    }

    private BasinDataType computeSediment( TimeStep step ) {
        // The handler is assumed to be non-null here. computeTimeStep only reaches this path when
        // sediment is computed, and resetForRun then creates a handler.
        this.sediment.computeStep( step );
        if ( this.getSedimentLoadSeries() != null ) {
            this.updateFromRunSediment( step );
        }
        if ( this.getSedimentVolumeSeries() != null ) {
            this.updateFromRunSedimentVolume( step );
        }
        BasinDataType state = BasinDataType.PERIOD_COMPUTED;
        this.setSedimentState( state );
        return state;
    }

    /**
     * Populate the state of the element with properties from another element.
     * 
     * @param newElement the element to populate from.
     * @return always 0
    */
    @Override
    public synchronized int copyFrom( BasinElement2 newElement ) {
        // Only another diversion is copied; any other element type is ignored and 0 is still
        // returned.
        if ( newElement.getElementType().equals( ElementType.DIVERSION ) ) {
            super.copyFrom( newElement );
            Diversion source = (Diversion) newElement;
            if ( source.diverter != null ) {
                // The method is set first so that copyFrom copies between diverters of the same
                // class.
                this.setDiverterType( source.getDiverterType() );
                if ( diverter != null ) {
                    this.diverter.copyFrom( source.diverter );
                }
            } else {
                if ( diverter != null ) {
                    this.diverter.dispose();
                    diverter = null;
                }
            }
            if ( source.sediment != null ) {
                this.updateSedimentMethod( source.getSediment().getMethod() );
                if ( this.sediment != null ) {
                    this.sediment.copyFrom( source.sediment );
                }
            } else {
                if ( this.sediment != null ) {
                    this.sediment.dispose();
                    this.sediment = null;
                }
            }
        }
        return 0;
    }

    /**
     * Prints the struct data to the supplied PrintWriter.
     * @param out PrintWriter to print the data to.
     * @see PrintWriter
     */
    @Override
    public void print( PrintWriter out ) {
        super.print( out );
        if ( this.divertTo != null ) {
            out.println( "     Divert To: " + this.divertTo.getTargetName() );
        }
        this.diverter.print( out );
        if ( this.sediment != null && this.isSedimentEnabled() ) {
            this.sediment.print( out );
        }
    }

    public void parseDiverterLines( List<ParsedLine> tLines ) {

        int size;
        ParameterValue tempParameter = new ParameterValue();
        ParsedLine tLine;

        // set basic defaults
        this.setDiverterType( DiversionCapEvent.INFLOW_DIVERSION );

        // Parse up the file data and set the diversion fields.
        size = tLines.size();
        for ( int i = 0; i < size; i++ ) {
            tLine = tLines.get( i );

            if ( !tLine.used ) {
                if ( tLine.key.equalsIgnoreCase( "Diverter" ) ) {
                    // The diverter is replaced before readLines. Keys already parsed into the
                    // previous diverter are lost when the method changes.
                    this.setDiverterType( DiversionCapEvent.fromString( tLine.value ) );

                    tLine.used = true;
                    this.diverter.readLines( tLines );
                } else if ( tLine.key.equalsIgnoreCase( "MaximumDiversionVolume" ) ) {
                    tLine.used = true;
                    tempParameter.parse( tLine.value, 2 );
                    this.diverter.setMaximumVolume( tempParameter.getValue() );
                } else if ( tLine.key.equalsIgnoreCase( "MaximumDiversionFlow" ) ) {
                    tLine.used = true;
                    tempParameter.parse( tLine.value, 2 );
                    this.diverter.setMaximumFlow( tempParameter.getValue() );
                } else if ( tLine.key.equalsIgnoreCase( "InflowDiversionTableName" ) ) {
                    tLine.used = true;
                    // A table name makes sense only for the inflow-diversion method. For others
                    // the cast fails and the key is logged and skipped.
                    try {
                        ((InflowDiversionDiverter) this.diverter).setTableName( tLine.value );
                    } catch ( ClassCastException e ) {
                        LOGGER.log( Level.WARNING, e, e::getMessage );
                    }
                } else if ( tLine.key.equalsIgnoreCase( "DiversionTableInDSS" ) ) {
                    // This key is consumed so it is not reported as unused, but it is not applied.
                    tLine.used = true;
                } else if ( tLine.key.equalsIgnoreCase( "SedimentMethod" ) ) {
                    tLine.used = true;
                    // valueOf is case sensitive and throws on an unknown name, unlike the
                    // case-insensitive key match.
                    this.setSedimentMethod( SedimentMethod.valueOf( tLine.value ) );
                    if ( this.sediment != null )
                        this.sediment.readLines( tLines );
                }
            }
        }
    }

// -------------------------- METHODS - COMPONENT --------------------------

    /**
     * Writes the diversion's block of the basin file: its records and diverter, then "End:".
     */
    @Override
    public void writeTo( PrintWriter out ) {
        print( out );
        out.println( "End:" );
    }

    /**
     * Prints the model data to the supplied PrintWriter.
     * @param out PrintWriter to print the data to.
     * @return 0 on success, else the first non-zero result.
     * @see PrintWriter
    */
    @Override
    public int write( PrintWriter out ) {
        int rval = super.write( out );
        if ( rval != 0 ) {
            return rval;
        }
        // Save diverter
        rval = this.diverter.save( out );
        if ( rval != 0 ) {
            return rval;
        }
        // Now save the end tag.
        out.println( "End:" );
            
        return rval;
    }

// -------------------------- METHODS - MODELELEMENT --------------------------

    /**
     * When loading from an input file, this is how the model sets it's props
     * 
     * @param newData data genned from the file
     * @return result of reading the diverter data.
     */
    @Override
    public int writeElement( List<ParsedLine> newData ) {
        int rval = 0;

        for ( ParsedLine tLine : newData ) {

            if ( !tLine.used ) {
                if ( tLine.key.compareToIgnoreCase( "Diverter" ) == 0 ) {
                    tLine.used = true;
                    // Only the last Diverter line's result is returned. Parsing stops at the first
                    // unused End line.
                    rval = this.diverter.readData( tLine.value, newData );
                } else if ( tLine.key.compareToIgnoreCase( "End" ) == 0 ) {
                    tLine.used = true;
                    break;
                }
            }
        }
        return rval;
    }

// -------------------------- METHODS - SYNCHRONIZED --------------------------

    @Override
    public void updateParameter( ModelParameter tParam, boolean showProgress )
    {
        this.diverter.updateParameter( tParam, showProgress );
    }

    private void notifyDiverterListeners() {
        this.refresh();

        List<Object> tListeners;
        // The listener list is copied under its lock, so listeners are called without holding it
        // and may unregister while being called.
        synchronized ( this.listeners )  {
            tListeners = new ArrayList<>( this.listeners );
        }

        tListeners.stream()
                  .filter( ComponentEventAdapter.class::isInstance )
                  .map( ComponentEventAdapter.class::cast )
                  .forEach( m -> m.onDiversionCapEvent( this.diverter.getType() ) );
    }

    private void notifySedimentListeners() {
        this.refresh();

        List<Object> tListeners;
        synchronized ( this.listeners )  {
            tListeners = new ArrayList<>( this.listeners );
        }

        // Only editor listeners are told about sediment. Each one may be called both as an adapter
        // and as a visitor.
        tListeners.stream()
                  .filter( BasinEditorBase.class::isInstance )
                  .map( BasinEditorBase.class::cast )
                  .forEach( m -> 
                      {
                          if  ( m instanceof ComponentEventAdapter )  {
                              ComponentEventAdapter tMeth = ( ComponentEventAdapter ) m;
                              tMeth.onDiverterSedimentMethod( this.sediment.getMethod() );
                          }
                          if ( m instanceof BasinVisitor ) {
                              BasinVisitor tVis = ( BasinVisitor ) m;
                              tVis.visit( this.sediment.getMethod() );
                          }
                   });
    }

    public void notifyDiverterSeries() {
        this.refresh();

        List<Object> tListeners;
        synchronized ( this.listeners )  {
            tListeners = new ArrayList<>( this.listeners );
        }

        tListeners.stream()
                  .filter( BasinVisitor.class::isInstance )
                  .map( BasinVisitor.class::cast )
                  .forEach( m -> m.visit( this.diverter ) );
    }

    public void notifySedimentSeries() {
        this.refresh();

        List<Object> tListeners;
        synchronized ( this.listeners )  {
            tListeners = new ArrayList<>( this.listeners );
        }

        tListeners.stream()
                  .filter( BasinVisitor.class::isInstance )
                  .map( BasinVisitor.class::cast )
                  .forEach( m -> m.visit( this.sediment ) );
    }

    public synchronized void setSpecifiedDiverterFlag( boolean newValue ) {
        DiversionFlowEvent tDiverter = this.getDiverter();
        if ( tDiverter != null ) {
            // The flag applies only to the specified method; for any other diverter the call does
            // nothing.
            if ( tDiverter.getType().equals( DiversionCapEvent.SPECIFIED ) ) {
                ((SpecifiedDiverter)tDiverter).setSpecifiedFlag( newValue );
            }
        }
    }
    
    /**
    * Add a required gage data
    * @param name name of Gage element requesting data
    * @param data gage data
    * @param type type of gage data
    * @return sum of the results
    */
    @Override
    public int renameGage( String name, 
                                     String data,
                                     GageType type ) {
        // Results from the parent, the diverter and sediment are summed. Sediment is included only
        // when a handler exists.
        int rval = super.renameGage( name, data, type );
        rval += this.diverter.addGageData( name, data, type );
        if ( this.sediment != null ) {
            rval += this.sediment.addGageData( name, data, type );
        }
        return rval;
    }

    /**
     * Add a required gage data 
     * @param name name of Gage element requesting data
     * @param type type of gage data
     * @return sum of the results
     */
    @Override
    public int removeGage( String name, GageType type ) {
        int rval = super.removeGage( name, type );
        rval += this.diverter.addGageData( name, type );
        if ( this.sediment != null ) {
            rval += this.sediment.addGageData( name, type );
        }
        return rval;
    }

    /**
     * Add a required paired data
     * @param name name of element requesting data
     * @param data paired data
     * @param type type of paired data
     * @return sum of the results
     */
    @Override
    public int renamePairedData( String name, String data, PairedDataType type ) {
        int rval = super.renamePairedData( name, data, type );
        rval += this.diverter.addPairedData( name, data, type );
        if ( this.sediment != null ) {
            rval += this.sediment.addPairedData( name, data, type );
        }
        return rval;
    }

    /**
     * Add a required paired data
     * @param name name of element requesting data
     * @param type type of paired data
     * @return sum of the results
     */
    @Override
    public int removePairedData( String name, PairedDataType type ) {
        int rval = super.removePairedData( name, type );
        rval += this.diverter.addPairedData( name, type );
        if ( this.sediment != null ) {
            rval += this.sediment.addPairedData( name, type );
        }
        return rval;
    }

    @Override
    public boolean hasCustomParameters() {
        return true;
    }

    @Override
    public int setParameterValue( Parameter<?> tParam, HecDouble defaultValue ) {
        // Parameters are handled by the diverter through updateParameter, so this generic setter
        // does nothing.
        return 0;
    }

    @Override
    public ParameterValue getParameterValue( Parameter<?> tParam ) {
        return new ParameterValue();
    }

    @Override
    public BasinElementType getDownstreamLink()
    {
        // The outgoing link of a diversion is its diversion link, which may be null.
        return getDivertToLink();
    }
}
