/*
 * Placeholder transport panel for potentials that are not KronePartheniadesPotential: no rows,
 * never modified, and dispose and apply do nothing.
 */
package hms.gui.basin.editor;

import java.awt.Component;

public class EmptySedimentPanel
        extends SedimentTransportPanel
{
    @Override
    public void dispose() {
    }

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }
}
