package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.Strings;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * Adds a met node under the met folder, creating the folder if it is missing, adds the model's
 * explorer entry, and then selects the new node by name.
 */
public class AddMetTask extends ExplorerTask
{
    private String name;
    
    public AddMetTask(String nameIn)
    {
        this.name = nameIn;
    }
    
    @Override
    public void run()
    {
        ProjectTreeModel model = (ProjectTreeModel)getProjectTree().getModel();
        ProjectListTreeNode root = (ProjectListTreeNode)model.getRoot();

        boolean firstAdded = false;
        // This is checked before the folder can be created, because inserting the folder would
        // make the root non-empty.
        if ( root.getChildCount() == 0 )
        {
            // we will need to expand the root node since this is
            // the first item added.
            firstAdded = true;
        }
        
        ProjectListTreeNode met = getProjectTree().findNode(Strings.getText("PE1_Met"));
        if ( met == null )
        {
            ProjectEntry entry = new ProjectEntry();
            entry.setName(Strings.getText("PE1_Met"));
            NodeData nodeData = new NodeData(NodeType.MET_MANAGER,entry);
            int insertIndex = getProjectTree().indexUnderRoot(entry.getName());
            ProjectListTreeNode newNode = new ProjectListTreeNode(nodeData);
            model.insertNodeInto(newNode,root,insertIndex);
        }
        
        // Looked up again so that parentNode is the folder in the tree, whether it existed or was
        // just inserted.
        ProjectListTreeNode parentNode = getProjectTree().findNode(Strings.getText("PE1_Met"));
        
        // for a new item we need to search across each node...
        int count = parentNode.getChildCount();
        int insertIndex = count;
        // The same sorted insertion as for grids: the node goes before the first child whose name
        // sorts after it under the collator, otherwise it is appended. An equal name lands after
        // the existing node.
        for ( int i = 0; i < count; i++)
        {
            ProjectListTreeNode child = (ProjectListTreeNode)parentNode.getChildAt(i);
            NodeData nodeData = (NodeData)child.getUserObject();
            
            if ( DataUtil.getCollator().compare(name,nodeData.getElement().getName()) < 0)
            {
                insertIndex = i;
                break;
            }
        }
        
        
        ProjectEntry newEntry = new ProjectEntry();
        newEntry.setName(name);
        
        NodeData nodeData = new NodeData(NodeType.MET,newEntry);
        ProjectListTreeNode met1Node = new ProjectListTreeNode(nodeData);
        
        // no need to do anything else new met component is empty
        
        model.insertNodeInto(met1Node,parentNode,insertIndex);
        
        if ( firstAdded )
        {
            // Make sure the root node is expanded otherwise the
            // first item won't be visible
            getProjectTree().expandRow(0);
        }
        getExplorer().addMetEntry(name);
        // Selection comes last so that the node already exists in the tree when it is looked up by
        // name.
        getExplorer().selectBasinRecord(name);
    }
}
