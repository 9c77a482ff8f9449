/*
 * Builds a tabbed pane with one parameter panel, made by the ForecastDialogHost factory, for each
 * method that the ElementUtils collectors return for the forecast's subbasins and reaches, plus an
 * optional blending panel. Tabs are grouped by category in a fixed order (blending, canopy,
 * surface, loss, transform, baseflow, routing) and, within a category, by each method type's order
 * index. The tabs list is kept in the same order as the pane's tabs, so a pane index also indexes
 * the list. All construction happens in the constructor; callers then read the pane, the list or
 * the selected panel, or clear the simulations.
 */
package hms.gui.forecast;

import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.basin.BasinElement2;
import hms.model.basin.ElementUtils;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * creates tabs for the parameters dialog. one for each different method used in the model.
 */
public class ParameterSelector {
    private JTabbedPane tabbedPane;
    /**
     * Mirrors tabbedPane exactly, because every panel is inserted into both at the same computed
     * index.
     */
    private List<ParameterPanelBase> tabs;
    private ForecastDialogHost tabFactory;
    private Forecast m_project;

    public ParameterSelector(ForecastDialogHost tabFactory, Forecast project, boolean addBlendTab) {
        this.tabFactory = tabFactory;
    	m_project = project;    	

        buildTabs(addBlendTab);
    }

    protected void clearSimulations() {
    	// Asks every panel, in tab order, to clear its simulation.
    	Iterator it = tabs.iterator();
    	while (it.hasNext()) {
    		ParameterPanelBase pane = (ParameterPanelBase) it.next();
    		pane.clearSimulation();
    	}
    }

    protected JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    protected ParameterPanelBase getSelectedTab() {
        // getSelectedIndex is -1 when nothing is selected, so the range check returns null in that
        // case rather than indexing tabs.
        int idx = tabbedPane.getSelectedIndex();
        return (idx >= 0 && idx < tabs.size()) ? tabs.get(idx) : null;
    }
    
    protected List<ParameterPanelBase> getTabs() {
    	return tabs;
    }
    
