/*
 * JCheckBox subclass that adds no fields or behaviour.
 */
package hms.gui.table.editor;

import javax.swing.JCheckBox;

public class StyledCheckBox extends JCheckBox {
}
