/*
 * Forwards a click on the wizard's browse button to browseFile, which opens the shapefile chooser.
 */
package hms.gui;

class BrowseListener implements java.awt.event.ActionListener {
    final WizardPanelBuilder builder;

    BrowseListener(WizardPanelBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        builder.wizard.browseFile();
    }
}
