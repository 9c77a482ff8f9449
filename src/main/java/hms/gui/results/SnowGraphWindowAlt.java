/*
 * Opens a frame that holds a SnowTemperatureGraph, titled from the description. Unlike
 * SnowGraphWindow, it adds no toolbar and sizes itself to its parent. The graph is initialized
 * only after it is in the content pane and the frame has been sized.
 */
package hms.gui.results;

import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class SnowGraphWindowAlt extends BaseResultFrame {
	@Override
	public void initContents() {
		SwingUtilities.invokeLater(() -> {
            setTitle(MessageFormat.format(hms.Messages.getText("SubSnowGraph_Title"), description));
            Container container = getContentPane();
            panel = new SnowTemperatureGraph(SnowGraphWindowAlt.this, project, name, shortName, description);
            container.add(panel);
            sizeToParent();
            panel.initialize();
            setVisible(true);
            container.setVisible(true);
        });
	}

	public SnowGraphWindowAlt(ComputeBase project, String def_name, String def_depth, String note) {
		super(project, def_name, def_depth, note);
	}
}
