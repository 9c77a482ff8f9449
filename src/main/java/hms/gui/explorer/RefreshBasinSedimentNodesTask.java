/*
 * Adds a sediment-method node under each subbasin, reach, diversion, source or reservoir node of
 * one basin in the project tree, where that element node has children but no sediment child yet.
 * run finds the basin's tree node and acquires the basin model through the project's basin proxy.
 * For each matching child it reads the element's erosion or sediment method, maps it to a
 * message-based label, and inserts a node of the matching type through the tree model. The model
 * is held only for the loop and is released in a finally block. Running again adds nothing under
 * an element that already has a sediment child.
 */
package hms.gui.explorer;

/**
 * Task to refresh/add the sediment method tree nodes for elements in the given basin.
 */
public class RefreshBasinSedimentNodesTask extends ExplorerTask {

    /**
     * Used both as the project-tree node name passed to findNode and as the key for getBasinProxy.
     */
    public String basinName;

    public RefreshBasinSedimentNodesTask(String basinName) {
        this.basinName = basinName;
    }

    @Override
    public void run() {
        // The basin must already have a node in the project tree, because the result is used
        // without a null check.
        final ProjectListTreeNode treeNode = projectTree().findNode(basinName);
        // Taken once before the loop; insertions go under the children, so the basin node's own
        // child count does not change while iterating.
        final int childCount = treeNode.getChildCount();

        // Inserting through the model rather than the node fires the insertion events the tree
        // view needs to redraw.
        final hms.gui.explorer.ProjectTreeModel treeModel = (hms.gui.explorer.ProjectTreeModel) projectTree().getModel();

        // Get the basin proxy and acquire the basin model...
        final hms.model.basin.BasinModel3 proxy = getProject().getBasinProxy(basinName);

        // Paired with the release in the finally block, so the proxy is released even if a lookup
        // or cast inside the loop throws.
        hms.model.basin.BasinModel2 basinModel = proxy.acquireModel();
        try {
            for (int i = 0; i < childCount; i++) {
                // Element nodes with no children are skipped below, so sediment nodes appear only
                // under elements whose child nodes were already built.
                final ProjectListTreeNode childNode = (ProjectListTreeNode) treeNode.getChildAt(i);
                final hms.NodeData nodeData = (hms.NodeData) childNode.getUserObject();

                // check if the child sediment node exists...
                if (nodeData.getType().equals(hms.NodeType.SUBBASIN) && (childNode.getChildCount() > 0)) {
                    // The guard keeps repeated runs from adding a second sediment node to the same
                    // element.
                    if (!ProjectTreeBuilder.hasSedimentChild(childNode)) {
                        final hms.model.basin.Subbasin basinElement;
                        // The element is looked up by the tree node's name, so tree node names
                        // must match basin element names.
                        basinElement = (hms.model.basin.Subbasin) basinModel.getElement(nodeData.getEntry().getName());

                        String methodName;
                        final hms.model.project.ProjectEntry entry = new hms.model.project.ProjectEntry();
                        final hms.model.basin.sediment.ErosionMethodType methodType = basinElement.getErosionMethod();
                        // NONE and UNSPECIFIED both show the ENN_None label, and any other erosion
                        // method shows its own display name.
                        if (methodType.equals(hms.model.basin.sediment.ErosionMethodType.NONE) || methodType.equals(hms.model.basin.sediment.ErosionMethodType.UNSPECIFIED))
                            methodName = hms.Messages.get("ENN_None");
                        else methodName = methodType.getDisplayName();

                        entry.setName(methodName);

                        final hms.NodeData data = new hms.NodeData(hms.NodeType.EROSION, entry);
                        final ProjectListTreeNode newNode = new ProjectListTreeNode(data);

                        // Erosion goes last, where the tree builder puts it.
                        treeModel.insertNodeInto(newNode, childNode, childNode.getChildCount());
                    }
                } else if (nodeData.getType().equals(hms.NodeType.REACH) && (childNode.getChildCount() > 0)) {
                    if (!ProjectTreeBuilder.hasSedimentChild(childNode)) {
                        final hms.model.basin.BasinModel basinElement;
                        basinElement = (hms.model.basin.BasinModel) basinModel.getElement(nodeData.getEntry().getName());

                        // A reach with no sediment method shows as UNSPECIFIED.
                        hms.model.basin.sediment.SedimentMethod sedimentMethod = basinElement.getSedimentType();

                        final hms.model.project.ProjectEntry entry = new hms.model.project.ProjectEntry();
                        // Starts empty, so a sediment method not matched by the chain below
                        // produces a node with an empty name.
                        String methodName = "";
                        if (sedimentMethod.equals(hms.model.basin.sediment.SedimentMethod.UNSPECIFIED))
                            methodName = hms.Messages.get("HSN_None");
                        else if (sedimentMethod.equals(hms.model.basin.sediment.SedimentMethod.FISCHER))
                            methodName = hms.Messages.get("HFD_Name");
                        else if (sedimentMethod.equals(hms.model.basin.sediment.SedimentMethod.LINEAR_RESERVOIR))
                            methodName = hms.Messages.get("HLR_Name");
                        else if (sedimentMethod.equals(hms.model.basin.sediment.SedimentMethod.MUSKINGUM))
                            methodName = hms.Messages.get("HMR_Name");
                        else if (sedimentMethod.equals(hms.model.basin.sediment.SedimentMethod.SWAT))
                            methodName = hms.Messages.get("HVR_Name");
                        else if (sedimentMethod.equals(hms.model.basin.sediment.SedimentMethod.NONE))
                            methodName = hms.Messages.get("HUE_Name");
                        entry.setName(methodName);

                        final hms.NodeData data = new hms.NodeData(hms.NodeType.CHANNELSEDIMENT, entry);
                        final ProjectListTreeNode newNode = new ProjectListTreeNode(data);

                        // Inserted at index 2, which assumes the reach node already holds at least
                        // two children.
                        treeModel.insertNodeInto(newNode, childNode, 2);
                    }
                } else if (nodeData.getType().equals(hms.NodeType.DIVERSION) && (childNode.getChildCount() > 0)) {
                    if (!ProjectTreeBuilder.hasSedimentChild(childNode)) {
                        final hms.model.basin.Diversion basinElement;
                        basinElement = (hms.model.basin.Diversion) basinModel.getElement(nodeData.getEntry().getName());

                        final hms.model.project.ProjectEntry entry = new hms.model.project.ProjectEntry();
                        // ZERO is the fallback: if getSediment() returns null, the chained call
                        // throws, the NullPointerException is caught, and ZERO stays.
                        hms.model.basin.diverter.SedimentMethod methodType = hms.model.basin.diverter.SedimentMethod.ZERO;
                        try {
                            methodType = basinElement.getSediment().getMethodType();
                        } catch (final NullPointerException nptr) {
                            /* default = zero */
                        }

                        String methodName = "";
                        // UNSPECIFIED and ZERO both map to the DSN_None label, and an unmatched
                        // method leaves the name empty.
                        if (methodType.equals(hms.model.basin.diverter.SedimentMethod.UNSPECIFIED)) methodName = hms.Messages.get("DSN_None");
                        else if (methodType.equals(hms.model.basin.diverter.SedimentMethod.ZERO)) methodName = hms.Messages.get("DSN_None");
                        else if (methodType.equals(hms.model.basin.diverter.SedimentMethod.EFFICIENCY)) methodName = hms.Messages.get("DPE_Name");
                        else if (methodType.equals(hms.model.basin.diverter.SedimentMethod.SPECIFIED_LOAD)) methodName = hms.Messages.get("DSD_Name");
                        entry.setName(methodName);

                        final hms.NodeData data = new hms.NodeData(hms.NodeType.DIVERSION_SEDIMENT, entry);
                        final ProjectListTreeNode newNode = new ProjectListTreeNode(data);

                        // Placed at index 1, directly after the diversion's first child.
                        treeModel.insertNodeInto(newNode, childNode, 1);
                    }
                } else if (nodeData.getType().equals(hms.NodeType.SOURCE) && (childNode.getChildCount() > 0)) {
                    if (!ProjectTreeBuilder.hasSedimentChild(childNode)) {
                        final hms.model.basin.SourceBasin basinElement;
                        basinElement = (hms.model.basin.SourceBasin) basinModel.getElement(nodeData.getEntry().getName());

                        final hms.model.project.ProjectEntry entry = new hms.model.project.ProjectEntry();
                        // Same fallback as for diversions: a null sediment method object leaves
                        // ZERO in place.
                        hms.model.basin.SedimentMethod methodType = hms.model.basin.SedimentMethod.ZERO;
                        try {
                            methodType = basinElement.getSedimentMethod().getMethodType();
                        } catch (final NullPointerException nptr) {
                            /* default = zero */
                        }

                        String methodName = "";
                        // UNSPECIFIED and ZERO share the SSZ_None label.
                        if (methodType.equals(hms.model.basin.SedimentMethod.UNSPECIFIED)) methodName = hms.Messages.get("SSZ_None");
                        else if (methodType.equals(hms.model.basin.SedimentMethod.ZERO)) methodName = hms.Messages.get("SSZ_None");
                        else if (methodType.equals(hms.model.basin.SedimentMethod.ANNUAL_LOAD)) methodName = hms.Messages.get("SSA_Name");
                        else if (methodType.equals(hms.model.basin.SedimentMethod.GAGE_SEDIMENT)) methodName = hms.Messages.get("SSG_Name");
                        entry.setName(methodName);

                        final hms.NodeData data = new hms.NodeData(hms.NodeType.SOURCE_SEDIMENT, entry);
                        final ProjectListTreeNode newNode = new ProjectListTreeNode(data);

                        treeModel.insertNodeInto(newNode, childNode, 1);
                    }
                } else if (nodeData.getType().equals(hms.NodeType.RESERVOIR) && (childNode.getChildCount() > 0)) {
                    if (!ProjectTreeBuilder.hasSedimentChild(childNode)) {
                        final hms.model.basin.Reservoir basinElement;
                        basinElement = (hms.model.basin.Reservoir) basinModel.getElement(nodeData.getEntry().getName());

                        final hms.model.project.ProjectEntry entry = new hms.model.project.ProjectEntry();
                        // A null sediment trap is caught here and leaves ZERO in place.
                        hms.model.basin.reservoir.SedimentMethod methodType = hms.model.basin.reservoir.SedimentMethod.ZERO;
                        try {
                            methodType = basinElement.getSedimentTrap().getMethodType();
                        } catch (final NullPointerException nptr) {
                            /* default = zero */
                        }

                        String methodName = "";
                        // UNSPECIFIED and PASS_THROUGH both use RSZ_Name, ZERO uses RSC_Name, and
                        // SPECIFIED_RELEASE uses RSS_Name; any other value leaves the name empty.
                        if (methodType.equals(hms.model.basin.reservoir.SedimentMethod.UNSPECIFIED)) methodName = hms.Messages.get("RSZ_Name");
                        else if (methodType.equals(hms.model.basin.reservoir.SedimentMethod.ZERO)) methodName = hms.Messages.get("RSC_Name");
                        else if (methodType.equals(hms.model.basin.reservoir.SedimentMethod.PASS_THROUGH)) methodName = hms.Messages.get("RSZ_Name");
                        else if (methodType.equals(hms.model.basin.reservoir.SedimentMethod.SPECIFIED_RELEASE)) methodName = hms.Messages.get("RSS_Name");
                        entry.setName(methodName);

                        final hms.NodeData data = new hms.NodeData(hms.NodeType.RESERVOIR_SEDIMENT, entry);
                        final ProjectListTreeNode newNode = new ProjectListTreeNode(data);

                        // Appended as the last child of the reservoir node.
                        treeModel.insertNodeInto(newNode, childNode, childNode.getChildCount());
                    }
                }
            }
        } finally {
            // Drops the local reference to the acquired model before the proxy is released.
            basinModel = null;
            proxy.release();
        }
    }
}