    /**
     * Each insertion position is computed against the panels already added, before the new panel
     * is added. Both the list and the pane then get that same index, which keeps them aligned
     * whatever order the categories arrive in.
     */
    private void buildTabs(boolean addBlendTab) {
        tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        tabs = new ArrayList<ParameterPanelBase>();

        ForecastDialogHost factory = getTabFactory();
        
        if (addBlendTab) {
        	// With the list still empty, the blending panel always lands at index 0.
        	ParameterPanelBase pane = factory.create(BlendMethodType.UNSPECIFIED_BLEND);
        	int listIndex = getInsertPosition(BlendMethodType.UNSPECIFIED_BLEND);
			int tabIndex = getTabPosition(BlendMethodType.UNSPECIFIED_BLEND);
			tabs.add(listIndex, pane);
        	tabbedPane.add(pane, tabIndex);        	
        }
        
        List basinElements = getSubbasinElements();
        // Loss, transform and baseflow panels exist only when the forecast has at least one
        // subbasin.
        if (basinElements != null && basinElements.size() > 0) {            
            List<LossMethod> lossRates = ElementUtils.collectLossRates(basinElements);

            String lossMethod = getProject().getLossMethod();
            // The project's method string only gates the whole category: a null or empty value
            // skips every loss panel, and the panels come from the collected methods, not from
            // this string.
            if (lossMethod != null && lossMethod.length() > 0) {
            	for (Object lossEntry : lossRates) {
            		LossMethod method = (LossMethod) lossEntry;
            		// No-loss and gridded Green-Ampt methods get no tab.
            		if (method.equals(LossMethod.LOSS_RATE_NONE) || method.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                		continue;
                	}
            		ParameterPanelBase pane = factory.create(method);
            		int listIndex = getInsertPosition(method);
            		int tabIndex = getTabPosition(method);
            		tabs.add(listIndex, pane);
            		tabbedPane.add(pane, tabIndex);
            	}
            }
            
            // Add ParameterPanelBase for each transform method of the subbasins
            List<TransformMethod> transforms = ElementUtils.collectTransforms(basinElements);
            
            String transformMethod = getProject().getTransformMethod();
            if (transformMethod != null && transformMethod.length() > 0) {
            	for (Object transformEntry : transforms) {
            		TransformMethod method = (TransformMethod) transformEntry;
            		// No-transform and tabular transform methods get no tab.
            		if (method.equals(TransformMethod.TRANSFORM_NONE) || method.equals(TransformMethod.TABULAR_TRANSFORM)) {
                		continue;
                	}
            		ParameterPanelBase pane = factory.create(method);
            		int listIndex = getInsertPosition(method);
            		int tabIndex = getTabPosition(method);
            		tabs.add(listIndex, pane);
            		tabbedPane.add(pane, tabIndex);
            	}
            }
            
            // Add ParameterPanelBase for each baseflow method of the subbasins
            List<BaseflowMethod> bases = ElementUtils.collectBaseflows(basinElements);               
            String baseflowMethod = getProject().getBaseflowMethod();
            if (baseflowMethod != null && baseflowMethod.length() > 0) {
            	for (Object baseflowEntry : bases) {
            		BaseflowMethod method = (BaseflowMethod) baseflowEntry;
            		// No-baseflow and monthly-constant methods get no tab.
            		if (method.equals(BaseflowMethod.BASEFLOW_NONE) || method.equals(BaseflowMethod.MONTHLY_CONSTANT)){
                		continue;
                	}
            		ParameterPanelBase pane = factory.create(method);
            		int listIndex = getInsertPosition(method);
        			int tabIndex = getTabPosition(method);
        			tabs.add(listIndex, pane);
            		tabbedPane.add(pane, tabIndex);
            	}
            }
        }
        
        List reachElements = getReachElements();
        // Routing panels depend only on reaches, so a basin with reaches but no subbasins still
        // gets them.
        if (reachElements != null && reachElements.size() > 0) {
        	List<RouteMethod> routes = ElementUtils.collectRoutes(reachElements);  
        	String routeMethod = getProject().getRoutingMethod();
            if (routeMethod != null && routeMethod.length() > 0) {
            	for (Object routeEntry : routes) {
            		RouteMethod method = (RouteMethod) routeEntry;
            		// A reach with no routing method gets no tab.
            		if (method.equals(RouteMethod.ROUTE_NONE)) {
                		continue;
                	}
            		ParameterPanelBase pane = factory.create(method);
            		int listIndex = getInsertPosition(method);
            		int tabIndex = getTabPosition(method);
            		tabs.add(listIndex, pane);
            		tabbedPane.add(pane, tabIndex);
            	}
            }
        }
    }

    private int getInsertPosition(ModelMethod method) {        
        // The list index and the pane index are deliberately the same number, so tabs stays a copy
        // of the pane's order.
        return getTabPosition(method);
    }

    /**
     * Finds the new panel's slot within its own category, then adds the counts of every category
     * that sorts earlier. For example, with one blending tab and loss tabs ordered [1, 4, 7], a
     * loss method of order 5 gets slot 2 (before 7), giving index 1 + 0 + 0 + 2 = 3.
     */
    private int getTabPosition(ModelMethod method) {
        // The category's existing panels come back in tab order, which is sorted, so the scan
        // below can stop at the first panel that orders later.
        List list = getTabsOfType(method);
        
        int methodIdx = getTypeOrder(method);
        
        int position = 0;
        if (list.size() == 0) {
        	position = 0;
        } else if (list.size() == 1) {
        	// With one existing panel, the new one goes after it only if that panel's order is
        	// strictly lower; otherwise it goes first.
        	if (getTypeOrder(((ParameterPanelBase) list.get(0)).getParamKey()) < methodIdx) {
        		position = 1;
        	}
        } else {
            // goes after all tabs of its category unless one of them orders later
            position = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (methodIdx < getTypeOrder(((ParameterPanelBase) list.get(i)).getParamKey())) {
                	position = i;
                    break;
                }
            }
        }
        
        int tabIdx = 0;

