/*
 * Named tree node whose children are looked up by name.
 */
package hms.model.basin;

public interface TreeNode {

	String getName();

	void addChild(TreeNode child);

	TreeNode getChild(String name);
}
