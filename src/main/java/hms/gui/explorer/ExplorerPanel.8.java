package hms.gui.explorer;

import hms.IconStore;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.AbstractBasinPanel;
import hms.gui.basin.BaseElementPanel;
import hms.gui.basin.BasinDataPanel;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinEditorPanel;
import hms.gui.basin.BasinSoilPanel;
import hms.gui.basin.DcoPanel;
import hms.gui.basin.DiversionPanel2;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.Fao56ShortwavePanel;
import hms.gui.basin.FlowGageChooserPanel;
import hms.gui.basin.FlowGagePanel;
import hms.gui.basin.HargreavesPanel;
import hms.gui.basin.HargreavesRadiationPanel;
import hms.gui.basin.HeadDischargePumpPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.MeteorologyPanel;
import hms.gui.basin.MetBasinsPanel;
import hms.gui.basin.MetEditPanel;
import hms.gui.basin.MetGagePanel3;
import hms.gui.basin.MetGridPanel;
import hms.gui.basin.MetOptionsEditor;
import hms.gui.basin.NoDiversionPanel;
import hms.gui.basin.NoSedimentPanel;
import hms.gui.basin.ReadOnlyBasinDialog;
import hms.gui.basin.ReadOnlyBasinPanel;
import hms.gui.basin.SedimentElementPanel;
import hms.gui.basin.SedimentElementPanelEfficiency;
import hms.gui.basin.SedimentPanel;
import hms.gui.basin.SfcEditorPanel;
import hms.gui.basin.SfcPanel;
import hms.gui.basin.SourcePanel;
import hms.gui.basin.CanopyPanel;
import hms.gui.g.meteorology.RadiationPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.FlowMethod;
import hms.model.basin.JunctionElement;
import hms.model.basin.SourceBasin;
import hms.model.basin.SourceSedimentMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.SedimentHandler;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.flowmethod.BasinMethod;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.radiation.shortwave.ShortwaveType;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

/**
 * Split pane for the project explorer. Every show method below rebuilds the editor tabs for one
 * tree node and returns false only when no basin proxy can be found for the selected basin.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener,
		MouseListener, ChangeListener, TreeSelectionListener{
	static final Logger logger = Logger.getLogger(ExplorerPanel.class.getName());
	
	/**
	 * These static titles are looked up once, when the class loads, so a later change of message
	 * language does not reach them.
	 */
	private static final String canopyTabTitle = hms.Messages.getText("ElementSubbasin_Canopy_Tab");
	 
	private static final String tkwCollectNameKey = hms.Messages.getText("TKW_Collect_Name");
    protected ProjectTree projectTree;
    
    final ComputeTree computeTree;
	int viewMode;
	private int pendingIndex = -1;
	
    private final TreePopupMenus nodeListener = new TreePopupMenus(this);
	private ComponentListener2 basinEditor;

	ProjectEventListener basinPanelBase;
    ExplorerElementListener basinPanelRunConfig;
    DataSetEventForwarder basinPanelCanopy;
