package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.gui.basin.AnnualEtPanel;
import hms.gui.basin.BasePanel;
import hms.gui.basin.FrequencyPanel;
import hms.gui.basin.HamonEtPanel;
import hms.gui.basin.HargreavesEtPanel;
import hms.gui.basin.Hmr52Panel;
import hms.gui.basin.LapseMethodPanel;
import hms.gui.basin.MetEtGagesPanel;
import hms.gui.basin.MetGagePanel3;
import hms.gui.basin.MetStationPanel;
import hms.gui.basin.MeteorologyPanel;
import hms.gui.basin.PenmanMonteithPanel;
import hms.gui.basin.PriestleyTaylorPanel;
import hms.gui.basin.SpecifiedAveragePanel;
import hms.gui.basin.StandardProjectPanel;
import hms.gui.basin.StandardProjectSubbasinPanel;
import hms.gui.basin.SubbasinFrequencyPanel;
import hms.gui.basin.WeightedGagesPanel;
import hms.gui.g.meteorology.RadiationSettingsPanel;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.evap.EtType;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.PrecipMethod2;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

/**
 * Split pane whose tabbed pane hosts one editor tab per meteorologic parameter. Each add*Editor
 * method below builds the panel that matches the method currently chosen on the model, wraps it in
 * a scroll pane and selects the new tab.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

  protected ProjectTree projectTree;

  ProjectItemListener basinPanelMet;
  MetBasin basinPanelReach;
  Refreshable baEditor;
  ComputeRecordListener basinPanel;

  ScsStormComputation basinPanelSource;
  GateTableListener azEditor;

  private List<ElementRef> editorList;
  ScsStormType basinPanelCanopy;
  final JTabbedPane tabbedPane;
  private JScrollPane scroll_canopy;
  private JScrollPane scroll_inflow;
  /**
   * Every BasePanel created by the add*Editor methods is appended here, in creation order,
   * alongside its tab.
   */
  final List<BasePanel> allItems = new ArrayList<BasePanel>();

  /**
   * Opens the longwave editor for the station that owns the selected node. It assumes the node's
   * parent is a ProjectListTreeNode whose user object is NodeData; otherwise the cast throws.
   */
  private boolean addLongwaveEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    // The station is set before getMetModel is called, and this order is the same in every
    // add*Editor method.
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    // acquire is called before the try, so a failure inside acquire skips release. Once it
    // succeeds, the finally block always releases, even if building a panel throws.
    MetModel metM = metProxy.acquire();

    try {
      // Met nodes are added under the station (parent) node, not under the selected node.
      addMetNodes(parent, metM, false);
      // If the longwave type matches none of these branches, no tab is added and the method still
      // returns true. A null type throws a NullPointerException here, but the model is still
      // released.
      if (metM.getLongwaveType().equals(LongwaveMethod.GAGE_LONGWAVE)) {
        MetGagePanel3 input = new MetGagePanel3(metM, LongwaveMethod.GAGE_LONGWAVE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("SpecLongwave_Tab_L"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.GRID_LONGWAVE)) {

        // GRID_LONGWAVE and STEFAN_BOLTZMANN_LONGWAVE share RadiationSettingsPanel and differ only
        // in the tab label.
        RadiationSettingsPanel input = new RadiationSettingsPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridLongwave_GridTab_L"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.FAO_56_LONGWAVE)) {
        MetStationPanel input = new MetStationPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Fao56Long_Tab_L"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.INTERPOLATED_LONGWAVE)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, LongwaveMethod.INTERPOLATED_LONGWAVE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedLongwave_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE)) {
        RadiationSettingsPanel input = new RadiationSettingsPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("StefanBoltzmannLongwave_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    // Returns true on every path that completes, whether or not a tab was added.
    return true;
  }

  /**
   * Opens the precipitation editor tab, plus a subbasin tab for the standard project method.
   */
  private boolean addPrecipitationEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();
    try {

      addMetNodes(parent, metM, false);
      // Throws IllegalArgumentException for methods createPrecipitationEditor does not handle. In
      // that case nothing is added to allItems, and the model is still released in the finally
      // block.
      BasePanel panel = createPrecipitationEditor(metM);
      allItems.add(panel);

      PrecipMethod2 smt = metM.getPrecipMethodType();
      addEditorTab(smt.getDisplayName(), panel);
      // Standard project gets a second tab. Because addEditorTab selects each tab it adds, the
      // subbasin tab ends up selected rather than the main one.
      if (smt.equals(PrecipMethod2.STANDARD_PROJECT)) {
        StandardProjectSubbasinPanel input = new StandardProjectSubbasinPanel(metM);
        allItems.add(input);
        addEditorTab(Messages.getText("SPS_SubbasinsTab_L"), input);
      }

    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Wraps the panel in a scroll pane with a 1-pixel empty border, adds it as a tab and selects it.
   * The last call therefore decides which tab is shown.
   */
  private void addEditorTab(String name, BasePanel panel) {
    JScrollPane scroll = new JScrollPane(panel);
    scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    tabbedPane.addTab(name, null, scroll, null);
    tabbedPane.setSelectedComponent(scroll);
  }

  /**
   * Maps the model's precipitation method to its editor panel. Methods without a case here cause
   * an IllegalArgumentException, and a null method throws a NullPointerException at the switch.
   */
  private BasePanel createPrecipitationEditor(MetModel metM) {
    PrecipMethod2 smt = metM.getPrecipMethodType();
    BasePanel panel;
    switch (smt) {
      // These three methods fall through to the same gridded PrecipitationPanel.
      case GRIDDED_PRECIP:
      case METSIM_PRECIP:
      case HYPOTHETICAL_STORM:
        panel = new hms.gui.g.meteorology.PrecipitationPanel(metM);
        break;
      case FREQ_HYPOTHETICAL:
        panel = new FrequencyPanel(metM);
        break;
      case SPECIFIED_AVERAGE:
        panel = new SpecifiedAveragePanel(metM);
        break;
      case STANDARD_PROJECT:
        panel = new StandardProjectPanel(metM);
        break;
      case WEIGHTED_GAGES:
        panel = new WeightedGagesPanel(metM);
        break;
      case HMR_52:
        panel = new Hmr52Panel(metM);
        break;
      case INTERPOLATED:
        panel = new MeteorologyPanel(metM, smt);
        break;
      // Any method added to PrecipMethod2 needs a case here, or opening its editor throws.
      default:
        throw new IllegalArgumentException("Could not create editor panel for precipitation method " + smt.getDisplayName());
    }
    return panel;
  }

  /**
   * Builds the per-subbasin precipitation panel for the subbasin given by name. Only hypothetical
   * storm and frequency hypothetical are supported; any other method throws
   * IllegalArgumentException.
   */
  private BasePanel createSubbasinEditor(MetModel metM, String name) {
    PrecipMethod2 smt = metM.getPrecipMethodType();
    BasePanel panel;
    switch (smt) {
      case HYPOTHETICAL_STORM:
        panel = new hms.gui.g.meteorology.SubbasinPrecipitationPanel(metM, name);
        break;
      case FREQ_HYPOTHETICAL:
        panel = new SubbasinFrequencyPanel(metM, name);
        break;
      default:
        throw new IllegalArgumentException("Could not create subbasin editor panel for precipitation method " + smt.getDisplayName());
    }
    return panel;
  }

  /**
   * Opens the air temperature editor for the station that owns the selected node. It follows the
   * same acquire, add met nodes, add tab, release sequence as the longwave editor.
   */
  private boolean addTemperatureEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);
      // An unmatched temperature type adds no tab, and the method still returns true.
      if (metM.getTemperatureType().equals(AirTemperatureType.GAGE_TEMPERATURE)) {
        LapseMethodPanel input = new LapseMethodPanel(metM, AirTemperatureType.GAGE_TEMPERATURE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getTemperatureType().equals(AirTemperatureType.GRID_TEMPERATURE)) {

        // GRID_TEMPERATURE and METSIM_TEMPERATURE both use ParameterPanel and differ only in the
        // tab label.
        hms.gui.g.meteorology.ParameterPanel input = new hms.gui.g.meteorology.ParameterPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getTemperatureType().equals(AirTemperatureType.METSIM_TEMPERATURE)) {

        hms.gui.g.meteorology.ParameterPanel input = new hms.gui.g.meteorology.ParameterPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("MetSimAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getTemperatureType().equals(AirTemperatureType.INTERPOLATED_TEMPERATURE)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, AirTemperatureType.INTERPOLATED_TEMPERATURE);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the wind speed editor for the station that owns the selected node. Gage, grid and
   * interpolated wind are handled; any other type adds no tab.
   */
  private boolean addWindEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);

      if (metM.getWindType().equals(WindSpeedMethod.GAGE_WIND)) {
        MetGagePanel3 input = new MetGagePanel3(metM, WindSpeedMethod.GAGE_WIND);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageWindSpeed_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getWindType().equals(WindSpeedMethod.GRID_WIND)) {

        hms.gui.g.meteorology.MetStationDelegate input = new hms.gui.g.meteorology.MetStationDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridWindSpeed_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getWindType().equals(WindSpeedMethod.INTERPOLATED_WIND)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, WindSpeedMethod.INTERPOLATED_WIND);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedWindSpeed_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the atmospheric pressure editor for the station that owns the selected node. Gage, grid,
   * interpolated and barometric pressure are handled; any other type adds no tab.
   */
  private boolean addPressureEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {

      addMetNodes(parent, metM, false);

      if (metM.getPressureType().equals(PressureMethod.GAGE_PRESSURE)) {
        MetGagePanel3 input = new MetGagePanel3(metM, PressureMethod.GAGE_PRESSURE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getPressureType().equals(PressureMethod.GRID_PRESSURE)) {
        hms.gui.basin.meteorology.GridPressurePanel input = new hms.gui.basin.meteorology.GridPressurePanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getPressureType().equals(PressureMethod.INTERPOLATED_PRESSURE)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, PressureMethod.INTERPOLATED_PRESSURE);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getPressureType().equals(PressureMethod.BAROMETRIC_PRESSURE)) {
        hms.gui.g.meteorology.LapseRatePanel input = new hms.gui.g.meteorology.LapseRatePanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("BarometricAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }

    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the dew point or humidity editor for the station that owns the selected node. Dew point
   * and humidity variants are both selected through getDewPointType.
   */
  private boolean addHumidityEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);

      if (metM.getDewPointType().equals(DewPointMethodType.GAGE_DEW_POINT)) {
        // Gage dew point and gage humidity both use MetGagePanel3, told apart only by the type
        // passed in.
        MetGagePanel3 input = new MetGagePanel3(metM, DewPointMethodType.GAGE_DEW_POINT);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageDewPoint_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.GRID_DEW_POINT)) {
        // GRID_DEW_POINT, GRID_HUMIDITY and PRECIPTATION_INDEX_HUMIDITY all use MetDataDelegate;
        // only the tab label differs.
        hms.gui.g.meteorology.MetDataDelegate input = new hms.gui.g.meteorology.MetDataDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridDewPoint_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.GAGE_HUMIDITY)) {
        MetGagePanel3 input = new MetGagePanel3(metM, DewPointMethodType.GAGE_HUMIDITY);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.GRID_HUMIDITY)) {
        hms.gui.g.meteorology.MetDataDelegate input = new hms.gui.g.meteorology.MetDataDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.INTERPOLATED_DEW_POINT)) {
        // The two interpolated variants both use MeteorologyPanel, keyed by the type passed to its
        // constructor.
        MeteorologyPanel input = new MeteorologyPanel(metM, DewPointMethodType.INTERPOLATED_DEW_POINT);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedDewPoint_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.INTERPOLATED_HUMIDITY)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, DewPointMethodType.INTERPOLATED_HUMIDITY);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY)) {
        hms.gui.g.meteorology.MetDataDelegate input = new hms.gui.g.meteorology.MetDataDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("PrecipitationIndexHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);

      }
    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the evapotranspiration editor for the station that owns the selected node. Each EtType
   * below has its own panel class. A type not listed adds no tab, and the method still returns
   * true.
   */
  private boolean addEvapotranspirationEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);

      // getEvapType is read again in each condition, so the first branch whose type matches
      // decides the panel.
      if (metM.getEvapType().equals(EtType.GRIDDED_PRIESTLEY_TAYLOR)) {
        PriestleyTaylorPanel input = new PriestleyTaylorPanel(metM);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridPriestTaylorET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.SPECIFIED_ET)) {

        MetEtGagesPanel input = new MetEtGagesPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("SpecifiedEt_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);

      } else if (metM.getEvapType().equals(EtType.GRIDDED_PENMAN_MONTEITH)) {
        PenmanMonteithPanel input = new PenmanMonteithPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridPenmanMonteithET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);

      } else if (metM.getEvapType().equals(EtType.GRIDDED_HAMON)) {
        HamonEtPanel input = new HamonEtPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridHamonET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.GRIDDED_HARGREAVES)) {
        HargreavesEtPanel input = new HargreavesEtPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridHargreavesET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.ANNUAL_EVAP)) {
        AnnualEtPanel input = new AnnualEtPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("AnnualEt_Et_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.INTERPOLATED_ET)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, EtType.INTERPOLATED_ET);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedEt_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    return true;
  }

}
