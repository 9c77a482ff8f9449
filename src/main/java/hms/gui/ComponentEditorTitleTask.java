/*
 * When run, sets the owner editor's title to the localized component editor title followed by the
 * component name in brackets, so "R1" gives "<title> [R1]".
 */
package hms.gui;

import hms.Messages;

class ComponentEditorTitleTask implements Runnable {
    
    final ElementEditor owner;
    final String componentName;

    ComponentEditorTitleTask(final ElementEditor owner, final String componentName) {
        this.owner = owner;
        this.componentName = componentName;
    }
    
    @Override
    public void run() {
        String baseTitle = Messages.getText("CompEditor_Title");
        baseTitle = baseTitle.concat(" [" + componentName + "]");
        owner.setTitle(baseTitle);
    }
}
