/*
 * Holds an empty main method; running it does nothing.
 */
package hms.model;

public class TestModel {

	public static void main(String[] args) {
	}

}
