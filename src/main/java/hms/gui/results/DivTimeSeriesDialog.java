package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ComputeBase;

/**
 * Dialog that shows the diversion time series results.
 */
public class DivTimeSeriesDialog extends TimeSeriesInternalFrame
{

  /**
   * Constructor.
   */
  public DivTimeSeriesDialog(ComputeBase base, String computeVariant, String computePoint, String key)
  {
    super(base, computeVariant, computePoint, key);
  }

  @Override
  public void buildContent()
  {

    // The title, content and visibility are all set inside one event-thread task, so the dialog is
    // never shown half built.
    SwingUtilities.invokeLater(() -> {

      // Set title.
      final String s = Messages.getString("DivTS_Title");
      Object[] args = new Object[1];
      args[0] = tableId;
      setTitle(MessageFormat.format(s, args));

      // Get this dialog's content pane.
      Container contentPane = getContentPane();

      // Remove all components.
      contentPane.removeAll();

      // Construct simulation result panel.
      content = new DivTimeSeriesPanel(this, project, label, keyName, tableId);
      // Any earlier panel was removed above, so the pane holds only this one.
      contentPane.add(content);

      // Pack the content.
      sizeToParent();

      // Finally, show dialog.
      setVisible(true);
      getContentPane().setVisible(true);

    });

  }  // buildContent


}// DivTimeSeriesDialog
