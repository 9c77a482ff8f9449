/*
 * Accumulates flow, stage and sediment values for one basin element and turns them into labelled
 * summary rows. The constructor reads the element's flags once to decide which accumulators exist.
 * Every add, set and interval method writes only to those accumulators, and a null accumulator
 * means that group of rows is never produced. A run clears one pass's accumulators with
 * setRegulated or computeSeries, feeds values through the add and set methods, and then calls
 * summarize or getMeasures. Those read each accumulator's minimum, maximum, times, volume, sum or
 * average and attach SI or U.S. labels chosen by the element's unit system, where 2 takes the SI
 * branch. Values from the regulated flag and the unregulated pass live in separate accumulators,
 * which takeUnregulated can graft from one set onto another.
 */
package hms.model.data.summary;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.basin.RegulationState;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GrainSize;
import hms.model.basin.sediment.GrainType;
import hms.model.objective.Objective;
import hms.model.objective.ObjectiveStatistic;

import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

/**
 * Base class for a set of time series associated with each basin element. These
 * time series are used to generate the summary statistics for each basin.
 */
public abstract class BasinSeriesSet {

  /**
   * The element that supplies the flags, unit system, total area, grade scale and computed series.
   * Every row builder reads it, so the builders' labels and depth rows follow its current state at
   * summary time.
   */
  private final BasinElement2 basin;
  /** The computed values calculated so far */
  private final DiversionStatistics inflow;
  /**
   * Always created, like inflow, so the outflow setters and summarize can use it without a null
   * check; only the non-regulated branch of computeSeries resets it.
   */
  private final DiversionStatistics outflow;
  // only created for regulated basins, summarized as un-regulated rows
  private DiversionStatistics regulatedInflow;
  /**
   * Fed by addOutflow with regulated true and reported through unregulatedOutflowRows. It is null
   * unless the element was REGULATED at construction or takeUnregulated copied one in.
   */
  private DiversionStatistics regulatedOutflow;
  
  /**
   * Created only for elements with an observed hydrograph and filled by setObservedFlow; neither
   * branch of computeSeries clears it.
   */
  private DiversionStatistics observedFlow;
  /**
   * Created only when the element has a reference outflow; computeSeries leaves it alone, as it
   * does observedFlow.
   */
  private DiversionStatistics referenceFlow;
  /**
   * Computed stage, present only for elements with a stage series. setStage adds to it, and
   * setStageStatistics can replace it with an object built elsewhere.
   */
  private MinMaxStatistics stage;
  // un-regulated stage
  private MinMaxStatistics unregulatedStage;
  /**
   * Observed stage, present only when the element reports one; no reset path touches it.
   */
  private MinMaxStatistics observedStage;
  /**
   * The eleven fields from here to bulkFlow are created together when the element has sediment, so
   * at construction they are either all null or all present. setSedimentInterval counts on that.
   */
  private ValueStatistics sedimentTotal;
  /**
   * Per-step clay load, filled when addSedimentLoad receives CLAY; silt, sand and gravel follow
   * the same pattern below.
   */
  private ValueStatistics clayLoad;
  private ValueStatistics siltLoad;
  private ValueStatistics sandLoad;
  private ValueStatistics gravelLoad;
  /**
   * Cumulative sediment total. Its rows label the sum as a volume with a depth over the element
   * area, unlike the load groups above, which are labelled in tonnes or tons.
   */
  private ValueStatistics sedimentOutflowTotal;
  private ValueStatistics clayOutflow;
  private ValueStatistics siltOutflow;
  private ValueStatistics sandOutflow;
  private ValueStatistics gravelOutflow;
  /**
   * Bulk flow values pass through inBasinUnits on entry, unlike the sediment values, and are
   * reported as a volume and a peak flow.
   */
  private ValueStatistics bulkFlow;
  // DSS pathnames of the computed series the summary was taken from
  private String outflowPathname;
  /**
   * Set by setUnregulatedOutflowPathname and carried over by takeUnregulated together with the
   * un-regulated accumulators.
   */
  private String unregulatedOutflowPathname;
  private String stagePathname;
  // number of sediment grain classes of the element
  private int classCount;

  
  /**
   * Each accumulator starts at startTime with the given interval. For example, an element with a
   * stage series, no sediment and a state other than REGULATED gets inflow, outflow and stage, and
   * keeps regulatedInflow, regulatedOutflow, unregulatedStage and all eleven sediment fields null.
   */
  public BasinSeriesSet(BasinElement2 basin, HecTime startTime, int interval){
    this.basin=basin;
    this.inflow=new DiversionStatistics(startTime,interval);
    this.outflow = new DiversionStatistics(startTime,interval);
    // hasSediment is read only here. Changing the element afterwards does not create or remove
    // these accumulators.
    if(basin.hasSediment()){
    	this.sedimentTotal= new ValueStatistics(startTime,interval);
    	this.clayLoad = new ValueStatistics(startTime,interval);
    	this.siltLoad = new ValueStatistics(startTime,interval);
    	this.sandLoad = new ValueStatistics(startTime,interval);
    	this.gravelLoad = new ValueStatistics(startTime,interval);
    	this.sedimentOutflowTotal= new ValueStatistics(startTime,interval);
    	this.clayOutflow = new ValueStatistics(startTime,interval);
    	this.siltOutflow = new ValueStatistics(startTime,interval);
    	this.sandOutflow = new ValueStatistics(startTime,interval);
    	this.gravelOutflow = new ValueStatistics(startTime,interval);
    	this.bulkFlow = new ValueStatistics(startTime,interval);
    }//if basin has sediment
    // equals is called on the returned state, so getRegulationState must not return null for any
    // element passed in.
    if(basin.getRegulationState().equals(RegulationState.REGULATED)) {
    	this.regulatedInflow = new DiversionStatistics(startTime,interval);
        this.regulatedOutflow = new DiversionStatistics(startTime,interval);
    }//if basin is regulated
    if(basin.hasObservedHydrograph()){
      this.observedFlow= new DiversionStatistics(startTime,interval);
    }
    if (basin.hasReferenceOutflow()){
      this.referenceFlow= new DiversionStatistics(startTime,interval);
    }
    // unregulatedStage needs both a stage series and the REGULATED state. A REGULATED element
    // without a stage series gets neither stage accumulator.
    if(basin.hasStageSeries()){
      this.stage=new MinMaxStatistics(startTime,interval);
      //unregulated stage when basin is regulated
      if(basin.getRegulationState().equals(RegulationState.REGULATED)) {
    	  this.unregulatedStage = new MinMaxStatistics(startTime,interval);
      }
    }//if basin has stage
    if(basin.hasObservedStage()){
      this.observedStage= new MinMaxStatistics(startTime,interval);
    }
  }//BasinSeriesSet(BasinElement2,HecTime,int)
  
  
  /**
   * Clears one pass's accumulators before that pass runs again. true clears only the two regulated
   * flow accumulators; false clears inflow, outflow, stage and every sediment accumulator.
   * observedFlow, referenceFlow, observedStage and unregulatedStage are cleared by neither branch,
   * so values given to them survive repeated passes.
   */
  public void computeSeries(boolean regulated){
	  //reset only the series kept for regulated basins
	  if(regulated){
		  // The null checks let the same call serve elements that are not REGULATED, where these
		  // two accumulators never exist.
		  if(this.regulatedInflow!=null){this.regulatedInflow.reset();}
		  if(this.regulatedOutflow!=null){this.regulatedOutflow.reset();}
	  }else{
		  // No null check is needed here because the constructor always builds inflow and outflow.
		  this.inflow.reset();
		  this.outflow.reset();
		  if(this.stage!=null){this.stage.reset();}
		  if(this.sedimentTotal!=null){this.sedimentTotal.reset();}
		  if(this.clayLoad!=null){this.clayLoad.reset();}
		  if(this.siltLoad!=null){this.siltLoad.reset();}
		  if(this.sandLoad!=null){this.sandLoad.reset();}
		  if(this.gravelLoad!=null){this.gravelLoad.reset();}
		  if(this.sedimentOutflowTotal!=null){this.sedimentOutflowTotal.reset();}
		  if(this.clayOutflow!=null){this.clayOutflow.reset();}
		  if(this.siltOutflow!=null){this.siltOutflow.reset();}
		  if(this.sandOutflow!=null){this.sandOutflow.reset();}
		  if(this.gravelOutflow!=null){this.gravelOutflow.reset();}
		  if(this.bulkFlow!=null){this.bulkFlow.reset();}
	  }//end else
  }//end computeSeries()
  
