/*
 * Represents one boundary-condition line of a 2D mesh as a basin element, joining upstream basin
 * elements and at most one downstream element to that mesh boundary. It keeps the settings for
 * each boundary type: a flow gage and energy slope, a stage gage and initial-stage flag, a rating
 * curve, a normal-depth slope, and a baseflow ratio. Gage and curve names are resolved through the
 * project registry, and a listener adapter is attached to each match; dispose detaches them.
 * During a compute, computeFlow and the accumulate helpers sum upstream outflow into the combined
 * inflow, carrying the missing-value sentinel forward. An unlinked connection instead reads its
 * boundary data from a gage with loadOutflowSeries, and getFlowAt or getBoundaryStage then index
 * that data. Result series are created lazily, sized by initializeResults or setTimeWindow, and
 * closed by finishResults, which also integrates the cumulative outflow.
 */
package hms.model.basin.transform;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geometry.MeshModel;
import hms.model.BasinEditorBase;
import hms.model.Identifiable;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.ConnectionValidator;
import hms.model.basin.DiversionLink;
import hms.model.basin.PinnedConnection;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradeScale2;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;
import hms.util.ParsedLine;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Implements Basin in two ways: through its own connection-named methods, and through the short
 * forwarding methods at the end, which map the Basin names onto those methods.
 */
public class TwoDConnection extends Identifiable implements Basin {
	/**
	 * Each label is a localized message string. writeDetails prints these labels and
	 * toBoundaryType matches them exactly when reading, so the five must stay distinct; if two
	 * were equal, the first test in toBoundaryType would win.
	 */
	public static final String NORMAL_DEPTH_LABEL = Messages
			.getString("TDW_ConnectionTypeMethod_NormalDepth");
	public static final String RATING_CURVE_LABEL = Messages
			.getString("TDW_ConnectionTypeMethod_RatingCurve");
	public static final String FLOW_LABEL = Messages
			.getString("TDW_ConnectionTypeMethod_Flow");
	public static final String STAGE_LABEL = Messages
			.getString("TDW_ConnectionTypeMethod_Stage");

	public static final String NONE_LABEL = Messages
			.getString("TDW_ConnectionTypeMethod_None");
	/**
	 * Only the two mesh-based constructors set mesh, meshBoundary and basin. A connection built by
	 * name alone keeps them null, yet getElement, the sediment getters and the result setup all
	 * read basin.
	 */
	private MeshModel mesh;
	private MeshBoundary meshBoundary;
	private Geometry geometry;
	private Subbasin basin;
    private String name = new String("");
	 /**
	  * Links from upstream elements that flow into this connection. A non-empty list also makes
	  * getDirectionSign return -1 and stops boundary data from being read from a gage.
	  */
	 private List<BasinElementType> links = new Vector<>(); ;
	 /**
	  * The single outgoing link. setDownstreamLink and connectDownstream refuse a second one while
	  * this is set.
	  */
	 private BasinElementType downstreamLink;
	 /**
	  * Names of downstream elements, kept apart from downstreamLink. Entries can come from a
	  * property file before any link exists, and writeDetails prints them only when downstreamLink
	  * is null.
	  */
	 private List<String> downstreamFlowLinks = new Vector<>(); ;
	private boolean enabled;
	private DataEntry stageGage;
	private String stageHydrographName = new String("");
	private boolean useInitialStage = true;
	/**
	 * Filled by loadOutflowSeries with one day of gage values starting at startMinute;
	 * getBoundaryStage indexes into it.
	 */
	private double[] stageSeries;
	private DataEntry flowGage;
	private String flowHydrographName = new String("");
	private ParameterValue flowEnergySlope;
	/**
	 * Filled by loadOutflowSeries for FLOW boundaries; getFlowAt indexes into it by step number
	 * counted from startMinute.
	 */
	private double[] flowSeries;
	/**
	 * Minute of the day at which flowSeries and stageSeries begin. It is shared by
	 * loadOutflowSeries, which sets it, and by getFlowAt and getBoundaryStage, which subtract it
	 * to find a step index.
	 */
	private int startMinute;
	private String ratingCurveName = new String("");
	private ParameterValue normalDepthSlope;
    /**
     * Starts as NONE; the copy constructor keeps this value when the mesh boundary reports NONE.
     */
    private MeshBoundaryType boundaryType = MeshBoundaryType.NONE;
	/**
	 * Each result series stays null until its getter first runs; from then on the getter returns
	 * the same instance.
	 */
	private SimulationTimeSeries combinedInflow;
	private SimulationTimeSeries unregulatedInflow;
	private SimulationTimeSeries surfaceFlow;
	private SimulationTimeSeries baseflow;
	private ParameterValue baseflowRatio;
	private SimulationTimeSeries outflow;
	private SimulationTimeSeries cumulativeOutflow;
	private SimulationTimeSeries unregulatedOutflow;
	private SimulationTimeSeries cumulativeUnregulatedOutflow;
	private SimulationTimeSeries stage;
	private DivertedSedimentSeries sedimentLoad;
	private SimulationTimeSeries sedimentConcentration;
	
	/**
	 * Listener adapters tied to the resolved flow gage, stage gage and rating curve. Each is
	 * replaced when its name changes and detached in dispose.
	 */
	private TransformListenerAdapter flowGageLink;
	private TransformListenerAdapter stageGageLink;
	private TransformValueObserver ratingCurveLink;
	
	/**
	 * True Lock so only one thread at a time can access
	 */
	protected Semaphore lock = new Semaphore(1);

	/**
	 * Calls only the superclass constructor. The three ParameterValue fields stay null here; the
	 * other constructors create them after chaining to this one.
	 */
	public TwoDConnection(String name, int geometryType, double xp, double yp,
			double xs, double ys) {
		super(name, geometryType, xp, yp, xs, ys);
	}
	public TwoDConnection(String name, double xp, double yp,
			double xs, double ys) {
		// Passes geometry type 2 to the six-argument constructor.
		this(name, 2, xp, yp, xs, ys);
		   this.name = name;
		   // The same three ParameterValue constructions appear in the mesh constructor, so a
		   // change to their arguments has to be made in both places.
		   flowEnergySlope = new ParameterValue(
				      1e-05,
				      10.0,
				      1,
				      UnitDimension.NON_DIMENSIONAL,
				      "M/M",
				      "FT/FT");
		   normalDepthSlope = new ParameterValue(
				      1e-05,
				      10.0,
				      1,
				      UnitDimension.NON_DIMENSIONAL,
				      "M/M",
				      "FT/FT");
		   baseflowRatio = new ParameterValue(
					0.0, 1.0,
					1,
					UnitDimension.NON_DIMENSIONAL,
					"",
					""
					);
		    
	}
	public TwoDConnection(MeshModel mesh,MeshBoundary meshBoundary,  int geometryType,  double xp, double yp,
			double xs, double ys ) {
		// Chains to the six-argument constructor, which creates no parameter values; that is why
		// they are built again below.
		this(meshBoundary.getBCLineName(), geometryType, xp, yp, xs, ys);
		this.mesh = mesh;
		basin = mesh.getBasin();
		this.meshBoundary = meshBoundary;
		name = meshBoundary.getBCLineName();
		// The field is assigned directly rather than through setBoundaryType, so no listener is
		// notified during construction.
		boundaryType = meshBoundary.getBoundaryType();
		flowEnergySlope = new ParameterValue(
			      1e-05,
			      10.0,
			      1,
			      UnitDimension.NON_DIMENSIONAL,
			      "M/M",
			      "FT/FT");
		   normalDepthSlope = new ParameterValue(
			      1e-05,
			      10.0,
			      1,
			      UnitDimension.NON_DIMENSIONAL,
			      "M/M",
			      "FT/FT");
		   baseflowRatio = new ParameterValue(
					0.0, 1.0,
					1,
					UnitDimension.NON_DIMENSIONAL,
					"",
					""
					);
		   // The boundary slope is copied only into the parameter that matches the boundary type;
		   // the other slope keeps the value it was constructed with.
		   if(this.meshBoundary.getBoundaryType() ==  MeshBoundaryType.NORMAL_DEPTH)
		   {normalDepthSlope.setValue(meshBoundary.getSlope(),5);}
		   if(this.meshBoundary.getBoundaryType()== MeshBoundaryType.FLOW)
		   {flowEnergySlope.setValue(meshBoundary.getSlope(),5);}
		   // The baseflow ratio is copied for every boundary type.
		   baseflowRatio.setValue(meshBoundary.getRatioOfSubbasinBaseflow(),3);
	}


