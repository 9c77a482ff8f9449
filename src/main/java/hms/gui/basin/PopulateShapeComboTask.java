package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class PopulateShapeComboTask 
implements Runnable {
	
	/* Refresh the combo box items. */
	private final BasinEditorBase2 _panel;
	
	PopulateShapeComboTask(BasinEditorBase2 panel) {
		this._panel = panel;
	}
	
	@Override
	public void run() {
		/* The combo box showing the shapes available doesn't exist yet, so let's create it. */
		if (_panel.shapeCombo == null) {
			// Created on first use. Later runs reuse the same combo box and only replace its
			// model.
			_panel.shapeCombo = new ComboBox(DataFormats.mediumBlock.getSize());
		}

		/* Selecting valid shapes that are available. */
		Vector shapeList = new Vector();
		shapeList.add(Messages.getText("TKW_Collect_Circle_L"));
		shapeList.add(Messages.getText("TKW_Collect_Rect_L"));
		shapeList.add(Messages.getText("TKW_Collect_Trap_L"));
		shapeList.add(Messages.getText("TKW_Collect_Trian_L"));

		// Deep is offered only while sediment routing is off, so the list holds four or five
		// shapes.
		if (! _panel.basinModel.isSedimentRoutingEnabled()) {
			shapeList.add(Messages.getText("TKW_Collect_Deep_L"));			
		}
		
		/* Sort the shapes and set them as the combo box model. */
		Collections.sort(shapeList, DataUtil.getCollator());
		_panel.shapeCombo.setModel(new DefaultComboBoxModel(shapeList));
	}

}
