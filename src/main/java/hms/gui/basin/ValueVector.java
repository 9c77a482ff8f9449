package hms.gui.basin;

/**
 * A meteorologic model panel of the explorer's editor area: like the met panels of this package it
 * shows the model's name and reloads from the model on request (see Editable).
 */
public interface ValueVector extends Editable {
}
