package hms.gui.explorer;
import hms.IconStore;
import hms.NodeData;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BristowCampbellPanel;
import hms.gui.basin.GageEditPanel;
import hms.gui.basin.GriddedBristowCampbellPanel;
import hms.gui.basin.HamonPanel;
import hms.gui.basin.HargreavesPanel;
import hms.gui.basin.InverseGagePanel;
import hms.gui.basin.InverseLatitudePanel;
import hms.gui.basin.InverseLongitudePanel;
import hms.gui.basin.MetElevationPanel;
import hms.gui.basin.MetGagePanel;
import hms.gui.basin.MetGagesPanel;
import hms.gui.basin.MonthlyEtPanel;
import hms.gui.basin.PenmanMonteithPanel;
import hms.gui.basin.PriestleyTaylorPanel;
import hms.gui.basin.SatterlundPanel;
import hms.gui.basin.SubbasinNodePanel;
import hms.gui.basin.SunshineGagePanel;
import hms.gui.basin.WeightedGagesSelectionPanel;
import hms.gui.basin.WeightedGagesStormPanel;
import hms.gui.basin.WeightsPanel;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.EtType;
import hms.model.met.precip.PrecipMethodType;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

/**
 * Left side of the split pane holds the project tree and right side holds tabbedPane. Editor
 * panels opened from the tree are recorded in allItems (model-wide panels) or itemsByName
 * (per-subbasin panels).
 */
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener
{
   private static final String tkwCollectNameKey = hms.Messages.getText("TKW_Collect_Name");
   protected ProjectTree projectTree;

   ResultEventListener basinDataHandler;

   DataSetEventForwarder basinPanelCanopy;

   DataSetListener dataSetListener;
   DataCollectionForwarder basinPanelLoss;

   final JTabbedPane tabbedPane;

   private JScrollPane canopyScroll;
   private JScrollPane inflowScroll;
   private GageEditPanel gageNnPanel;
   private JScrollPane gageNnScrollPane;

   /**
    * Model-wide gage panels from addInterpolationGageTabs. Each call appends, and nothing in this
    * class removes entries.
    */
   final List<BasePanel> allItems = new ArrayList<>();
   /**
    * Keyed by the met model proxy's name, not the subbasin. One list collects every per-subbasin
    * panel opened for that model, across all tab kinds. Reopening a node appends again, so the
    * same subbasin can appear more than once.
    */
   final Map<String, List<BasePanel>> itemsByName = new HashMap<>();

   // Adds the shortwave radiation tab for the selected node of a met model
   private boolean addShortwaveTab(ProjectListTreeNode node)
   {
      // Gather the node's grandfamily members
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      // The selected node itself is never read. Its parent names the subbasin element, and its
      // grandparent names the met model.
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      // The station is set before getMetModel(), which takes no name and is called straight after.
      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      // Every acquire is paired with the release in the finally block. The model is released even
      // when a panel constructor or showReservoirTab throws.
      MetModel model = proxy.acquire();
      try
      {
         // The met nodes under the model's tree node are added before the station lookup. This
         // happens whether or not a tab is opened.
         addMetNodes(parentParent, model, false);

         // Null when the model has no met entry for this element. The else branch then falls back
         // to showReservoirTab.
         SubbasinMet metItem = model.getStation(nodeName);
         // If the model has this element add a tab
         if (metItem != null)
         {
            // Get the shortwave value and sub tab
            ShortwaveType type = model.getShortwaveType();
            // getShortwaveType() must not be null here, since equals is called on it. A type with
            // no branch below adds no tab, yet the method still returns true.
            if (type.equals(ShortwaveType.BRISTOW_CAMPBELL))
            {
               BristowCampbellPanel bcPanel = new BristowCampbellPanel(model, nodeName);
               // computeIfAbsent creates the list on the first panel for this model and appends on
               // later calls.
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(bcPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane bc = new JScrollPane(bcPanel);
               // A 1-pixel empty border replaces the default scroll pane border. Every editor tab
               // in this class uses the same border.
               bc.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("BrisCamp_SubTab_L"), null, bc, null);
               // Unlike the evapotranspiration tabs, shortwave tabs are brought to the front.
               this.tabbedPane.setSelectedComponent(bc);
            } else if (type.equals(ShortwaveType.GRIDDED_BRISTOW_CAMPBELL))
            {
               GriddedBristowCampbellPanel gridBCPanel = new GriddedBristowCampbellPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(gridBCPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane gridbc = new JScrollPane(gridBCPanel);
               gridbc.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("GridBrisCamp_SubTab_L"), null, gridbc, null);
               this.tabbedPane.setSelectedComponent(gridbc);
            } else if (type.equals(ShortwaveType.SHAPIRO_SHORTWAVE))
            {
               MetGagePanel metPanel = new MetGagePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(metPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane met = new JScrollPane(metPanel);
               met.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("ThreeLayerCloud_SubTab_L"), null, met, null);
               this.tabbedPane.setSelectedComponent(met);
            } else if (type.equals(ShortwaveType.FAO_56_SORTWAVE))
            {
               SunshineGagePanel sunshinePanel = new SunshineGagePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(sunshinePanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane sunshine = new JScrollPane(sunshinePanel);
               sunshine.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Fao56Short_SubTab_L"), null, sunshine, null);
               this.tabbedPane.setSelectedComponent(sunshine);
            }
         } else
         {
            showReservoirTab(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }

      // Always true, including when no tab was added or the reservoir fallback ran.
      return true;
   }

   // Adds the longwave radiation tab for the selected node of a met model
   private boolean addLongwaveTab(ProjectListTreeNode node)
   {
      // Gather the node's grandfamily members
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         addMetNodes(parentParent, model, false);

         SubbasinMet hcmi = model.getStation(nodeName);
         // If the model has this element add a tab
         if (hcmi != null)
         {
            // Get the longwave value and sub tab
            LongwaveMethod longwave = model.getLongwaveType();
            // getLongwaveType() must not be null, since equals is called on it. Any other longwave
            // method adds no tab.
            if (longwave.equals(LongwaveMethod.SATTERLUND))
            {
               // Satterlund takes the SubbasinMet entry itself, while the FAO-56 panel below takes
               // the element name.
               SatterlundPanel completePanel = new SatterlundPanel(model, hcmi);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(completePanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane satterlund = new JScrollPane(completePanel);
               satterlund.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("SatterlundLongwave_Tab_L"), null, satterlund, null);
               this.tabbedPane.setSelectedComponent(satterlund);
            } else if (longwave.equals(LongwaveMethod.FAO_56_LONGWAVE))
            {
               MetElevationPanel elevationPanel = new MetElevationPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(elevationPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane met = new JScrollPane(elevationPanel);
               met.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Fao56Long_SubTab_L"), null, met, null);
               this.tabbedPane.setSelectedComponent(met);
            }
         } else
         {
            showReservoirTab(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }

      // Always true, whichever branch ran.
      return true;
   }

   // Adds the precipitation interpolation tabs for the selected node of a met model
   private boolean addInterpolationTab(ProjectListTreeNode node)
   {
      // Gather the node's grandfamily members
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         addMetNodes(parentParent, model, false);

         SubbasinMet msi = model.getStation(nodeName);
         // If the model has this element add a tab
         if (msi != null)
         {
            //add the precipitation interpolation tabs
            PrecipMethodType precipType = model.getPrecipMethodType();
            // Inverse distance opens three tabs: node, latitude and longitude. All three go into
            // itemsByName under the same model name.
            if (precipType.equals(PrecipMethodType.INVERSE_DISTANCE))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               SubbasinNodePanel nodePanel = new SubbasinNodePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(nodePanel);
               final JScrollPane interp = new JScrollPane(nodePanel);
               interp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Inverse_NodeTab_L"), null, interp, null);

               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               InverseLatitudePanel latPanel = new InverseLatitudePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(latPanel);
               final JScrollPane latitude = new JScrollPane(latPanel);
               latitude.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Inverse_LatTab_L"), null, latitude, null);

               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               InverseLongitudePanel lonPanel = new InverseLongitudePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(lonPanel);
               final JScrollPane longitude = new JScrollPane(lonPanel);
               longitude.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Inverse_LonTab_L"), null, longitude, null);

               // The node tab is selected only after all three are added, so it is the one shown
               // rather than the last added.
               this.tabbedPane.setSelectedComponent(interp);
            } else if (precipType.equals(PrecipMethodType.WEIGHTED_GAGES))
            {
               WeightedGagesSelectionPanel gagesPanel = new WeightedGagesSelectionPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(gagesPanel);
               final JScrollPane gages = new JScrollPane(gagesPanel);
               gages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Gages_SelectionTab_L"), null, gages, null);

               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               WeightsPanel weightsPanel = new WeightsPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(weightsPanel);
               final JScrollPane local = new JScrollPane(weightsPanel);
               local.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Gages_WeightsTab_L"), null, local, null);
               // Show the gage selection tab
               this.tabbedPane.setSelectedComponent(gages);
            } else if (precipType == PrecipMethodType.HYPOTHETICAL_STORM
                    || precipType == PrecipMethodType.FREQ_HYPOTHETICAL)
            {
               BasePanel bp = createSubbasinEditor(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(bp);
               addEditorTab(precipType.getDisplayName(), bp);
            }
         } else
         {
            showReservoirTab(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }

      // Always true. Precip methods with no branch here add no tab.
      return true;
   }

   // Adds the evapotranspiration tab for the selected node of a met model
   private boolean addEvapotranspirationTab(ProjectListTreeNode node)
   {
      // Same tree layout as the other met tabs: parent is the subbasin, grandparent is the met
      // model.
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         addMetNodes(parentParent, model, false);

         SubbasinMet hcmi = model.getStation(nodeName);
         // If the model has this element add a tab
         if (hcmi != null)
         {
            //add the evapotranspiration tab
            EtType evapType = model.getEvapType();
            // None of the evapotranspiration tabs is selected after being added, so whichever tab
            // was showing stays in front. An evap type with no branch adds nothing.
            if (evapType.equals(EtType.MONTHLY_EVAP))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               MonthlyEtPanel monthlyPanel = new MonthlyEtPanel(model, hcmi);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(monthlyPanel);
               final JScrollPane monthly = new JScrollPane(monthlyPanel);
               monthly.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("MonthlyEt_Tab"), null, monthly, null);
            } else if (evapType.equals(EtType.PRIESTLEY_TAYLOR))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               PriestleyTaylorPanel priestlyPanel = new PriestleyTaylorPanel(model, hcmi);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(priestlyPanel);
               final JScrollPane priestly = new JScrollPane(priestlyPanel);
               priestly.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("PriestTaylorET_Tab"), null, priestly, null);
            } else if (evapType.equals(EtType.PENMAN_MONTEITH))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               PenmanMonteithPanel penmanPanel = new PenmanMonteithPanel(model, hcmi);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(penmanPanel);
               final JScrollPane penman = new JScrollPane(penmanPanel);
               penman.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("PenmanMonteithET_Tab"), null, penman, null);
            } else if (evapType.equals(EtType.HARGREAVES))
            {
               HargreavesPanel hargreavesPanel = new HargreavesPanel(model, hcmi);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(hargreavesPanel);
               final JScrollPane hargreaves = new JScrollPane(hargreavesPanel);
               hargreaves.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("HargreavesET_Tab"), null, hargreaves, null);
            } else if (evapType.equals(EtType.HAMON))
            {
               HamonPanel hamonPanel = new HamonPanel(model, hcmi);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(hamonPanel);
               final JScrollPane hamon = new JScrollPane(hamonPanel);
               hamon.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("HamonET_Tab"), null, hamon, null);
            }
         } else
         {
            showReservoirTab(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }
      // Always true, including when no tab was added.
      return true;
   }

   // Adds the gage tabs of the precipitation interpolation method of a met model
   private boolean addInterpolationGageTabs(ProjectListTreeNode node)
   {
      // get the parent node
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      // Here the parent names the met model directly, one level higher than in the per-subbasin
      // tab methods.
      NodeData nd = (NodeData)parent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         // Called with the parent because that is the model's node in this layout.
         addMetNodes(parent, model, false);

         // These panels cover the whole model, not one subbasin, so they go into allItems instead
         // of itemsByName. Other precip methods add no tab.
         if (model.getPrecipMethodType().equals(PrecipMethodType.INVERSE_DISTANCE))
         {
            InverseGagePanel gagePanel = new InverseGagePanel(model);
            allItems.add(gagePanel);
            final JScrollPane gages = new JScrollPane(gagePanel);
            gages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            this.tabbedPane.addTab(hms.Messages.getText("Inverse_GageTab_L"), null, gages, null);
            this.tabbedPane.setSelectedComponent(gages);
         } else if (model.getPrecipMethodType().equals(PrecipMethodType.WEIGHTED_GAGES))
         {
            // The cast holds only while getPrecipMethod() returns a WeightedGagesMethod whenever
            // the type is WEIGHTED_GAGES.
            WeightedGagesMethod stormMethod = (WeightedGagesMethod)model.getPrecipMethod();

            WeightedGagesStormPanel stormPanel = new WeightedGagesStormPanel(model);
            allItems.add(stormPanel);
            final JScrollPane storm = new JScrollPane(stormPanel);
            storm.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            this.tabbedPane.addTab(hms.Messages.getText("Gages_TotalStorm_Tab_L"), null, storm, null);
            this.tabbedPane.setSelectedComponent(storm);

            // check if the gages can be overrode or that they can use a meteorology run indexer
            if (stormMethod.isAllowDepthOverride() || stormMethod.isUseIndexing())
            {
               MetGagesPanel gagePanel = new MetGagesPanel(model);
               allItems.add(gagePanel);
               final JScrollPane gages = new JScrollPane(gagePanel);
               gages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Gages_Gage_Tab_L"), null, gages, null);
               this.tabbedPane.setSelectedComponent(gages);
            }
         }

      }finally
      {
         proxy.release();
      }

      return true;
   }

   // Shows the editor tab for the selected gage, looked up by the gage type of its parent node
   private void showGageNnEditor(ProjectListTreeNode treeItem)
   {
      // The selected node names the gage. Its parent's name is a localized category label that
      // picks the GageType.
      String selectedNodeID = ((NodeData)treeItem.getUserObject()).getElement().getName();
      ProjectListTreeNode parentNode = (ProjectListTreeNode)treeItem.getParent();
      NodeData nd = (NodeData)parentNode.getUserObject();
      String gageType = nd.getElement().getName();

      DataEntry gageData = null;

      // Labels are matched by exact string comparison against message texts, so a category label
      // that differs from these texts matches nothing.
      if (gageType.compareTo(hms.Messages.getText("PE1_Temp")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.TEMPERATURE_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Discharge")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.FLOW_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Precip")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.PRECIP_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Radiation")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.RADIATION);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Crop")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.CROP_COEFFICIENT);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Stage")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.STAGE_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Swe")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.SWE_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Wind")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.WINDSPEED);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_AirPressure")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.AIR_PRESSURE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Humidity")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.HUMIDITY);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Sediment")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.SEDIMENT_LOAD);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Concentration")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.CONCENTRATION);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Altitude")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.ALTITUDE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Percent")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.PERCENT);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Evapotrans")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.ET_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Sunshine")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.SUNSHINE_HOURS);
      } else
      {
         // An unrecognized category returns before any tab is closed or added, so the current tabs
         // stay as they were.
         return;
      }

      // See if the gage editor panel is already displayed
      int ord = this.tabbedPane.indexOfComponent(gageNnScrollPane);

      // -1 also covers the first call, when no gage editor has been created yet. In that case all
      // project tabs are closed.
      if (ord == -1)
      {
         closeProjectTabs();
      } else
      {
         // When the gage editor is already among the tabs, only removeMetTab is called instead of
         // closing all project tabs.
         removeMetTab();
      }

      // Create a viewer for the data
      gageNnPanel = new GageEditPanel(gageData, ProjectDataRegistry.getGageData());
      // Create a scroll panel for the pane
      gageNnScrollPane = new JScrollPane(this.gageNnPanel);
      ((JScrollPane)this.gageNnScrollPane).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      // Add a tab for the gage
      this.tabbedPane.addTab(hms.Messages.getText("Gage_NN"), IconStore.getIcon("EX_Gage"), this.gageNnScrollPane, null);
      // Make that item visible
      ord = this.tabbedPane.indexOfComponent(this.gageNnScrollPane);
      // The index is looked up again after addTab, which appends at the end, and then that tab is
      // selected.
      this.tabbedPane.setSelectedIndex(ord);
   }
}
