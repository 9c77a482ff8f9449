package hms.gui.explorer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinEditorBase;
import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.BasinPanel2;
import hms.gui.basin.BasinPanel3;
import hms.gui.basin.ComponentTable;
import hms.gui.basin.ElementPanel;
import hms.gui.canopy.CanopyComponentPanel;
import hms.gui.energybudget.ProcessPanel;
import hms.gui.infiltration.SurfacePanel;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");

	protected ProjectTree projectTree;	
    // index of the previously selected component editor tab
    private int pendingIndex = -1;
    
    final JTabbedPane tabbedPane;  
    private JScrollPane editorScrollPane; 
    private ComponentTable canopyTable;  
    private JScrollPane canopyScroll;
    
    @Override
    public void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {

    }

    @Override
    public void mouseEntered(final MouseEvent e) {

    }

    @Override
    public void mouseExited(final MouseEvent e) {

    }
    
    private void showPopupIfTriggered(final MouseEvent e) {
        if(e.isPopupTrigger()) {        
            showPopupMenu(e);
        }
    }
    
    @Override
    public void stateChanged(final ChangeEvent e) {
        // A selection-model event carries no tab pane, so only its selected index is used to
        // switch the view.
        if(e.getSource() instanceof SingleSelectionModel) {
        	setViewMode(((SingleSelectionModel)e.getSource()).getSelectedIndex());
        }
        else if(e.getSource() instanceof JTabbedPane) {
            JTabbedPane src = (JTabbedPane) e.getSource();
            // notify the editor of the previously selected tab before the selection moves on
            if(src.getName().compareTo("component_editor") == 0 && !isLoading() && pendingIndex >= 0) {
	            Component c = src.getComponentAt(pendingIndex);
	            // Every view component of the previous tab is checked, not just the first, and
	            // each BasePanel gets d() and then e().
	            if (c instanceof JScrollPane) {
	            	JScrollPane jsp = (JScrollPane) c;
	            	int count = jsp.getViewport().getComponentCount();
	            	Component [] comps = jsp.getViewport().getComponents();
	            	for (int i = 0; i < count; i++) {
		            	Component comp = comps[i];
		            	if(comp instanceof BasePanel) {
		            		((BasePanel) comp).d();
		            		((BasePanel) comp).e();
		            	}
	            		
	            	}
	            }
	            else if(c instanceof BasePanel) {
            		((BasePanel) c).d();
            		((BasePanel) c).e();
            	}            	
            }
        	
            // This is updated only after the previous tab is handled, so the next change sees this
            // tab as the previous one.
            if(src.getName().compareTo("component_editor") == 0) {
            	pendingIndex = src.getSelectedIndex();
            }
            
            else if(src.getName().compareTo("watershed_explorer") == 0) {
            	// Tabs are closed only for a user's real selection, not while loading or when the
            	// index is -1 because nothing is selected.
            	if (!isLoading() && src.getSelectedIndex() >= 0) {
        			canCloseTabs(true);  
            		closeProject2();  
                } 
                // The view mode is set even while loading, so the display follows the selected
                // tab.
                setViewMode(src.getSelectedIndex());   
        	}
        }
    }
    
    
    private List<Class<?>> getEditorClasses() {
        final List<Class<?>> result = new ArrayList<Class<?>>();
        result.add(BasinEditor.class);
        result.add(BasinPanel2.class);
        result.add(CanopyComponentPanel.class);
        result.add(ProcessPanel.class);
        result.add(SurfacePanel.class);
        result.add(ElementPanel.class);
        result.add(BasinElementPanel.class);
        result.add(BasinEditorBase.class);
        result.add(BasinPanel3.class);
        return result;
    }
    
    private int countTabsOfType(final Class<?> editor) {
        //search through all JScrollPanes and try to find out which are
        //instances of the parameter class
        int result = 0;
        for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
            final Component comp = this.tabbedPane.getComponentAt(i);
            // isInstance(null) is false, so tabs that hold no BasePanel are never counted, while
            // subclasses of the given class are.
            if (editor.isInstance(getEditorOf(comp))) {
                result++;
            }
        }
        return result;
    }
    
    private BasePanel getEditorOf(final Component comp) {
        if (!(comp instanceof JScrollPane)) {
            return null;
        }
        final JScrollPane scrollPane = (JScrollPane) comp;
        // Only the first view component is checked, and Container.getComponent(0) throws on an
        // empty viewport.
        final Component editorComp = scrollPane.getViewport().getComponent(0);
        if (editorComp instanceof BasePanel) {
            return (BasePanel) editorComp;
        }
        else {
            return null;
        }
    }
    
    private void showComponentEditorError() {
        ErrorProcessor.notifyError(Messages.getText("ComponentEditorErrorMessage"), ErrorLevel.ERROR, ErrorDestination.POPUP);
    }
    
}
