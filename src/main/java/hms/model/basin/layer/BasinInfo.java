/*
 * Stores a named break point with an optional description and x and y coordinates, using
 * -Float.MAX_VALUE (widened to double) as the marker for an undefined coordinate. Equality and
 * ordering go by name through the collator from DataUtil. readEntries consumes the description and
 * coordinate records that isBreakPointKey recognises, and writeSummary writes them back.
 * hasCoordinates and toPoint treat a point as defined only when neither coordinate holds the
 * marker.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.model.data.DataUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Represents the coordinates for a break point in this project. Coordinates do not store the
 * projection or coordinate system in use.
 */
public class BasinInfo implements Comparable {

  private static Logger LOGGER = Logger.getLogger(BasinInfo.class.getName());

  private String name;
  private String description;
  private double xCoord;
  private double yCoord;

  /**
   * Create coordinates representing an undefined point.
   *
   * @param newName The name of the coordinates.
   */
  public BasinInfo(String newName) {
    // Both coordinates hold the marker, so hasCoordinates is false and toPoint returns null until
    // setCoordinates is called.
    this(newName, -Float.MAX_VALUE, -Float.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param newName The name of the coordinates.
   * @param newXCoord The x coordinate.
   * @param newYCoord The y coordinate.
   */
  public BasinInfo(String newName, double newXCoord,
    double newYCoord) {

    this.name = newName;
    this.description = "";
    this.xCoord = newXCoord;
    this.yCoord = newYCoord;
  }

  /**
   * Copy constructor.
   *
   * @param other The item to copy.
   */
  public BasinInfo(BasinInfo other) {

    // The description is set after construction because the three-argument constructor starts it
    // as an empty string.
    this(other.getName(), other.getX(), other.getY());
    setDescription(other.getDescription());
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  public int compareByName(BasinInfo other) {
    String firstName = this.getName();
    String otherName = other.getName();
    // Comparison uses the collator from DataUtil rather than String.compareTo, so the order
    // follows that collator's rules.
    return DataUtil.getCollator().compare(firstName, otherName);
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    try {
      BasinInfo other2 = (BasinInfo) other;
      // Names count as equal when the collator says so; an object that is not a BasinInfo is
      // logged and gives false.
      return DataUtil.getCollator().equals(this.name, other2.getName());
    } catch (ClassCastException exPointAsObject) {
      LOGGER.log(Level.SEVERE, exPointAsObject, exPointAsObject::getMessage);
      return false;
    }
  }

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder();

    sb.append("Name=");
    sb.append(name);

    try {
      // A null description is skipped, so only the name and coordinates are printed.
      if (this.description.length() > 0) {
        sb.append("Description=");
        sb.append(this.description);
      }
    } catch (java.lang.NullPointerException expnDescr) {
      LOGGER.log(Level.SEVERE, expnDescr, expnDescr::getMessage);
    }

    sb.append(" XCoord=");
    // Exact comparison with the marker works because both sides come from the same float constant;
    // a marker coordinate prints as "Undefined".
    if (this.xCoord != -Float.MAX_VALUE) {
      sb.append(Double.toString(this.xCoord));
    } else {
      sb.append("Undefined");
    }

    sb.append(" YCoord=");
    if (this.yCoord != -Float.MAX_VALUE) {
      sb.append(Double.toString(this.yCoord));
    } else {
      sb.append("Undefined");
    }

    return sb.toString();
  }

  /**
   * Gets the coordinate name.
   *
   * @return The name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Gets the coordinate's description.
   *
   * @return The description.
   */
  public String getDescription() {
    return this.description;
  }

  /**
   * Sets the coordinate's description.
   *
   * @param newDesription The new description.
   * @return True if the description was set, false if not.
   */
  public boolean setDescription(String newDesription) {

    boolean bSet = false;

    // Returns true only when the value actually changes, with null treated as a value; for
    // example, "" to null returns true, while "a" to "a" returns false.
    if (this.description == null && newDesription == null) {
      // nothing to do
    } else if (this.description != null && newDesription != null && this.description.equals(newDesription)) {
      // nothing to do
    } else {
      this.description = newDesription;
      bSet = true;
    }

    return bSet;
  }

  @JsonIgnore
  public boolean hasCoordinates() {

    // A single marker coordinate is enough to make the point undefined, so (5.0, marker) has no
    // coordinates.
    if (this.xCoord == -Float.MAX_VALUE || this.yCoord == -Float.MAX_VALUE) {
      return false;
    }
    return true;
  }

  public double getX() {
    return this.xCoord;
  }

  public double getY() {
    return this.yCoord;
  }

  @JsonIgnore
  public Point toPoint() {

    if (hasCoordinates()) {

      // A default GeometryFactory is made on each call; the point carries no coordinate system.
      Coordinate xy = new Coordinate(this.xCoord, this.yCoord);

      GeometryFactory factory = new GeometryFactory();

      return factory.createPoint(xy);
    }

    return null;
  }

  /**
   * Sets the coordinates.
   *
   * @param newXCoord The x coordinate.
   * @param newYCoord The y coordinate.
   * @return True if the coordinates were set, false if not.
   */
  public boolean setCoordinates(double newXCoord, double newYCoord) {

    boolean bSet = false;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0; moving (1, 2) to
    // (1, 3) changes only y and returns true.
    if (Double.compare(this.xCoord, newXCoord) != 0) {
      this.xCoord = newXCoord;
      bSet = true;
    }

    if (Double.compare(this.yCoord, newYCoord) != 0) {
      this.yCoord = newYCoord;
      bSet = true;
    }

    return bSet;
  }

  void writeSummary(PrintWriter writer) {

    writer.println("     Break Point: " + this.name);

    try {
      if (this.description.length() > 0) {
        writer.println("          Description: " + this.description);
      }
    } catch (java.lang.NullPointerException expnDescr) {
      LOGGER.log(Level.SEVERE, expnDescr, expnDescr::getMessage);
    }

    // The raw values are written, so an undefined coordinate prints the marker value itself rather
    // than "Undefined".
    writer.println("          X Coordinate: " + Double.toString(this.xCoord));
    writer.println("          Y Coordinate: " + Double.toString(this.yCoord));

    writer.println("     End Break Point:");

  }

  void readEntries(List<ParsedLine> fileLines) {

    double newXCoord = -Float.MAX_VALUE;
    double newYCoord = -Float.MAX_VALUE;

    // Unlike the layer readers, this loop does not skip lines that are already used, and it reads
    // every Description, XCoordinate and YCoordinate line, so the last valid one of each wins.
    for (ParsedLine parsedLine : fileLines) {

      if (parsedLine.key.equalsIgnoreCase("Description")) {

        setDescription(parsedLine.value);

        parsedLine.used = true;
        continue;
      }

      if (parsedLine.key.equalsIgnoreCase("XCoordinate")) {

        try {

          newXCoord = Double.parseDouble(parsedLine.value);

          parsedLine.used = true;
          continue;

        } catch (NumberFormatException exception) {
          // An unparseable coordinate is logged and its line stays unused, and the coordinate
          // keeps the marker value.
          LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
          continue;
        }

      }

      if (parsedLine.key.equalsIgnoreCase("YCoordinate")) {

        try {

          newYCoord = Double.parseDouble(parsedLine.value);

          parsedLine.used = true;

        } catch (NumberFormatException exception) {
          LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
          continue;
        }

      }
    }

    // The coordinates are applied only when both were parsed, so a file with only XCoordinate
    // leaves the existing pair unchanged.
    if (newXCoord != -Float.MAX_VALUE && newYCoord != -Float.MAX_VALUE) {
      setCoordinates(newXCoord, newYCoord);
    }

  }

  /**
   * Recognises the same three keys that readEntries consumes.
   */
  static boolean isBreakPointKey(ParsedLine parsedLine) {

    if (parsedLine.key.equalsIgnoreCase("Description")) {
      return true;
    }

    if (parsedLine.key.equalsIgnoreCase("XCoordinate")) {
      return true;
    }

    if (parsedLine.key.equalsIgnoreCase("YCoordinate")) {
      return true;
    }

    return false;

  }

  @Override
  public int compareTo(Object o) {
    // Passing anything but a BasinInfo throws ClassCastException from the cast.
    return compareByName((BasinInfo) o);
  }
}
