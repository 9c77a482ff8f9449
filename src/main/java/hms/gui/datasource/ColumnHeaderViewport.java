/*
 * Column header viewport that reports twice the usual preferred height, so a 20-pixel header is
 * laid out 40 pixels tall.
 */
package hms.gui.datasource;

import java.awt.Dimension;

import javax.swing.JViewport;

class ColumnHeaderViewport extends JViewport {

  final DataSourceDialog owner;

  ColumnHeaderViewport(DataSourceDialog dialog) {
    this.owner = dialog;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.height = (int) (d.getHeight() * 2);
    return d;
  }
}
