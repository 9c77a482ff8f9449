/*
 * Inserts a subbasin node, with its met method children, under an existing met node in the project
 * tree. The met model is acquired through its proxy only while
 * ProjectTreeBuilder.addMetMethodNodes fills the new node, and is released in a finally block so
 * an exception there still releases it. The node is inserted only if the builder reports that
 * nodes were added, the met node has children and the name is not already among its subbasin
 * children. Its index follows the non-subbasin children, in collator order among the subbasins.
 */
package hms.gui.explorer;

import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.TreePath;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ProjectEntry;

public class AddSubbasinTask extends ExplorerTask
{
    private String metName;
    private String subbasinName;
    
    public AddSubbasinTask(String metNameIn, String subbasinNameIn)
    {
        this.metName = metNameIn;
        this.subbasinName = subbasinNameIn;
    }
    
    @Override
    public void run()
    {
        ProjectTreeModel model = (ProjectTreeModel)getProjectTree().getModel();
        ProjectListTreeNode met = getProjectTree().findNodeByName(metName);
        // A missing met node, or one with no children, ends the task with the tree unchanged.
        if ( met == null || met.getChildCount() == 0 ) return;
        
        ProjectEntry subbasinEntry = new ProjectEntry();
        subbasinEntry.setName(subbasinName);
        NodeData nodeData = new NodeData(NodeType.METEOROLOGY_SUBBASIN,subbasinEntry);
        ProjectListTreeNode subbasinNode = new ProjectListTreeNode(nodeData);
        
        // need to create subtree based on contents of existing met
        MetProxy metProxy = getProject().getMetProxy(metName);
        MetModel metModel = metProxy.acquire();
        boolean added = false;
        try
        {
            // The builder fills the subtree of subbasinNode from the met model before the node is
            // attached to the tree.
            added = ProjectTreeBuilder.addMetMethodNodes(metModel,model,subbasinNode,subbasinName);
        }
        finally
        {
            metProxy.release();
        }
        
        // A false result discards the subbasin node without inserting it.
        if ( !added ) return;
        
        // insert the new subbasin node in sorted order after the other children
        int childCount = met.getChildCount();
        
        Vector<String> subbasinNames = new Vector<String>();
        
        // Ends as the index of the last child that is not a subbasin; it stays -1 when every child
        // is a subbasin, so subbasins then start at index 0.
        int hmIndex = -1;
        
        for ( int i = 0; i < childCount; i++)
        {
            ProjectListTreeNode kid = (ProjectListTreeNode)met.getChildAt(i);
            NodeData data = (NodeData)kid.getUserObject();
            
            if ( data.getType().equals(NodeType.METEOROLOGY_SUBBASIN) )
            {
                subbasinNames.add(data.getElement().getName());
            }
            else
            {
                hmIndex = i;
            }
        }
        
        // Exact string match against the existing subbasin children; a duplicate name leaves the
        // tree unchanged.
        if ( subbasinNames.contains(subbasinName) ) return;
        
        subbasinNames.add(subbasinName);
        Collections.sort(subbasinNames,DataUtil.getCollator());
        
        for ( int i = 0; i < subbasinNames.size(); i++)
        {
            String name = (String)subbasinNames.get(i);
            if ( DataUtil.getCollator().compare(name,subbasinName) == 0 )
            {
                // The offset skips past the non-subbasin children. For example, children [method,
                // A, C] give hmIndex 0; the sorted names [A, B, C] put B at i = 1, so it is
                // inserted at 0+1+1 = 2, between A and C.
                model.insertNodeInto(subbasinNode,met,hmIndex+i+1);
                
                TreePath path = new TreePath(subbasinNode.getPath());
                getProjectTree().scrollPathToVisible(path);
                // The new node is always scrolled into view, but it is selected only when
                // getViewMode() is zero, so an existing selection is kept.
                if ( this.getViewMode() == 0 )
                {
                    getProjectTree().setSelectionPath(path);
                }
                return;
            }
        }
    }
}
