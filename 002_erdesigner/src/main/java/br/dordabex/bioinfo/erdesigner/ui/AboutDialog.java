/*
 * Shows a modal, fixed-size dialog centred on its owner. It stacks three labels: the program title
 * from the resource bundle, the version constant and a fixed description. A Fechar button disposes
 * the dialog.
 */
package br.dordabex.bioinfo.erdesigner.ui;

import br.dordabex.bioinfo.erdesigner.Version;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal box of Janelas &gt; Sobre: the program's name, its version and its description.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(Frame owner) {
        super(owner, "Sobre", true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout(8, 8));

        // getString throws MissingResourceException if the key is absent; ResourcesTest checks
        // literal keys like this one.
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        JLabel name = new JLabel(bundle.getString("ERDesignerMainFrame.title"));
        name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));

        // Zero rows with one column lets the grid add a row for each label.
        JPanel text = new JPanel(new GridLayout(0, 1, 4, 4));
        text.setBorder(BorderFactory.createEmptyBorder(12, 16, 0, 16));
        text.add(name);
        text.add(new JLabel("Versão " + Version.VERSION));
        text.add(new JLabel("Ferramenta Educacional de Modelagem de SGBD"));
        add(text, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton("Fechar");
        close.addActionListener(e -> dispose());
        bottom.add(close);
        add(bottom, BorderLayout.SOUTH);

        // pack runs before setLocationRelativeTo so that centring uses the final size.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }
}
