package hms.gui.editor;

import java.awt.Component;

/**
 * An editor section that hands its components to the panel laying it out,
 * in display order (rows of label, field and a third cell).
 */
public interface ComponentProvider {

    Component[] getComponents();
}
