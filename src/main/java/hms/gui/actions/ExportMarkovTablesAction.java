package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;
import hms.task.ExportMarkovTables;
import hms.util.EventBus;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Menu action that writes the Markov chain samples of a trial as paired data tables: the user
 * picks one of the trials with Markov chain results and names the tables; a blank name takes the
 * next free table name.
 */
public class ExportMarkovTablesAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox<String> trials = new JComboBox<>();
        for (Object item : ProjectDataRegistry.getProject().getOptimizationManager().getOptimizations()) {
            TrialProject trial = (TrialProject) item;
            if (trial.hasResults() && trial.getSearchType().equals(SearchType.MARKOV)) {
                trials.addItem(trial.getName());
            }
        }
        JTextField name = new JTextField(20);
        JTextField description = new JTextField(20);
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(new JLabel(Messages.getText("MarkovTables_Trial")));
        panel.add(trials);
        panel.add(new JLabel(Messages.getText("MarkovTables_Name")));
        panel.add(name);
        panel.add(new JLabel(Messages.getText("MarkovTables_Description")));
        panel.add(description);
        if (JOptionPane.showConfirmDialog(Hms.hmsFrame(), panel, Messages.getText("MarkovTables_Title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
                && trials.getSelectedItem() != null) {
            EventBus.submitSerial(new ExportMarkovTables((String) trials.getSelectedItem(),
                    name.getText().trim(), description.getText()));
        }
    }
}