  /**
   * Returns the same object as the basin field, so a builder that mixes getBasin() and basin still
   * reads a single element.
   */
  protected BasinElement2 getBasin(){return this.basin;}
  
  /**
   * Builds the full row list in a fixed order: computed inflow and outflow, observed flow, stage,
   * observed stage, regulated-pass flows as un-regulated rows, reference flow, un-regulated stage,
   * then the sediment and bulk-flow groups. A flow or stage group needs both a present accumulator
   * and hasValue(), so a group that received no data adds no rows.
   */
  public List<StatisticMeasure> summarize(){
    // 25 is only a starting capacity; the list grows past it when many groups are present.
    List<StatisticMeasure> allRows = new ArrayList<StatisticMeasure>(25);
    
    // Because inflow always exists, hasValue is what decides here: an element that received no
    // inflow values contributes no inflow rows.
    if(this.inflow!=null && this.inflow.hasValue()){
      allRows.addAll(inflowRows(this.inflow));
    }
    if(this.outflow!=null && this.outflow.hasValue()){
      allRows.addAll(outflowRows(this.outflow));
    }
    if(this.observedFlow!=null && this.observedFlow.hasValue()){
      allRows.addAll(observedFlowRows(this.observedFlow));
    }
    if(this.stage!=null && this.stage.hasValue()){
      allRows.addAll(stageRows(this.stage));
    }
    if(this.observedStage!=null && this.observedStage.hasValue()){
      allRows.addAll(observedStageRows(this.observedStage));
    }
    //un-regulated statistics
    if(this.regulatedInflow!=null && this.regulatedInflow.hasValue()){
      allRows.addAll(unregulatedInflowRows(this.regulatedInflow));
    }
    if(this.regulatedOutflow!=null && this.regulatedOutflow.hasValue()){
      allRows.addAll(unregulatedOutflowRows(this.regulatedOutflow));
    }
    if(this.referenceFlow!=null && this.referenceFlow.hasValue()){
        allRows.addAll(referenceFlowRows(this.referenceFlow));
    }
    //un-regulated stage
    if(this.unregulatedStage!=null && this.unregulatedStage.hasValue()){
    	allRows.addAll(unregulatedStageRows(this.unregulatedStage));
    }
    // Sediment groups are added whenever the accumulator exists, with no hasValue test, so a
    // sediment element always gets these rows, even when no step value arrived.
    if(sedimentTotal!=null){allRows.addAll(sedimentTotalRows(sedimentTotal));}
    if(clayLoad!=null){allRows.addAll(clayRows(clayLoad));}
    if(siltLoad!=null){allRows.addAll(siltRows(siltLoad));}
    if(sandLoad!=null){allRows.addAll(sandRows(sandLoad));}
    if(gravelLoad!=null){allRows.addAll(gravelRows(gravelLoad));}
    if(sedimentOutflowTotal!=null){allRows.addAll(sedimentOutflowTotalRows(sedimentOutflowTotal));}
    if(clayOutflow!=null){allRows.addAll(clayOutflowRows(clayOutflow));}
    if(siltOutflow!=null){allRows.addAll(siltOutflowRows(siltOutflow));}
    if(sandOutflow!=null){allRows.addAll(sandOutflowRows(sandOutflow));}
    if(gravelOutflow!=null){allRows.addAll(gravelOutflowRows(gravelOutflow));}
    if(bulkFlow!=null){allRows.addAll(bulkFlowRows(bulkFlow));}
    return allRows;
  }//summarize()
  
  /**
   * Builds the inflow rows: minimum and maximum with their times, volume, depth and average. That
   * is seven rows, or six when the element has no defined positive area. Unit system 2 keeps the
   * values and labels them M3/S and M3. Any other system labels flows CFS and divides the volume
   * by 43,560 cubic feet per acre-foot to give AC-FT.
   */
  private List<StatisticMeasure> inflowRows(DiversionStatistics stats){
    List<StatisticMeasure> rows = new ArrayList<StatisticMeasure>(10);
    // basinElement and basin are the same element; this builder reads the area through the first
    // and the unit system through the second.
    BasinElement2 basinElement = getBasin();
    
    if(basin.getUnitSystem()==2){
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MINIMUM,
                                            new HecDouble(stats.getMin()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MINIMUM_TIME,
                                            stats.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MAXIMUM,
                                            new HecDouble(stats.getMax()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MAXIMUM_TIME,
                                            stats.getMaxTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_VOLUME,
                                             new HecDouble(stats.getVolume()),
                                             "M3"));      
      
      // The depth row is skipped when the area is undefined or not above zero, which keeps the
      // divisions below from dividing by zero.
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        // Cubic metres divided by square kilometres gives a depth in units of 1e-6 m, which is
        // 1e-3 mm, hence the extra division by 1000. Example: 2,000,000 M3 over 10 km2 gives
        // 200,000, then 200 MM.
        HecDouble theDepth= new HecDouble(stats.getVolume());
        theDepth.divide(basinElement.getTotalArea().getSquareKilometers().value());
        theDepth.divide(1000.0);
        rows.add(new StatisticMeasure(StatisticType.INFLOW_DEPTH,
                                                 theDepth,
                                                 "MM"));
      }
      
      rows.add(new StatisticMeasure(StatisticType.INFLOW_AVERAGE, 
                                            new HecDouble(stats.getAverage()),
                                            "M3/S"));
    }
    else{
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MINIMUM,
                                            new HecDouble(stats.getMin()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MINIMUM_TIME,
                                            stats.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MAXIMUM,
                                            new HecDouble(stats.getMax()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.INFLOW_MAXIMUM_TIME,
                                            stats.getMaxTime(),
                                            ""));
      // Example: 27,878,400 cubic feet divided by 43,560 gives 640 AC-FT.
      HecDouble theVolume = new HecDouble(this.inflow.getVolume());
      theVolume.divide(43560.0);
      rows.add(new StatisticMeasure(StatisticType.INFLOW_VOLUME,
                                             theVolume,
                                             "AC-FT"));
      
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        // Cubic feet times 12, divided by the area in square feet (square miles times 5280
        // squared), gives inches. Example: 27,878,400 cubic feet over 1 square mile gives
        // 27,878,400 × 12 / 27,878,400 = 12 IN.
        HecDouble theDepth= new HecDouble(stats.getVolume());
    
        theDepth.multiply(12.0); //convert to inches
        theDepth.divide(basinElement.getTotalArea().getSquareMiles().value()*5280.0*5280.0);
        rows.add(new StatisticMeasure(StatisticType.INFLOW_DEPTH,
                                                 theDepth,
                                                 "IN"));
      }
    
