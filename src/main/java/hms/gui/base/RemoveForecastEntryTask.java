package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

/**
 * Removes the first forecastList entry equal to the name under the collator, clearing the
 * selection first; an absent name changes nothing.
 */
class RemoveForecastEntryTask implements Runnable {
    final ForecastManagerWindow owner;
    final String entryName;

    RemoveForecastEntryTask(ForecastManagerWindow owner, String entryName) {
        this.owner = owner;
        this.entryName = entryName;
    }

    @Override
    public void run() {
        DefaultListModel<String> model = (DefaultListModel<String>) owner.forecastList.getModel();
        int count = model.getSize();
        for (int i = 0; i < count; ++i) {
            if (DataUtil.getCollator().equals(model.getElementAt(i), entryName)) {
                owner.forecastList.clearSelection();
                model.remove(i);
                break;
            }
        }
    }
}
