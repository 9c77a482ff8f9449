/*
 * Completes a ForecastPanelBase on the event thread. It sets the title, icon, a 650 by 575 size
 * and non-modal mode, then places the window. It then creates the basin panel and parameter bar,
 * assembles the content and shows the dialog. The dialog's reset, apply and close paths depend on
 * the panels assigned here.
 */
package hms.gui.forecast;

import hms.gui.ComputeSpecificationPanel;
import hms.gui.Validatable;
import hms.IconStore;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class ParamDialogInit implements Runnable
{
    final ForecastPanelBase outer;
    final ForecastPanelBase dialog;

    ParamDialogInit(ForecastPanelBase dialog, ForecastPanelBase outer) {
        this.dialog = dialog;
        this.outer = outer;
    }

    @Override
    public void run() {
        dialog.setTitle(dialog.buildTitle());
        dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
        dialog.setSize(650, 575);
        dialog.setResizable(true);
        dialog.setModal(false);

        Component possibleParent = dialog.getParent();
        // The stored owner location wins and is offset 50 pixels right and down; for example, an
        // owner at (100, 200) puts the dialog at (150, 250).
        if (dialog.location != null) {
            dialog.setLocationRelativeTo(null);
            Point dialogLocation = new Point(dialog.location.x + 50,
                    dialog.location.y + 50);
            dialog.setLocation(dialogLocation);
        }
        else if (possibleParent == null) {
            // With no owner location and no parent, the dialog is centred on the screen by
            // subtracting half its size from the centre point: a centre of (960, 540) gives (635,
            // 253).
            dialog.setLocationRelativeTo(null);
            Point newLocation = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            Point dialogLocation = new Point(newLocation.x
                    - dialog.getSize().width / 2, newLocation.y
                    - dialog.getSize().height / 2);
            dialog.setLocation(dialogLocation);
        }
        else {
            // Otherwise the dialog goes 50 pixels right and down from the parent's location.
            dialog.setLocationRelativeTo(possibleParent);
            Point newLocation = possibleParent.getLocation();
            dialog.setLocation(new Point(newLocation.x + 50,
                    newLocation.y + 50));
        }
        // The basin is looked up in the current project by the run's basin name.
        BasinModel3 basin = ProjectDataRegistry.getProject()
                .getBasinProxy(dialog.simulation.getBasinName());
        dialog.basinPanel = new ComputeSpecificationPanel(basin);
        // The parameter bar is owned by the outer dialog and is linked to the basin panel.
        dialog.paramPanel = new ParamButtonBar(outer, dialog.getSimulation(),
                dialog.getParamKey());
        dialog.paramPanel.setComputePanel(dialog.basinPanel);

        ParamPanel llPanel = dialog.createParamPanel();
        // The basin panel gets the parameter panel as its listener only when that panel implements
        // Validatable; otherwise the cast fails and no listener is set.
        try {
            dialog.basinPanel.setListener((Validatable) llPanel);
        } catch (ClassCastException e) {
            ;
        }
        // Layout: the parameter panel at the top right, the parameter bar in the centre, and the
        // basin panel with the buttons along the bottom.
        JPanel tempCont = new JPanel();
        tempCont
                .setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 10));
        tempCont.setLayout(new BorderLayout());
        tempCont.add(llPanel, BorderLayout.EAST);

        JPanel buttons = dialog.createButtonPanel();

        JPanel tempCont2 = new JPanel();
        tempCont2.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        tempCont2.setLayout(new BorderLayout());
        tempCont2.add(dialog.basinPanel, BorderLayout.WEST);
        tempCont2.add(buttons, BorderLayout.EAST);

        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        content.add(tempCont, BorderLayout.NORTH);
        content.add(dialog.paramPanel, BorderLayout.CENTER);
        content.add(tempCont2, BorderLayout.SOUTH);

        dialog.getContentPane().add(content);
        dialog.setVisible(true);
    }
}
