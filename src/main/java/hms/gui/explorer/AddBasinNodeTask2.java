package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;
import hms.model.project.ProjectEntry;

// Update tree explorer with the new basin element node.
public class AddBasinNodeTask2 extends ExplorerTask {
	private String basinName;
	private String name;

	public AddBasinNodeTask2(String watershedName, String name) {
		this.basinName = watershedName;
		this.name = name;
	}

	@Override
	public void run() {
		// If no basin node has this name, or its element nodes are not built yet (they are built in
		// full when the node is opened), the task does nothing. The basin open in the explorer has
		// its nodes built, even while it has none.
		ProjectListTreeNode basinNode = getNodeManager().findBasinChild(basinName);
		if (basinNode != null && (basinNode.getChildCount() > 0 || getProject().getBasinProxy(basinName) == getExplorer().getBasinProxy2())) {
			BasinModel3 basinProxy = getProject().getBasinProxy(basinName);

			// Every acquireModel is paired with the release in the finally block, so the proxy is
			// released even if building the node throws.
			BasinModel2 basin = basinProxy.acquireModel();
			try {
				BasinElement2 element = basin.findElementByName(name);

				// Get index of the element in the basin model.
				int index = basin.getElements().indexOf(element);
				if (index >= 0) {
					ProjectEntry entry = new ProjectEntry();

					entry.setName(element.getName());
					// The entry type holds the element's path.
					entry.setType(element.getPath());

					ProjectListTreeNode newNode = null;

					if (element.getElementType().equals(ElementType.SUBBASIN)) {
						NodeData data = new NodeData(NodeType.SUBBASIN, entry);
						// The node's checkbox mirrors whether the element is enabled.
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);

						// Add all subbasin objects.
						ProjectTreeBuilder.addElementNodes(getNodeManager(), newNode, basin, element);
					} else if (element.getElementType().equals(ElementType.REACH)) {
						NodeData data = new NodeData(NodeType.REACH, entry);
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);

						// Add all route objects.
						ProjectTreeBuilder.addRouteNodes(getNodeManager(), newNode, basin, element);
					} else if (element.getElementType().equals(ElementType.RESERVOIR)) {
						NodeData data = new NodeData(NodeType.RESERVOIR, entry);
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);

						// Add all reservoir objects.
						ProjectTreeBuilder.addReservoirNodes(getNodeManager(), newNode, basin, element);
					} else if (element.getElementType().equals(ElementType.DIVERSION)) {
						NodeData data = new NodeData(NodeType.DIVERSION, entry);
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);
					} else if (element.getElementType().equals(ElementType.JUNCTION)) {
						NodeData data = new NodeData(NodeType.JUNCTION, entry);
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);
					} else if (element.getElementType().equals(ElementType.SOURCE)) {
						NodeData data = new NodeData(NodeType.SOURCE, entry);
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);
					} else if (element.getElementType().equals(ElementType.SINK)) {
						NodeData data = new NodeData(NodeType.SINK, entry);
						data.setChecked(element.isEnabled());

						newNode = new ProjectListTreeNode(data);
					}

					ProjectTreeModel treeModel = (ProjectTreeModel) getNodeManager().getModel();
					// An element past the nodes there are (the nodes of elements added or renamed
					// before it are still to come) is appended; the basin's sort puts it in place.
					treeModel.insertNodeInto(newNode, basinNode, Math.min(index, basinNode.getChildCount()));
				}
			} finally {
				// The model reference is dropped before the proxy is released.
				basin = null;

				basinProxy.release();
				basinProxy = null;
			}
		}
	}
}