/** The holder for all the editor panels. */
final JTabbedPane tabbedPane;
private JunctionPanel canopyTable;
private JScrollPane junctionScroll;
private ElementOptionsPanel junctionOptionsPanel;
private JScrollPane treeScrollPane;
private hms.gui.basin.CanopyPanel canopyPanel;
private ElementOptionsPanel canopyOptionsPanel;
private JScrollPane canopyScroll;
BasinEditor metStationView;
private JScrollPane subbasinScroll;
private ElementOptionsPanel subbasinOptionsPanel;
private JScrollPane diversionScroll2;
BasinEditorPanel divertPanel;
private JScrollPane diversionTabScroll;
AbstractBasinPanel sedimentDivertPanel;
private JScrollPane runScroll;
SourcePanel canopyEditor;
private JScrollPane canopyScrollPane;
SfcEditorPanel inflowPanel;
private JScrollPane inflowScroll;
BaseElementPanel lossEditor;
private JScrollPane lossScrollPane;
private ElementOptionsPanel lossCellEditor;
private JScrollPane basinScroll;
MetEditPanel layerPanel;
JScrollPane layerScroll;
MetBasinsPanel layerTree;
JScrollPane layerListScroll;
private MetOptionsEditor controlEditor;
private JScrollPane controlScrollPane;
    
    /**
     * Radiation editor panels built by showMetRadiation are appended here. No method shown here
     * removes entries from this list.
     */
    final List<BasePanel> allItems = new ArrayList<BasePanel>();
    
    /**
     * Builds the Diversion tab that matches the diverter type. An index above 0 inserts the tab at
     * that position, and 0 or -1 appends it. For NONE the panel is created but no tab is added, so
     * diversionTabScroll keeps its earlier value. A type not listed here leaves divertPanel
     * unchanged.
     */
    private void addDivertTab(Diversion diversion, 
    		BasinModel2 w, int index) {
    	DiversionCapEvent capType = diversion.getDiverterType();
    	if(capType.equals(DiversionCapEvent.NONE)) {
    		divertPanel = new NoDiversionPanel(diversion, w);
    	} else if(capType.equals(DiversionCapEvent.CONSTANT)) {
    		divertPanel = new DcoPanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertPanel); 
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DCO_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DCO_Name"));
    		}
    	} else if(capType.equals(DiversionCapEvent.INFLOW_DIVERSION)) {
    		divertPanel = new DiversionPanel2(diversion, w);
    		diversionTabScroll = new JScrollPane(divertPanel);  
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
    					null, diversionTabScroll, hms.Messages.getText("DIF_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
    					null, diversionTabScroll, hms.Messages.getText("DIF_Name"));
    		}	
    	} else if(capType.equals(DiversionCapEvent.LATERAL_WEIR)) {
    		divertPanel = new BasinDataPanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertPanel);
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DLW_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DLW_Name"));
    		}
    	} else if(capType.equals(DiversionCapEvent.PUMP)) {
    		divertPanel = new HeadDischargePumpPanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertPanel);
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DPU_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DPU_Name"));

    		}		
    	} else if(capType.equals(DiversionCapEvent.SPECIFIED)) {
    		divertPanel = new FlowGagePanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertPanel);
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
    					null, diversionTabScroll, hms.Messages.getText("DSQ_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
            			null, diversionTabScroll, hms.Messages.getText("DSQ_Name"));
    		}    		
    	}   	    	
    }
    
    /**
     * The node's parent is the diversion node. After that view is rebuilt, the sediment tab is
     * selected only if runScroll is currently in the pane.
     */
    private boolean selectDivertSediment(ProjectListTreeNode node) {
        boolean result = showDiversion((ProjectListTreeNode) node.getParent());
        
        if(result) {
        	int k = this.tabbedPane.indexOfComponent(runScroll);
        	// indexOfComponent returns -1 for a scroll pane that is no longer in the pane, so a
        	// runScroll left from an earlier element is never selected.
        	if(k > -1) {
        		this.tabbedPane.setSelectedIndex(k);
        	}
        }
        return result;
	}
	
	/**
	 * A null handler, UNSPECIFIED and ZERO all get a NoSedimentPanel without a tab. In those cases
	 * runScroll is not reassigned. The index rule is the same as in addDivertTab.
	 */
	private void addDivertSedimentTab(Diversion diversion, 
			BasinModel2 w, int index) {  
		SedimentHandler ssdIm = diversion.getSediment();	
		if(ssdIm == null || 
				ssdIm.getMethodType().equals(SedimentMethod.UNSPECIFIED) ||
					ssdIm.getMethodType().equals(SedimentMethod.ZERO)) {
			sedimentDivertPanel = new NoSedimentPanel(diversion, w);
		} else if(ssdIm.getMethodType().equals(SedimentMethod.EFFICIENCY)) {
			sedimentDivertPanel = new SedimentElementPanelEfficiency(diversion, w);
			runScroll = new JScrollPane(sedimentDivertPanel);
			runScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DPE_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DPE_Name"));
			}		
		} else if(ssdIm.getMethodType().equals(SedimentMethod.SPECIFIED_LOAD)) {
			sedimentDivertPanel = new SedimentPanel(diversion, w);	
			runScroll = new JScrollPane(sedimentDivertPanel);
			runScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DSD_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DSD_Name"));	
			} 
		}		
	}
    
    /**
     * The parent node's element name is the basin name. It has to be set before getBasinProxy2 can
     * return the right proxy.
     */
    private boolean showJunction(ProjectListTreeNode node1) {
    	String curBasinName = ((NodeData) 
    			((ProjectListTreeNode) node1.getParent()).getUserObject()).getElement().getName();
		    setBasinStation(curBasinName);
		    if(getBasinProxy2() == null) {
		    	return false;
		    }
		// Every acquireModel is paired with the release in finally. That release calls
		// getBasinProxy2 again, so the proxy must not change in between.
		BasinModel2 m = getBasinProxy2().acquireModel();
		try {
			// The cast throws ClassCastException if the named element is not a junction.
			JunctionElement je = (JunctionElement)
					m.findElementByName(
				 ((NodeData) node1.getUserObject()).getElement().getName());
			// If the junction tab is not showing, closeProject2 runs. Otherwise only
			// removeJunctionTabs runs before the tabs are rebuilt.
			if(this.tabbedPane.indexOfComponent(junctionScroll) == -1) {
				this.closeProject2();
			} else {
				this.removeJunctionTabs("");
			}
			canopyTable = new JunctionPanel(je, m);
			junctionScroll = new JScrollPane(canopyTable);
			junctionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementJunction_Tab"), 
					IconStore.getIcon("EX_Junction"), junctionScroll, null);
			this.junctionOptionsPanel = new ElementOptionsPanel(je, m);
			this.treeScrollPane = new JScrollPane(this.junctionOptionsPanel);
			this.treeScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementOptions_Tab"), null, treeScrollPane, null);
			// The Junction tab is selected, not the Options tab that was added last.
			int k = this.tabbedPane.indexOfComponent(junctionScroll);
			this.tabbedPane.setSelectedIndex(k);
		} finally {
			getBasinProxy2().release();
		}
		return true;
	}
    
    /**
     * This follows the same proxy, teardown and release pattern as showJunction, for a source
     * element.
     */
    private boolean showSource(ProjectListTreeNode node1) {
    	String curBasinName = ((NodeData) 
    			((ProjectListTreeNode) node1.getParent()).getUserObject()).getElement().getName();
		    setBasinStation(curBasinName);
		    if(getBasinProxy2() == null) {
		    	return false;
		    }
		BasinModel2 m = this.getBasinProxy2().acquireModel();
		try {
			SourceBasin je = (SourceBasin)
					m.findElementByName(
				 ((NodeData) node1.getUserObject()).getElement().getName());
			if(this.tabbedPane.indexOfComponent(canopyScrollPane) == -1) {
				this.closeProject2();
			} else {
				this.removeSourceTabs("");
			}
			canopyEditor = new SourcePanel(je, m);
			canopyScrollPane = new JScrollPane(canopyEditor);
			canopyScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Tab"), 
					IconStore.getIcon("EX_Source"), this.canopyScrollPane, null);
			
			// Passing -1 appends, so the tab order is Source, Inflow, Sediment, Options. Inflow
			// and Sediment may add no tab.
			addSourceInflowTab(je, m, -1);
			addSourceSedimentTab(je, m, -1);
			
			this.lossCellEditor = new ElementOptionsPanel(je, m);
			this.basinScroll = new JScrollPane(this.lossCellEditor);
			this.basinScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementOptions_Tab"), 
					null, this.basinScroll, null);
			int k = this.tabbedPane.indexOfComponent(canopyScrollPane);
			this.tabbedPane.setSelectedIndex(k);
		} finally {
			getBasinProxy2().release();
		}
		
		return true;
	}
    
    /**
     * The node's parent is the source node. The Inflow tab is selected only if inflowScroll is in
     * the pane. A zero-flow source has no Inflow tab, so the Source tab stays selected.
     */
    private boolean selectSourceInflow(ProjectListTreeNode node) {
        boolean result = showSource((ProjectListTreeNode) node.getParent());
        
        if(result) {
        	int k = this.tabbedPane.indexOfComponent(this.inflowScroll);
        	if(k > -1) {
        		this.tabbedPane.setSelectedIndex(k);
        	}
        }
        return result;
	}
	
	/**
	 * ZERO_FLOW gets a read-only panel and no tab, and inflowScroll keeps its earlier value. An
	 * index above 0 inserts the tab, anything else appends it.
	 */
	private void addSourceInflowTab(SourceBasin je, 
			BasinModel2 w, int index) {  
		FlowMethod ssdIm = je.getFlowMethodType();
		if(ssdIm.equals(FlowMethod.ZERO_FLOW) ) {
			this.inflowPanel = new hms.gui.basin.ReadOnlyBasinPanel(je, w);
		} else if(ssdIm.equals(FlowMethod.GAGE_FLOW)) {
			this.inflowPanel = new FlowGageChooserPanel(je, w);
			this.inflowScroll = new JScrollPane(inflowPanel);	
			this.inflowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
						null, this.inflowScroll, hms.Messages.getText("SFG_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
					 null, this.inflowScroll, hms.Messages.getText("SFG_Name"));
			}		
		} else if(ssdIm.equals(FlowMethod.CONSTANT_FLOW)) {
			this.inflowPanel = new SfcPanel(je, w);
			this.inflowScroll = new JScrollPane(inflowPanel);	
			this.inflowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
						null, this.inflowScroll, hms.Messages.getText("SFC_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
					 null, this.inflowScroll, hms.Messages.getText("SFC_Name"));
			}		
		}	
	}
	
	/**
	 * The Sediment tab is selected only if lossScrollPane is in the pane.
	 */
	private boolean selectSourceSediment(ProjectListTreeNode node) {
        boolean result = showSource((ProjectListTreeNode) node.getParent());
        
        if(result) {
        	int k = this.tabbedPane.indexOfComponent(this.lossScrollPane);
        	if(k > -1) {
        		this.tabbedPane.setSelectedIndex(k);
        	}
        }
        return result;
	}
	
	private void addSourceSedimentTab(SourceBasin je, 
			BasinModel2 w, int index) {  
		// When the sediment method is null, getMethodType throws NullPointerException. The catch
		// leaves sedType at ZERO, so that source gets the read-only panel and no tab.
		BasinMethod ssdIm = je.getSedimentMethod();
		SourceSedimentMethod sedType = SourceSedimentMethod.ZERO;
		try {
			sedType = ssdIm.getMethodType();
		} catch (NullPointerException e) {
			;
		}
		// ZERO gets a panel but no tab, and lossScrollPane keeps its earlier value.
		if(sedType.equals(SourceSedimentMethod.ZERO)) {
			this.lossEditor = new ReadOnlyBasinDialog(je, w);
		} else if(sedType.equals(SourceSedimentMethod.ANNUAL_LOAD)) {
			this.lossEditor = new BasinSoilPanel(je, w);
			this.lossScrollPane = new JScrollPane(lossEditor);				
			this.lossScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
						null, this.lossScrollPane, hms.Messages.getText("SSA_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
					 null, this.lossScrollPane, hms.Messages.getText("SSA_Name"));
			}	
		} else if(sedType.equals(SourceSedimentMethod.GAGE_SEDIMENT)) {
			this.lossEditor = new SedimentElementPanel(je, w);
			this.lossScrollPane = new JScrollPane(lossEditor);	
			this.lossScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
						null, this.lossScrollPane, hms.Messages.getText("SSG_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
					 null, this.lossScrollPane, hms.Messages.getText("SSG_Name"));
			}		
		}	
	}
    
    /**
     * node1 may be the subbasin node or any node below it. The basin comes from the nearest BASIN
     * ancestor and the element from the nearest SUBBASIN ancestor.
     */
    private boolean showSubbasin(ProjectListTreeNode node1) {
	    ProjectListTreeNode basin = node1.findAncestorOfType(NodeType.BASIN);
	    setBasinStation(basin.getName());
	    if(getBasinProxy2() == null) {
	    	return false;
	    }
		BasinModel2 m = getBasinProxy2().acquireModel();
		try {
			ProjectListTreeNode cur = node1;
			if(!node1.getType().equals(NodeType.SUBBASIN)) {
				cur = node1.findAncestorOfType(NodeType.SUBBASIN);
			}
			// The cast throws ClassCastException if the named element is not a subbasin.
			Subbasin curWaterShed = (Subbasin) m.findElementByName(cur.getName());
			// The teardown depends on whether the Subbasin tab is already showing: it is
			// removeSecondTabs if so, otherwise closeProject2.
			if(this.tabbedPane.indexOfComponent(subbasinScroll) == -1) {
				this.closeProject2();
			} else {
				this.removeSecondTabs("");
			}
			this.metStationView = new hms.gui.basin.BasinEditor(curWaterShed, m);
			subbasinScroll = new JScrollPane(metStationView);
			subbasinScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementSubbasin_Tab"), 
					IconStore.getIcon("EX_Subbasin"), subbasinScroll, null);
			// The tabs are added in this sequence, each with -1, and that is the order the user
			// sees. Options always comes last.
			addDiscretizationTab	(curWaterShed, m, -1);
			addCanopyTabs(curWaterShed, m, -1);
			addSnowTab(curWaterShed, m, -1);
			addSurfaceTabs(curWaterShed, m, -1);
			addLossTabs(curWaterShed, m, -1);
			addTranTabs(curWaterShed, m, -1);
			addBaseTabs(curWaterShed, m, -1);
			addErosionTab(curWaterShed, m, -1);
			subbasinOptionsPanel = new ElementOptionsPanel(
					curWaterShed, m);
			diversionScroll2 = new JScrollPane(this.subbasinOptionsPanel); 
			diversionScroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementOptions_Tab"), null, diversionScroll2, null);
			int k = this.tabbedPane.indexOfComponent(this.subbasinScroll);
			this.tabbedPane.setSelectedIndex(k);
		} finally {
			getBasinProxy2().release();
		}
		return true;		
	}
    
    /**
     * Here the node is the met model node itself, unlike showMetRadiation, which takes its parent.
     */
    private boolean showMet(ProjectListTreeNode node) {
    	ProjectListTreeNode nodeR = node;
    	setMetStation(((NodeData) nodeR.getUserObject()).getElement().getName());
    	// Unlike updateMetBasinsTab, this method does not check the proxy for null before acquire.
    	final MetProxy metProxy = this.getMetModel();
    	MetModel metModel = metProxy.acquire();
    	try {
    		this.addMetNodes(nodeR, metModel, true);
    		if (this.tabbedPane.indexOfComponent(layerScroll) == -1) {
    			this.closeProject2();
    		} else {		
    			this.removeTreeTabs("");
    		}
    		this.layerPanel = new MetEditPanel(metProxy);
    		this.layerScroll = new JScrollPane(layerPanel);
    		this.layerScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		this.tabbedPane.addTab(hms.Messages.getText("Met_Model_NN"), IconStore.getIcon("EX_Meteorology"), layerScroll, null);
    		// The MetBasins tab exists only while the model has a tertiary series.
    		// updateMetBasinsTab keeps that rule in step after edits.
    		if(metModel.hasTertiarySeries()) {
    			this.layerTree = new MetBasinsPanel(metProxy);
    			this.layerListScroll = new JScrollPane(this.layerTree);
    			this.layerListScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("MetBasins_NN"), null, layerListScroll, null);
    		}
    		if(metModel.usesGageBasedPrecip()) {
    			this.addMetOptionsTab(metProxy);
    		}
    		int k = this.tabbedPane.indexOfComponent(this.layerScroll);
			this.tabbedPane.setSelectedIndex(k);
    	} finally {
    		metModel = null;
    		metProxy.release();
    	}
		return true;
	}
    
    private void addMetOptionsTab(MetProxy metProxy) {
    	controlEditor = new MetOptionsEditor(metProxy);
    	controlScrollPane = new JScrollPane(controlEditor);
    	controlScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    	this.tabbedPane.addTab(hms.Messages.getText("MetOptions_NN"), null, controlScrollPane, null);
	}
    
    /**
     * Adds or removes the MetBasins tab to match hasTertiarySeries, without rebuilding the other
     * tabs. With no met proxy it does nothing.
     */
    void updateMetBasinsTab() {
    	final MetProxy metProxy = this.getMetModel();
    	if(metProxy == null) {
    		return;
    	}
    	MetModel metModel = metProxy.acquire();
    	try {
    		// The tab is found by its localized title, so this must use the same message key as
    		// showMet.
    		int k = this.tabbedPane.indexOfTab(hms.Messages.getText("MetBasins_NN"));
    		if(k < 0 && metModel.hasTertiarySeries()) {
    			layerTree = new MetBasinsPanel(metProxy);
    			this.layerListScroll = new JScrollPane(this.layerTree);
    			this.layerListScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			// Index 1 places the tab directly after the first tab.
    			this.tabbedPane.insertTab(hms.Messages.getText("MetBasins_NN"), null, layerListScroll, null, 1);
    		} else if(k > 0 && !metModel.hasTertiarySeries()) {
    			this.tabbedPane.remove(k);
    		}
    	} finally {
    		metModel = null;
    		metProxy.release();
    	}
    }

    /**
     * node1 is a child of the met model node, and the model is named after that parent. This
     * method removes no tabs itself. It appends one tab for the current shortwave type and selects
     * it.
     */
    private boolean showMetRadiation(ProjectListTreeNode node1) {
    	ProjectListTreeNode nodeR = (ProjectListTreeNode) node1.getParent();
    	setMetStation(((NodeData) nodeR.getUserObject()).getElement().getName());
    	final MetProxy metProxy = this.getMetModel();
    	MetModel metModel = metProxy.acquire();
    	try {
    		this.addMetNodes(nodeR, metModel, false);
    		// Each shortwave type has its own panel and title. GRID_SHORTWAVE and
    		// REDUCED_SOLAR_CONSTANT share RadiationPanel but use different titles. A type not
    		// listed adds no tab.
    		if(metModel.getShortwaveType().equals(
    				ShortwaveType.GAGE_SHORTWAVE)) {
    			MetGagePanel3 metPanel = new MetGagePanel3(
    					metModel, ShortwaveType.GAGE_SHORTWAVE);
    			allItems.add(metPanel);
    			JScrollPane layerScroll = new JScrollPane(metPanel);	
    	    	layerScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    	    	this.tabbedPane.addTab(hms.Messages.getText("SpecShortwave_Tab_L"), null, layerScroll, null);
    	    	this.tabbedPane.setSelectedComponent(layerScroll);
    		} else if(metModel.getShortwaveType().equals(
    				ShortwaveType.GRID_SHORTWAVE)) {
    			RadiationPanel metPanel3 = new RadiationPanel(metModel);
    			allItems.add(metPanel3);
    			JScrollPane layerScroll3 = new JScrollPane(metPanel3);
    			layerScroll3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("GridShortwave_GridTab_L"), null, layerScroll3, null);
    			this.tabbedPane.setSelectedComponent(layerScroll3);
    		} else if(metModel.getShortwaveType().equals(
    				ShortwaveType.GRIDDED_BRISTOW_CAMPBELL)) {
    			MetGridPanel metPanel4 = new MetGridPanel(metModel);
    			allItems.add(metPanel4);
    			JScrollPane layerScroll4 = new JScrollPane(metPanel4);
    			layerScroll4.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("GridBrisCamp_SubTab_L"), null, layerScroll4, null);
    			this.tabbedPane.setSelectedComponent(layerScroll4);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.FAO_56_SORTWAVE)) {
				Fao56ShortwavePanel metPanel5 = new Fao56ShortwavePanel(metModel);
				allItems.add(metPanel5);
    			JScrollPane layerScroll5 = new JScrollPane(metPanel5);
    			layerScroll5.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("Fao56Short_Tab_L"), null, 
    					layerScroll5, null);
    			this.tabbedPane.setSelectedComponent(layerScroll5);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.HARGREAVES)) {
				HargreavesPanel metPanel6 = new HargreavesPanel(metModel);
				allItems.add(metPanel6);
    			JScrollPane layerScroll6 = new JScrollPane(metPanel6);
    			layerScroll6.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("Hargreaves_Tab_L"), null, 
    					layerScroll6, null);
    			this.tabbedPane.setSelectedComponent(layerScroll6);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.GRIDDED_HARGREAVES)) {
				HargreavesRadiationPanel metPanel7 = new HargreavesRadiationPanel(metModel);
				allItems.add(metPanel7);
    			JScrollPane layerScroll7 = new JScrollPane(metPanel7);
    			layerScroll7.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("GridHargreaves_Tab_L"), null, 
    					layerScroll7, null);
    			this.tabbedPane.setSelectedComponent(layerScroll7);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.INTERPOLATED_SHORTWAVE)) {
				MeteorologyPanel metPanel8 = new MeteorologyPanel(
						metModel, ShortwaveType.INTERPOLATED_SHORTWAVE);
				allItems.add(metPanel8);
    			JScrollPane layerScroll8 = new JScrollPane(metPanel8);
    			layerScroll8.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("InterpolatedShortwave_Name"), null, layerScroll8, null);
    			this.tabbedPane.setSelectedComponent(layerScroll8);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.REDUCED_SOLAR_CONSTANT)) {
    			RadiationPanel metPanel3 = new RadiationPanel(metModel);
    			allItems.add(metPanel3);
    			JScrollPane layerScroll3 = new JScrollPane(metPanel3);
    			layerScroll3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(
    					hms.Messages.getText("ReducedSolarConstantShortwave_Name"), null, layerScroll3, null);
    			this.tabbedPane.setSelectedComponent(layerScroll3);
			}
    	} catch(Exception e) {
    		logger.log(Level.SEVERE, e, e::getMessage);
    	} finally {
    		// The proxy is released on every path, including after a logged exception.
    		metProxy.release();
    		metModel = null;
    	}
    	return true;		
	}
    
}