	/**
	 * Makes a copy of the given connection for the given mesh boundary.
	 * 
	 * @param c
	 */
	public TwoDConnection(TwoDConnection c,MeshModel mesh,MeshBoundary meshBoundary) {
		// The boundary type comes from the new meshBoundary, not from c. The parameters, geometry,
		// gage names and downstream names are copied from c.
		super(c);
		this.mesh = mesh;
		basin = mesh.getBasin();
		this.meshBoundary = meshBoundary;
		name = c.getName();
		// Maps each known boundary type onto the field one by one.
		switch (meshBoundary.getBoundaryType()) {
	     case FLOW:boundaryType = MeshBoundaryType.FLOW; break;
	     case STAGE:boundaryType = MeshBoundaryType.STAGE; break;
	     case NORMAL_DEPTH:boundaryType =  MeshBoundaryType.NORMAL_DEPTH; break;
	     case RATING_CURVE:boundaryType = MeshBoundaryType.RATING_CURVE; break;
	     // NONE leaves boundaryType at its initial value, which is also NONE.
	     case NONE:break;
	     // Any other enum constant is rejected with an exception, so adding a boundary type
	     // requires a new case here.
	     default: throw new IllegalArgumentException("Unknown Boundary Type");
		 }
		// Each parameter is rebuilt from the value c returns through its getter.
		flowEnergySlope = new ParameterValue(c.getFlowEnergySlope());
		normalDepthSlope = new ParameterValue(c.getNormalDepthSlopeValue());
		baseflowRatio = new ParameterValue(c.getBaseflowRatio());
		// Deep Clone
		geometry = new GeometryFactory().createLineString(c.getGeometry()
				.getCoordinates());
		// c.getFlowGage() may itself look the gage up in the registry. The name is copied only
		// when c has a gage, and the setter then resolves the gage again and attaches a listener
		// owned by this copy.
		if(c.getFlowGage() != null) setFlowHydrographName(c.getFlowHydrographName());
        useInitialStage = c.isUseInitialStage();
        if(c.getStageGage() != null) setStageHydrographName(c.getStageHydrographName());
        // A null or empty rating curve name is skipped; the setter would also ignore an empty
        // name.
        if(c.getRatingCurveName() != null)
        {
        	if(!c.getRatingCurveName().isEmpty())setRatingCurveName(c.getRatingCurveName());
        }
		// Deep Clone
		downstreamFlowLinks = new Vector<String>();
		// The names are copied into a new Vector, so the copy and c do not share one list.
		for (String link : c.getDownstreamFlowLinks()) {
				downstreamFlowLinks.add(link);
		}
	}


	@Override
	public void dispose() {
		// Each adapter is detached and set to null, so a second call to dispose skips it.
		if (flowGageLink != null) {
			flowGageLink.detach();
			flowGageLink = null;
		}
		if (stageGageLink != null) {
			stageGageLink.detach();
			stageGageLink = null;
		}
		if (ratingCurveLink != null) {
			ratingCurveLink.detach();
			ratingCurveLink = null;
		}
		// The superclass is disposed only after the three adapters have been detached.
		super.dispose();
	}

	    
	    public boolean isInterconnected() { return false; }

		/**
		 * Returns null when there is no downstream link. Callers such as loadOutflowSeries and
		 * getBoundaryStage check for null before using the result.
		 */
		public Basin getDownstreamElement() {
			if (downstreamLink != null) {
				return downstreamLink.getDownstream();
			} else {
				return null;
			}
		}


	    
	    @Override
	    public ElementType getElementType() { 
	         return ElementType.TWO_D_CONNECTION; 
	    } 
	    
	    @Override
	    public BasinElement2 getElement() { 
	         // Returns the subbasin taken from the mesh, or null when the connection was built by
	         // name alone.
	         return basin; 
	    } 
	    
	    public Basin asConnection() {
	        return this;
	    }
	    
	    

	    public synchronized ParameterValue getBaseflowRatio() {
	        return baseflowRatio;
	    }
	    
	    /**
	     * Null or empty text is ignored. Text equal to the current value, ignoring case, returns
	     * without notifying.
	     */
	    public synchronized void setBaseflowRatio(String value) {
	        if (value == null || value.isEmpty()) {
				return;
			}
			
		    if (baseflowRatio.toString().equalsIgnoreCase(value)) {
				return; // No changes
			}
			
		    // The text is parsed into a HecDouble and stored, and then the editors are told.
		    baseflowRatio.setHecDouble(new HecDouble(value));
		    notifyBaseflowRatio(baseflowRatio);
	    }
	    
	    @Override
	    public List<BasinElementType> getLinks() {
	        return links;
	    }
	    
	    public BasinElementType getDownstreamLink() {
	        return downstreamLink;
	    }

	    /**
	     * Adding a link that is already present returns 0 without notifying, the same code as a
	     * real add, so a caller cannot tell the two cases apart.
	     */
	    @Override
	    public int addLink(BasinElementType link) {
	        
	        // Cannot connect the same element twice
	        for (BasinElementType link2 : links) {
	            if (link.equals(link2)) {
	                return 0; // Already connected
	            }
	        }
	        
	        links.add(link);
	        notifyLinks(links);
	        return 0;
	    }
	    
	    /**
	     * Returns -1 and reports error 40006, naming the current downstream element, when a
	     * downstream link already exists. Otherwise it stores the link and notifies the editors.
	     */
	    public int setDownstreamLink(BasinElementType link) {
	        if (downstreamLink != null) {
	            Object[] args = new Object[] {getElementName(), downstreamLink.getDownstream().getName()};
	            ErrorProcessor.notifyError(
	                    40006,
	                    args,
	                    ErrorLevel.ERROR,
	                    ErrorDestination.DISPLAYLIST);
	            return -1; // Already connected
	        } 
	        
	        downstreamLink = link;
	        notifyLinkAdded(downstreamLink);
	        
	        return 0;
	    }
	    
	    @Override
	    public int removeLink(BasinElementType link) {
	        // Vector.remove returns true only if the link was present. Success updates the
	        // modified time but does not notify the editors.
	        if (links.remove(link)) {
	            touchModifiedTime();
	            return 0;
	        } else {
	            // The error names this connection and the upstream end of the link that was not
	            // found.
	            Object[] args = new Object[] {getElementName(), link.getUpstream().getName()};
	            ErrorProcessor.notifyError(
	                    40007,
	                    args,
	                    ErrorLevel.ERROR,
	                    ErrorDestination.DISPLAYLIST);
	            return -1;
	        }
	    }
	    
	    public int removeDownstreamLink(BasinElementType link) {
	        // A null link is reported without a downstream name.
	        if (link == null || downstreamLink == null || !link.equals(downstreamLink)) {
	            
	            Object[] args = new Object[] {getElementName(), link == null ? "" : link.getDownstream().getName()};
	            ErrorProcessor.notifyError(
	                    40007,
	                    args,
	                    ErrorLevel.ERROR,
	                    ErrorDestination.DISPLAYLIST);
	            return -1;
	        } else {
	            // The link's own remove runs before the field is cleared, and both happen before
	            // the modified time is updated.
	            downstreamLink.remove();
	            downstreamLink = null;
	            touchModifiedTime();
	            return 0;
	        }
	    }
	    
		/**
		 * Always throws; applyRecord and addEntry both forward here.
		 */
		public int addUnsupported(DiversionLink link) {
	        throw new UnsupportedOperationException();
	    }

	    /**
	     * Returns 0 when the element is already upstream or once it is connected, and -1 when
	     * validation rejects it.
	     */
	    public int connectElement(Basin element, boolean validate) {
	        
	        // Cannot connect the same element twice
	        for (BasinElementType link2 : links) {
	            if (element.equals(link2.getUpstream())) {
	                return 0; // Already connected
	            }
	        }
	        
            // The duplicate check comes first, so connecting an element that is already upstream
            // returns 0 even with validation on.
            if (validate && !canConnect(element)) {
	    		return -1; 
	    	}
	        
	        ElementType youType = element.getElementType();
	        // Since this class reports TWO_D_CONNECTION as its element type, the second half of
	        // the test holds only where getElementType is overridden, and a reach on the other
	        // side takes the pinned path.
	        if (youType.equals(ElementType.REACH) ||
	        		(getElementType().equals(ElementType.REACH) && !youType.equals(ElementType.SUBBASIN) && !youType.equals(ElementType.SOURCE))) {
	                // Connect reaches through a connection pin
	        	if (youType.equals(ElementType.REACH)) {
	        	// Moves the reach's routing position on the canvas to this connection's location
	        	// before the pin is created.
	        	element.getRoutingSettings().setCanvasPosition(getLocation().getCanvasX(), getLocation().getCanvasY());
	        	} 
	            PinnedConnection pin = new PinnedConnection(element,this);
	            pin.applyUpstream(this);
	        } else {
	            // The new link is not stored here; notifyLinks below reports the links list as it
	            // stands after construction.
	            new BasinElementType(element, this);
	        }
	        
	        notifyLinks(links);
	        return 0;
	    }
	    
	    /**
	     * Allows one downstream link. A second attempt reports error 40006 and returns -1.
	     */
	    public int connectDownstream(Basin element, boolean validate) {
	        
	        if (downstreamLink == null) {
	        	if (validate && !canConnectDownstream(element)) {
	    			return -1; 
	    		}
	            // The downstream element's name is recorded in downstreamFlowLinks next to the
	            // link itself.
	            new BasinElementType(this, element);
	            downstreamFlowLinks.add(element.getName());
	            return 0;
	        } else {
	            Object[] args = new Object[] {getElementName(),downstreamLink.getDownstream().getName()};
	            ErrorProcessor.notifyError(
	                    40006,
	                    args,
	                    ErrorLevel.ERROR,
	                    ErrorDestination.DISPLAYLIST);
	            return -1;
	        }
	    }
	  
	    /**
	     * Refuses while a downstream link exists; otherwise the other element decides whether it
	     * accepts this one as a child.
	     */
	    private boolean canConnectDownstream(Basin element) { 
	    	if (downstreamLink != null) {
	    		return false;
	    	}
	 		return element.canLinkChild(this);
	     }
	    
	    /**
	     * The checks on the link graph are delegated to ConnectionValidator.
	     */
	    public boolean canConnect(Basin element) {
	    	return ConnectionValidator.isUnlinked(this, element);
	    }

	    public boolean canConnectName(String name) {
	    	return ConnectionValidator.hasDescendantNamed(this, name);
	    }

