/*
 * Modal form for the display and modelling properties of one diagram edge: its label, notation,
 * routing, the cardinality at each end and whether it is shown, and whether the relationship is
 * identifying. Every widget is seeded from the edge. The edge is only written in the OK handler,
 * so Cancel leaves it unchanged. After writing, the optional callback runs so the caller can react
 * before the dialog closes.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.diagram.model.Cardinality;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NotationStyle;
import br.dordabex.bioinfo.erdesigner.diagram.model.RoutingStyle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RelationshipPropertiesDialog extends JDialog {

    public RelationshipPropertiesDialog(Window owner, EdgeView edge, Runnable onApply) {
        super(owner, "Propriedades do relacionamento", ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout(8, 8));

        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));

        form.add(new JLabel("Nome:"));
        // A null label is shown as empty text, so after OK such a label becomes an empty string
        // rather than null.
        JTextField nameField = new JTextField(edge.getLabel() != null ? edge.getLabel() : "");
        form.add(nameField);

        form.add(new JLabel("Exibir nome no diagrama:"));
        JCheckBox showLabel = new JCheckBox("", edge.isShowLabel());
        form.add(showLabel);

        form.add(new JLabel("Notacao:"));
        JComboBox<NotationStyle> notation = new JComboBox<>(NotationStyle.values());
        notation.setSelectedItem(edge.getNotationStyle());
        form.add(notation);

        form.add(new JLabel("Tracado:"));
        JComboBox<RoutingStyle> routing = new JComboBox<>(RoutingStyle.values());
        routing.setSelectedItem(edge.getRoutingStyle());
        form.add(routing);

        form.add(new JLabel("Cardinalidade origem:"));
        JComboBox<Cardinality> sourceCard = new JComboBox<>(Cardinality.values());
        sourceCard.setSelectedItem(edge.getSourceCardinality());
        form.add(sourceCard);

        form.add(new JLabel("Exibir cardinalidade origem:"));
        JCheckBox showSource = new JCheckBox("", edge.isShowSourceCardinality());
        form.add(showSource);

        form.add(new JLabel("Cardinalidade destino:"));
        JComboBox<Cardinality> targetCard = new JComboBox<>(Cardinality.values());
        targetCard.setSelectedItem(edge.getTargetCardinality());
        form.add(targetCard);

        form.add(new JLabel("Exibir cardinalidade destino:"));
        JCheckBox showTarget = new JCheckBox("", edge.isShowTargetCardinality());
        form.add(showTarget);

        form.add(new JLabel("Relacao identificadora (linha solida no EER):"));
        JCheckBox identifying = new JCheckBox("", edge.isIdentifying());
        form.add(identifying);

        add(form, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancelar");
        ok.addActionListener(e -> {
            // Text is trimmed, so a label of only spaces is stored as empty.
            edge.setLabel(nameField.getText().trim());
            edge.setShowLabel(showLabel.isSelected());
            edge.setNotationStyle((NotationStyle) notation.getSelectedItem());
            edge.setRoutingStyle((RoutingStyle) routing.getSelectedItem());
            edge.setSourceCardinality((Cardinality) sourceCard.getSelectedItem());
            edge.setShowSourceCardinality(showSource.isSelected());
            edge.setTargetCardinality((Cardinality) targetCard.getSelectedItem());
            edge.setShowTargetCardinality(showTarget.isSelected());
            edge.setIdentifying(identifying.isSelected());
            // Runs after every setter, so the callback sees the fully updated edge; a null
            // callback is skipped.
            if (onApply != null) onApply.run();
            dispose();
        });
        // Closes without touching the edge.
        cancel.addActionListener(e -> dispose());
        bottom.add(ok);
        bottom.add(cancel);
        add(bottom, BorderLayout.SOUTH);

        setSize(440, 400);
        setLocationRelativeTo(owner);
    }
}