      rows.add(new StatisticMeasure(StatisticType.INFLOW_AVERAGE, 
                                            new HecDouble(stats.getAverage()),
                                            "CFS"));
    }
    return rows;
  }//inflowRows(DiversionStatistics)

  /**
   * Same layout, unit rules and area guard as inflowRows, but for the regulated-pass inflow
   * accumulator, using the UNREGULATED_INFLOW statistic types. Both branches read the volume from
   * the argument.
   */
  private List<StatisticMeasure> unregulatedInflowRows(DiversionStatistics stats){
	    List<StatisticMeasure> rows = new ArrayList<StatisticMeasure>(10);
	    BasinElement2 basinElement = getBasin();
	    
	    if(basin.getUnitSystem()==2){
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MINIMUM,
	                                            new HecDouble(stats.getMin()),
	                                            "M3/S"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MINIMUM_TIME,
	                                            stats.getMinTime(),
	                                            ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MAXIMUM,
	                                            new HecDouble(stats.getMax()),
	                                            "M3/S"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MAXIMUM_TIME,
	                                            stats.getMaxTime(),
	                                            ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_VOLUME,
	                                             new HecDouble(stats.getVolume()),
	                                             "M3"));      
	      
	      // Only the depth row depends on the area; the other six rows are produced even for an
	      // element with no area.
	      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
	        HecDouble theDepth= new HecDouble(stats.getVolume());
	        theDepth.divide(basinElement.getTotalArea().getSquareKilometers().value());
	        theDepth.divide(1000.0);
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_DEPTH,
	                                                 theDepth,
	                                                 "MM"));
	      }
	      
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_AVERAGE, 
	                                            new HecDouble(stats.getAverage()),
	                                            "M3/S"));
	    }
	    else{
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MINIMUM,
	                                            new HecDouble(stats.getMin()),
	                                            "CFS"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MINIMUM_TIME,
	                                            stats.getMinTime(),
	                                            ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MAXIMUM,
	                                            new HecDouble(stats.getMax()),
	                                            "CFS"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_MAXIMUM_TIME,
	                                            stats.getMaxTime(),
	                                            ""));
	      // Converts cubic feet to acre-feet at 43,560 per AC-FT, so 87,120 becomes 2.
	      HecDouble theVolume = new HecDouble(stats.getVolume());
	      theVolume.divide(43560.0);
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_VOLUME,
	                                             theVolume,
	                                             "AC-FT"));
	      
	      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
	        HecDouble theDepth= new HecDouble(stats.getVolume());
	    
	        theDepth.multiply(12.0); //convert to inches
	        theDepth.divide(basinElement.getTotalArea().getSquareMiles().value()*5280.0*5280.0);
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_DEPTH,
	                                                 theDepth,
	                                                 "IN"));
	      }
	    
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_INFLOW_AVERAGE, 
	                                            new HecDouble(stats.getAverage()),
	                                            "CFS"));
	    }
	    return rows;
	  }//unregulatedInflowRows(DiversionStatistics)
  
  /**
   * Produces the same row layout as inflowRows for the computed outflow: minimum and maximum with
   * their times, volume, depth when an area exists, and average. Labels and conversions follow the
   * unit system.
   */
  private List<StatisticMeasure> outflowRows(DiversionStatistics flow){
    List<StatisticMeasure> rows = new ArrayList<StatisticMeasure>(10);
    BasinElement2 basinElement = getBasin();
    
    if(basin.getUnitSystem()==2){
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MINIMUM,
                                            new HecDouble(flow.getMin()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MINIMUM_TIME,
                                            flow.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MAXIMUM,
                                            new HecDouble(flow.getMax()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MAXIMUM_TIME,
                                            flow.getMaxTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_VOLUME,
                                             new HecDouble(flow.getVolume()),
                                             "M3"));      
      
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        // Example: 500,000 M3 over 2 km2 gives 250,000, then 250 MM.
        HecDouble theDepth= new HecDouble(flow.getVolume());
        theDepth.divide(basinElement.getTotalArea().getSquareKilometers().value());
        theDepth.divide(1000.0);
        rows.add(new StatisticMeasure(StatisticType.OUTFLOW_DEPTH,
                                                 theDepth,
                                                 "MM"));
      }
      
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_AVERAGE, 
                                            new HecDouble(flow.getAverage()),
                                            "M3/S"));
    }
    else{
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MINIMUM,
                                            new HecDouble(flow.getMin()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MINIMUM_TIME,
                                            flow.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MAXIMUM,
                                            new HecDouble(flow.getMax()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_MAXIMUM_TIME,
                                            flow.getMaxTime(),
                                            ""));
      HecDouble accumulatedVolume= new HecDouble(flow.getVolume());
      accumulatedVolume.divide(43560.0);
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_VOLUME,
                                             accumulatedVolume,
                                             "AC-FT"));
      
      // Example: 13,939,200 cubic feet over 0.5 square miles gives 13,939,200 × 12 / (0.5 ×
      // 27,878,400) = 12 IN.
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        HecDouble theDepth= new HecDouble(flow.getVolume());
        theDepth.multiply(12.0);
        theDepth.divide(basinElement.getTotalArea().getSquareMiles().value()*5280.0*5280.0);
        rows.add(new StatisticMeasure(StatisticType.OUTFLOW_DEPTH,
                                                 theDepth,
                                                 "IN"));
      }
      rows.add(new StatisticMeasure(StatisticType.OUTFLOW_AVERAGE, 
                                            new HecDouble(flow.getAverage()),
                                            "CFS"));
    }
    return rows;
  }//outflowRows(DiversionStatistics)

  /**
   * Mirrors outflowRows for the regulated-pass outflow accumulator, with the UNREGULATED_OUTFLOW
   * statistic types and the same depth and unit rules.
   */
  private List<StatisticMeasure> unregulatedOutflowRows(DiversionStatistics flow){
	    List<StatisticMeasure> rows = new ArrayList<StatisticMeasure>(10);
	    BasinElement2 basinElement = getBasin();
	    
	    if(basin.getUnitSystem()==2){
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MINIMUM,
	                                            new HecDouble(flow.getMin()),
	                                            "M3/S"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MINIMUM_TIME,
	                                            flow.getMinTime(),
	                                            ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MAXIMUM,
	                                            new HecDouble(flow.getMax()),
	                                            "M3/S"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MAXIMUM_TIME,
	                                            flow.getMaxTime(),
	                                            ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_VOLUME,
	                                             new HecDouble(flow.getVolume()),
	                                             "M3"));      
	      
	      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
	        HecDouble theDepth= new HecDouble(flow.getVolume());
	        theDepth.divide(basinElement.getTotalArea().getSquareKilometers().value());
	        theDepth.divide(1000.0);
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_DEPTH,
	                                                 theDepth,
	                                                 "MM"));
	      }
	      
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_AVERAGE, 
	                                            new HecDouble(flow.getAverage()),
	                                            "M3/S"));
	    }
	    else{
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MINIMUM,
	                                            new HecDouble(flow.getMin()),
	                                            "CFS"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MINIMUM_TIME,
	                                            flow.getMinTime(),
	                                            ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MAXIMUM,
	                                            new HecDouble(flow.getMax()),
	                                            "CFS"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_MAXIMUM_TIME,
	                                            flow.getMaxTime(),
	                                            ""));
	      HecDouble accumulatedVolume= new HecDouble(flow.getVolume());
	      accumulatedVolume.divide(43560.0);
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_VOLUME,
	                                             accumulatedVolume,
	                                             "AC-FT"));
	      
	      // The divisor 5280 squared turns square miles into square feet, so the depth comes out
	      // in feet before the factor of 12.
	      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
	        HecDouble theDepth= new HecDouble(flow.getVolume());
	        theDepth.multiply(12.0);
	        theDepth.divide(basinElement.getTotalArea().getSquareMiles().value()*5280.0*5280.0);
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_DEPTH,
	                                                 theDepth,
	                                                 "IN"));
	      }
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_OUTFLOW_AVERAGE, 
	                                            new HecDouble(flow.getAverage()),
	                                            "CFS"));
	    }
	    return rows;
	  }//unregulatedOutflowRows(DiversionStatistics)
  
  /**
   * Builds the observed-flow rows in the same layout as outflowRows, then appends five
   * goodness-of-fit rows comparing the element's computed outflow series with its observed flow
   * series. The fit rows are added in both unit systems, so this group has 11 or 12 rows.
   */
  private List<StatisticMeasure> observedFlowRows(DiversionStatistics flow){
    List<StatisticMeasure> rows = new ArrayList<StatisticMeasure>(10);
    BasinElement2 basinElement = getBasin();
    
    if(basin.getUnitSystem()==2){
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MINIMUM,
                                            new HecDouble(flow.getMin()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MINIMUM_TIME,
                                            flow.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MAXIMUM,
                                            new HecDouble(flow.getMax()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MAXIMUM_TIME,
                                            flow.getMaxTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_VOLUME,
                                             new HecDouble(flow.getVolume()),
                                             "M3"));      
      
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        HecDouble theDepth= new HecDouble(flow.getVolume());
        theDepth.divide(basinElement.getTotalArea().getSquareKilometers().value());
        theDepth.divide(1000.0);
        rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_DEPTH,
                                                 theDepth,
                                                 "MM"));
      }
      
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_AVERAGE, 
                                            new HecDouble(flow.getAverage()),
                                            "M3/S"));
    }
    else{
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MINIMUM,
                                            new HecDouble(flow.getMin()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MINIMUM_TIME,
                                            flow.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MAXIMUM,
                                            new HecDouble(flow.getMax()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_MAXIMUM_TIME,
                                            flow.getMaxTime(),
                                            ""));
      HecDouble accumulatedVolume= new HecDouble(flow.getVolume());
      accumulatedVolume.divide(43560.0);
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_VOLUME,
                                             accumulatedVolume,
                                             "AC-FT"));
      
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        HecDouble theDepth= new HecDouble(flow.getVolume());
        theDepth.multiply(12.0);
        theDepth.divide(basinElement.getTotalArea().getSquareMiles().value()*5280.0*5280.0);
        rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_DEPTH,
                                                 theDepth,
                                                 "IN"));
      }
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_FLOW_AVERAGE, 
                                            new HecDouble(flow.getAverage()),
                                            "CFS"));
    }
    // The fit of the computed outflow to the observed flow, as the objective functions compute it.
    double[] simulated = basinElement.getOutflowSeries().getValues();
    // Both arrays come straight from the element's series, not from the accumulators. The fit
    // therefore ignores what setObservedFlow received and the unit conversion done there.
    double[] observed = basinElement.getObservedFlowSeries().getValues();
    // Only percent bias carries a unit label (%); the other four fit rows have an empty label.
    rows.add(fitRow(StatisticType.OBSERVED_FLOW_RMSE_STDEV, ObjectiveStatistic.RMSE_STANDARD_DEVIATION, simulated, observed, ""));
    rows.add(fitRow(StatisticType.OBSERVED_FLOW_NASH_SUTCLIFFE, ObjectiveStatistic.NASH_SUTCLIFFE, simulated, observed, ""));
    rows.add(fitRow(StatisticType.OBSERVED_FLOW_PERCENT_BIAS, ObjectiveStatistic.PERCENT_BIAS, simulated, observed, "%"));
    rows.add(fitRow(StatisticType.OBSERVED_FLOW_COEFF_DETERMINATION, ObjectiveStatistic.COEFFICIENT_OF_DETERMINATION, simulated, observed, ""));
    rows.add(fitRow(StatisticType.OBSERVED_FLOW_MODIFIED_KLING_GUPTA, ObjectiveStatistic.MODIFIED_KLING_GUPTA, simulated, observed, ""));
    return rows;
  }//observedFlowRows(DiversionStatistics)

  /**
   * Scores one statistic on the overlapping head of the two series. Both arrays are cut to the
   * shorter length, and the primary value of the objective's result becomes the row value.
   * Example: 100 simulated and 96 observed values compare the first 96 of each. If either array is
   * empty, two empty arrays are evaluated.
   */
  private static StatisticMeasure fitRow(StatisticType type, ObjectiveStatistic statistic, double[] simulated, double[] observed, String units){
    // Arrays.copyOf keeps the first n entries, so trailing values of the longer series are dropped
    // and index i of one array still pairs with index i of the other.
    int n = Math.min(simulated.length, observed.length);
    double value = Objective.create(statistic).evaluate(java.util.Arrays.copyOf(simulated, n), java.util.Arrays.copyOf(observed, n)).getPrimaryValue();
    return new StatisticMeasure(type, new HecDouble(value), units);
  }
  
  /**
   * Reference-flow rows use the same layout, area guard and conversions as outflowRows, with the
   * REFERENCE_FLOW statistic types.
   */
  private List<StatisticMeasure> referenceFlowRows(DiversionStatistics flow){
    List<StatisticMeasure> rows = new ArrayList<StatisticMeasure>(10);
    BasinElement2 basinElement = getBasin();
    
    if(basin.getUnitSystem()==2){
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MINIMUM,
                                            new HecDouble(flow.getMin()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MINIMUM_TIME,
                                            flow.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MAXIMUM,
                                            new HecDouble(flow.getMax()),
                                            "M3/S"));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MAXIMUM_TIME,
                                            flow.getMaxTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_VOLUME,
                                             new HecDouble(flow.getVolume()),
                                             "M3"));      
      
      // The SI depth follows the same rule: cubic metres over square kilometres, divided by 1000,
      // gives millimetres.
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        HecDouble theDepth= new HecDouble(flow.getVolume());
        theDepth.divide(basinElement.getTotalArea().getSquareKilometers().value());
        theDepth.divide(1000.0);
        rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_DEPTH,
                                                 theDepth,
                                                 "MM"));
      }
      
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_AVERAGE, 
                                            new HecDouble(flow.getAverage()),
                                            "M3/S"));
    }
    else{
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MINIMUM,
                                            new HecDouble(flow.getMin()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MINIMUM_TIME,
                                            flow.getMinTime(),
                                            ""));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MAXIMUM,
                                            new HecDouble(flow.getMax()),
                                            "CFS"));
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_MAXIMUM_TIME,
                                            flow.getMaxTime(),
                                            ""));
      HecDouble accumulatedVolume= new HecDouble(flow.getVolume());
      accumulatedVolume.divide(43560.0);
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_VOLUME,
                                             accumulatedVolume,
                                             "AC-FT"));
      
      // The U.S. depth is cubic feet times 12 over the area in square feet, giving inches.
      if(basinElement.getTotalArea().isDefined() && basinElement.getTotalArea().isGreaterThan(0.0)){
        HecDouble theDepth= new HecDouble(flow.getVolume());
        theDepth.multiply(12.0);
        theDepth.divide(basinElement.getTotalArea().getSquareMiles().value()*5280.0*5280.0);
        rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_DEPTH,
                                                 theDepth,
                                                 "IN"));
      }
      rows.add(new StatisticMeasure(StatisticType.REFERENCE_FLOW_AVERAGE, 
                                            new HecDouble(flow.getAverage()),
                                            "CFS"));
    }
    return rows;
  }//referenceFlowRows(DiversionStatistics)
  
  /**
   * Stage gives only minimum and maximum with their times. There is no volume, depth or average;
   * the stages are computed in M, labelled M or FT and converted to FT in a U.S. basin.
   */
  private List<StatisticMeasure> stageRows(MinMaxStatistics stage){
    // Both branches add exactly four rows; the times are passed through unchanged.
    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>(5);
    
    if(basin.getUnitSystem()==2){
      rows.add(new StatisticMeasure(StatisticType.STAGE_MINIMUM,
                                            new HecDouble(stage.getMin()),
                                            "M"));
        rows.add(new StatisticMeasure(StatisticType.STAGE_MINIMUM_TIME,
                                              stage.getMinTime(),
                                              ""));
        rows.add(new StatisticMeasure(StatisticType.STAGE_MAXIMUM,
                                              new HecDouble(stage.getMax()),
                                              "M"));
        rows.add(new StatisticMeasure(StatisticType.STAGE_MAXIMUM_TIME,
                                              stage.getMaxTime(),
                                              ""));
        
    }
    else{
      // Example: a stage minimum of 2.0 is stored as 2.0 × FT_PER_M, about 6.56 FT.
      rows.add(new StatisticMeasure(StatisticType.STAGE_MINIMUM,
                                            new HecDouble(stage.getMin() * FT_PER_M),
                                            "FT"));
      rows.add(new StatisticMeasure(StatisticType.STAGE_MINIMUM_TIME,
                                          stage.getMinTime(),
                                          ""));
      rows.add(new StatisticMeasure(StatisticType.STAGE_MAXIMUM,
                                          new HecDouble(stage.getMax() * FT_PER_M),
                                          "FT"));
      rows.add(new StatisticMeasure(StatisticType.STAGE_MAXIMUM_TIME,
                                           stage.getMaxTime(),
                                           ""));
    }
    return rows;
  }//stageRows(MinMaxStatistics)

  /**
   * Same four rows as stageRows, built from the un-regulated stage accumulator, with the same
   * FT_PER_M step outside unit system 2.
   */
  private List<StatisticMeasure> unregulatedStageRows(MinMaxStatistics stage){
	    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>(5);
	    
	    if(basin.getUnitSystem()==2){
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MINIMUM,
	                                            new HecDouble(stage.getMin()),
	                                            "M"));
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MINIMUM_TIME,
	                                              stage.getMinTime(),
	                                              ""));
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MAXIMUM,
	                                              new HecDouble(stage.getMax()),
	                                              "M"));
	        rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MAXIMUM_TIME,
	                                              stage.getMaxTime(),
	                                              ""));
	        
	    }
	    else{
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MINIMUM,
	                                            new HecDouble(stage.getMin() * FT_PER_M),
	                                            "FT"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MINIMUM_TIME,
	                                          stage.getMinTime(),
	                                          ""));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MAXIMUM,
	                                          new HecDouble(stage.getMax() * FT_PER_M),
	                                          "FT"));
	      rows.add(new StatisticMeasure(StatisticType.UNREGULATED_STAGE_MAXIMUM_TIME,
	                                           stage.getMaxTime(),
	                                           ""));
	    }
	    return rows;
	  }//unregulatedStageRows
  
  /**
   * setObservedStage adds values unconverted, and this builder multiplies them by FT_PER_M outside
   * unit system 2. Observed stage is therefore treated as metres, like the computed stage.
   */
  private List<StatisticMeasure> observedStageRows(MinMaxStatistics stage){
    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>(5);
    
    if(basin.getUnitSystem()==2){
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MINIMUM,
                                            new HecDouble(stage.getMin()),
                                            "M"));
        rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MINIMUM_TIME,
                                              stage.getMinTime(),
                                              ""));
        rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM,
                                              new HecDouble(stage.getMax()),
                                              "M"));
        rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM_TIME,
                                              stage.getMaxTime(),
                                              ""));
        
    }
    else{
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MINIMUM,
                                            new HecDouble(stage.getMin() * FT_PER_M),
                                            "FT"));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MINIMUM_TIME,
                                          stage.getMinTime(),
                                          ""));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM,
                                          new HecDouble(stage.getMax() * FT_PER_M),
                                          "FT"));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM_TIME,
                                           stage.getMaxTime(),
                                           ""));
    }
    return rows;
  }//observedStageRows(MinMaxStatistics)
  
  /**
   * Each load group gives two rows: the sum of all step values as the total, and the largest
   * single step value. Only the label changes with the unit system (TONNES for 2, TONS otherwise);
   * the numbers are not converted.
   */
  private List<StatisticMeasure> sedimentTotalRows(ValueStatistics sedimentStats){
	    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
	    String u;
	    if(basin.getUnitSystem()==2){
	    	u="TONNES";
	      }else{
	    	  u="TONS";
	      }
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_TOTAL,
	                                            new HecDouble(sedimentStats.getSum()),
	                                            u));
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_TOTAL_MAXIMUM,
	                                    new HecDouble(sedimentStats.getMax()),
	                                    u));
	    return rows;
	  }//sedimentTotalRows(ValueStatistics)
  /**
   * Same two rows as sedimentTotalRows, for the clay load that addSedimentLoad(CLAY, ...) fills.
   */
  private List<StatisticMeasure> clayRows(ValueStatistics sedimentStats){
	    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
	    String u;
	    if(basin.getUnitSystem()==2){
	    	u="TONNES";
	      }else{
	    	  u="TONS";
	      }
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_CLAY,
	                                            new HecDouble(sedimentStats.getSum()),
	                                            u));
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_CLAY_MAXIMUM,
	                                    new HecDouble(sedimentStats.getMax()),
	                                    u));
	    return rows;
	  }//clayRows(ValueStatistics)
  /**
   * Same two rows, for the silt load.
   */
  private List<StatisticMeasure> siltRows(ValueStatistics sedimentStats){
	    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
	    String u;
	    if(basin.getUnitSystem()==2){
	    	u="TONNES";
	      }else{
	    	  u="TONS";
	      }
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_SILT,
	                                            new HecDouble(sedimentStats.getSum()),
	                                            u));
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_SILT_MAXIMUM,
	                                    new HecDouble(sedimentStats.getMax()),
	                                    u));
	    return rows;
	  }//siltRows(ValueStatistics)
  /**
   * Same two rows, for the sand load.
   */
  private List<StatisticMeasure> sandRows(ValueStatistics sedimentStats){
	    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
	    String u;
	    if(basin.getUnitSystem()==2){
	    	u="TONNES";
	      }else{
	    	  u="TONS";
	      }
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_SAND,
	                                            new HecDouble(sedimentStats.getSum()),
	                                            u));
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_SAND_MAXIMUM,
	                                    new HecDouble(sedimentStats.getMax()),
	                                    u));
	    return rows;
	  }//sandRows(ValueStatistics)
  /**
   * Same two rows, for the gravel load.
   */
  private List<StatisticMeasure> gravelRows(ValueStatistics sedimentStats){
	    List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
	    String u;
	    if(basin.getUnitSystem()==2){
	    	u="TONNES";
	      }else{
	    	  u="TONS";
	      }
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_GRAVEL,
	                                            new HecDouble(sedimentStats.getSum()),
	                                            u));
	    rows.add(new StatisticMeasure(StatisticType.SEDIMENT_LOAD_GRAVEL_MAXIMUM,
	                                    new HecDouble(sedimentStats.getMax()),
	                                    u));
	    return rows;
	  }//gravelRows(ValueStatistics)
    
  	/**
  	 * Rows for the cumulative sediment total: the summed value as a volume, a depth over the
  	 * element area when the area is defined and positive, and the largest step value. The values
  	 * are used as given; only the label (M3 or AC-FT) depends on the unit system.
  	 */
  	private List<StatisticMeasure> sedimentOutflowTotalRows(ValueStatistics sedimentStats){
  		List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
  		String u;
	    if(basin.getUnitSystem()==2){
	    	u="M3";
	      }else{
		    u="AC-FT";
	      }//end if SI units
	      rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_TOTAL_VOLUME,
	                                              new HecDouble(sedimentStats.getSum()),
	                                              u));
		  if(this.basin.getTotalArea().isDefined() && this.basin.getTotalArea().isGreaterThan(0.0)){
			  HecDouble theDepth = new HecDouble(sedimentStats.getSum());
			  if(basin.getUnitSystem() == 2){
				  // SI depth: cubic metres over square metres (km2 × 1000²) gives metres, and ×
				  // 1000 gives MM. Example: 5000 M3 over 5 km2 gives 5000 / 5,000,000 = 0.001 m,
				  // which is 1 MM.
				  theDepth.divide(this.basin.getTotalArea().getSquareKilometers().value()*Math.pow(1000., 2));
				  theDepth.multiply(1000.0);//convert to mm
				  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_TOTAL_DEPTH, theDepth, "MM"));
		      }else{//US Customary units
		    	  // U.S. depth: acre-feet times about 43,560 cubic feet each, divided by the
		    	  // square feet in the area, times 12 for inches. Example: 640 AC-FT over 1 square
		    	  // mile comes to about 12 IN.
		    	  theDepth.multiply(43559.9);
		    	  theDepth.divide(this.basin.getTotalArea().getSquareMiles().value()*Math.pow(5280.0, 2));
		    	  theDepth.multiply(12.0);
		    	  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_TOTAL_DEPTH, theDepth, "IN"));
		      }//end else
		  }//end if area to convert depth
	      	// The maximum uses the same label u as the volume, though it is the largest single
	      	// step value.
	      	rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_TOTAL_MAXIMUM, new HecDouble(sedimentStats.getMax()),u));
  		return rows;
  	}//end sedimentOutflowTotalRows(ValueStatistics)
  
  	/**
  	 * Same three rows as sedimentOutflowTotalRows (volume, optional depth, maximum), for the clay
  	 * accumulator that addSedimentOutflow(CLAY, ...) fills.
  	 */
  	private List<StatisticMeasure> clayOutflowRows(ValueStatistics sedimentStats){
  		List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
  		String u;
	    if(basin.getUnitSystem()==2){
	    	u="M3";
	      }else{
		    u="AC-FT";
	      }//end if SI units
	      rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_CLAY_VOLUME, new HecDouble(sedimentStats.getSum()), u));
		  if(this.basin.getTotalArea().isDefined() && this.basin.getTotalArea().isGreaterThan(0.0)){
			  HecDouble theDepth = new HecDouble(sedimentStats.getSum());
			  if(basin.getUnitSystem() == 2){
				  theDepth.divide(this.basin.getTotalArea().getSquareKilometers().value()*Math.pow(1000., 2));
				  theDepth.multiply(1000.0);//convert to mm
				  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_CLAY_DEPTH, theDepth, "MM"));
		      }else{//US Customary units
		    	  theDepth.multiply(43559.9);
		    	  theDepth.divide(this.basin.getTotalArea().getSquareMiles().value()*Math.pow(5280.0, 2));
		    	  theDepth.multiply(12.0);
		    	  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_CLAY_DEPTH, theDepth, "IN"));
		      }//end else
		  }//end if area to convert depth
	      	rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_CLAY_MAXIMUM, new HecDouble(sedimentStats.getMax()),u));
  		return rows;
  	}//end clayOutflowRows(ValueStatistics)
  	/**
  	 * Same volume, depth and maximum rows, for cumulative silt.
  	 */
  	private List<StatisticMeasure> siltOutflowRows(ValueStatistics sedimentStats){
  		List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
  		String u;
	    if(basin.getUnitSystem()==2){
	    	u="M3";
	      }else{
		    u="AC-FT";
	      }//end if SI units
	      rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SILT_VOLUME, new HecDouble(sedimentStats.getSum()), u));
		  if(this.basin.getTotalArea().isDefined() && this.basin.getTotalArea().isGreaterThan(0.0)){
			  HecDouble theDepth = new HecDouble(sedimentStats.getSum());
			  if(basin.getUnitSystem() == 2){
				  theDepth.divide(this.basin.getTotalArea().getSquareKilometers().value()*Math.pow(1000., 2));
				  theDepth.multiply(1000.0);//convert to mm
				  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SILT_DEPTH, theDepth, "MM"));
		      }else{//US Customary units
		    	  theDepth.multiply(43559.9);
		    	  theDepth.divide(this.basin.getTotalArea().getSquareMiles().value()*Math.pow(5280.0, 2));
		    	  theDepth.multiply(12.0);
		    	  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SILT_DEPTH, theDepth, "IN"));
		      }//end else
		  }//end if area to convert depth
	      	rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SILT_MAXIMUM, new HecDouble(sedimentStats.getMax()),u));
  		return rows;
  	}//end siltOutflowRows(ValueStatistics)
  	/**
  	 * Same volume, depth and maximum rows, for cumulative sand.
  	 */
  	private List<StatisticMeasure> sandOutflowRows(ValueStatistics sedimentStats){
  		List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
  		String u;
	    if(basin.getUnitSystem()==2){
	    	u="M3";
	      }else{
		    u="AC-FT";
	      }//end if SI units
	      rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SAND_VOLUME, new HecDouble(sedimentStats.getSum()), u));
		  if(this.basin.getTotalArea().isDefined() && this.basin.getTotalArea().isGreaterThan(0.0)){
			  HecDouble theDepth = new HecDouble(sedimentStats.getSum());
			  if(basin.getUnitSystem() == 2){
				  theDepth.divide(this.basin.getTotalArea().getSquareKilometers().value()*Math.pow(1000., 2));
				  theDepth.multiply(1000.0);//convert to mm
				  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SAND_DEPTH, theDepth, "MM"));
		      }else{//US Customary units
		    	  theDepth.multiply(43559.9);
		    	  theDepth.divide(this.basin.getTotalArea().getSquareMiles().value()*Math.pow(5280.0, 2));
		    	  theDepth.multiply(12.0);
		    	  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SAND_DEPTH, theDepth, "IN"));
		      }//end else
		  }//end if area to convert depth
	      	rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_SAND_MAXIMUM, new HecDouble(sedimentStats.getMax()),u));
  		return rows;
  	}//end sandOutflowRows(ValueStatistics)
    /**
     * Same volume, depth and maximum rows, for cumulative gravel.
     */
    private List<StatisticMeasure> gravelOutflowRows(ValueStatistics sedimentStats){
    	List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
    	String u;
	    if(basin.getUnitSystem()==2){
	    	u="M3";
	      }else{
		    u="AC-FT";
	      }//end if SI units
	      rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_GRAVEL_VOLUME, new HecDouble(sedimentStats.getSum()), u));
		  if(this.basin.getTotalArea().isDefined() && this.basin.getTotalArea().isGreaterThan(0.0)){
			  HecDouble theDepth = new HecDouble(sedimentStats.getSum());
			  if(basin.getUnitSystem() == 2){
				  theDepth.divide(this.basin.getTotalArea().getSquareKilometers().value()*Math.pow(1000., 2));
				  theDepth.multiply(1000.0);//convert to mm
				  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_GRAVEL_DEPTH, theDepth, "MM"));
		      }else{//US Customary units
		    	  theDepth.multiply(43559.9);
		    	  theDepth.divide(this.basin.getTotalArea().getSquareMiles().value()*Math.pow(5280.0, 2));
		    	  theDepth.multiply(12.0);
		    	  rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_GRAVEL_DEPTH, theDepth, "IN"));
		      }//end else
		  }//end if area to convert depth
	      	rows.add(new StatisticMeasure(StatisticType.SEDIMENT_OUTFLOW_GRAVEL_MAXIMUM, new HecDouble(sedimentStats.getMax()),u));
    	return rows;
    }//end gravelOutflowRows
    
    /**
     * Bulk flow gives a volume and a peak flow, with no depth row. Unit system 2 reports both
     * values unchanged. Otherwise the volume is divided by 43,560 into AC-FT and the maximum is
     * labelled CFS, which relies on setBulkFlow having converted the values on entry.
     */
    private List<StatisticMeasure> bulkFlowRows(ValueStatistics flowStats){
    	List<StatisticMeasure>rows= new ArrayList<StatisticMeasure>();
    	if(basin.getUnitSystem()==2){
    		rows.add(new StatisticMeasure(StatisticType.BULK_FLOW_VOLUME, new HecDouble(flowStats.getVolume()), "M3"));
  	    	rows.add(new StatisticMeasure(StatisticType.BULK_FLOW_MAXIMUM, new HecDouble(flowStats.getMax()),"M3/S"));
  	      }else{
	    	  HecDouble acFt = new HecDouble(flowStats.getVolume());
	    	  acFt.divide(43560.0);
  	    	  rows.add(new StatisticMeasure(StatisticType.BULK_FLOW_VOLUME, acFt, "AC-FT"));
  	    	  rows.add(new StatisticMeasure(StatisticType.BULK_FLOW_MAXIMUM, new HecDouble(flowStats.getMax()),"CFS"));
  	      }//end else
    	return rows;
    }//end bulkFlowRows()
    
    
    
  /**
   * Converts one computed flow to the basin's units and adds it to regulatedInflow when regulated
   * is true, or to inflow otherwise. The regulated branch has no null check, so it needs a
   * REGULATED element or a prior takeUnregulated.
   */
  public void addInflow(double value,boolean regulated){
	  // Converting before routing puts both accumulators in the units that the row labels assume.
	  value = inBasinUnits(value);
	  if(regulated){
		  this.regulatedInflow.addValue(value);
	  }else{
		  this.inflow.addValue(value);
	  }//end else
  }//addInflow(double,boolean)
  
  /**
   * Same conversion and routing as addInflow, for outflow; regulated true needs regulatedOutflow
   * to exist.
   */
  public void addOutflow(double value, boolean regulated){
	  value = inBasinUnits(value);
	  if(regulated){
		  this.regulatedOutflow.addValue(value);
	  }else{
		  this.outflow.addValue(value);
	  }//end else
  }//addOutflow(double,boolean)

  /** Feet in a metre, for the stage rows of a U.S. basin. */
  private static final double FT_PER_M = HecDataConversion.conversionFactor(100, 200);

  /**
   * A flow as the elements compute it (M3/S) in the basin's units, as the rows label it (CFS in a
   * U.S. basin); a missing value stays the marker it is.
   */
  private double inBasinUnits(double flow){
	  // Unit system 2 keeps the value. An undefined value is also returned unchanged, so the
	  // marker reaches the accumulator as it was rather than scaled.
	  return basin.getUnitSystem()==2 || RMAConst.isUndefinedValue(flow) ? flow : flow * HecDataConversion.conversionFactor(120, 220);
  }
  
  /**
   * Appends a whole array to the observed flow accumulator, in the basin's units as the computed
   * flows are. The call is a no-op for an element without observed flow.
   */
  public void setObservedFlow(double[] theValues){
    if(this.observedFlow!=null){
      // The stream builds a new converted array, so the caller's theValues array is left
      // unchanged.
      this.observedFlow.addValues(java.util.Arrays.stream(theValues).map(this::inBasinUnits).toArray());
    }
  }
  
  /**
   * Same conversion and null guard as setObservedFlow, for the reference outflow. If the element
   * had no reference outflow at construction, the values are dropped.
   */
  public void setReferenceFlow(double[] theValues){
    if(this.referenceFlow!=null){
      this.referenceFlow.addValues(java.util.Arrays.stream(theValues).map(this::inBasinUnits).toArray());
    }
  }//setReferenceFlow(double[])
    
  /**
   * Adds stage values with no unit conversion; unregulated selects the un-regulated accumulator.
   * Values are dropped when the chosen accumulator was never created, for example unregulated true
   * on an element that is not REGULATED.
   */
  public void setStage(double[] theValues, boolean unregulated) {
	  if(unregulated){
		  if(this.unregulatedStage!=null){
			  this.unregulatedStage.addValues(theValues);
		  }//end if
	  }else{//not unregulated
		  if(this.stage!=null){
			  this.stage.addValues(theValues);
		  }//end if
	  }//end else
  }//setStage(double[],boolean)

  /**
   * Observed stage values go in unconverted and are dropped for elements built without an observed
   * stage.
   */
  public void setObservedStage(double[] theValues) {
	    if(this.observedStage!=null){
	      this.observedStage.addValues(theValues);
	    }
	  }//setObservedStage(double[])
  
  /**
   * Adds one per-step total; the call does nothing for an element without sediment.
   */
  public void setSedimentTotal(double value){
	if(this.sedimentTotal != null){
		this.sedimentTotal.addValue(value);
	}
  }//end setSedimentTotal(double)
  
  /**
   * Routes one per-step load to the accumulator of its grain class. A type with no case, such as
   * UNSPECIFIED from grainType, matches nothing, and the value is not recorded.
   */
  public void addSedimentLoad(GrainType gt, double value){
	  switch(gt){
	  		case CLAY: if(this.clayLoad != null){this.clayLoad.addValue(value);}break;
	  		case SILT: if(this.siltLoad != null){this.siltLoad.addValue(value);}break;
	  		case SAND: if(this.sandLoad != null){this.sandLoad.addValue(value);}break;
	  		case GRAVEL: if(this.gravelLoad != null){this.gravelLoad.addValue(value);}break;
	  }//end switch()
  }//addSedimentLoad(GrainType, double)
  
  /**
   * Adds one step's cumulative total; the outflow-total rows report it as a volume with an area
   * depth.
   */
  public void setSedimentOutflowTotal(double value){
	  if(this.sedimentOutflowTotal != null){
		  this.sedimentOutflowTotal.addValue(value);
	  }
  }
  
  /**
   * Same routing as addSedimentLoad, but into the cumulative per-class accumulators. UNSPECIFIED
   * or any other type without a case is ignored.
   */
  public void addSedimentOutflow(GrainType g, double value){
	  switch(g){
	  	case CLAY: if(this.clayOutflow != null){this.clayOutflow.addValue(value);} break;
	  	case SILT: if(this.siltOutflow != null){this.siltOutflow.addValue(value);} break;
	  	case SAND: if(this.sandOutflow != null){this.sandOutflow.addValue(value);} break;
	  	case GRAVEL: if(this.gravelOutflow != null){this.gravelOutflow.addValue(value);} break;
	  }//end switch()
  }//addSedimentOutflow(GrainType, double)
  
  /**
   * Bulk flows, unlike the sediment values, pass through inBasinUnits, which is why bulkFlowRows
   * can label the U.S. maximum CFS.
   */
  public void setBulkFlow(double[] values){
	  if(this.bulkFlow != null){
		  this.bulkFlow.addValues(java.util.Arrays.stream(values).map(this::inBasinUnits).toArray());
	  }
  }//setBulkFlow(double[])
  

  public void setInflowInterval(int interval){
    // inflow always exists, so this call is valid for every element.
    this.inflow.setOffset(interval);
  }
    
  public void setRegulatedInflowInterval(int interval){
    // Valid only when regulatedInflow exists, that is for a REGULATED element or after
    // takeUnregulated.
    this.regulatedInflow.setOffset(interval);
  }
  
  public void setOutflowInterval(int interval){
    this.outflow.setOffset(interval);
  }
    
  public void setRegulatedOutflowInterval(int interval){
    // Valid only when regulatedOutflow exists, under the same conditions as the regulated inflow.
    this.regulatedOutflow.setOffset(interval);
  }

  public void setObservedFlowInterval(int interval){
    // Valid only for an element built with an observed hydrograph.
    this.observedFlow.setOffset(interval);
  }
  
  public void setReferenceFlowInterval(int interval){
    // The null guard makes this a no-op for elements without a reference outflow.
    if(this.referenceFlow!=null){
      this.referenceFlow.setOffset(interval);
    }
  }

  public void setStageInterval(int interval){
    // Valid only for an element with a stage series. The un-regulated stage accumulator gets no
    // offset from this method.
    this.stage.setOffset(interval);
  }

  public void setObservedStageInterval(int interval){
	    // Valid only for an element built with an observed stage.
	    this.observedStage.setOffset(interval);
	  }
  
  /**
   * Applies one offset to all eleven sediment and bulk-flow accumulators. It is valid only for a
   * sediment element, where the constructor creates them together.
   */
  public void setSedimentInterval(int interval){
	  this.sedimentTotal.setOffset(interval);
	  this.clayLoad.setOffset(interval);
	  this.siltLoad.setOffset(interval);
	  this.sandLoad.setOffset(interval);
	  this.gravelLoad.setOffset(interval);
	  this.sedimentOutflowTotal.setOffset(interval);
	  this.clayOutflow.setOffset(interval);
	  this.siltOutflow.setOffset(interval);
	  this.sandOutflow.setOffset(interval);
	  this.gravelOutflow.setOffset(interval);
	  this.bulkFlow.setOffset(interval);
  }//setSedimentInterval(int)

  /** The summary rows, in the form the basin element calls it. */
  public List<StatisticMeasure> getMeasures(){
	  return summarize();
  }

  /**
   * This set, with the un-regulated accumulators of the set made for the unregulated pass (those
   * exist only once the element is known to be REGULATED).
   */
  public BasinSeriesSet takeUnregulated(BasinSeriesSet later){
	  // The fields are shared, not copied. After this call both sets hold the same accumulator
	  // objects, so values added through either set appear in both summaries. If later is not
	  // REGULATED, its null fields overwrite this set's un-regulated fields.
	  this.regulatedInflow = later.regulatedInflow;
	  this.regulatedOutflow = later.regulatedOutflow;
	  this.unregulatedStage = later.unregulatedStage;
	  this.unregulatedOutflowPathname = later.unregulatedOutflowPathname;
	  // Returning this lets a caller merge and summarize in one expression.
	  return this;
  }

  /** Clears the accumulators of the pass (regulated or not) that is about to run again. */
  public void setRegulated(boolean regulated){
	  // true clears only the regulated flow accumulators, and false clears the normal flow, stage
	  // and sediment ones.
	  computeSeries(regulated);
  }

  public void setOutflowPathname(String pathname){
	  this.outflowPathname = pathname;
  }

  public void setUnregulatedOutflowPathname(String pathname){
	  this.unregulatedOutflowPathname = pathname;
  }

  public void setStagePathname(String pathname){
	  this.stagePathname = pathname;
  }

  public void setClassCount(int count){
	  this.classCount = count;
  }

  /**
   * Replaces the un-regulated or the normal stage accumulator with statistics taken over a whole
   * computed stage series.
   */
  public void setStageStatistics(MinMaxStatistics stats, boolean unregulated){
	  if(unregulated){
		  // The object replaces the accumulator, so values added earlier through setStage no
		  // longer reach the summary. Passing null removes the stage rows, and this can also give
		  // unregulatedStage to an element the constructor gave none.
		  this.unregulatedStage = stats;
	  }else{
		  this.stage = stats;
	  }
  }

  /** Sediment load total of one step. */
  public void setTotal(double value){
	  setSedimentTotal(value);
  }

  /** Sediment load of one step for the grain class named by its lookup key. */
  public void setClassValue(String lookupKey, double value){
	  // The key is looked up in the element's grade scale on every call, so a key the scale does
	  // not contain resolves to UNSPECIFIED and the value is dropped.
	  addSedimentLoad(grainType(lookupKey), value);
  }

  /** Cumulative sediment total of one step. */
  public void setCumulativeTotal(double value){
	  setSedimentOutflowTotal(value);
  }

  /** Cumulative sediment of one step for the grain class named by its lookup key. */
  public void setCumulativeClassValue(String lookupKey, double value){
	  // Uses the same lookup as setClassValue, but feeds the cumulative per-class accumulators.
	  addSedimentOutflow(grainType(lookupKey), value);
  }

  /** The grain type of the element's grain class with this lookup key; UNSPECIFIED when none. */
  private GrainType grainType(String lookupKey){
	  // The grade scale is fetched from the element on each call, not cached in this set.
	  GradeScale2 scale = basin.getGradeScale();
	  if(scale != null){
		  // Linear scan in scale order: the first grain with an equal key wins, so duplicate keys
		  // resolve to the earlier grain, and a null lookupKey matches no grain.
		  for(GrainSize size : scale.getGrains()){
			  if(size.getLookupKey().equals(lookupKey)){
				  return size.getGrainType();
			  }
		  }
	  }
	  // Also returned when the element has no grade scale. UNSPECIFIED has no case in either
	  // routing switch, so its value is not stored.
	  return GrainType.UNSPECIFIED;
  }
}//BasinSeriesSet