	    /**
	     * Looks for the element first among the incoming links and then as the downstream element.
	     * Returns 0 on the first match, and reports error 40007 with -1 when neither matches.
	     */
	    public int disconnectElement(Basin element) {
	        List<BasinElementType> list = getLinks();
	        
	        // Remove Incoming Link
	        for (BasinElementType link : list) {
	            // An incoming match removes that link, tells the upstream element that it has no
	            // downstream link, and notifies this connection's editors.
	            if (element.equals(link.getUpstream())) {
	                link.remove();
	                element.notifyLinkAdded(null);
	                notifyLinks(list);
	                return 0;
	            }
	        }
	        
	        // Remove Outgoing Link
	        if (downstreamLink != null && element.equals(downstreamLink.getDownstream())) {
	            // An outgoing match removes the link, clears the field and drops the element's
	            // name from downstreamFlowLinks.
	            downstreamLink.remove();
	            downstreamLink = null;
	            removeDownstreamFlowLink(element.getName());
	            element.notifyLinksChanged(element.getLinks());
	            // downstreamLink has just been cleared, so the editors receive null here.
	            notifyLinkAdded(downstreamLink);
	            return 0;        
	        } else {
	            Object[] args = new Object[] {getElementName(), element.getName()};
	            ErrorProcessor.notifyError(
	                    40007,
	                    args,
	                    ErrorLevel.ERROR,
	                    ErrorDestination.DISPLAYLIST);
	            return -1;
	        }
	    }
	    
	    @Override
	    public boolean isEnabled() {
	        return enabled;
	    }
	    
	    public void setEnabled(boolean aFlag) {
	        this.enabled = aFlag;
	    }
	    
	    /**
	     * Readiness is decided by ConnectionValidator.
	     */
	    public boolean isValid() {
	    	return ConnectionValidator.checkReady(this);
	    }
	    
	    /**
	     * Returns the outflow at the start of the step when the element asking is the downstream
	     * element. For any other element it returns the -Float.MAX_VALUE missing sentinel.
	     */
	    public double getOutflowAt(Basin element, TimeStep time) {
	        double val = -Float.MAX_VALUE;
	        if (getDownstreamElement().equals(element)) {
	            val = getOutflow().getValueAt(time);
	        }
	        
	        return val;
	    }
	    
	    /**
	     * Like getOutflowAt, but it reads the outflow value after the step instead of at it.
	     */
	    public double getOutflowAverage(Basin element, TimeStep time) {
	        double val = -Float.MAX_VALUE;
	        if (getDownstreamElement().equals(element)) {
	            val = getOutflow().getValueAfter(time);
	        }
	        
	        return val;
	    }

	    /**
	     * Adds baseflow to the surface flow already stored for the step and writes both series
	     * after the step. For example, with no links (sign 1), a ratio of 0.5, qSurface 10 and a
	     * stored surface flow of 8, qBase is 5 and the outflow is 13.
	     */
	    void applyBaseflow(TimeStep time, double qSurface) {
	        double qSurfaceVal = getSurfaceFlow().getValueAfter(time);
	        double qBase = 0;
	        // A qSurface of zero or below gives no baseflow, so the outflow then equals the stored
	        // surface flow.
	        if (qSurface > 0.0) {
	            qBase = getDirectionSign() * baseflowRatio.doubleValue() * qSurface;
	        }
	        
	        double qTotal = qSurfaceVal + qBase;
	        getBaseflow().setValueAfter(time, qBase);
	        getOutflow().setValueAfter(time, qTotal);
	    }

	    /**
	     * Uses the unregulated inflow only when the subbasin has both regulation and unregulated
	     * output enabled; in every other case it uses the combined inflow.
	     */
	    public SimulationTimeSeries getInflow() {
	    	BasinElement2 element = getElement();
			if (element.isRegulationEnabled() && element.isUnregulatedOutputEnabled()) {
	            return getUnregulatedInflow();   
	        } else {
	            return getCombinedInflow(); 
	        }
	    }
	    
	    public SimulationTimeSeries getCombinedInflow() {
	        if (combinedInflow == null) {
	            // Each flow series here is built with the factor from UnitConversion.getFactor and
	            // the M3/S to CFS unit pair, written the same way in every flow getter.
	            double conversionFactor = UnitConversion.getFactor(
	                        120, 220);
	            combinedInflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M3/S", "CFS", conversionFactor));
	            // The record type tags the series; getResultSeries later sets the matching
	            // SeriesType.
	            combinedInflow.setRecordType(SeriesKind.COMBINED_INFLOW);
	        }
	        
	        return combinedInflow;
	    }
	    
	    public HmsTimeSeries getCombinedInflowSeries() {
	        return getCombinedInflow().getSeries();
	    }
	    
	    
	    public SimulationTimeSeries getUnregulatedInflow() {
	        if (unregulatedInflow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        120, 220);
	            unregulatedInflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M3/S", "CFS", conversionFactor));
	            unregulatedInflow.setRecordType(
	                        SeriesKind.COMBINED_UNREGULATED_INFLOW);
	        }
	        
