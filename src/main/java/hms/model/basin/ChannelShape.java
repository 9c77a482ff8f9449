/*
 * Lists the cross-section shapes a channel can take, each carrying a display label that toString
 * returns in place of the constant name.
 */
package hms.model.basin;

/**
 * Type of cross-section for channel.
 */
public enum ChannelShape {

  CIRCULAR("Circular"),
  DEEP("Deep"),
  EIGHT_POINT("Eight Point"),
  RECTANGLE("Rectangle"),
  TRAPEZOID("Trapezoid"),
  TRIANGLE("Triangle"),
  UNSPECIFIED_SHAPE("Unspecified");

  private String _internalName;

  private ChannelShape(String name) {
    this._internalName = name;
  }

  @Override
  public String toString() {
    return this._internalName;
  }
  
}
