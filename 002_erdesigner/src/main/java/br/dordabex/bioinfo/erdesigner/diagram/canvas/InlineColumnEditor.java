package br.dordabex.bioinfo.erdesigner.diagram.canvas;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.diagram.model.TableNodeView;
import br.dordabex.bioinfo.erdesigner.diagram.ui.ColumnTableModel;
import br.dordabex.bioinfo.erdesigner.diagram.ui.DataTypeCatalog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Painel de edição inline de uma coluna de tabela: nome, tipo (ComboBox
 * editável com sugestões) e spinners para tamanho/precisão.
 */
public class InlineColumnEditor extends JPanel {

    private final JTextField nameField;
    private final JComboBox<String> typeCombo;
    private final JSpinner lengthSpinner;
    private final JSpinner precisionSpinner;

    /**
     * A column with no data type gets a VARCHAR type here, even if editing is later cancelled.
     * onCancel leaves the other fields untouched.
     */
    public InlineColumnEditor(TableNodeView node, Column column, Runnable onCommit, Runnable onCancel) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setBackground(new Color(255, 255, 224));

        // Nome da coluna
        nameField = new JTextField(10);

        // Tipo de dado (editável com sugestões)
        typeCombo = new JComboBox<>(DataTypeCatalog.commonTypeNames());
        // Editable so any type name can be typed, not just the catalogue entries.
        typeCombo.setEditable(true);

        // Tamanho (comprimento) — 0 = sem tamanho
        lengthSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));

        // Precisão — 0 = sem precisão
        precisionSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 38, 1));

        // Preencher com valores atuais
        nameField.setText(column.getName());
        DataType dt = column.getDataType();
        if (dt == null) {
            dt = new DataType("VARCHAR");
            column.setDataType(dt);
        }
        typeCombo.setSelectedItem(dt.getTypeName());
        lengthSpinner.setValue(dt.getLength() != null ? dt.getLength() : 0);
        precisionSpinner.setValue(dt.getPrecision() != null ? dt.getPrecision() : 0);

        add(new JLabel("Nome:"));
        add(nameField);
        add(new JLabel("Tipo:"));
        add(typeCombo);
        add(new JLabel("Tam:"));
        add(lengthSpinner);
        add(new JLabel("Prec:"));
        add(precisionSpinner);

        JButton okBtn = new JButton("OK");
        JButton cancelBtn = new JButton("X");
        okBtn.addActionListener(e -> commit(node, column, onCommit));
        cancelBtn.addActionListener(e -> onCancel.run());
        add(okBtn);
        add(cancelBtn);

        // Enter = confirmar, Esc = cancelar
        KeyAdapter escEnter = new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) commit(node, column, onCommit);
                else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) onCancel.run();
            }
        };
        // Enter and Esc are only handled while the name field has focus.
        nameField.addKeyListener(escEnter);
    }

    /**
     * Relies on the constructor having set a non-null data type. The name is trimmed before it is
     * stored, and a key column's entry in the primary key follows the rename, unless another
     * column still carries the old name.
     */
    private void commit(TableNodeView node, Column column, Runnable onCommit) {
        ColumnTableModel.renameColumn(node.getTable(), column, nameField.getText().trim());
        DataType dt = column.getDataType();
        dt.setTypeName((String) typeCombo.getSelectedItem());
        // The models were built with int arguments, so their values unbox to int.
        int len = (int) lengthSpinner.getValue();
        int prec = (int) precisionSpinner.getValue();
        dt.setLength(len > 0 ? len : null);
        dt.setPrecision(prec > 0 ? prec : null);
        onCommit.run();
    }

    public JTextField getNameField() {
        return nameField;
    }
}