	        return unregulatedInflow;
	    }
	    
	    
	    /**
	     * Holds the surface flow that applyBaseflow reads back for each step.
	     */
	    public SimulationTimeSeries getSurfaceFlow() {
	        if (surfaceFlow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        120, 220);
	            surfaceFlow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M3/S", "CFS", conversionFactor));
	            surfaceFlow.setRecordType(SeriesKind.TWO_D_SURFACE_FLOW);
	        }
	        
	        return surfaceFlow;
	    }
	    
	    private HmsTimeSeries getSurfaceFlowSeries() {
	        return getSurfaceFlow().getSeries();
	    }
	    
	    
	    public SimulationTimeSeries getBaseflow() {
	        if (baseflow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        120, 220);
	            baseflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M3/S", "CFS", conversionFactor));
	            baseflow.setRecordType(
	                        SeriesKind.BASEFLOW);
	        }
	        
	        return baseflow;
	    }
	    
	    private HmsTimeSeries getBaseflowSeries() {
	        return getBaseflow().getSeries();
	    }
	    
	    
	    
	    public SimulationTimeSeries getOutflow() {
	        if (outflow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        120, 220);
	            outflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M3/S", "CFS", conversionFactor));
	            outflow.setRecordType(SeriesKind.OUTFLOW);
	        }
	        
	        return outflow;
	    }
	    
	    public SimulationTimeSeries getUnregulatedOutflow() {
	        if (unregulatedOutflow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        120, 220);
	            unregulatedOutflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M3/S", "CFS", conversionFactor));
	            unregulatedOutflow.setRecordType(
	                        SeriesKind.UNREGULATED_OUTFLOW);
	        }
	        
	        return unregulatedOutflow;
	    }
	    
	    /**
	     * Makes the same regulated or unregulated choice as getInflow, but for outflow.
	     */
	    @Override
	    public SimulationTimeSeries getDataSet() {
	    	
	    	BasinElement2 element = getElement();
			if (element.isRegulationEnabled() && element.isUnregulatedOutputEnabled()) {
	            return getUnregulatedOutflow(); 
	        } else {
	            return getOutflow(); 
	        }
	    }
	    
	    /**
	     * Holds the running volume written by computeCumulativeOutflow, in the 1000 M3 and AC-FT
	     * units given to its conversion.
	     */
	    public SimulationTimeSeries getCumulativeOutflow() {
	        if (cumulativeOutflow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        122, 222);
	            cumulativeOutflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion(
	                                    "1000 M3", "AC-FT", conversionFactor));
	            cumulativeOutflow.setRecordType(
	                        SeriesKind.CUMULATIVE_OUTFLOW);
	        }
	        
	        return cumulativeOutflow;
	    }
	    
	    private HmsTimeSeries getCumulativeOutflowSeries() {
	        return getCumulativeOutflow().getSeries();
	    }
	    
	    
	    public SimulationTimeSeries getCumulativeUnregulatedOutflow() {
	        if (cumulativeUnregulatedOutflow == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        122, 222);
	            cumulativeUnregulatedOutflow = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion(
	                                    "1000 M3", "AC-FT", conversionFactor));
	            cumulativeUnregulatedOutflow.setRecordType(
	                        SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW);
	        }
	        
	        return cumulativeUnregulatedOutflow;
	    }
	    

	    /**
	     * Stage series, built with the M and FT unit pair.
	     */
	    public SimulationTimeSeries getStage() {
	        if (stage == null) {
	            double conversionFactor = UnitConversion.getFactor(
	                        100, 200);
	            stage = new SimulationTimeSeries(
	                        DssDataType.INST_VAL, 2,
	                        new UnitConversion("M", "FT", conversionFactor));
	            stage.setRecordType(SeriesKind.STAGE);
	        }
	        
	        return stage;
	    }
	    
	    private HmsTimeSeries getStageSeries() {
	        return getStage().getSeries();
	    }
	    
	    public DivertedSedimentSeries getSedimentLoadSeries() {
	        return getSedimentLoad();
	    }
	    
	    /**
	     * Built with the gradation taken from the subbasin's erosion settings, so it needs a
	     * non-null basin.
	     */
	    public DivertedSedimentSeries getSedimentLoad() {
	        if (sedimentLoad == null) {
	            sedimentLoad = new DivertedSedimentSeries(
	                        getTransportSettings(),
	                        SeriesType.of(SeriesKind.SEDIMENT_LOAD),
	                        DssDataType.PER_CUM); 
	        }
	        
	        return sedimentLoad;
	    }
	    
	    /**
	     * The conversion factor is 1.0 because the two units are the same.
	     */
	    public SimulationTimeSeries getSedimentConcentration() {
	        if (sedimentConcentration == null) {
	            double conversionFactor = 1.0;
	            sedimentConcentration = new SimulationTimeSeries(
	                        DssDataType.PER_AVER, 2,
	                        new UnitConversion("MG/L", "MG/L", conversionFactor));
	            sedimentConcentration.setRecordType(SeriesKind.SEDIMENT_CONCENTRATION);
	        }
	        
	        return sedimentConcentration;
	    }
	    
	    private HmsTimeSeries getSedimentConcentrationSeries() {
	        return getSedimentConcentration().getSeries();
	    }
	    
	    /*===================================================================
	     * Basin Config
	     *==================================================================*/
	    
	    private AbstractErosion getBasinConfig() {
	    	// The three configuration getters all go through the subbasin's erosion object.
	    	return basin.getErosion();
	    }
	    
	    private GradeScale2 getTransportSettings() {
	    	return getBasinConfig().getGradation();
	    }
	    
	    private GradationCurve getHydraulicSettings() {
	    	return getBasinConfig().getGradationCurve();
	    }

	    /**
	     * Returns the same field as getName.
	     */
	    public String getElementName() {
	        return name;
	    }

	    /**
	     * Null, empty or unchanged names are ignored; only a real change notifies the editors.
	     */
	    public synchronized void setName(String name) {
	        if (name == null || name.isEmpty() ) {
				return;
			}
			
			if (Objects.equals(this.name, name)) {
				return; // No changes
			} 
			
			this.name = name;
			notifyNameChanged(this.name);
			
		}


	    
	    /**
	     * Compares by identity and notifies only when the type actually changes.
	     */
	    public synchronized void setBoundaryType(MeshBoundaryType boundaryType) {
	        if (this.boundaryType == boundaryType) {
	            return; // No change required.    
	        }
	        
	        this.boundaryType = boundaryType;
	        notifyBoundaryType(this.boundaryType);
	    }
	    
	    /**
	     * Replaces the geometry without notifying anyone.
	     */
	    public void setGeometry(Geometry geometry) {
			this.geometry = geometry;
		}

	    /**
	     * The finally block notifies the editors on every path, including the early returns for
	     * null, empty or unchanged names.
	     */
	    public synchronized void setStageHydrographName(String hydrographName) {
	        try {
				if (hydrographName == null || hydrographName.isEmpty() ) {
					return;
				}
				
				if (this.stageHydrographName.equals(hydrographName)) {
					return; // No changes
				} else {
					this.stageHydrographName = hydrographName;
				}
				
				// The old adapter is detached before a new gage is resolved, so at most one stage
				// listener is active.
				if (stageGageLink != null) {
					stageGageLink.detach();
					stageGageLink = null;
				}
				
				if (this.stageHydrographName != null
						&& !this.stageHydrographName.isEmpty()) {
					// If no stage gage matches the name, the name is kept with no link and no
					// stage gage.
					DataEntry tmpGage = ProjectDataRegistry.getGageData().getGage(this.stageHydrographName,GageType.STAGE_GAGE);
					// The field is overwritten even with null, and getStageGage then retries the
					// lookup on later calls.
					this.stageGage = tmpGage;
					if (tmpGage != null) {
						stageGageLink = new TransformListenerAdapter(this,tmpGage);
					}
				}
			} finally {
				// Always notify
				notifyStageHydrographChanged(this.stageHydrographName);
			}
	    }
	    
	    /**
	     * Accepts text and compares it, ignoring case, against the current value written out as
	     * text.
	     */
	    public synchronized void setUseInitialStage(String useInitialStage) {
	    	
	    	if (useInitialStage == null || useInitialStage.isEmpty()) {
				return;
			}
			
			if (String.valueOf(this.useInitialStage).equalsIgnoreCase(useInitialStage)) {
				return; // No changes
			}
			
			// "true", in any case, sets the flag; any other non-empty text clears it.
			if (useInitialStage.equalsIgnoreCase("true")) {
				this.useInitialStage = true;
			} else {
				this.useInitialStage = false;
			}
			
			notifyUseInitialStage(this.useInitialStage);
	    }
	    

	    /**
	     * As with the stage setter, the finally block notifies with the current name on every
	     * path.
	     */
	    public synchronized  void setFlowHydrographName(String hydrographName) {
			try {
				if (hydrographName == null || hydrographName.isEmpty()) {
					return;
				}

				if (flowHydrographName.equals(hydrographName)) {
					return; // No changes
				} 
				
				flowHydrographName = hydrographName;
				// The previous flow gage listener is detached before the new lookup runs.
				if (flowGageLink != null) {
					flowGageLink.detach();
					flowGageLink = null;
				}
				
				if (flowHydrographName != null
						&& !flowHydrographName.isEmpty()) {
					DataEntry tmpGage = null;
	        		DataSource2 flowGages = 
	        			ProjectDataRegistry.getGageData();
	        		// Without gage data the name is stored with no link and no flow gage.
	        		if(flowGages != null){
	        		tmpGage = flowGages.getGage(flowHydrographName,GageType.FLOW_GAGE);
	        		}				
					// Set to null when no gage matches, so getFlowGage tries again later.
					flowGage = tmpGage;
					if (tmpGage != null) {
						flowGageLink = new TransformListenerAdapter(this,
								tmpGage);
					}
				}
					
			} finally {
				// Always notify
				notifyFlowHydrographChanged(flowHydrographName);
			}
		}
	        
	    
	    /**
	     * Parses the text using the unit system from the project settings, then notifies.
	     */
	    public synchronized void setFlowEnergySlopeText(String value) {
	        if (value == null || value.isEmpty()) {
				return;
			}
			
		    if (flowEnergySlope.toString().equals(value)) {
				return; // No change
			}
		    
		    int abbrev = ProjectDataRegistry.getSettings().getUnitSystem();
		    flowEnergySlope.setText(value, abbrev);
			notifyFlowEnergySlope(flowEnergySlope);
	    }
	    
	    public synchronized void setFlowEnergySlope(HecDouble value) {
	        if (value != null && value.value() > 0.0 && flowEnergySlope.getHecDouble().equals(value)) {
				return; // No change
			}
		    
		    flowEnergySlope.setHecDouble(value);
			notifyFlowEnergySlope(flowEnergySlope);
	    }

	    /**
	     * Ignores null and empty names. A new name detaches the old curve listener and looks the
	     * curve up as a stage-flow paired data table.
	     */
	    public synchronized void setRatingCurveName(String ratingCurveName) {
	        if (ratingCurveName == null || ratingCurveName.isEmpty() ) {
				return;
			}
			
			if (this.ratingCurveName == ratingCurveName) {
				return; // No changes
			} else {
				this.ratingCurveName = ratingCurveName;
			}
			
			if (ratingCurveLink != null) {
				ratingCurveLink.detach();
				ratingCurveLink = null;
			}
			
			if (this.ratingCurveName != null
					&& !this.ratingCurveName.isEmpty()) {
				DataObserver tmpObject = ProjectDataRegistry.getTypedElement(
	        			this.ratingCurveName, PairedDataType.STAGE_FLOW_TABLE);
				
				// An adapter is attached only when the table exists; otherwise the name is kept
				// with no link.
				if (tmpObject != null) {
					ratingCurveLink = new TransformValueObserver(this,tmpObject);
				}
			}
			
			// Unlike the two gage setters, this notification is not in a finally block, so the
			// early returns send none.
			notifyRatingCurveChanged(this.ratingCurveName);
	    }
	    
	    /**
	     * Same flow as setFlowEnergySlopeText, but for the normal-depth slope.
	     */
	    public synchronized void setNormalDepthSlopeText(String value) {
	        if (value == null || value.isEmpty()) {
				return; // No change
			}
			
			if (normalDepthSlope.toString().equals(value)) {
				return; // No change
			}
			
			int abbrev = ProjectDataRegistry.getSettings().getUnitSystem();
			normalDepthSlope.setText(value, abbrev);
			notifyNormalDepthSlope(normalDepthSlope);
	    }
	    
	    /**
	     * Null and non-positive slopes are ignored, as is a value equal to the current one.
	     */
	    public synchronized void setNormalDepthSlope(HecDouble value) {
	        if (value == null || value.value() <= 0.0) {
				return; // No change
			}
			
			if (normalDepthSlope.getHecDouble().equals(value)) {
				return; // No change
			}
			
			normalDepthSlope.setHecDouble(value);
			notifyNormalDepthSlope(normalDepthSlope);
	    }

	    /*===================================================================
	     * Changed Notification
	     *==================================================================*/
	    
	  
	    private void notifyNameChanged(String name) {
			// Each notifier sends one value to every TransformEditor, using the editor method
			// written in its loop; the values map onto those methods exactly as shown.
			for (TransformEditor l : getListeners()) {
				l.setName(name);
			}
			
		}
	    private void notifyBoundaryType(MeshBoundaryType boundaryType2) {
			for (TransformEditor l : getListeners()) {
				l.setBoundaryType(boundaryType2);
			}
			
		}
	    /**
	     * The stage hydrograph name is passed to each editor's setUnits.
	     */
	    private void notifyStageHydrographChanged(String hydrographName) {
			for (TransformEditor l : getListeners()) {
				l.setUnits(hydrographName);
			}
			
		}
	    
	    private void notifyUseInitialStage(Boolean value) {
			for (TransformEditor l : getListeners()) {
				l.setEnabled(value);
			}
			
		}
	    
	    /**
	     * The flow hydrograph name is passed to each editor's setDescription.
	     */
	    private void notifyFlowHydrographChanged(String hydrographName) {
			for (TransformEditor l : getListeners()) {
				l.setDescription(hydrographName);
			}
			
		}
	    private void notifyFlowEnergySlope(ParameterValue value) {
			for (TransformEditor l : getListeners()) {
				l.setInitialResult(value);
			}
			
		}
	    
	    private void notifyRatingCurveChanged(String ratingCurveName) {
			for (TransformEditor l : getListeners()) {
				l.setNote(ratingCurveName);
			}
			
		}
	    
	    private void notifyNormalDepthSlope(ParameterValue value) {
			for (TransformEditor l : getListeners()) {
				l.setParameter(value);
			}
			
		}
	    
	    /**
	     * Basin elements flowing into this connection.
	     * 
	     * @param links
	     */
	    public void notifyLinks(List<BasinElementType> links) {
			for (TransformEditor l : getListeners()) {
				l.setBasinElements(links);
			}
		}

	    /**
	     * Basin element this connection flows into.
	     * 
	     * @param link
	     */
	    @Override
	    public void notifyLinkAdded(BasinElementType link) {
			for (TransformEditor l : getListeners()) {
				l.setBasinElement(link);
			}
		}

	    public void notifyBaseflowRatio(ParameterValue value) {
			for (TransformEditor l : getListeners()) {
				l.setValue(value);
			}
		}
	    
	    
	    /*===================================================================
	     * PROPERTY FILE
	     *==================================================================*/
	    
	    /**
	     * Applies parsed property records to this connection.
	     * 
	     * @param records parsed key/value records
	     */
	    public void readProperties(List<ParsedLine> records) {
	    	// A scratch value that parses slope text before it is handed to the slope setters; the
	    	// same object is reused for both slope keys.
	    	ParameterValue hydrologicValue = new ParameterValue();
	    	for (ParsedLine record : records) {
				// Records already used are skipped and matched ones are marked, so several readers
				// can share one record list. Keys are matched ignoring case.
				if (record.used) {
					// Skip record
				} else if (record.key.equalsIgnoreCase("2DConnectionName")) {
					setName(record.value);
					record.used = true;
				} else if (record.key.equalsIgnoreCase("2DConnectionDescription")) {
					setDescription(record.value);
					record.used = true;
				} else if (record.key.equalsIgnoreCase("DownstreamFlowLink")) {
		    		// The localized "no downstream" name is not stored. Any other value is
		    		// appended directly, without the duplicate check that addDownstreamFlowLink
		    		// makes.
		    		if (!record.value.equalsIgnoreCase(Messages.getString("Element_No_Downstream_Name"))) {
		    			downstreamFlowLinks.add(record.value);
		    		}
		    		record.used = true;
				} else if (record.key.equalsIgnoreCase("BoundaryType")) {
					// A label that matches none of the five gives NONE.
					setBoundaryType(toBoundaryType(record.value));
		    		record.used = true;
				} 
				else if (record.key.equalsIgnoreCase("NormalDepthFrictionSlope")) {
					// Parsed with the unit argument 2, not the project unit system that the text
					// setters use.
					hydrologicValue.setText(record.value,2);
					setNormalDepthSlope(hydrologicValue.getHecDouble());
		    		record.used = true;
				}
				else if (record.key.equalsIgnoreCase("RatioofSubbasinBaseflow")) {
					setBaseflowRatio(record.value);
		    		record.used = true;
		    		break;
				}
				else if (record.key.equalsIgnoreCase("RatingCurveName")) {
					setRatingCurveName(record.value);
		    		record.used = true;
				}
				else if (record.key.equalsIgnoreCase("FlowHydrographName")) {
					setFlowHydrographName(record.value);
		    		record.used = true;
				}
				else if (record.key.equalsIgnoreCase("FlowHydrographEnergyGradeSlope")) {
					hydrologicValue.setText(record.value,2);
					setFlowEnergySlope(hydrologicValue.getHecDouble());
		    		record.used = true;
				}
				else if (record.key.equalsIgnoreCase("StageHydrographName")) {
					setStageHydrographName(record.value);
		    		record.used = true;
				}
				else if (record.key.equalsIgnoreCase("UseInitialStage")) {
					setUseInitialStage(record.value);
		    		record.used = true;
				}
			}
	    }

	    /**
	     * Writes the keys that readProperties understands, with the labels spelled out in full.
	     * Only the fields belonging to the current boundary type are printed.
	     */
	    @Override
	    public synchronized void writeDetails(PrintWriter printWriter) {
	    	String basinConnectionName = getName();
	    	String description = getDescription();
	    	MeshBoundaryType meshBoundaryType = getBoundaryType();
	    	
	        // Each block starts with an empty line.
	        printWriter.println();
	        if (!basinConnectionName.isEmpty()) {
	            printWriter.println("     2D Connection Name: " + basinConnectionName);
	        }
	        if (!description.isEmpty()) {
	            printWriter.println("     2D Connection Description: " + description);
	        }
	        // A live downstream link is printed on its own. Only when there is none is every
	        // stored downstream name printed.
	        if (downstreamLink != null) {
	        	printWriter.println("     Downstream Flow Link: " + downstreamLink.getDownstreamName());
	        } else if (downstreamFlowLinks != null && !downstreamFlowLinks.isEmpty()) {
	        	for (Iterator iter = downstreamFlowLinks.iterator(); iter.hasNext();) {
	        		printWriter.println("     Downstream Flow Link: " + (String) iter.next());
	        	}	
        	}
	       
	        // The baseflow ratio is printed for every type except NONE. A type outside these five
	        // prints no boundary section at all.
	        if (meshBoundaryType == MeshBoundaryType.NORMAL_DEPTH) {
	        	printWriter.println("     Boundary Type: " + NORMAL_DEPTH_LABEL);
	        	printWriter.println("     Normal Depth Friction Slope: " + normalDepthSlope.toString());
	        	printWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
	        } else if (meshBoundaryType == MeshBoundaryType.RATING_CURVE) {
	        	printWriter.println("     Boundary Type: " + RATING_CURVE_LABEL);
	        	printWriter.println("     Rating Curve Name: " + ratingCurveName);
	        	printWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
	        } else if (meshBoundaryType == MeshBoundaryType.FLOW) {
	        	printWriter.println("     Boundary Type: " + FLOW_LABEL);
	        	printWriter.println("     Flow Hydrograph Name: " + flowHydrographName);
	        	printWriter.println("     Flow Hydrograph Energy Grade Slope: " + flowEnergySlope.toString());
	        	printWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
	        }else if (meshBoundaryType == MeshBoundaryType.STAGE) {
	        	printWriter.println("     Boundary Type: " + STAGE_LABEL);
	        	printWriter.println("     Stage Hydrograph Name: " + stageHydrographName);
	        	printWriter.println("     Use Initial Stage: " + useInitialStage);
	        	printWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
	        }else if (meshBoundaryType == MeshBoundaryType.NONE) {
	        	printWriter.println("     Boundary Type: " + NONE_LABEL);
	        }
	        
	    }
	    
	    /**
	     * Copies the matching listeners while holding the inherited listeners lock. The notifiers
	     * then loop over the copy without holding that lock.
	     */
	    private List<TransformEditor> getListeners() {
			List<TransformEditor> l = new ArrayList<TransformEditor>();
			synchronized (listeners) {
			Iterator<BasinEditorBase> iter = listeners.iterator();
			 
			while (iter.hasNext()) {
			  Object listener = iter.next();
			  if (listener instanceof TransformEditor) {
			 l.add((TransformEditor) listener);
			  }
			}
			}
	    	return l;
		}
	    
	    public ParameterValue getNormalDepthSlopeValue()
	    {
	    	 return this.normalDepthSlope;
	    }
		public String getFlowHydrographName() {
			return flowHydrographName;
		}
		public String getStageHydrographName() {
			return stageHydrographName;
		}
		public String getRatingCurveName() {
			return ratingCurveName;
		}
		public ParameterValue getFlowEnergySlope() {
			return flowEnergySlope;
		}
		
		public boolean isUseInitialStage() {
			return useInitialStage;
		}
		public MeshBoundaryType getBoundaryType() {
	        return boundaryType;
	    }
		public String getName() {
			return name;
		}
		public Geometry getGeometry() {
			return geometry;
		}
		public List<String> getDownstreamFlowLinks() {
			return downstreamFlowLinks;
		}
		
		/**
		 * Null, empty and duplicate names are ignored.
		 */
		public void addDownstreamFlowLink(String link)
		{
			if (link == null || link.isEmpty() || downstreamFlowLinks.contains(link)) {
				return; 
			}
			downstreamFlowLinks.add(link);
		}
			
		/**
		 * Null, empty and absent names are ignored.
		 */
		public void removeDownstreamFlowLink(String link)
		{
			if (link == null || link.isEmpty() || !downstreamFlowLinks.contains(link)) {
				return; 
			}
			downstreamFlowLinks.remove(link);
			
		}
		/**
		 * Returns the gage owned by the flow listener. When no listener exists, the dereference
		 * throws and, only when isCompute is true, the gage is looked up by name instead.
		 */
		public DataEntry loadFlowGage(boolean isCompute) {
			// Load the Time Series
			DataEntry gage = null;
			try {
			 gage = flowGageLink.getOwner2();
			} catch (NullPointerException e) {
				if (isCompute) {
					gage = 	ProjectDataRegistry.getGageData().getGage(flowHydrographName, GageType.FLOW_GAGE);
				}
			}
			return gage;
		}


		/**
		 * Caches the first non-null result. A null result is looked up again on every call.
		 */
		public DataEntry getFlowGage() {
			if (flowGage == null) {
				flowGage = loadFlowGage(true);
			}
			return flowGage;
		}

	    @Override
	    public int computeFlow(TimeStep time, boolean initialized) {
	        boolean acquired = false;
	        try {
	            // Once acquired, the permit is released in the finally block, including on the early
	            // return for a failed upstream element.
	            lock.acquire();
	            acquired = true;
	            int status = 0;
	            // Compute Upstream Inflow
	            double qsum = 0.0;
	            // Each upstream element is computed before its outflow is read, so the compute
	            // runs recursively up the network.
	            Iterator<BasinElementType> iter = getLinks().iterator();
	            while (iter.hasNext()) {
	            	BasinElementType link = iter.next();
	            	Basin element = link.getUpstream();
	            	status = element.computeFlow(time, initialized);
	            	// A negative status from upstream is returned at once, and the combined inflow
	            	// for this step is left unwritten.
	            	if (status < 0) {
	            		return status;
	            	}
	                double val = element.getStartOutflow(this, time);
	                // Once any value is missing, the sum stays at the sentinel. For example, 5,
	                // then missing, then 3 gives -Float.MAX_VALUE, not 8.
	                if (val == -Float.MAX_VALUE || qsum == -Float.MAX_VALUE ) {
	                    qsum = -Float.MAX_VALUE; // Non-computed series propogation
	                } else {
	                    qsum += val; 
	                }
	            }
	            
	            // With no links the sum is 0.0 and the status returned is 0.
	            getCombinedInflow().setValue(time, qsum);
	            return status;
	        } catch (InterruptedException e) {
	            // An interrupt while waiting for the permit is reported as status -1. No permit was
	            // acquired, so none is released.
	            return -1;
	        } finally {
	            if (acquired) {
	                lock.release();
	            }
	        }
	    }

	    	    /**
	    	     * 1 when nothing flows in and -1 otherwise; used by applyInflow and applyBaseflow.
	    	     */
	    	    private int getDirectionSign() {
	    	        return getLinks().isEmpty() ? 1 : -1;
	    	    }
		
	    	    /**
	    	     * With no links (sign 1), a ratio of 0.5, qInflow 10 and a combined inflow of 20,
	    	     * the baseflow is 5 and the outflow is 25. With links (sign -1), the same numbers
	    	     * give -5 and -25.
	    	     */
	    	    void applyInflow(TimeStep time, double qInflow) {
	    	      
	    	        int directionSign = getDirectionSign();
	    	        double baseflowVal = directionSign * baseflowRatio.doubleValue() * qInflow;
	    	        getBaseflow().setValue(time, baseflowVal);
	    	        double qCombinedInflow = getCombinedInflow().getValueAt(time);
	    	        // A missing combined inflow is passed straight through to the outflow.
	    	        double qOutflow = qCombinedInflow == -Float.MAX_VALUE ? qCombinedInflow : (directionSign * qCombinedInflow + baseflowVal);
	    	        getOutflow().setValue(time, qOutflow);
	    	    }
	    	    
	    	    
	    	
