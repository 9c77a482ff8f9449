package hms.gui.dsspath;

import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * A {@link JTextArea} with a modified
 * {@link #getPreferredScrollableViewportSize} method so that the
 * viewport is a bit smaller than normal.
 */
class DescriptionTextArea extends JTextArea
{
    /**
     * The object that controls this {@link DescriptionTextArea}.
     */
    final FileChooserAccessory owner;

    /**
     * The only constructor that should be invoked for
     * {@link DescriptionTextArea} objects.
     *
     * @param owner The object that controls this
     *              {@link DescriptionTextArea}.
     */
    DescriptionTextArea(FileChooserAccessory owner) {
        super();
        this.owner = owner;
    }

    /**
     * Gets the preferred size of the viewport.
     *
     * @return the {@code preferredSize} of a {@link javax.swing.JViewport}
     * whose view is this {@link javax.swing.Scrollable}.
     *
     * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        // Only the width is fixed, at 160 pixels, whatever the text. The height still comes from
        // the superclass.
        size.width = 160;
        return size;
    }

}
