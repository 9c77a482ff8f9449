package hms.gui.explorer;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.met.GageRecordComparator;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.PrecipMethod2;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.met.evap.EtType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.model.project.ProjectEntry;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Split pane that also listens for actions, mouse events, change events and tree selections. The
 * methods shown build the meteorologic model branch of the project tree.
 */
public class ExplorerPanel extends JSplitPane
                           implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

  private JScrollPane treeScrollPane;
  private JScrollPane canopyScroll;
  protected ProjectTree projectTree;

  /**
   * Adds the met model's child nodes to the project tree.
   * If the met model node already has children, only its subbasin nodes are
   * brought in line with the model. The node is expanded when updatePanel is true.
   */
  private void addMetNodes(ProjectListTreeNode metModelTreeNode,MetModel model,boolean updatePanel) {
    //check if met model has gages or subbasins to process
    try {
      // A met model node that already has children is only reconciled against the model's station
      // list and the method returns early, so the type nodes (shortwave, precipitation and so on)
      // are never rebuilt here. When getFirstChild throws NoSuchElementException, the catch lets
      // the method fall through and build every child node.
      if(metModelTreeNode.getFirstChild()!=null) { //subbasins already added to met model
        // Elements of listStations are cast to MetComponent here but to SubbasinMet further down,
        // so the list must hold objects that satisfy both casts.
        List subbasinNames = model.listStations();
        for(int i =0; i < subbasinNames.size(); i++) {
          MetComponent mc = (MetComponent) subbasinNames.get(i);
          // The lookup is keyed by model name and station name, and showReachTab is called only
          // for stations that have no matching nested node.
          if (getProjectTree().findMetNestedChild(model.name(), mc.getName()) == null) {
            showReachTab(model.name(), mc.getName());
          } //make sure no duplicates
        } //end for

        //collect the subbasin nodes currently in the tree
        ArrayList children = new ArrayList();
        // Only METEOROLOGY_SUBBASIN children are gathered. The method-type nodes sit under the
        // same parent and must not be compared with station names.
        for (int i = 0; i < metModelTreeNode.getChildCount(); i++) {
          ProjectListTreeNode reachNode = (ProjectListTreeNode)metModelTreeNode.getChildAt(i);
          NodeData data = (NodeData)reachNode.getUserObject();
          if (data.getType().equals(NodeType.METEOROLOGY_SUBBASIN))
            children.add(data.getElement().getName());
        }

        //get rid of valid ones
        if (children.size()>0) {
          // ArrayList.remove(Object) drops only the first equal name. Example: tree names [A, B,
          // C] and model stations [A, C] leave [B]. If the tree held A twice, one A would remain
          // and be treated as no longer in the model.
          for (int i = 0; i < subbasinNames.size(); i++) {
            children.remove(((MetComponent)subbasinNames.get(i)).getName());
          }
        }

        //the remaining ones are no longer in the model
        for (int i = 0; i < children.size(); i++) {
          String nodeName = (String)children.get(i);
          showReservoirTab(model.name(), nodeName);

        }
        // Returning here skips the type-node construction and the expand step, so updatePanel has
        // no effect on a node that already had children.
        return;
      }
    } catch (NoSuchElementException e) {
      //no children yet
    }
    ShortwaveType shortWaveType = model.getShortwaveType();
    LongwaveMethod longWaveType = model.getLongwaveType();
    PrecipMethod2 precipitationType = model.getPrecipMethodType();
    AirTemperatureType airTempType = model.getTemperatureType();
    WindSpeedMethod windType = model.getWindType();
    PressureMethod pressureType = model.getPressureType();
    DewPointMethodType dewPointType = model.getDewPointType();
    EtType etType = model.getEvapType();

    // Every type getter must return non-null, because both switch and equals throw
    // NullPointerException on null. Enum values not listed leave the flag false, so no node is
    // added for them.
    boolean addShortwaveNode = false;
    switch(shortWaveType) {
      case BRISTOW_CAMPBELL :
      case FAO_56_SORTWAVE :
      case GRIDDED_BRISTOW_CAMPBELL :
      case HARGREAVES :
      case GAGE_SHORTWAVE :
      case GRID_SHORTWAVE :
      case GRIDDED_HARGREAVES:
      case REDUCED_SOLAR_CONSTANT:
      case INTERPOLATED_SHORTWAVE:
          addShortwaveNode = true;
        break;
    }

    boolean addLongwaveNode = false;
    switch(longWaveType) {
      case FAO_56_LONGWAVE :
      case GAGE_LONGWAVE :
      case GRID_LONGWAVE :
      case STEFAN_BOLTZMANN_LONGWAVE :
      case INTERPOLATED_LONGWAVE:
          addLongwaveNode = true;
        break;
    }

    boolean addPrecipNode = false;
    if(precipitationType.equals(PrecipMethod2.FREQ_HYPOTHETICAL))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.GRIDDED_PRECIP))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.METSIM_PRECIP))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.HYPOTHETICAL_STORM))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.SPECIFIED_AVERAGE))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.STANDARD_PROJECT))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.HMR_52))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.WEIGHTED_GAGES)) {
      // A WEIGHTED_GAGES type is assumed to come with a WeightedGagesMethod from getPrecipMethod;
      // any other object fails the cast. Without indexing there is no top-level precipitation
      // node, but the subbasin and gages nodes are still added.
      WeightedGagesMethod method = (WeightedGagesMethod) model.getPrecipMethod();
      if(method.isUseIndexing())
        addPrecipNode = true;
    }
    else if(precipitationType.equals(PrecipMethod2.INTERPOLATED))
      addPrecipNode = true;

    boolean addAirTempNode = false;
    if(airTempType.equals(AirTemperatureType.GAGE_TEMPERATURE))
      addAirTempNode = true;
    else if(airTempType.equals(AirTemperatureType.GRID_TEMPERATURE))
      addAirTempNode = true;
    else if(airTempType.equals(AirTemperatureType.METSIM_TEMPERATURE))
      addAirTempNode = true;
    else if(airTempType.equals(AirTemperatureType.INTERPOLATED_TEMPERATURE))
      addAirTempNode = true;

    boolean addWindspeedNode = false;
    if(windType.equals(WindSpeedMethod.GAGE_WIND))
      addWindspeedNode = true;
    else if(windType.equals(WindSpeedMethod.GRID_WIND))
      addWindspeedNode = true;
    else if(windType.equals(WindSpeedMethod.INTERPOLATED_WIND))
      addWindspeedNode = true;

    boolean addAtmosphericPressureNode = false;
    if(pressureType.equals(PressureMethod.GAGE_PRESSURE))
      addAtmosphericPressureNode = true;
    else if(pressureType.equals(PressureMethod.GRID_PRESSURE))
      addAtmosphericPressureNode = true;
    else if(pressureType.equals(PressureMethod.INTERPOLATED_PRESSURE))
      addAtmosphericPressureNode = true;
    else if(pressureType.equals(PressureMethod.BAROMETRIC_PRESSURE))
      addAtmosphericPressureNode = true;

    boolean addDewPointTempNode = false;
    if(dewPointType.equals(DewPointMethodType.GAGE_DEW_POINT))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.GRID_DEW_POINT))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.GAGE_HUMIDITY))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.GRID_HUMIDITY))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_DEW_POINT))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_HUMIDITY))
      addDewPointTempNode = true;
    else if (dewPointType.equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY))
      addDewPointTempNode =true;

    boolean addETNode = false;
    if(etType.equals(EtType.GRIDDED_PRIESTLEY_TAYLOR))
      addETNode = true;
    else if(etType.equals(EtType.SPECIFIED_ET))
      addETNode = true;
    else if(etType.equals(EtType.GRIDDED_PENMAN_MONTEITH))
      addETNode = true;
    else if(etType.equals(EtType.GRIDDED_HARGREAVES))
      addETNode = true;
    else if(etType.equals(EtType.GRIDDED_HAMON))
      addETNode = true;
    else if(etType.equals(EtType.ANNUAL_EVAP))
      addETNode = true;
    else if(etType.equals(EtType.INTERPOLATED_ET))
      addETNode = true;

    // The subbasin flags overlap with the top-level ones but are not the same. BRISTOW_CAMPBELL,
    // FAO_56_SORTWAVE and GRIDDED_BRISTOW_CAMPBELL yield both a top-level and a per-subbasin
    // shortwave node, while SHAPIRO_SHORTWAVE yields only the per-subbasin one.
    boolean addShortwaveSubbasinNode = false;
    switch(shortWaveType) {
      case BRISTOW_CAMPBELL :
      case FAO_56_SORTWAVE :
      case SHAPIRO_SHORTWAVE :
      case GRIDDED_BRISTOW_CAMPBELL :
        addShortwaveSubbasinNode = true;
        break;
    }

    // FAO_56_LONGWAVE is the only longwave type that gives both node levels; SATTERLUND gives only
    // the per-subbasin node.
    boolean addLongwaveSubbasinNode = false;
    switch(longWaveType) {
      case FAO_56_LONGWAVE :
      case SATTERLUND :
        addLongwaveSubbasinNode = true;
        break;
    }

    // FREQ_HYPOTHETICAL and HYPOTHETICAL_STORM also set addPrecipNode, so they get a precipitation
    // node at both levels.
    boolean addPrecipSubbasinNode = false;
    if(precipitationType.equals(PrecipMethod2.INVERSE_DISTANCE))
      addPrecipSubbasinNode = true;
    else if(precipitationType.equals(PrecipMethod2.WEIGHTED_GAGES))
      addPrecipSubbasinNode = true;
    else if (precipitationType.equals(PrecipMethod2.FREQ_HYPOTHETICAL))
      addPrecipSubbasinNode = true;
    else if (precipitationType.equals(PrecipMethod2.HYPOTHETICAL_STORM))
      addPrecipSubbasinNode = true;

    boolean addETSubbasinNode = false;
    if(etType.equals(EtType.MONTHLY_EVAP))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.PRIESTLEY_TAYLOR))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.PENMAN_MONTEITH))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.HARGREAVES))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.HAMON))
      addETSubbasinNode = true;

    // The gages node is tied to the two gage-based precipitation types. Both also set
    // addPrecipSubbasinNode, so subbasin nodes built for this flag are never left without
    // children.
    boolean addGagesPrecipNode = false;
    if(precipitationType.equals(PrecipMethod2.INVERSE_DISTANCE))
      addGagesPrecipNode = true;
    else if(precipitationType.equals(PrecipMethod2.WEIGHTED_GAGES))
      addGagesPrecipNode = true;

    // Every insertion appends at getChildCount, so the child order is fixed by the order of the
    // blocks below: shortwave, longwave, precipitation, air temperature, wind speed, pressure, dew
    // point, evapotranspiration, gages, then subbasins. Reordering the blocks reorders the tree.
    Object childNode = null;
    ProjectTreeModel treeModel = (ProjectTreeModel)getProjectTree().getModel();

