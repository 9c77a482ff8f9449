/*
 * Leaf tree node pairing a name with one double fixed at construction; both child methods throw
 * UnsupportedOperationException.
 */
package hms.model.basin;

public class DoubleValueNode implements TreeNode {

	private String name;
	private double value;

	public DoubleValueNode(String key, double data) {
		name = key;
		value = data;
	}

	@Override
	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	@Override
	public void addChild(TreeNode child) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TreeNode getChild(String name) {
		throw new UnsupportedOperationException();
	}
}
