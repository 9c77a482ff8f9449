package hms.gui.basin.grid;

import hms.Messages;
import hms.gui.ComponentLinker;
import hms.gui.Disposable2;
import hms.gui.basin.Applicable;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.button.CoordinateCalcButton;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;
import hms.util.SafeRunner;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * Subpanel for editing the coordinates of a grid.
 * </p>
 * Modification tracking and notification:
 * <ul>
 * <li>{@link #isModified()} returns {@code true} if this panel is out of date with the grid.</li>
 * <li>{@link #apply()} applies changes made on this panel and notifies the grid.</li>
 * </ul>
 *
 * @see GridParameterPanel
 */
public class CoordinatePanel implements //@formatter:off
    ComponentProvider,  //
    Applicable,         //
    Disposable,         //
    Disposable2 {       //@formatter:on

  /** Grid whose coordinates this panel can edit. */
  private final CropGrid model;
  /** Model listener that monitors coordinate changes. */
  private final CropGridListener modelListener;

  /** Label displayed next to the {@link #xField}. */
  private FormLabel xLabel;
  /** Field with the grid's current x-coordinate. */
  private ValueField xField;
  /** Button for recalculating the x-coordinate. */
  private CoordinateCalcButton xPicker;

  /** Label displayed next to the {@link #yField}. */
  private FormLabel yLabel;
  /** Field with the grid's current y-coordinate. */
  private ValueField yField;
  /** Button for recalculating the y-coordinate. */
  private CoordinateCalcButton yPicker;

  /**
   * Create a grid coordinate panel for editing the given grid's coordinates.
   *
   * @param model Grid with editable coordinates.
   */
  CoordinatePanel(final CropGrid model) {
    this.model = model;
    this.modelListener = this.createModelListener();

    this.initialize();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose() {
    this.modelListener.dispose();
  }

  private CropGridListener createModelListener() {
    return new CoordinateListener(this, this.model);
  }

  /**
   * Establish the layout for and setup each component in the grid panel.
   */
  private void initialize() {
    this.initCoordinates();
  }

  /**
   * Establish the layout for and setup each component in the coordinates group.
   */
  private void initCoordinates() {
    this.xLabel = new FormLabel(Messages.get("Grid_X_L"));
    this.xLabel.setToolTipText(Messages.get("Grid_X_TT"));
    this.xField = new ValueField(DataFormats.COORDINATE.columns());
    this.refreshX();

    this.yLabel = new FormLabel(Messages.get("Grid_Y_L"));
    this.yLabel.setToolTipText(Messages.get("Grid_Y_TT"));
    this.yField = new ValueField(DataFormats.COORDINATE.columns());
    this.refreshY();

    // Both buttons get both fields, since recalculating one coordinate may need the other.
    this.xPicker = new CoordinateCalcButton(this.model, this.xField, this.yField);
    ComponentLinker.link(this.xPicker, this.xField);
    // SafeRunner wraps the update; whatever it does when that update fails is up to it.
    this.xPicker.addActionListener((event) -> SafeRunner.run(this.xPicker::updateX));

    this.yPicker = new CoordinateCalcButton(this.model, this.xField, this.yField);
    ComponentLinker.link(this.yPicker, this.yField);
    this.yPicker.addActionListener((event) -> SafeRunner.run(this.yPicker::updateY));
  }

  /**
   * Refresh the x-coordinate field to reflect whenever it changes.
   */
  final void refreshX() {
    final String coordinateText = CoordinateCalcButton.formatCoordinate(this.model.getCoordinate().getX());
    this.xField.setInitialText(coordinateText);
  }

  /**
   * Refresh the y-coordinate field to reflect whenever it changes.
   */
  final void refreshY() {
    final String coordinateText = CoordinateCalcButton.formatCoordinate(this.model.getCoordinate().getY());
    this.yField.setInitialText(coordinateText);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Component[] getComponents() {
    final List<Component> list = new ArrayList<>();
    // When the data type has no coordinates this returns an empty array, though the fields still
    // exist.
    if (this.model.getDataType().hasCoordinates()) {
      list.addAll(this.xComponents());
      list.addAll(this.yComponents());
    }

    return list.toArray(Component[]::new);
  }

  private List<Component> xComponents() {
    return List.of(this.xLabel, this.xField, this.xPicker);
  }

  private List<Component> yComponents() {
    return List.of(this.yLabel, this.yField, this.yPicker);
  }

  /**
   * Determine whether either coordinate field has been modified.
   *
   * @return Whether this tab has been modified.
   */
  @Override
  public boolean isModified() {
    final boolean xModified = this.xField.isModified();
    final boolean yModified = this.yField.isModified();

    return xModified || yModified;
  }

  /**
   * Persist this grid's coordinates.
   */
  @Override
  public void apply() {
    // Text that cannot be parsed becomes NaN instead of throwing, so apply always stores a
    // coordinate.
    final double x = parseNumber(this.xField.getText());
    final double y = parseNumber(this.yField.getText());
    final Coordinate coordinate = new Coordinate(x, y);
    this.model.setCoordinate(coordinate);
  }

  /**
   * Returns {@code double} {@link Double#NaN} if the string cannot be parsed.
   */
  private static double parseNumber(final String text) {
    double number;

    try {
      number = Double.parseDouble(text);
    } catch (final Exception error) {
      number = Double.NaN;
    }

    return number;
  }

}
