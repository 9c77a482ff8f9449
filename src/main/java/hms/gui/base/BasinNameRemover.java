package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

/**
 * Task for removing a basin name from the basin list.
 */
class BasinNameRemover implements Runnable {
	final String basinName;
	final ForecastManagerWindow view;


	/**
	 * Sole constructor.
	 * @param listWindow Window which contains the list.
	 * @param name Non-blank basin name.
	 */
	BasinNameRemover(ForecastManagerWindow listWindow, String name) {
		view = listWindow;
		basinName = name;
	}


	/** Execute this task. */
	@Override
	public void run() {
		// The list model must be a DefaultListModel, or this cast fails.
		DefaultListModel model = (DefaultListModel) view.forecastList.getModel();
		int size = model.getSize();
		for (int i = 0; i < size; ++i) {
			String item = (String) model.getElementAt(i);
			// Only the first collator-equal entry is removed, after the selection is cleared. A
			// name not in the list leaves it unchanged.
			if (DataUtil.getCollator().equals(item, basinName)) {
				view.forecastList.clearSelection();
				model.remove(i);
				break;
			}
		}
	}
}
