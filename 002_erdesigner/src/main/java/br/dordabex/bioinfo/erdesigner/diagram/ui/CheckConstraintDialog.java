/*
 * Modal editor for a CHECK constraint's name and expression, seeded from the constraint it is
 * given. Only the OK button writes the fields back and sets the confirmed flag. Cancel or closing
 * the window leaves the constraint unchanged and isConfirmed false. Because the dialog is
 * APPLICATION_MODAL, setVisible(true) blocks until it closes, so callers can read isConfirmed
 * right after that call.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CheckConstraintDialog extends JDialog {

    /**
     * Stays false unless OK was pressed, so a dialog closed from the title bar reads as cancelled.
     */
    private boolean confirmed = false;
    private final CheckConstraint constraint;
    private final JTextField nameField;
    private final JTextArea expressionArea;

    public CheckConstraintDialog(Window owner,  CheckConstraint constraint) {
        super(owner, "Constraint CHECK", Dialog.ModalityType.APPLICATION_MODAL);
        this.constraint = constraint;

        setLayout(new BorderLayout(8, 8));

        // ── Formulário ── //
        JPanel form = new JPanel(new BorderLayout(4, 4));

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel("Nome:"));
        nameField = new JTextField(constraint.getName(), 20);
        namePanel.add(nameField);
        form.add(namePanel, BorderLayout.NORTH);

        expressionArea = new JTextArea(constraint.getExpression(), 5, 30);
        form.add(new JScrollPane(expressionArea), BorderLayout.CENTER);

        add(form, BorderLayout.CENTER);

        // ── Botões ── //
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancelar");
        // apply runs before confirmed is set and before dispose, so the constraint already holds
        // the new values when the blocking setVisible call returns.
        ok.addActionListener(e -> { apply(); confirmed = true; dispose(); });
        cancel.addActionListener(e -> dispose());
        bottom.add(ok);
        bottom.add(cancel);
        add(bottom, BorderLayout.SOUTH);

        setSize(420, 260);
        setLocationRelativeTo(owner);
    }

    private void apply() {
        // Only the name is trimmed; the expression keeps its spaces and line breaks exactly as
        // typed.
        constraint.setName(nameField.getText().trim());
        constraint.setExpression(expressionArea.getText());
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
