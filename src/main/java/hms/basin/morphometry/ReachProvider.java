package hms.basin.morphometry;

import java.util.List;

import hms.data.io.AttributeValue;

/**
 * A provider of basin reach definitions.
 */
public interface ReachProvider {

  /**
   * Returns the attribute values of the element, for writing out.
   *
   * @return list of {@code AttributeValue} elements.
   */
  List<AttributeValue> getAttributes();
}
