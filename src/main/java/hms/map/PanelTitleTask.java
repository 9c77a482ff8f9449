/*
 * Runnable that sets a precomputed title on a BasinDataPanel.
 */
package hms.map;

class PanelTitleTask implements Runnable {
    final String title;
    final BasinDataPanel owner;
    PanelTitleTask(BasinDataPanel o, String t) { owner = o; title = t; }
    @Override public void run() { owner.setTitle(title); }
}
