/*
 * Holds the settings of the HMR_52 precipitation method: two orientations, a 1-to-6-hour ratio, a
 * storm area, a storm center, a peak hour and six duration-depth table names, each tied to a fixed
 * area. checkParameters validates these settings and returns an error count. resetAll then builds
 * a DepthCurve from the named tables, and fillTimeSeries puts area, center and orientation into a
 * StormSpec that each subbasin's HmrPrecip turns into a storm through buildStorm. The curve stays
 * null until resetAll runs. readParameters and writeParameters move the settings to and from text
 * lines. parameterModified passes every edit on to the Hmr52EventAdapter methods and then calls
 * updateAll.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geo.Coordinate2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.data.DataContext;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public class MetParameters
  extends PrecipMethod
{
  /**
   * Used only to log a NullPointerException caught while checkParameters reads the project
   * interval.
   */
  private static final Logger logger=Logger.getLogger(MetParameters.class.getName());
  
  // Intensity orders keyed by peak hour (24 to 60, in steps of 6)
  public static final int[] ORDER_24 =new int[] {8,6,4,2,1,3,5,7,9,10,11,12};
  public static final int[] ORDER_30 =new int[] {10,8,6,4,2,1,3,5,7,9,11,12};
  public static final int[] ORDER_36 =new int[] {12,10,8,6,4,2,1,3,5,7,9,11};
  public static final int[] ORDER_42 =new int[] {12,11,10,8,6,4,2,1,3,5,7,9};
  public static final int[] ORDER_48 =new int[] {12,11,10,9,8,6,4,2,1,3,5,7};
  public static final int[] ORDER_54 =new int[] {12,11,10,9,8,7,6,4,2,1,3,5};
  public static final int[] ORDER_60 =new int[] {12,11,10,9,8,7,6,5,4,2,1,3};
  /**
   * In each ORDER array the value 1 sits at index peak hour / 6, for example index 6 in ORDER_36.
   * setMonthOrder relies on this to turn an order back into a peak hour. Each array holds every
   * month number 1 to 12 once, which is what checkParameters verifies.
   */
  private static final Map<Integer,int[]> orderByDuration =new HashMap<>();
  
  static
  {
    orderByDuration.put(24,ORDER_24);
    orderByDuration.put(30,ORDER_30);
    orderByDuration.put(36,ORDER_36);
    orderByDuration.put(42,ORDER_42);
    orderByDuration.put(48,ORDER_48);
    orderByDuration.put(54,ORDER_54);
    orderByDuration.put(60,ORDER_60);
  }
  
  
  
  
  /**
   * These static ModelParameters are templates. The constructors build the per-instance values
   * from them in the met model's unit system, and createParameter looks them up by name.
   */
  private static final ModelParameter preferredOrientation =
    new ModelParameter(Hmr52Parameter.PREFERRED_ORIENTATION,
		       new ParameterValue(135.0,315.0,1,UnitDimension.NON_DIMENSIONAL,"DEG","DEG"));
  private static final ModelParameter stormOrientation =
    new ModelParameter(Hmr52Parameter.STORM_ORIENTATION,
		       new ParameterValue(135.0,315.0,1,UnitDimension.NON_DIMENSIONAL,"DEG","DEG"));
  /**
   * The final true argument is passed to this template only. The peak hour is the value
   * getMonthOrder uses to pick an ORDER array.
   */
  private static final ModelParameter peakHour =
    new ModelParameter(Hmr52Parameter.PEAK_HOUR,
		       new ParameterValue(24.0,66.0,0,UnitDimension.NON_DIMENSIONAL,"HR","HR"),true);
  private static final ModelParameter ratio1To6Hour =
    new ModelParameter(Hmr52Parameter.RATIO_1_TO_6_HOUR,
		       new ParameterValue(0.2,0.4,1,UnitDimension.NON_DIMENSIONAL,"",""));
  /**
   * The storm area carries KM2 and MI2 units, and fillTimeSeries converts it to its English value
   * before use.
   */
  private static final ModelParameter
    stormArea =
    new ModelParameter(Hmr52Parameter.STORM_AREA,
		       new ParameterValue(25.0,51800.0,1,UnitDimension.AREA_LARGE,"KM2","MI2"));
  private static final ModelParameter
    centerX =
    new ModelParameter(Hmr52Parameter.CENTER_X_COORD,
		       new ParameterValue(-100E6,100E6,4,UnitDimension.NON_DIMENSIONAL,"",""));
  private static final ModelParameter
    centerY =
    new ModelParameter(Hmr52Parameter.CENTER_Y_COORD,
		       new ParameterValue(-100E6,100E6,4,UnitDimension.NON_DIMENSIONAL,"",""));
  /**
   * Holds every template, including the ratio and the preferred orientation. getParameters and
   * getDataLinks expose only five of these, but createParameter can build any of the seven.
   */
  private static final List<Parameter<?>> parameterList;
  
  static
  {
    parameterList=new ArrayList<>();
    parameterList.add(preferredOrientation);
    parameterList.add(ratio1To6Hour);
    parameterList.add(stormArea);
    parameterList.add(stormOrientation);
    parameterList.add(centerX);
    parameterList.add(centerY);
    parameterList.add(peakHour);
  }
  
  
  
  
  /**
   * Instance values built from the templates. They are reached through the synchronized private
   * getters, and most edits go through setDoubleValue or setStringValue.
   */
  private final ModelParameter preferredOrientationValue;
  private final ModelParameter stormAreaValue;
  private final ModelParameter stormOrientationValue;
  private final ModelParameter centerXValue;
  private final ModelParameter centerYValue;
  private final ModelParameter peakHourValue;
  private final ModelParameter ratioValue;
  /**
   * Six selections. The number each is built with, read back by getDepth, is the area the table
   * belongs to. getDepthTableName matches a requested area against it within 0.1.
   */
  private final StormSelection[] depthTables;
  /**
   * Null until resetAll runs, and rebuilt on each reset.
   */
  private DepthCurve depthCurve;
  
  
  
  
  /**
   * Every table name starts empty, and checkParameters reports an empty name as an error until a
   * name is set.
   */
  MetParameters(MetModel s)
  {
    super(s);
    int unit_system= s.getUnitSystem();
    preferredOrientationValue=new ModelParameter(preferredOrientation,unit_system);
    stormAreaValue=new ModelParameter(stormArea,unit_system);
    stormOrientationValue=new ModelParameter(stormOrientation,unit_system);
    centerXValue=new ModelParameter(centerX,unit_system);
    centerYValue=new ModelParameter(centerY,unit_system);
    ratioValue=new ModelParameter(ratio1To6Hour,unit_system);
    peakHourValue=new ModelParameter(peakHour,unit_system);
    // A default peak hour of 36 selects ORDER_36 in getMonthOrder.
    peakHourValue.setValue(new HecDouble(36.0,0));
    depthTables=new StormSelection[6];
    depthTables[0]=new StormSelection("",10.0);
    depthTables[1]=new StormSelection("",200.0);
    depthTables[2]=new StormSelection("",1000.0);
    depthTables[3]=new StormSelection("",5000.0);
    depthTables[4]=new StormSelection("",10000.0);
    depthTables[5]=new StormSelection("",20000.0);
  }
  
  
  
  
  /**
   * Builds each value and each table selection through its own constructor, taking the values from
   * the other instance. Unlike the first constructor, it does not look up the unit system of s.
   */
  MetParameters(MetParameters params,MetModel s)
  {
    super(params,s);
    preferredOrientationValue=
      new ModelParameter(params.getPreferredOrientationValue());
    stormAreaValue=
      new ModelParameter(params.getStormAreaValue());
    stormOrientationValue=
      new ModelParameter(params.getStormOrientationValue());
    centerXValue=new ModelParameter(params.getCenterXValue());
    centerYValue=new ModelParameter(params.getCenterYValue());
    ratioValue=new ModelParameter(params.getRatioValue());
    peakHourValue=new ModelParameter(params.getPeakHourValue());
    // The six areas carry over from params together with the names, so the area keys stay the same
    // as in the first constructor.
    depthTables=new StormSelection[6];
    depthTables[0]=new StormSelection(params.depthTables[0]);
    depthTables[1]=new StormSelection(params.depthTables[1]);
    depthTables[2]=new StormSelection(params.depthTables[2]);
    depthTables[3]=new StormSelection(params.depthTables[3]);
    depthTables[4]=new StormSelection(params.depthTables[4]);
    depthTables[5]=new StormSelection(params.depthTables[5]);
  }
  
  
  
  
  @Override
  public PrecipMethodType getMethodType()
  {
    return PrecipMethodType.HMR_52;
  }
  
  
  
  
  @Override
  public boolean isStormBased()
  {
    return false;
  }
  
  
  
  
  /**
   * The new HmrPrecip is bound to dataStore. Any exception reports error 22801 with the subbasin
   * name and returns null, so callers must handle a null event.
   */
  @Override
  public PrecipEvent createSeries(SubbasinMet subbasin)
  {
    try
    {
      HmrPrecip precip_=new HmrPrecip(getUnitSystem(),subbasin);
      precip_.setDataSet(dataStore);
      return precip_;
    } catch (Exception ex) {
      // The single message argument is the subbasin name.
      Object[] args=new Object[1];
      args[0]=subbasin.getName();
      ErrorProcessor.notifyError(
	22801,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      return null;
    }
  }
  
  
  
  
  /**
   * Builds an HmrPrecip from an existing event and a subbasin. On failure it reports the same
   * error 22801 as createSeries and returns null.
   */
  public PrecipEvent
    createComputationFor(PrecipEvent precip_,SubbasinMet subbasin)
  {
    try
    {
      return new HmrPrecip(precip_,subbasin);
    } catch (Exception ex) {
      Object[] args=new Object[1]; args[0]=subbasin.getName();
      ErrorProcessor.notifyError(
	22801,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      return null;
    }
  }
  
  
  
  /**
   * The DataContext is ignored; this simply delegates to createComputationFor.
   */
  @Override
  public PrecipEvent createComputedSeries(
    PrecipEvent s,
    SubbasinMet b,
    DataContext con)
  {
    return createComputationFor(s,b);
  }
  
  
  
  
  /**
   * The storm area parameter receives the interval as well as the superclass.
   */
  @Override
  public void setInterval(int interval)
  {
    super.setInterval(interval);
    stormAreaValue.setTimeInterval(interval);
  }
  
  
  
  
  /**
   * Adds one to the count for each problem found and reports each with its own code, then adds the
   * superclass count. For each of the six scalar settings, an unset value gets one code, and a set
   * value with nonzero flags gets the next code. The peak hour is not checked here.
   */
  @Override
  public int checkParameters(List<SubbasinMet> subbasins)
  {
    int error_count=0;
    Object[] args=new Object[0];
    // The args array is empty for the scalar checks. It is replaced with a one-element array once
    // table or month names need reporting.
    ParameterValue orientationParam=getPreferredOrientation();
    if(!orientationParam.isSet())
    {
      report(22802,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    else if(orientationParam.getFlags()!=0)
    {
      report(22803,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    ParameterValue ratio_=getRatio();
    if(!ratio_.isSet())
    {
      report(22804,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    else if(ratio_.getFlags()!=0)
    {
      report(22805,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    ParameterValue areaParam=getStormArea();
    if(!areaParam.isSet())
    {
      report(22806,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    else if(areaParam.getFlags()!=0)
    {
      report(22807,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    ParameterValue stormOrientationParam=getStormOrientation();
    if(!stormOrientationParam.isSet())
    {
      report(22808,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    else if(stormOrientationParam.getFlags()!=0)
    {
      report(22809,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    ParameterValue xParam=getCenterX();
    if(!xParam.isSet())
    {
      report(22810,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    else if(xParam.getFlags()!=0)
    {
      report(22811,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    ParameterValue yParam=getCenterY();
    if(!yParam.isSet())
    {
      report(22812,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    else if(yParam.getFlags()!=0)
    {
      report(22813,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      ++error_count;
    }
    {
      // Used as a set of table names already seen, so a repeated name is caught.
      Hashtable<String,String> names=new Hashtable<>();
      for(int i=0;i<depthTables.length;++i)
      {
	StormSelection table=depthTables[i];
	String name=table.getName();
	// An empty or null name is reported with the table's area, through Double.toString, as code
	// 22814.
	if(name!=null && name.length()!=0)
	{
	  // A duplicate is reported once for each repeat and is not looked up again.
	  if(names.containsKey(name))
	  {
	    args=new Object[1]; args[0]=name;
	    report(22825,
	      args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	    ++error_count;
	  }
	  else
	  {
	    names.put(name,name);
	    // A name with no registered DURATION_PRECIP element is 22815, and a non-monotonic table is
	    // 22824. Only a table that passes both checks has its range tested.
	    DataObserver table_=ProjectDataRegistry.getTypedElement(name,PairedDataType.DURATION_PRECIP);
	    if(table_==null)
	    {
	      args=new Object[1]; args[0]=name;
	      report(22815,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	      ++error_count;
	    }
	    else if(!table_.isMonotonic(2,2))
	    {
	      args=new Object[1]; args[0]=name;
	      report(22824,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	      ++error_count;
	    }
	    else
	    {
	      // The table must reach down to 6 or lower and up to 72 or higher. The two tests are
	      // independent, so one table can add two errors. The negated form also flags a NaN bound.
	      if(!(table_.getMinX(2)<=6.0))
	      {
		args=new Object[1]; args[0]=name;
		report(22829,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
		++error_count;
	      }
	      if(!(table_.getMaxX(2)>=72.0))
	      {
		args=new Object[1]; args[0]=name;
		report(22830,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
		++error_count;
	      }
	    }
	  }
	}
	else
	{
	  // An unnamed table is identified by its area, for example "10.0".
	  args=new Object[1];
	  args[0]=Double.toString(table.getDepth());
	  report(22814,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	  ++error_count;
	}
      }
    }
    // Always one of the seven ORDER arrays, because getOrderForDuration clamps and snaps the peak
    // hour, so the array is never null and always has 12 entries.
    int[] monthOrder=getMonthOrder();
    {
      // First pass: a value outside 1 to 12 gets 22818, and a second occurrence gets 22819. Second
      // pass: each month never seen gets 22820. For example, {1,1,3,...,12} gives one duplicate
      // error and one missing-month error for 2.
      boolean[] seen=new boolean[12];
      Arrays.fill(seen,false);
      for(int i=0;i<12;++i)
      {
	int month=monthOrder[i];
	if(month<1 || month>12)
	{
	  args=new Object[1]; args[0]=month;
	  report(22818,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	  ++error_count;
	}
	else
	{
	  if(seen[month-1])
	  {
	    args=new Object[1]; args[0]=month;
	    report(22819,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	    ++error_count;
	  }
	  else
	    seen[month-1]=true;
	}
      }
      for(int i=0;i<12;++i)
      {
	if(!seen[i])
	{
	  args=new Object[1]; args[0]=i+1;
	  report(22820,args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	  ++error_count;
	}
      }
    }
    // A project that is not yet set up surfaces here as a NullPointerException. It is logged and
    // the interval check is skipped instead of failing validation.
    try
    {
      int interval=getProject().getInterval();
      // Only the interval values 2, 3 and 4 are rejected.
      if(interval>1 && interval<5)
      {
	report(22828,null,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	++error_count;
      }
    }
    catch(NullPointerException npe)
    {
      logger.log(Level.WARNING,npe,npe::getMessage);
    }
    // The superclass checks add to this method's own count.
    return error_count+super.checkParameters(subbasins);
  }
  
  
  
  
  /**
   * Builds a fresh curve from all six tables, whatever their names. The lookup is passed on as is
   * even when the name has no registered element.
   */
  @Override
  public void resetAll(List<SubbasinMet> subbasins)
  {
    depthCurve=new DepthCurve();
    for(int i=0;i<depthTables.length;++i)
    {
      StormSelection table=depthTables[i];
      DataObserver table_=
	ProjectDataRegistry.getTypedElement(table.getName(),PairedDataType.DURATION_PRECIP);
      double depth=table.getDepth();
      // Each point pairs a table's area key with its registry lookup.
      depthCurve.addPoint(depth,table_);
    }
    // build runs after all six points are added, and before the superclass reset.
    depthCurve.build();
    super.resetAll(subbasins);
  }
  
  
  
  
  /**
   * When the project start lies after the latest time of every subbasin, it returns 0 with nothing
   * built. Any other path either throws ModelException2 or returns 0 after building storms.
   */
  @Override
  public int fillTimeSeries(
    List<SubbasinMet> subbasins,
    String label)
  {
    // The start time may be undefined, and then no subbasin is skipped.
    HecTime startTime=getProject().getStartTime();
    if(startTime.isDefined() && startTime.greaterThan(getLatestTime(subbasins)))
      return 0;
    double area;
    if(getStormArea().isSet())
    {
      // The storm area is in the met model's units; the depth curves take square miles.
      ParameterValue stormArea=new ParameterValue(getStormArea());
      stormArea.setUnitSystem(getUnitSystem(),false);
      area=stormArea.getEnglishValue().value();
    }
    else
    {
      // With no storm area set, the sum covers every subbasin of the basin, not only the
      // subbasins passed in, and is reported as a note.
      area=sumSubbasinValues();
      Object[] args=new Object[1]; args[0]=area;
      ErrorProcessor.notifyError(
	22821,args,ErrorLevel.NOTE,ErrorDestination.DISPLAYLIST);
    }
    // -Float.MAX_VALUE is compared against both coordinates, so either one unset triggers the
    // centroid fallback for both.
    double x=getCenterX().getHecValue().value();
    double y=getCenterY().getHecValue().value();
    // An unset storm center falls back to the area-weighted centroid of the subbasins
    if(x==-Float.MAX_VALUE || y==-Float.MAX_VALUE)
    {
      // The centroid is in the subbasin geometry's coordinates. The note 22822 reports the x and y
      // that were used.
      Point2D centroid=computeCentroid(subbasins);
      if(centroid==null)
      {
	String errorMessage=ErrorProcessor.getMessage(
	  22827,new Object[0]);
	ErrorProcessor.notifyError(
	  errorMessage,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
	// No usable geometry area means no center, so the run stops with the same message that was
	// reported.
	throw new ModelException2(errorMessage);
      }
      else
      {
	x=centroid.getX();
	y=centroid.getY();
	Object[] args=new Object[2]; args[0]=x; args[1]=y;
	ErrorProcessor.notifyError(
	  22822,args,ErrorLevel.NOTE,ErrorDestination.DISPLAYLIST);
      }
    }
    Coordinate2 center=new Coordinate2(x,y);
    // The spec is built from this object and checked before area, center and orientation are set.
    // If it is invalid, 22826 is reported and thrown.
    StormSpec stormSpec=new StormSpec(this);
    if(!stormSpec.isValid())
    {
      ErrorProcessor.notifyError(
	22826,null,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      throw new ModelException2(
	ErrorProcessor.getMessage(22826,null));
    }
    stormSpec.setArea(area);
    stormSpec.setCenter(center);
    // A set storm orientation takes precedence, and the preferred orientation is used only when it
    // is unset.
    double orientation;
    if(getStormOrientation().isSet())
      orientation=getStormOrientation().getDefaultValue();
    else orientation=getPreferredOrientation().getDefaultValue();
    stormSpec.setOrientation(orientation);
    // One list is reused for the single-subbasin time test, so getLatestTime sees one subbasin at
    // a time.
    List<SubbasinMet> single=new ArrayList<>();
    for(SubbasinMet element:subbasins)
    {
      single.clear();
      single.add(element);
      // Each subbasin is tested on its own, so a subbasin whose data ends before the start is
      // skipped while the others still get a storm.
      if(!startTime.isDefined() || !startTime.greaterThan(getLatestTime(single)))
      {
	// The cast needs the subbasin's precipitation to be an HmrPrecip, as createSeries and
	// createComputationFor build it.
	HmrPrecip precipitation=(HmrPrecip)element.getPrecipitation();
	precipitation.buildStorm(stormSpec);
	// Yields the thread between subbasins. The same StormSpec is shared by all of them.
	Thread.yield();
      }
    }
    return 0;
  }
  
  
  
  
  /**
   * Returns null before the first resetAll.
   */
  protected DepthCurve getDepthCurve()
  {
  	return depthCurve;
  }
  
  
  
  
  /**
   * Registers a DURATION_PRECIP GageReference for each named table and skips empty or null names.
   */
  @Override
  public void loadRecords(DataSource2 source)
  {
    // A null depthTables array adds nothing.
    if(depthTables==null) return;
    for(int i=0;i<depthTables.length;++i)
    {
      StormSelection sel=depthTables[i];
      if(sel.getName()!=null && sel.getName().length()>=1)
	source.addItem(new GageReference(source,sel.getName(),
						  PairedDataType.DURATION_PRECIP));
    }
  }
  
  
  
  
  /**
   * Superclass records come first, then the table references.
   */
  @Override
  public void collectRecords(DataSource2 source)
  {
    super.collectRecords(source);
    loadRecords(source);
  }
  
  
  
  
  /**
   * Sums the total area of every subbasin element in the basin, converted from the basin's unit
   * system to its English value. It does not use the subbasins passed to fillTimeSeries.
   */
  private double sumSubbasinValues()
  {
    double total=0.0;
    for(BasinElement2 element:getProject().getBasin().getElementsOfType(ElementType.SUBBASIN))
    {
      // The area is in the basin's units; the depth curves take square miles.
      ParameterValue area=element.getTotalArea();
      area.setUnitSystem(getProject().getBasin().getUnitSystem(),false);
      double value=area.getEnglishValue().value();
      total+=value;
    }
    return total;
  }
  
  
  
  
  /**
   * Area-weighted centroid. For example, an area of 1 centered at (0,0) and an area of 3 centered
   * at (4,0) give (3,0). Geometries with zero area are left out, and an empty list or zero total
   * area returns null.
   */
  private Point2D computeCentroid(List<SubbasinMet> subbasins)
  {
    double totalArea=0.0;
    double sumX=0.0;
    double sumY=0.0;
    for(SubbasinMet sub:subbasins)
    {
      Geometry poly=sub.getGeometry();
      double subArea=poly.getArea();
      if(subArea>0.0)
      {
	Coordinate c_=poly.getCentroid().getCoordinate();
	Point2D centroid=new Point2D.Double(c_.x,c_.y);
	totalArea+=subArea;
	sumX+=subArea*centroid.getX();
	sumY+=subArea*centroid.getY();
      }
    }
    // Null tells fillTimeSeries that no center can be derived.
    final Point2D rval;
    if(totalArea>0.0)
      rval=new Point2D.Double(sumX/totalArea,sumY/totalArea);
    else rval=null;
    return rval;
  }
  
  
  
  
  /**
   * Reads lines not yet marked used until an End line. Known parameter keys set their values, and
   * the text keys fill table names and the intensity order.
   */
  @SuppressWarnings("deprecation")
  public void readParameters(List<ParsedLine> lines)
  {
    // Notification is off while reading, so parameterModified does not fire for each line. It is
    // turned back on at the end.
    setNotifying(false);
    int duration_n=0;
    int month_n=0;
    String[] month_order=new String[12];
    for(Iterator<ParsedLine> it=lines.iterator();it.hasNext();)
    {
      ParsedLine pl=it.next();
      // Lines already consumed by another reader are left alone, and every line this method
      // accepts is marked used.
      if(pl.used) continue;
      switch(Hmr52Parameter.fromName(pl.key))
      {
	case CENTER_X_COORD : setCenterX(ModelParameter.parseHecDouble(pl.value));
	  pl.used=true;
	  break;
	case CENTER_Y_COORD : setCenterY(ModelParameter.parseHecDouble(pl.value));
	  pl.used=true;
	  break;
	case PEAK_HOUR : setPeakHour(ModelParameter.parseHecDouble(pl.value));
	  pl.used=true;
	  break;
	case PREFERRED_ORIENTATION: setPreferredOrientation(ModelParameter.parseHecDouble(pl.value));
	  pl.used=true;
   	  break;
	case RATIO_1_TO_6_HOUR : setRatio(ModelParameter.parseHecDouble(pl.value));
 	  pl.used=true;
	  break;
	case STORM_AREA : setStormArea(ModelParameter.parseHecDouble(pl.value));
	  pl.used=true;
 	  break;
	case STORM_ORIENTATION: setStormOrientation(ModelParameter.parseHecDouble(pl.value));
 	  pl.used=true;
	  break;
	default: break;
      }
      // A line taken by the switch skips the text-key checks.
      if(pl.used) continue;
      if(pl.key.equalsIgnoreCase("Duration-DepthTableName"))
      {
        // Table names fill the six slots in the order they appear. A seventh or later name stays
        // unused.
        if(duration_n<depthTables.length)
	{
	  depthTables[duration_n].setName(pl.value);
	  ++duration_n;
	  pl.used=true;
	}
      }
      else if(pl.key.equalsIgnoreCase("IntensityOrder"))
      {
        // Up to twelve IntensityOrder values are kept in order.
        if(month_n<month_order.length)
	{
	  month_order[month_n]=pl.value;
	  ++month_n;
	  pl.used=true;
	}
      }
      else if(pl.key.equalsIgnoreCase("ShapeMapFileName"))
      {
        // This key is consumed but its value is ignored.
        pl.used=true;
	continue;
      }
      else if(pl.key.equalsIgnoreCase("End"))
      {
	// End is consumed and stops reading, so later lines are left for other readers.
	pl.used=true;
        break;
      }
    }
    // Fewer than twelve values leave nulls in the array. Integer.parseInt then throws
    // NumberFormatException, setMonthOrder returns -1, and the peak hour is unchanged.
    if(month_n>0) setMonthOrder(month_order);
    setNotifying(true);
  }
  
  
  
  
  /**
   * Writes the header, the base parameters, the seven summaries, one line per table name (which
   * may be empty), and "End:". After that the superclass writes its own part and its result is
   * returned.
   */
  @Override
  public synchronized int writeParameters(PrintWriter out)
  {
    out.println();
    out.println("Precip Method Parameters: "+
      getMethodType().toString());
    writeBaseParameters(out);
    getPreferredOrientationValue().writeSummary(out);
    getRatioValue().writeSummary(out);
    getStormAreaValue().writeSummary(out);
    getStormOrientationValue().writeSummary(out);
    getCenterXValue().writeSummary(out);
    getCenterYValue().writeSummary(out);
    getPeakHourValue().writeSummary(out);
    // Writes all six names in area order, from 10 up to 20000.
    StormSelection[] depthTables_=depthTables;
    for(int i=0;i<depthTables_.length;++i)
      out.println("     Duration-Depth Table Name: "+
	depthTables_[i].getName());
    out.println("End:");
    return super.writeParameters(out);
  }
  
  
  /**
   * The synchronized private getters return the instance values. The public getters return their
   * current ParameterValue, and the setters pass through setDoubleValue or setStringValue.
   */
  private synchronized ModelParameter getStormAreaValue()
  {
    return stormAreaValue;
  }
  
  
  public ParameterValue getStormArea()
  {
    return getStormAreaValue().getValue();
  }
  
  
  public synchronized int
    setStormArea(HecDouble value)
  {
    return setDoubleValue(getStormAreaValue(),value);
  }
  
  
  public synchronized int
    setStormArea(String value)
  {
    return setStringValue(getStormAreaValue(),value);
  }
  
  
  private synchronized ModelParameter getStormOrientationValue()
  {
    return stormOrientationValue;
  }
  
  
  public ParameterValue getStormOrientation()
  {
    return getStormOrientationValue().getValue();
  }
  
  
  public synchronized int
    setStormOrientation(HecDouble value)
  {
    return setDoubleValue(getStormOrientationValue(),value);
  }
  
  
  public synchronized int
    setStormOrientation(String value)
  {
    return setStringValue(getStormOrientationValue(),value);
  }
  
  
  private synchronized ModelParameter getCenterXValue()
  {
    return centerXValue;
  }
  
  
  public ParameterValue getCenterX()
  {
    return getCenterXValue().getValue();
  }
  
  
  public synchronized int
    setCenterX(HecDouble value)
  {
    return setDoubleValue(getCenterXValue(),value);
  }
  
  
  public synchronized int
    setCenterX(String value)
  {
    return setStringValue(getCenterXValue(),value);
  }
  
  
  private synchronized ModelParameter getCenterYValue()
  {
    return centerYValue;
  }
  
  
  public synchronized ParameterValue getCenterY()
  {
    return getCenterYValue().getValue();
  }
  
  
  public synchronized int
    setCenterY(HecDouble value)
  {
    return setDoubleValue(getCenterYValue(),value);
  }
  
  
  public synchronized int
    setCenterY(String value)
  {
    return setStringValue(getCenterYValue(),value);
  }
  
  
  /**
   * Clamps the hour to 24 to 60 and rounds it down to a multiple of 6, so 47 gives 42 and 66 gives
   * 60. The result is always a key of orderByDuration.
   */
  private int[] getOrderForDuration(int duration)
  {
    int duration0=Math.max(duration,24);
    duration0=Math.min(duration0,60);
    duration0-=duration0%6;
    return orderByDuration.get(duration0);
  }
  
  
  
  
  // Other names the editors use for the storm center, the peak hour that picks the depth
  // order, and the depth table of an area.

  public int setXCoordinate(String value)
  {
    return setCenterX(value);
  }

  public int setYCoordinate(String value)
  {
    return setCenterY(value);
  }

  public int setDepthOrder(HecDouble value)
  {
    return setPeakHour(value);
  }

  public ParameterValue getXCoordinate()
  {
    return getCenterX();
  }

  public ParameterValue getYCoordinate()
  {
    return getCenterY();
  }

  public ParameterValue getDepthOrder()
  {
    return getPeakHour();
  }

  public String getDurationPrecipName(double a)
  {
    return getDepthTableName(a);
  }

  public void setDurationPrecipName(double a, String tableName)
  {
    setDepthTableName(a, tableName);
  }

  /**
   * Derives the order from the integer peak hour. The array returned is the public static ORDER
   * array itself, not a copy.
   */
  public synchronized int[] getMonthOrder()
  {
    return getOrderForDuration(getPeakHour().getIntValue());
  }
  
  
  /**
   * Keeps only the position of month 1 and ignores the other entries. For example, ORDER_30 has 1
   * at index 5, which sets the peak hour to 30.
   */
  @Deprecated
  public synchronized int setMonthOrder(int[] o)
  {
    // Any length other than 12 returns -1 with nothing changed.
    if(o.length!=12) return -1;
    for(int i=0;i<o.length;++i)
      if(o[i]==1)
      {
	// Only the first 1 is used. With no 1 in the array, nothing is set and 0 is still returned.
	setPeakHour(new HecDouble(6*i));
	break;
      }
    return 0;
  }
  
  
  @Deprecated
  public int setMonthOrder(String[] month_order0)
  {
    if(month_order0.length!=12) return -1;
    int[] month_order=new int[12];
    // Every entry must parse as an integer; a blank, null or non-numeric entry returns -1.
    try
    {
      for(int i=0;i<12;++i)
	month_order[i]=Integer.parseInt(month_order0[i]);
    }
    catch(NumberFormatException nfe)
    {
      return -1;
    }
    return setMonthOrder(month_order);
  }
  
  
  private synchronized ModelParameter getPreferredOrientationValue()
  {
    return preferredOrientationValue;
  }
  
  
  public ParameterValue getPreferredOrientation()
  {
    return getPreferredOrientationValue().getValue();
  }
  
  
  public synchronized int
    setPreferredOrientation(HecDouble value)
  {
    return setDoubleValue(getPreferredOrientationValue(),value);
  }
  
  
  public synchronized int
    setPreferredOrientation(String value)
  {
    return setStringValue(getPreferredOrientationValue(),value);
  }
  
  
  private synchronized ModelParameter getRatioValue()
  {
    return ratioValue;
  }
  
  
  public ParameterValue getRatio()
  {
    return getRatioValue().getValue();
  }
  
  
  public synchronized int
    setRatio(HecDouble value)
  {
    return setDoubleValue(getRatioValue(),value);
  }
  
  
  public synchronized int
    setRatio(String value)
  {
    return setStringValue(getRatioValue(),value);
  }
  
  
  private synchronized ModelParameter getPeakHourValue()
  {
    return peakHourValue;
  }
  
  
  public ParameterValue getPeakHour()
  {
    return getPeakHourValue().getValue();
  }
  
  
  public synchronized int
    setPeakHour(HecDouble value)
  {
    return setDoubleValue(getPeakHourValue(),value);
  }
  
  
  public synchronized int
    setPeakHour(String value)
  {
    return setStringValue(getPeakHourValue(),value);
  }
  
  
  /**
   * Gets the depth table name for area <b>a</b>.
   * 
   * @param a - the area
   * @return the name of the table for area <b>a</b>
   */
  public synchronized String getDepthTableName(double a)
  {
    // Takes the first table whose area is within 0.1 of a, for example 199.95 matches 200.
    StormSelection depthTable=null;
    for(int i=0;i<depthTables.length;++i)
    {
      if(Math.abs(a-depthTables[i].getDepth())<0.1)
      {
	depthTable=depthTables[i];
	break;
      }
    }
    // Any area other than the six keys throws.
    if(depthTable==null) throw new IllegalArgumentException("Invalid area: "+a);
    return depthTable.getName();
  }
  
  
  /**
   * Sets the depth table name for area <b>a</b>.
   * 
   * @param a - the area
   * @param table_name - the name of the table
   */
  public synchronized void
    setDepthTableName(double a,String table_name)
  {
    StormSelection depthTable=null;
    for(int i=0;i<depthTables.length;++i)
    {
      if(Math.abs(a-depthTables[i].getDepth())<0.1)
      {
	depthTable=depthTables[i];
	break;
      }
    }
    if(depthTable==null) throw new IllegalArgumentException("Invalid area: "+a);
    // Adapters are told, and updateAll runs, only when setName returns true.
    if(depthTable.setName(table_name))
      applyDepthTableName(a,table_name);
  }
  
  
  
  
  /**
   * After the superclass has run, each table whose name equals oldName by the data collator is
   * renamed. Each rename adds one to the count returned.
   */
  @Override
  public int processRecord(String oldName,String recordName,PairedDataType recordType)
  {
    // The superclass count is the starting value.
    int rval=super.processRecord(oldName,recordName,recordType);
    if(recordType.equals(PairedDataType.DURATION_PRECIP))
    {
      for(int k=0;k<depthTables.length;++k)
      {
	StormSelection sel=depthTables[k];
	// The collator decides equality, so names it treats as equal are renamed even when their
	// characters differ.
	if(DataUtil.getCollator().equals(sel.getName(),oldName))
	{
	  sel.setName(recordName);
	  ++rval;
	}
      }
    }
    return rval;
  }
  
  
  
  
  /**
   * Copies the new value once and sends it to every adapter through the callback listed for the
   * owner type. An owner that is not an Hmr52Parameter makes the cast throw ClassCastException.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void parameterModified(Parameter<?> parameter)
  {
    ParameterValue param_=new ParameterValue((ParameterValue)parameter.getValue());
    // The owner decides the callback. Any owner type not listed is ignored.
    Hmr52Parameter parameterType=Hmr52Parameter.class.cast(parameter.getOwner());
    for(Hmr52EventAdapter evtAdapter:getComputations())
      switch(parameterType)
      {
        case CENTER_X_COORD: evtAdapter.onStormStart(param_); break;
        case CENTER_Y_COORD: evtAdapter.onStormEnd(param_); break;
        case PEAK_HOUR: evtAdapter.onPeakHour(param_); break;
        case PREFERRED_ORIENTATION: evtAdapter.onOrientation(param_); break;
        case RATIO_1_TO_6_HOUR: evtAdapter.onRatio(param_); break;
        case STORM_AREA: evtAdapter.onArea(param_); break;
        case STORM_ORIENTATION: evtAdapter.onSummary(param_); break;
        default: break;
      }
    // updateAll runs once after all adapters have been told, even when there are none.
    updateAll();
  }
  
  
  
  
  /**
   * Builds a new list on each call, holding the methods from getMethods that are Hmr52EventAdapter
   * instances.
   */
  private List<Hmr52EventAdapter> getComputations()
  {
    List<Hmr52EventAdapter> rval=
      new ArrayList<>();
    for(MetMethod method:getMethods())
      if(method instanceof Hmr52EventAdapter)
        rval.add(Hmr52EventAdapter.class.cast(method));
    return rval;
  }
  
  
  /**
   * Sends the area and the new name to every adapter, then updates once.
   */
  private void applyDepthTableName(double area,String name)
  {
    for(Hmr52EventAdapter evtAdapter:getComputations())
      evtAdapter.onValue(area,name);
    updateAll();
  }
  
  
  
  
  /**
   * The five values are appended to the superclass list. The ratio and the preferred orientation
   * are not included.
   */
  @Override
  public List<ModelParameter> getDataLinks()
  {
    // The list returned by the superclass is changed in place.
    List<ModelParameter> rval=super.getDataLinks();
    rval.add(getCenterXValue());
    rval.add(getCenterYValue());
    rval.add(getStormAreaValue());
    rval.add(getStormOrientationValue());
    rval.add(getPeakHourValue());
    return rval;
  }
  
  
  
  
  /**
   * The same five values as getDataLinks are appended to the superclass list.
   */
  @Override
  public List<Parameter<?>> getParameters()
  {
    List<Parameter<?>> parameter_list=super.getParameters();
    parameter_list.add(getCenterXValue());
    parameter_list.add(getCenterYValue());
    parameter_list.add(getStormAreaValue());
    parameter_list.add(getStormOrientationValue());
    parameter_list.add(getPeakHourValue());
    return parameter_list;
  }
  
  
  
  
  /**
   * A ModelParameter is converted to a HecDouble and routed to the other overload. Otherwise a
   * parameter owned by Hmr52Parameter goes to its string setter. The method returns 1 for a
   * handled owner, or 0 when neither applies.
   */
  @Override
  public int setParameterValue(Parameter<?> param,String value)
  {
    int rval=0;
    if(param instanceof ModelParameter)
      rval=setParameterValue(param,new HecDouble(value));
    else if(param.getOwner() instanceof Hmr52Parameter)
    {
      // Only five owner types are handled here.
      Hmr52Parameter parameterType=Hmr52Parameter.class.cast(param.getOwner());
      switch(parameterType)
      {
        case CENTER_X_COORD: setCenterX(value); ++rval; break;
        case CENTER_Y_COORD: setCenterY(value); ++rval; break;
        case PEAK_HOUR: setPeakHour(value); ++rval; break;
        case STORM_AREA: setStormArea(value); ++rval; break;
        case STORM_ORIENTATION: setStormOrientation(value); ++rval; break;
        // The ratio and the preferred orientation reach this branch and throw
        // IllegalArgumentException.
        default:
          throw new IllegalArgumentException("parameter type = "+parameterType);
      }
    }
    return rval;
  }
  
  
  
  
  /**
   * The superclass handles the parameter first, then one is added for each Hmr52Parameter owner
   * that is applied. Ratio and preferred-orientation owners throw.
   */
  @Override
  public int setParameterValue(Parameter<?> param,HecDouble value)
  {
    // The superclass result is the base of the count returned.
    int rval=super.setParameterValue(param,value);
    if(param.getOwner() instanceof Hmr52Parameter)
    {
      Hmr52Parameter parameterType=Hmr52Parameter.class.cast(param.getOwner());
      switch(parameterType)
      {
        case CENTER_X_COORD: setCenterX(value); ++rval; break;
        case CENTER_Y_COORD: setCenterY(value); ++rval; break;
        case PEAK_HOUR: setPeakHour(value); ++rval; break;
        case STORM_AREA: setStormArea(value); ++rval; break;
        case STORM_ORIENTATION: setStormOrientation(value); ++rval; break;
        default:
          throw new IllegalArgumentException("parameter type = "+parameterType);
      }
    }
    return rval;
  }
  
  
  
  
  /**
   * Returns the live value of one of the five handled owners. Any other owner gets a new empty
   * ParameterValue, and the ratio and preferred orientation throw.
   */
  @Override
  public ParameterValue getParameterValue(Parameter<?> param)
  {
    ParameterValue rval=new ParameterValue();
    if(param.getOwner() instanceof Hmr52Parameter)
    {
      Hmr52Parameter parameterType=Hmr52Parameter.class.cast(param.getOwner());
      switch(parameterType)
      {
        case CENTER_X_COORD: rval=getCenterX(); break;
        case CENTER_Y_COORD: rval=getCenterY(); break;
        case PEAK_HOUR: rval=getPeakHour(); break;
        case STORM_AREA: rval=getStormArea(); break;
        case STORM_ORIENTATION: rval=getStormOrientation(); break;
        default:
          throw new IllegalArgumentException("parameter type = "+parameterType);
      }
    }
    return rval;
  }
  
  
  
  
  /**
   * Matches the name against the templates, ignoring case, and builds a ModelParameter for the
   * given interval. An unknown name throws IllegalArgumentException.
   */
  public static Parameter<?> createParameter(
    String parameterName,
    int timeInterval)
  {
    for(Parameter<?> param:parameterList)
      if(param.getName().equalsIgnoreCase(parameterName)
        && ModelParameter.class.isInstance(param))
        return new ModelParameter(ModelParameter.class.cast(param),timeInterval);
    throw new IllegalArgumentException(
      parameterName+" is not a valid Hmr52 parameter");
  }
}