        // A category not named in this chain leaves the index at 0.
        if (method.getCategory().equals(MethodCategory.BLENDING)) {        	
        	tabIdx = tabIdx + position;
        } else if (method.getCategory().equals(MethodCategory.CANOPY)) {
        	tabIdx = tabIdx + countTabsOfType(MethodCategory.BLENDING) + position;
        } else if (method.getCategory().equals(MethodCategory.SURFACE)) {
            tabIdx = tabIdx + countTabsOfType(MethodCategory.BLENDING) + countTabsOfType(MethodCategory.CANOPY) + position;
        } else if (method.getCategory().equals(MethodCategory.LOSS_RATE)) {
        	tabIdx = tabIdx + countTabsOfType(MethodCategory.BLENDING) + countTabsOfType(MethodCategory.CANOPY) 
        				+ countTabsOfType(MethodCategory.SURFACE) + position;
        } else if (method.getCategory().equals(MethodCategory.TRANSFORM)) {
        	tabIdx = tabIdx + countTabsOfType(MethodCategory.BLENDING) + countTabsOfType(MethodCategory.CANOPY) 
        				+ countTabsOfType(MethodCategory.SURFACE) + countTabsOfType(MethodCategory.LOSS_RATE) + position;
        } else if (method.getCategory().equals(MethodCategory.BASEFLOW)) {
        	tabIdx = tabIdx + countTabsOfType(MethodCategory.BLENDING) + countTabsOfType(MethodCategory.CANOPY)
        				+ countTabsOfType(MethodCategory.SURFACE) + countTabsOfType(MethodCategory.LOSS_RATE) 
        				+ countTabsOfType(MethodCategory.TRANSFORM) + position;
        } else if (method.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
        	tabIdx = tabIdx + countTabsOfType(MethodCategory.BLENDING) + countTabsOfType(MethodCategory.CANOPY)
        				+ countTabsOfType(MethodCategory.SURFACE) + countTabsOfType(MethodCategory.LOSS_RATE)        				
        		+ countTabsOfType(MethodCategory.TRANSFORM) + countTabsOfType(MethodCategory.BASEFLOW) + position;
        }
            
        return tabIdx;
    }
    
    private int countTabsOfType(MethodCategory mcat) {
    	// Linear count over all panels by the category of each panel's parameter key.
    	int count = 0;
    	for (int i = 0; i < this.tabs.size(); i++) {    
    		if (tabs.get(i).getParamKey().getCategory().equals(mcat)) {
    			count++;
    		}
    	}
    	return count;
    }

    private List<ParameterPanelBase> getTabsOfType(ModelMethod method) {
        // Matches by category only, so different methods of the same category are all returned.
        List<ParameterPanelBase> list = new ArrayList<ParameterPanelBase>();
        ParameterPanelBase have;
        for(int i = 0; i < tabs.size(); i++) {
            have = tabs.get(i);
            if (have.getParamKey().getCategory().equals(method.getCategory())) {
                list.add(have);
            }
        }
        
        return list;
    }
    
    /**
     * Returns the order index of the method within its category. 0 is returned for
     * Blending method categories, -1 for an unknown category.
     */
    public static int getTypeOrder(ModelMethod method) {
        // Each case casts to its own method type; a method whose runtime class does not match its
        // category would throw ClassCastException here.
        switch (method.getCategory())  {
        case BLENDING :
            return 0;
        case CANOPY :            
            return CanopyMethod.indexOf((CanopyMethod)method);
        case SURFACE:
        	return SurfaceMethod.getOrderIndex((SurfaceMethod)method);        	
        case LOSS_RATE :
            return LossMethod.orderOf((LossMethod) method);
        case TRANSFORM :
            return TransformMethod.getOrderIndex((TransformMethod) method);
        case BASEFLOW :
            return BaseflowMethod.orderIndexOf((BaseflowMethod) method);
        case CHANNEL_ROUTE :
            return RouteMethod.orderIndexOf((RouteMethod) method);
        default :
            return -1;
        }
    }

    private ForecastDialogHost getTabFactory() {
        return tabFactory;
    }

    private Forecast getProject() {
        return m_project;
    }

    private List<BasinElement2> getSubbasinElements() {
        List<BasinElement2> elements = null;
        // Narrows the project's basin elements to subbasins for the loss, transform and baseflow
        // collectors.
        return ElementUtils.filterByKind(getProject().getBasinElements(), ElementType.SUBBASIN);
    }

    private List<BasinElement2> getReachElements() {
        List<BasinElement2> elements = null;
        // Narrows the project's basin elements to reaches for the routing collector.
        return ElementUtils.filterByKind(getProject().getBasinElements(), ElementType.REACH);
    }
}