/**
 * Must run before getFlowAt or getBoundaryStage on an unlinked connection, because flowSeries,
 * stageSeries and startMinute are set only here.
 */
public void loadOutflowSeries (TimeStep time) {
	// The read window starts at the end time of the step that is passed in.
	HecTime startTime = TimeConverter.toHecTime(time.getEndTime());
	int interval = time.getInterval();
	
	// Boundary data is read only when nothing flows into this connection
					if (getLinks() == null || getLinks().isEmpty())	{

						if (getBoundaryType().equals(MeshBoundaryType.FLOW)) {
							// The window runs to the next midnight. For example, a start at 06:00
							// gives startMinute 360, and adding 1440 - 360 = 1080 minutes reaches
							// 24:00.
							startMinute = startTime.minutesSinceMidnight();
							HecTime endTime = new HecTime(startTime);
							endTime.addMinutes(1440 - startMinute);
							doubleArrayContainer values = new doubleArrayContainer();
							// The values are read at the step interval and replace flowSeries.
							getFlowGage().getView().readValuesRaw(startTime , endTime, interval, 2, 0, values);
							flowSeries = values.array;
						} else if (getBoundaryType().equals(MeshBoundaryType.STAGE) &&
							(getDownstreamElement() == null || !(getDownstreamElement() instanceof Reservoir)))	{
						
							// Stage is read from the gage only when the downstream element is not
							// a reservoir; getBoundaryStage takes a reservoir's stage from the
							// reservoir.
							startMinute = startTime .minutesSinceMidnight();
							HecTime endTime = new HecTime(startTime);
							endTime.addMinutes(1440 - startMinute);
							doubleArrayContainer values = new doubleArrayContainer();
							getStageGage().getView().readValuesRaw(startTime , endTime, interval, 2, 0, values);
							stageSeries = values.array;
						}
				}	
	}

