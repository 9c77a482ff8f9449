/*
 * Named tree node that keeps its children in a map keyed by each child's name, so a later child
 * with the same name replaces the earlier one and unknown names return null.
 */
package hms.model.basin;

import java.util.HashMap;
import java.util.Map;

public class ContainerNode implements TreeNode {

	private String name;
	private String label;
	private Map<String, TreeNode> children;

	public ContainerNode(String key) {
		name = key;
		label = "";
		children = new HashMap<String, TreeNode>();
	}

	@Override
	public String getName() {
		return name;
	}

	public void setLabel(String text) {
		label = text;
	}

	@Override
	public TreeNode getChild(String key) {
		return children.get(key);
	}

	@Override
	public void addChild(TreeNode node) {
		children.put(node.getName(), node);
	}

	public void addValue(DoubleValueNode value) {
		children.put(value.getName(), value);
	}
}
