/*
 * Unchecked exception whose message carries the descriptor's key and which keeps the given
 * ConfigurableTable in a package-visible field.
 */
package hms;

import hms.model.Descriptor;

public class MissingDimensionConverterException extends RuntimeException {

  final ConfigurableTable converter;

  public MissingDimensionConverterException(ConfigurableTable converter, Descriptor dam1ss) {
    super("Missing Dimension Converter For Parameter: " + dam1ss.getKey());
    this.converter = converter;
  }
}