// SHORTWAVE NODE

    if(addShortwaveNode) {
      ProjectEntry de = new ProjectEntry();
      de.setName(shortWaveType.getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.SHORTWAVE, de));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// LONGWAVE NODE
    if(addLongwaveNode) {
      ProjectEntry de = new ProjectEntry();
      de.setName(longWaveType.getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.LONGWAVE, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// PRECIPITATION NODE
    if(addPrecipNode) {
      // Each precipitation type that sets addPrecipNode has its own name branch here. A type added
      // to the flag test without a branch here would get a node with no name set.
      ProjectEntry de = new ProjectEntry();
      if(precipitationType.equals(PrecipMethod2.FREQ_HYPOTHETICAL))
        de.setName(Messages.getText("Frequency_Name"));
      else if(precipitationType.equals(PrecipMethod2.GRIDDED_PRECIP))
        de.setName(Messages.getText("Grid_Name"));
      else if(precipitationType.equals(PrecipMethod2.METSIM_PRECIP))
        de.setName(Messages.getText("MetSimPrecip_Name"));
      else if(precipitationType.equals(PrecipMethod2.HYPOTHETICAL_STORM))
        de.setName(Messages.getText("Hypothetical_Name"));
      else if(precipitationType.equals(PrecipMethod2.SPECIFIED_AVERAGE))
        de.setName(Messages.getText("Hyeto_Name"));
      else if(precipitationType.equals(PrecipMethod2.STANDARD_PROJECT))
        de.setName(Messages.getText("SPS_Name"));
      else if(precipitationType.equals(PrecipMethod2.HMR_52))
        de.setName(Messages.getText("HMR52_Name"));
      else if(precipitationType.equals(PrecipMethod2.WEIGHTED_GAGES))
        de.setName(Messages.getText("Gages_Name"));
      else if(precipitationType.equals(PrecipMethod2.INTERPOLATED))
        de.setName(Messages.getText("InterpolationPrecip_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// AIR TEMPERATURE NODE
    if(addAirTempNode) {
      ProjectEntry de = new ProjectEntry();
      if(airTempType.equals(AirTemperatureType.GAGE_TEMPERATURE))
        de.setName(Messages.getText("GageAirTemperature_Name"));
      else if(airTempType.equals(AirTemperatureType.GRID_TEMPERATURE))
        de.setName(Messages.getText("GridAirTemperature_Name"));
      else if(airTempType.equals(AirTemperatureType.METSIM_TEMPERATURE))
        de.setName(Messages.getText("MetSimAirTemperature_Name"));
      else if(airTempType.equals(AirTemperatureType.INTERPOLATED_TEMPERATURE))
        de.setName(Messages.getText("InterpolatedAirTemperature_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.AIR_TEMPERATURE, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// WINDSPEED NODE
    if(addWindspeedNode) {
      ProjectEntry de = new ProjectEntry();
      if(windType.equals(WindSpeedMethod.GAGE_WIND))
        de.setName(Messages.getText("GageWindSpeed_Name"));
      else if(windType.equals(WindSpeedMethod.GRID_WIND))
        de.setName(Messages.getText("GridWindSpeed_Name"));
      else if(windType.equals(WindSpeedMethod.INTERPOLATED_WIND))
        de.setName(Messages.getText("InterpolatedWindSpeed_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.WINDSPEED, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// ATMOSPHERIC PRESSURE NODE
    if(addAtmosphericPressureNode) {
      ProjectEntry de = new ProjectEntry();
      if(pressureType.equals(PressureMethod.GAGE_PRESSURE))
        de.setName(Messages.getText("GageAtmosphericPressure_Name"));
      else if(pressureType.equals(PressureMethod.GRID_PRESSURE))
        de.setName(Messages.getText("GridAtmosphericPressure_Name"));
      else if(pressureType.equals(PressureMethod.INTERPOLATED_PRESSURE))
        de.setName(Messages.getText("InterpolatedAtmosphericPressure_Name"));
      else if(pressureType.equals(PressureMethod.BAROMETRIC_PRESSURE))
        de.setName(Messages.getText("BarometricAtmosphericPressure_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.AIR_PRESSURE, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// DEW POINT TEMPERATURE NODE
    if(addDewPointTempNode) {
      ProjectEntry de = new ProjectEntry();
      if(dewPointType.equals(DewPointMethodType.GAGE_DEW_POINT))
        de.setName(Messages.getText("GageDewPoint_Name"));
      else if(dewPointType.equals(DewPointMethodType.GRID_DEW_POINT))
        de.setName(Messages.getText("GridDewPoint_Name"));
      else if(dewPointType.equals(DewPointMethodType.GAGE_HUMIDITY))
        de.setName(Messages.getText("GageHumidity_Name"));
      else if(dewPointType.equals(DewPointMethodType.GRID_HUMIDITY))
        de.setName(Messages.getText("GridHumidity_Name"));
      else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_DEW_POINT))
        de.setName(Messages.getText("InterpolatedDewPoint_Name"));
      else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_HUMIDITY))
        de.setName(Messages.getText("InterpolatedHumidity_Name"));
      else if (dewPointType.equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY))
        de.setName(Messages.getText("PrecipitationIndexHumidity_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.DEW_POINT_TEMPERATURE, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// EVAPOTRANSPIRATION NODE
    if(addETNode) {

      ProjectEntry de = new ProjectEntry();
      if(etType.equals(EtType.GRIDDED_PRIESTLEY_TAYLOR))
        de.setName(Messages.getText("GridPriestTaylorET_Name"));
      else if(etType.equals(EtType.SPECIFIED_ET))
        de.setName(Messages.getText("SpecifiedET_Name"));
      else if(etType.equals(EtType.GRIDDED_PENMAN_MONTEITH))
        de.setName(Messages.getText("GridPenmanMonteithET_Name"));
      else if(etType.equals(EtType.INTERPOLATED_ET))
        de.setName(Messages.getText("InterpolatedEt_Name"));
      else if(etType.equals(EtType.GRIDDED_HAMON))
        de.setName(Messages.getText("GridHamonET_Name"));
      else if(etType.equals(EtType.GRIDDED_HARGREAVES))
        de.setName(Messages.getText("GridHargreavesET_Name"));
      else if(etType.equals(EtType.ANNUAL_EVAP))
        de.setName(Messages.getText("AnnualEt_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.EVAPOTRANSPIRATION, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// Gages-Precipitation Node
    if(addGagesPrecipNode) {
      ProjectEntry de = new ProjectEntry();
      de.setName(Messages.getText("PE1_Met_GagesPrecip"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.MET_PRECIP_GAGE, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// Subbasin nodes
    if(addGagesPrecipNode || addShortwaveSubbasinNode || addLongwaveSubbasinNode || addPrecipSubbasinNode ||
       addETSubbasinNode) {
      List subbasins = model.listStations();
      SubbasinMet currentStation = null;
      // A null or empty station list adds no subbasin nodes, even when the flags ask for them.
      if(subbasins != null && subbasins.size() > 0) {
        // This sorts the list returned by listStations in place with GageRecordComparator, so
        // subbasin nodes appear in comparator order rather than in model order.
        Collections.sort(subbasins, new GageRecordComparator());
        for(int i = 0; i < subbasins.size(); i++) {
          currentStation = (SubbasinMet)subbasins.get(i);
          //add the subbasin to the tree
          String station = new String(currentStation.getName());
          ProjectEntry entry = new ProjectEntry();
          entry.setName(station);
          childNode = new ProjectListTreeNode(new NodeData(NodeType.METEOROLOGY_SUBBASIN, entry));
          if(childNode != null) {
            treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                               metModelTreeNode.getChildCount());
            // The subbasin node is inserted into the model before its children are added, so the
            // children are inserted under a node that the tree model already contains.
            addMetSubbasinNodes((ProjectListTreeNode)childNode, currentStation, model, addShortwaveSubbasinNode,
                                addLongwaveSubbasinNode, addPrecipSubbasinNode,
                                addETSubbasinNode);
          }
        }
      }
    }

    // The path is built from the root so that expandPath can reach a met model node nested
    // anywhere in the tree.
    if(updatePanel == true) {
     TreePath path = new TreePath(treeModel.getPathToRoot(metModelTreeNode));
     getProjectTree().expandPath(path);
    }
  } //end addMetNodes

  /**
   * Adds the per-subbasin method nodes under one subbasin node in the fixed order shortwave,
   * longwave, precipitation, evapotranspiration. Display names are read from the model again
   * rather than passed in, so they reflect the model's types at the time of the call. The gage
   * parameter is not read here.
   */
  private void addMetSubbasinNodes(ProjectListTreeNode metSubbasinNode,
                                   SubbasinMet gage,
                                   MetModel model,
                                   boolean addShortwaveSubbasinNode,
                                   boolean addLongwaveSubbasinNode,
                                   boolean addPrecipSubbasinNode,
                                   boolean addETSubbasinNode) {


    Object childNode = null;
    ProjectTreeModel treeModel = (ProjectTreeModel)getProjectTree().getModel();

    if(addShortwaveSubbasinNode) {
      ProjectEntry se = new ProjectEntry();
      se.setName(model.getShortwaveType().getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.SHORTWAVE_SUBBASIN, se));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
    if(addLongwaveSubbasinNode) {
      ProjectEntry le = new ProjectEntry();
      le.setName(model.getLongwaveType().getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.LONGWAVE_SUBBASIN, le));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
    if(addPrecipSubbasinNode) {
      ProjectEntry pe = new ProjectEntry();
      // This is a separate if, not part of the chain below. For INVERSE_DISTANCE none of the
      // following tests match, so the inverse name set here is kept.
      if(model.getPrecipMethodType().equals(PrecipMethod2.INVERSE_DISTANCE))
        pe.setName(Messages.getText("Inverse_Name"));
      if(model.getPrecipMethodType().equals(PrecipMethod2.WEIGHTED_GAGES))
        pe.setName(Messages.getText("Gages_Name"));
      else if((model.getPrecipMethodType().equals(PrecipMethod2.FREQ_HYPOTHETICAL)))
        pe.setName(Messages.getText("Frequency_Name"));
      else if((model.getPrecipMethodType().equals(PrecipMethod2.HYPOTHETICAL_STORM)))
        pe.setName(Messages.getText("Hypothetical_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION_SUBBASIN, pe));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
    if(addETSubbasinNode) {
      ProjectEntry ee = new ProjectEntry();
      // Only the five types that set addETSubbasinNode have names here, which matches the flag
      // test in addMetNodes.
      if(model.getEvapType().equals(EtType.MONTHLY_EVAP))
        ee.setName(Messages.getText("MonthlyET_Name"));
      else if(model.getEvapType().equals(EtType.PRIESTLEY_TAYLOR))
        ee.setName(Messages.getText("PriestTaylorET_Name"));
      else if(model.getEvapType().equals(EtType.PENMAN_MONTEITH))
        ee.setName(Messages.getText("PenmanMonteithET_Name"));
      else if(model.getEvapType().equals(EtType.HARGREAVES))
        ee.setName(Messages.getText("HargreavesET_Name"));
      else if(model.getEvapType().equals(EtType.HAMON))
        ee.setName(Messages.getText("HamonET_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.EVAPOTRANS_SUBBASIN, ee));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
  }
} //end explorerPanel
