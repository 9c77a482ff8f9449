package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.basin.BasePanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editor window of one optimization trial, depth-area analysis or uncertainty analysis: the
 * explorer's editor panel of that analysis over Apply / Close buttons, placed at the given point.
 */
abstract class AnalysisEditorWindow extends BusyOverlay {

    final String name;
    final NodeType nodeType;
    final Point position;
    BasePanel editor;

    AnalysisEditorWindow(String name, NodeType nodeType, Point position) {
        this.name = name;
        this.nodeType = nodeType;
        this.position = position;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /** Builds the editor panel of the analysis. */
    abstract BasePanel buildEditor();

    /** The key of the window title; the analysis name follows it in brackets. */
    abstract String getTitleKey();

    /** Tells the dialog manager that this window is gone. */
    abstract void forget();

    public void display() {
        setTitle(Messages.getText(getTitleKey()).concat(" [" + name + "]"));
        setIconImage(hms.IconStore.getIcon("PROG_16").getImage());
        editor = buildEditor();
        JScrollPane viewPort = new JScrollPane(editor);
        viewPort.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        JButton apply = new JButton(Messages.getText("AnalysisEditor_Apply_L"));
        apply.addActionListener(e -> saveEdits());
        JButton close = new JButton(Messages.getText("AnalysisEditor_Close_L"));
        close.addActionListener(e -> closeDialog(true));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
        buttons.add(apply);
        buttons.add(close);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(viewPort, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(343, 393);
        if (position != null) {
            setLocation(position);
        } else {
            setLocationRelativeTo(Hms.hmsFrame());
        }
        setVisible(true);
    }

    /** Writes the edits of the panel into the analysis. */
    public void saveEdits() {
        if (editor != null && editor.apply()) {
            editor.reload();
        }
    }

    /** Closes the window; with ask, edits not yet applied are first offered for saving. */
    public void closeDialog(boolean ask) {
        if (ask && editor != null && editor.needsSave(nodeType)
                && JOptionPane.showConfirmDialog(this, Messages.getText("AnalysisEditor_Close_Warning"), name,
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            saveEdits();
        }
        setVisible(false);
        forget();
        if (editor != null) {
            editor.dispose();
        }
        dispose();
    }

    @Override
    public void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeDialog(true);
        } else {
            super.processWindowEvent(e);
        }
    }
}
