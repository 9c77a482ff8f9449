/*
 * Draws a label as a blue hyperlink that opens its stored link in the system browser when clicked.
 * initialize turns on mouse events so processMouseEvent receives clicks and hover events: entering
 * sets the underlined flag and the hand cursor, exiting clears both, and each calls repaint so
 * paint adds or removes the underline. underlineMode is 1 after initialize, which gives
 * underlining on hover only; paint also draws the line whenever the mode is 2.
 */
package hms.gui.dsspath;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

/**
 * Displays a label as a hyperlink.
 *
 */
public class LinkLabel extends JLabel {

    private boolean underlined;

    private String link;

    private int underlineMode;

    private Color linkColor;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public LinkLabel() {
        super();
        initialize();
    }

    public LinkLabel(String text) {
        super(text);
        initialize();
    }

    private void initialize() {
        underlined = false;
        link = "";
        underlineMode = 1;
        linkColor = Color.blue;
        // enableEvents lets processMouseEvent receive mouse events even when no MouseListener is
        // registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        setForeground(linkColor);
    }
    // </editor-fold>

    private void setUnderlined(boolean state) {
        underlined = state;
    }

    /**
     * The string is only parsed as a URI on a click, so a malformed link is caught there and the
     * click does nothing.
     */
    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void paint(Graphics g) {

        super.paint(g);

        // Draw underline
        if (underlined || underlineMode == 2) {
            Color origColor = g.getColor();
            Graphics2D g2 = (Graphics2D) g;
            FontMetrics fm = g2.getFontMetrics(this.getFont());
            int stringWidth = fm.stringWidth(this.getText());
            g.setColor(linkColor);
            // The line runs along the bottom pixel row, 2 pixels in from each end, and its length
            // follows the text width in the label's font, not the label width; e.g. text 80 pixels
            // wide gives x from 2 to 78.
            g.drawLine(2, this.getHeight() - 1, stringWidth - 2,
                    this.getHeight() - 1);
            g.setColor(origColor);
        }
    }

    @Override
    public void processMouseEvent(MouseEvent me) {

        // Click on link
        final int mouseClicked = 0x000001f4; // MouseEvent.MOUSE_CLICKED;
        final int mouseEntered = 0x000001f8; // MouseEvent.MOUSE_ENTERED
        final int mouseExited = 0x000001f9; // MouseEvent.MOUSE_EXITED

        if (me.getID() == mouseClicked) {
            try {
                // Browsing is skipped without notice when the desktop or its browse action is
                // unsupported, and URI or IO failures are swallowed.
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    if (desktop.isSupported(Desktop.Action.BROWSE)) {
                        desktop.browse(new URI(link));
                    }
                }
            } catch (URISyntaxException | IOException ingore) {
            }
        } // Highlight underline
        else if (me.getID() == mouseEntered) {
            if (underlineMode == 1) {
                setUnderlined(true);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
        } // Not highlight underline
        else if (me.getID() == mouseExited) {
            // Exit clears the flag in every mode; with mode 2 paint still draws the line.
            setUnderlined(false);
            setCursor(Cursor.getDefaultCursor());
            repaint();
        }

        // Pass events along
        super.processMouseEvent(me);

    }

}
