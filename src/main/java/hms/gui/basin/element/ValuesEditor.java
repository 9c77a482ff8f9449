/*
 * Builds a three-component row from a ParameterRowBuilder: a label with tooltip, a value field
 * showing the builder's value that the user cannot edit, and an icon button wired to the builder's
 * action. Callers start from builder(), chain its setters, call build(), then place
 * getComponents().
 */
package hms.gui.basin.element;

import hms.IconStore;
import hms.gui.ComponentLinker;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.Component;

import javax.swing.JButton;

/**
 * A read-only value row with an edit button.
 */
public class ValuesEditor {
  private final FormLabel nameField;
  private final ValueField valueField;
  private final JButton editButton;

  ValuesEditor(ParameterRowBuilder builder) {
    nameField = new FormLabel(builder.label);
    nameField.setToolTipText(builder.tooltip);
    valueField = new ValueField(DataFormats.largeBlock.getSize());
    valueField.resetText(builder.value);
    // The value is shown here but can only be changed through the edit button's action.
    valueField.setEditable(false);
    editButton = new JButton(IconStore.getIcon("DIALOG_Edit"));
    editButton.addActionListener(builder.action);
    ComponentLinker.sizeButtonLike(editButton, valueField);
  }

  /**
   * Returns the components in row order: label, value field, then button.
   */
  public Component[] getComponents() {
    return new Component[] {nameField, valueField, editButton};
  }

  /**
   * Creates the parameter row builder.
   *
   * @return the builder
   */
  public static ParameterRowBuilder builder() {
    return new ParameterRowBuilder();
  }
}
