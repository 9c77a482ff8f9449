/*
 * Collects a label, tooltip, value and edit action through chained setters that return this
 * builder, then hands itself to ValuesEditor to make the row.
 */
package hms.gui.basin.element;

import java.awt.event.ActionListener;

/**
 * Builds a value row with an edit button.
 */
public class ParameterRowBuilder {
  /**
   * Package-private so the ValuesEditor constructor can read these directly; any field left unset
   * stays null.
   */
  String label;
  String tooltip;
  String value;
  ActionListener action;

  public ParameterRowBuilder withLabel(String label) {
    this.label = label;
    return this;
  }

  public ParameterRowBuilder withTooltip(String tooltip) {
    this.tooltip = tooltip;
    return this;
  }

  public ParameterRowBuilder withValue(String value) {
    this.value = value;
    return this;
  }

  public ParameterRowBuilder withAction(ActionListener action) {
    this.action = action;
    return this;
  }

  public ValuesEditor build() {
    return new ValuesEditor(this);
  }
}