public double getFlowAt(TimeStep time) {
	// The upstream end-of-step outflows are summed into the combined inflow first, whichever
	// branch follows.
	accumulateOutflow(time);
	double currentOutflow;
	
		if (getLinks()!= null && !getLinks().isEmpty())	{
			currentOutflow = getCombinedInflow().getValueAfter(time);
		} else {
			// The step index counts from startMinute. For example, minute 420, startMinute 360 and
			// a 15-minute interval give index 4.
			int stepNum = (time.getMinuteOfDay() - startMinute) / time.getInterval();
		 currentOutflow = flowSeries[stepNum];
		 
			 // A missing boundary value is reported as error 49037 and then thrown as
			 // ModelException2, which stops the compute.
			 if (currentOutflow == -Float.MAX_VALUE) {
				 Object[] args = new Object[] {flowHydrographName, getElementName()};
				 ErrorProcessor.notifyError(49037, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				 throw new ModelException2(ErrorProcessor.getMessage(49037, args));
	        }
			 
		}
	return currentOutflow;
	
}
/**
 * Linked connections return the combined inflow at the step. Unlinked ones read one value over the
 * step's window from a gage view, and a missing value raises error 49037.
 */
public double getStageAt(TimeStep time,int precision) {

	accumulateInflow(time);
	double currentStage;
		
			if (getLinks()!= null && !getLinks().isEmpty())	{
				currentStage = getCombinedInflow().getValueAt(time);
			} else {
				
				LocalDateTime startTime = time.getStartTime();
				LocalDateTime endTime = time.getEndTime();
				doubleContainer values = new  doubleContainer();
				getFlowGage().getView().readValues(startTime , endTime, precision, 0, values);
				 currentStage = values.value;
				 
				 if (currentStage == -Float.MAX_VALUE) {
					 Object[] args = new Object[] {flowHydrographName, getElementName()};
					 ErrorProcessor.notifyError(49037, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					 throw new ModelException2(ErrorProcessor.getMessage(49037, args));
		        }
				 
			} 
		return currentStage;
	}

	/**
	 * Same fallback as loadFlowGage, applied to the stage listener and the STAGE_GAGE type.
	 */
	public DataEntry loadStageGage(boolean isCompute) {
		DataEntry gage = null;
		try {
			gage = stageGageLink.getOwner2();
		} catch (NullPointerException e) {
			if (isCompute) {
				gage = ProjectDataRegistry.getGageData().getGage(stageHydrographName, GageType.STAGE_GAGE);
			}
		}
		return gage;
	}
	
	/**
	 * Caches the gage once found; a null result is looked up again on the next call.
	 */
	public DataEntry getStageGage() {
		if (stageGage == null) {
			stageGage = loadStageGage(true);
		}
		return stageGage;
	}

	/**
	 * With a reservoir downstream, returns its outgoing elevation at the step, or the sentinel if
	 * the reservoir has no stage. Otherwise it indexes the stageSeries that was read in advance.
	 */
	public double getBoundaryStage(TimeStep time) {
		double currentStage = -Float.MAX_VALUE;
		if (getDownstreamElement() != null && getDownstreamElement() instanceof Reservoir) {
			Reservoir reservoir = (Reservoir) getDownstreamElement();
			if (reservoir.hasStage()) {
				SimulationTimeSeries elevation = reservoir.getStorageMethod().getElevationSeriesOut();
				currentStage = elevation.getValueAt(time);
				// Feet to meters
				if (elevation.getUnitSystem() == 1) {
					currentStage *= 0.3048;
				}
			}
		} else {
			// Same index as in getFlowAt: (minute of day - startMinute) / interval.
			int stepNum = (time.getMinuteOfDay() - startMinute) / time.getInterval();
			currentStage = stageSeries[stepNum];
			if (currentStage == -Float.MAX_VALUE) {
				Object[] args = new Object[] {stageHydrographName, getElementName()};
				ErrorProcessor.notifyError(49039, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(49039, args));
			}
		}
		return currentStage;
	}

	/**
	 * Unlike getBoundaryStage, reads the stage gage directly for each step, so it needs no earlier
	 * call to loadOutflowSeries. A reservoir supplies its route value instead.
	 */
	public double getBoundaryStageAt(TimeStep time, int precision) {
		double currentStage = -Float.MAX_VALUE;
		if (getDownstreamElement() != null && getDownstreamElement() instanceof Reservoir reservoir) {
			if (reservoir.hasStage()) {
				currentStage = reservoir.getRouteValue(time);
			}
		} else {
			DataEntry gage = getStageGage();
			LocalDateTime startTime = time.getStartTime();
			LocalDateTime endTime = time.getEndTime();
			doubleContainer values = new doubleContainer();
			gage.getView().readValues(startTime, endTime, precision, 0, values);
			currentStage = values.value;
			if (currentStage == -Float.MAX_VALUE) {
				Object[] args = new Object[] {stageHydrographName, getElementName()};
				ErrorProcessor.notifyError(49039, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(49039, args));
			}
		}
		return currentStage;
	}

	/**
	 * Points every result series at the target, under this connection's name and the given
	 * version. The sediment series are included only when sediment is enabled.
	 */
	public void saveResults(String target, String version) {
		String recordName = getName();
		getCombinedInflow().setLocation(target, recordName, DataUtil.combinedInflowName(), version);
		getSurfaceFlow().setLocation(target, recordName, DataUtil.surfaceFlowName(), version);
		getBaseflow().setLocation(target, recordName, DataUtil.baseflowName(), version);
		getOutflow().setLocation(target, recordName, DataUtil.outflowName(), version);
		getCumulativeOutflow().setLocation(target, recordName, DataUtil.cumulativeOutflowName(), version);
		getStage().setLocation(target, recordName, DataUtil.stageName(), version);
		if (isSedimentEnabled()) {
			getSedimentConcentration().setLocation(target, recordName, DataUtil.sedimentConcentrationName(), version);
			getSedimentLoad().setPathParts(target, recordName, DataUtil.sedimentLoadName(), version);
		}
	}

	/**
	 * Setting each SeriesType here is a side effect that getResultTypes depends on.
	 */
	public List<HmsTimeSeries> getResultSeries() {
		List<HmsTimeSeries> list = new ArrayList<>();
		HmsTimeSeries series = getCombinedInflowSeries();
		if (series != null) {
			series.setSeriesType(SeriesType.of(SeriesKind.COMBINED_INFLOW));
			list.add(series);
		}
		HmsTimeSeries series1 = getSurfaceFlowSeries();
		if (series1 != null) {
			series1.setSeriesType(SeriesType.of(SeriesKind.TWO_D_SURFACE_FLOW));
			list.add(series1);
		}
		HmsTimeSeries series2 = getBaseflowSeries();
		if (series2 != null) {
			series2.setSeriesType(SeriesType.of(SeriesKind.BASEFLOW));
			list.add(series2);
		}
		HmsTimeSeries series3 = getOutflow().getSeries();
		if (series3 != null) {
			series3.setSeriesType(SeriesType.of(SeriesKind.OUTFLOW));
			list.add(series3);
		}
		HmsTimeSeries series4 = getCumulativeOutflowSeries();
		if (series4 != null) {
			series4.setSeriesType(SeriesType.of(SeriesKind.CUMULATIVE_OUTFLOW));
			list.add(series4);
		}
		// Only the unregulated-output flag is checked here. These series are added without setting
		// a SeriesType.
		if (getElement() != null && getElement().isUnregulatedOutputEnabled()) {
			HmsTimeSeries series5 = getUnregulatedInflow().getSeries();
			if (series5 != null) {
				list.add(series5);
			}
			HmsTimeSeries series6 = getUnregulatedOutflow().getSeries();
			if (series6 != null) {
				list.add(series6);
			}
			HmsTimeSeries series7 = getCumulativeUnregulatedOutflow().getSeries();
			if (series7 != null) {
				list.add(series7);
			}
		}
		HmsTimeSeries series5 = getStageSeries();
		if (series5 != null) {
			series5.setSeriesType(SeriesType.of(SeriesKind.STAGE));
			list.add(series5);
		}
		if (isSedimentEnabled()) {
			HmsTimeSeries series6 = getSedimentConcentrationSeries();
			if (series6 != null) {
				series6.setSeriesType(SeriesType.of(SeriesKind.SEDIMENT_CONCENTRATION));
				list.add(series6);
			}
			// The sediment load adds all of its own series.
			list.addAll(getSedimentLoad().getTimeSeries());
		}
		return list;
	}

	/**
	 * Builds the full result series list just to read each series' type.
	 */
	public List<SeriesType> getResultTypes() {
		List<SeriesType> list = new ArrayList<>();
		for (HmsTimeSeries series : getResultSeries()) {
			list.add(series.getSeriesType());
		}
		return list;
	}

	/**
	 * Sums the upstream start-of-step outflows into the combined inflow at the step, using the
	 * same sentinel rule as computeFlow.
	 */
	private void accumulateInflow(TimeStep time) {
		double qsum = 0.0;
		for (BasinElementType link : getLinks()) {
			double val = link.getUpstream().getStartOutflow(this, time);
			if (val == -Float.MAX_VALUE || qsum == -Float.MAX_VALUE) {
				qsum = -Float.MAX_VALUE;
			} else {
				qsum += val;
			}
		}
		getCombinedInflow().setValue(time, qsum);
	}

	/**
	 * Sums the upstream end-of-step outflows into the combined inflow after the step.
	 */
	private void accumulateOutflow(TimeStep time) {
		double qsum = 0.0;
		for (BasinElementType link : getLinks()) {
			double val = link.getUpstream().getEndOutflow(this, time);
			if (val == -Float.MAX_VALUE || qsum == -Float.MAX_VALUE) {
				qsum = -Float.MAX_VALUE;
			} else {
				qsum += val;
			}
		}
		getCombinedInflow().setValueAfter(time, qsum);
	}

	/** A linked gage or rating curve changed: the subbasin is marked modified so its results are recomputed. */
	public void refreshStore() {
		basin.refresh();
	}

	public void initializeResults(int count) {
		// The subbasin runner hands in the compute interval, minutes.
		getCombinedInflow().setInterval(count);
		getCombinedInflow().setStartTime(getElement().getSimulation().getControl().getStartTime());
		getSurfaceFlow().setInterval(count);
		getSurfaceFlow().setStartTime(getElement().getSimulation().getControl().getStartTime());
		getBaseflow().setInterval(count);
		getBaseflow().setStartTime(getElement().getSimulation().getControl().getStartTime());
		getOutflow().setInterval(count);
		getOutflow().setStartTime(getElement().getSimulation().getControl().getStartTime());
		getCumulativeOutflow().setInterval(count);
		getCumulativeOutflow().setStartTime(getElement().getSimulation().getControl().getStartTime());
		getStage().setInterval(count);
		getStage().setStartTime(getElement().getSimulation().getControl().getStartTime());
		// The sediment series are set up only when the erosion method is the 2D one.
		if (isSedimentEnabled()) {
			getSedimentConcentration().setInterval(count);
			getSedimentConcentration().setStartTime(getElement().getSimulation().getControl().getStartTime());
			getSedimentLoad().getSeries().setInterval(count);
			getSedimentLoad().setStartTime(getElement().getSimulation().getControl().getStartTime());
		}
	}

	/**
	 * The order matters: the outflow is finished before computeCumulativeOutflow reads it, and the
	 * sediment load is split into grain classes before it is finished.
	 */
	public void finishResults(int count) {
		getCombinedInflow().finish();
		getSurfaceFlow().finish();
		getBaseflow().finish();
		getOutflow().finish();
		computeCumulativeOutflow();
		getCumulativeOutflow().finish();
		getStage().finish();
		if (isSedimentEnabled()) {
			getSedimentConcentration().finish();
			updateSediment();
			getSedimentLoad().finish(count);
		}
	}

	/**
	 * getInflow and getDataSet pick the regulated or unregulated series at call time, so the
	 * series refreshed here follow the current flags.
	 */
	public void fireResultsChanged() {
		getInflow().refreshBuffer();
		getInflow().clearCache();
		getSurfaceFlow().refreshBuffer();
		getSurfaceFlow().clearCache();
		getBaseflow().refreshBuffer();
		getBaseflow().clearCache();
		getDataSet().refreshBuffer();
		getDataSet().clearCache();
		getCumulativeOutflow().refreshBuffer();
		getCumulativeOutflow().clearCache();
		getStage().refreshBuffer();
		getStage().clearCache();
		if (isSedimentEnabled()) {
			getSedimentConcentration().refreshBuffer();
			getSedimentConcentration().clearCache();
			getSedimentLoad().refresh();
		}
	}

	/** Sets the interval, in minutes, of each result series of the connection. */
	public void setInterval(int interval) {
		getCombinedInflow().setInterval(interval);
		getSurfaceFlow().setInterval(interval);
		getBaseflow().setInterval(interval);
		getOutflow().setInterval(interval);
		getCumulativeOutflow().setInterval(interval);
		getStage().setInterval(interval);
		if (isSedimentEnabled()) {
			getSedimentConcentration().setInterval(interval);
			getSedimentLoad().getSeries().setInterval(interval);
			// Each grain-class sub-series of the sediment load also gets the interval.
			for (int i = 0; i < getSedimentLoad().getElementCount(); i++) {
				getSedimentLoad().getSubSeries(i).setInterval(interval);
			}
		}
	}

	/**
	 * The unregulated series are not given the window here.
	 */
	public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
		getCombinedInflow().setTimeWindow(startTime, endTime, interval);
		getSurfaceFlow().setTimeWindow(startTime, endTime, interval);
		getBaseflow().setTimeWindow(startTime, endTime, interval);
		getOutflow().setTimeWindow(startTime, endTime, interval);
		getCumulativeOutflow().setTimeWindow(startTime, endTime, interval);
		getStage().setTimeWindow(startTime, endTime, interval);
		if (isSedimentEnabled()) {
			getSedimentConcentration().setTimeWindow(startTime, endTime, interval);
			getSedimentLoad().setTimeWindow(startTime, endTime, interval);
		}
	}

	/**
	 * Integrates the outflow rate into volume with the trapezoid rule and writes the running total
	 * after each step. If every step is missing, it raises warning 40027.
	 */
	public synchronized void computeCumulativeOutflow() {
		int status = 0;
		SimulationTimeSeries rateSeries;
		SimulationTimeSeries volumeSeries;
		// Like getInflow and getDataSet, this follows regulation and unregulated output together.
		if (getElement().isRegulationEnabled() && getElement().isUnregulatedOutputEnabled()) {
			rateSeries = getUnregulatedOutflow();
			volumeSeries = getCumulativeUnregulatedOutflow();
			volumeSeries.setStartTime(getElement().getSimulation().getControl().getStartTime());
		} else {
			rateSeries = getOutflow();
			volumeSeries = getCumulativeOutflow();
			volumeSeries.setStartTime(getElement().getSimulation().getControl().getStartTime());
		}
		int count = rateSeries.getCount();
		rateSeries.setPrecision(2);
		double volume = 0.0;
		int missing = 0;
		// The interval and start time always come from the regulated outflow series, even when the
		// rate being integrated is the unregulated one.
		int interval = getOutflow().getInterval();
		LocalDateTime startTime = getOutflow().getStartTime();
		// When the volume series starts after the outflow, its first stored value becomes the
		// starting volume, unless that value is missing.
		if (volumeSeries.getStartTime().isAfter(startTime)) {
			double initialVolume = volumeSeries.getValueAt(TimeStep.of(volumeSeries.getStartTime(), volumeSeries.getInterval()));
			if (initialVolume != -Float.MAX_VALUE) {
				volume = initialVolume;
			}
		}
		TimeStep time = TimeStep.of(startTime, interval);
		for (int step = 1; step <= count; step++) {
			double rateAt = rateSeries.getValueAt(time);
			double rateAfter = rateSeries.getValueAfter(time);
			double cumulative;
			if (rateAt != -Float.MAX_VALUE && rateAfter != -Float.MAX_VALUE) {
				// Mean rate over the interval (minutes), in thousands
				cumulative = volume + (rateAt + rateAfter) / 2.0 * 60.0 * interval / 1000.0;
				volume = cumulative;
			} else {
				// A missing rate at either end makes that step missing, but the running volume
				// carries on from the last good step.
				cumulative = -Float.MAX_VALUE;
				missing++;
			}
			volumeSeries.setValueAfter(time, cumulative);
			time = time.next();
		}
		// With zero steps, missing (0) is not less than count (0), so the warning is raised then
		// as well.
		if (missing >= count) {
			status = -2;
		}
		if (status != 0) {
			Object[] args = new Object[] {getElementName()};
			ErrorProcessor.notifyError(40027, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		volumeSeries.refreshBuffer();
	}

	/**
	 * Sediment counts as enabled only for the TWO_D_ST erosion method, and never when there is no
	 * subbasin.
	 */
	private boolean isSedimentEnabled() {
		if (basin != null) {
			return basin.getErosion().getErosionMethod().equals(ErosionMethodType.TWO_D_ST);
		}
		return false;
	}

	protected void updateSediment() {
		// The total load is split into the grain classes by the gradation curve of the erosion.
		getSedimentLoad().setFractionalValues(getSedimentLoad().getSeries().getValues(), getHydraulicSettings());
	}

	public MeshModel getMesh() {
		return mesh;
	}

	public MeshBoundary getMeshBoundary() {
		return meshBoundary;
	}

	public boolean isMeshConnection() {
		return true;
	}

	@Override
	public List<Basin> getChildren() {
		// Returns an immutable list holding just this connection.
		return List.of(this);
	}

	/**
	 * Any type other than the four named ones maps to the NONE label.
	 */
	public static String toLabel(MeshBoundaryType type) {
		switch (type) {
			case FLOW:
				return FLOW_LABEL;
			case STAGE:
				return STAGE_LABEL;
			case NORMAL_DEPTH:
				return NORMAL_DEPTH_LABEL;
			case RATING_CURVE:
				return RATING_CURVE_LABEL;
			default:
				return NONE_LABEL;
		}
	}

	/**
	 * Matches exactly, case included. Null or any other text gives NONE, so toLabel followed by
	 * this function returns the same type for the five shown.
	 */
	public static MeshBoundaryType toBoundaryType(String label) {
		if (Objects.equals(label, NORMAL_DEPTH_LABEL)) {
			return MeshBoundaryType.NORMAL_DEPTH;
		}
		if (Objects.equals(label, RATING_CURVE_LABEL)) {
			return MeshBoundaryType.RATING_CURVE;
		}
		if (Objects.equals(label, FLOW_LABEL)) {
			return MeshBoundaryType.FLOW;
		}
		if (Objects.equals(label, STAGE_LABEL)) {
			return MeshBoundaryType.STAGE;
		}
		return MeshBoundaryType.NONE;
	}

	/** The boundary type of a label, as the type selectors name it. */
	public static MeshBoundaryType fromTypeName(String label) {
		return toBoundaryType(label);
	}

	/** The label of a boundary type, as the type selectors name it. */
	public static String toTypeName(MeshBoundaryType type) {
		return toLabel(type);
	}

	/** The labels the type selectors offer. */
	public static String[] getTypeNames() {
		return getBoundaryTypeLabels();
	}

	/*
	 * The element network forms of Basin. The connection's own link names stand for them: its
	 * downstream link is the link Basin calls upstream (towards the parent).
	 */

	private boolean dirty;

	public int attachLink(BasinElementType link) { return setDownstreamLink(link); }

	public int detachLink(BasinElementType link) { return removeDownstreamLink(link); }

	public int findLinkIndex(BasinElementType link) { return addLink(link); }

	public int setUpstreamLink(BasinElementType link) { return setDownstreamLink(link); }

	public int removeUpstreamLink(BasinElementType link) { return removeDownstreamLink(link); }

	public Basin getOwner() { return getDownstreamElement(); }

	public Basin getParentElement() { return getDownstreamElement(); }

	public Basin getUpstreamBasin() { return getDownstreamElement(); }

	/**
	 * The Basin compute step runs computeFlow, including its lock.
	 */
	public int computeStep(TimeStep step, boolean needsTerminal) { return computeFlow(step, needsTerminal); }

	public int applyRecord(DiversionLink record) { return addUnsupported(record); }

	public int addEntry(DiversionLink entry) { return addUnsupported(entry); }

	public int connectTo(Basin other, boolean reset) { return connectDownstream(other, reset); }

	public int addParent(Basin parent, boolean validate) { return connectDownstream(parent, validate); }

	public int linkTo(Basin other, boolean reset) { return connectElement(other, reset); }

	public int addChild(Basin child, boolean validate) { return connectElement(child, validate); }

	public int distanceTo(Basin other) { return disconnectElement(other); }

	public int removeChild(Basin other) { return disconnectElement(other); }

	public boolean isReady() { return isValid(); }

	/**
	 * The flag changes only through setDirty; nothing else in the class reads it or sets it.
	 */
	public boolean isDirty() { return dirty; }

	public void setDirty(boolean dirty) { this.dirty = dirty; }

	public boolean matchesName(String name) { return canConnectName(name); }

	public boolean containsElement(String name) { return canConnectName(name); }

	public boolean isUpstreamOf(Basin other) { return canConnect(other); }

	public boolean canLinkChild(Basin other) { return canConnect(other); }

	public void setLinks(List<BasinElementType> links) { notifyLinks(links); }

	public void notifyLinksChanged(List<BasinElementType> links) { notifyLinks(links); }

	public double getInflow(Basin other, TimeStep step) { return getOutflowAt(other, step); }

	public double getStartOutflow(Basin requester, TimeStep step) { return getOutflowAt(requester, step); }

	public double getOutflow(Basin other, TimeStep step) { return getOutflowAverage(other, step); }

	public double getEndOutflow(Basin requester, TimeStep step) { return getOutflowAverage(requester, step); }

	public DivertedSedimentSeries getKind() { return getSedimentLoadSeries(); }

	public DivertedSedimentSeries getSedimentSeriesSafe() { return getSedimentLoadSeries(); }

	/**
	 * Recompute need is taken from the inherited change flag.
	 */
	public boolean needsRecompute() { return isChanged(); }

	/*
	 * The forms the discretizations and the subbasin runner use.
	 */

	public void loadParameters(List<ParsedLine> records) {
		readProperties(records);
	}

	/**
	 * write and printSummary both produce the same output as writeDetails.
	 */
	public void write(PrintWriter printWriter) {
		writeDetails(printWriter);
	}

	public void printSummary(PrintWriter printWriter) {
		writeDetails(printWriter);
	}

	public void initSeries(int count) {
		initializeResults(count);
	}

	/** The BC line name of the connection. */
	public String getBoundaryName() {
		return getName();
	}

	/** The element description, which Identifiable keeps under getPath. */
	public String getDescription() {
		return getPath();
	}

	/**
	 * A new array is returned on each call, so callers may change it. Its order is the order the
	 * selectors show.
	 */
	public static String[] getBoundaryTypeLabels() {
		return new String[]{NORMAL_DEPTH_LABEL, RATING_CURVE_LABEL, FLOW_LABEL, STAGE_LABEL, NONE_LABEL};
	}
	
}
