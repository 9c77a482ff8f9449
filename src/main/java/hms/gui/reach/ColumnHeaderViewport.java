/*
 * Column-header viewport whose preferred height is 2.75 times the default for subbasin tables and
 * twice the default for any other type, so multi-line headers are not clipped.
 */
package hms.gui.reach;

import hms.model.project.ElementType;

import java.awt.Dimension;

import javax.swing.JViewport;

class ColumnHeaderViewport extends JViewport {

    final CharacteristicsDialog dialog;

    ColumnHeaderViewport(CharacteristicsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();

        if (dialog.componentType.equals(ElementType.SUBBASIN)) {

            // For example, a 20-pixel default header becomes 55 pixels; the cast truncates any
            // fraction.
            size.height = ((int) (size.getHeight() * 2.75));
        } else {
            size.height = ((int) (size.getHeight() * 2));

        }

        return size;
    }

}
