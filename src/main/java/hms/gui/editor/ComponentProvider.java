package hms.gui.editor;

import java.awt.Component;

import javax.swing.JTable;

/**
 * An editor section that hands its components to the panel laying it out,
 * in display order (rows of label, field and a third cell).
 */
public interface ComponentProvider {

    Component[] getComponents();

    /**
     * The table shown below the components; sections without one give null and the panel shows
     * an empty table area.
     */
    default JTable getTable() {
        return null;
    }

    /**
     * Reads the model into the components again. Sections whose components follow the model
     * through their own listeners have nothing to re-read.
     */
    default void updateFields() {
    }
}
