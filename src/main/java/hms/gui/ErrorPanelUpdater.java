/*
 * Fills the fields of the given forecast editor with a forecast panel and a compute states panel,
 * both built over the project current at run time. It puts them in tabs above an Apply button that
 * saves edits and a Close button that calls closeEditor(true), then makes the editor visible.
 */
package hms.gui;

import hms.Messages;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.ForecastAltPanel;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Builds the forecast editor on the event thread: the forecast tab and the compute states tab
 * over Apply / Close buttons, then shows it.
 */
class ErrorPanelUpdater implements Runnable {

    final ForecastEditorFrame editor;

    ErrorPanelUpdater(ForecastEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // The registry is read when run executes, not when the task is created.
        editor.forecastPanel = new ForecastAltPanel(editor.forecast, ProjectDataRegistry.getProject());
        editor.alternativePanel = new ComputeStatesPanel(ProjectDataRegistry.getProject(), editor.forecast);
        editor.tabbedPane = new JTabbedPane();
        editor.tabbedPane.addTab(Messages.getText("ForecastEditor_Forecast_Tab"), new JScrollPane(editor.forecastPanel));
        editor.tabbedPane.addTab(Messages.getText("ForecastEditor_States_Tab"), new JScrollPane(editor.alternativePanel));

        JButton apply = new JButton(Messages.getText("ForecastEditor_Apply_L"));
        apply.addActionListener(e -> editor.saveEdits());
        JButton close = new JButton(Messages.getText("ForecastEditor_Close_L"));
        close.addActionListener(e -> editor.closeEditor(true));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
        buttons.add(apply);
        buttons.add(close);

        // Clearing first means a second run replaces the content rather than adding another set of
        // tabs and buttons.
        editor.getContentPane().removeAll();
        editor.getContentPane().setLayout(new BorderLayout());
        editor.getContentPane().add(editor.tabbedPane, BorderLayout.CENTER);
        editor.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Shown only after the content pane is complete.
        editor.setVisible(true);
    }
}
