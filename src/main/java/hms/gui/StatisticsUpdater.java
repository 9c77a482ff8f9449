package hms.gui;

/**
 * Sets the title of the forecast editor on the event thread.
 */
class StatisticsUpdater implements Runnable {

    final ForecastEditorFrame editor;
    final String title;

    StatisticsUpdater(ForecastEditorFrame editor, String title) {
        this.editor = editor;
        this.title = title;
    }

    @Override
    public void run() {
        editor.setTitle(title);
    }
}
