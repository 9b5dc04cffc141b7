/*
 * Runs a two-step migration dialog. The user chooses a target vendor and presses Analisar, which
 * asks MigrationAnalyzer for a plan and shows, in editable tables, only the type and
 * auto-increment decisions still needing input. Those tables edit the decision objects taken from
 * the plan, and finish then asks that same plan whether it is complete before passing it to
 * MigrationEngine. A successful apply stores the migrated model, sets confirmed and closes the
 * dialog, after which the caller reads isConfirmed and getMigratedDatabase.
 */
package br.dordabex.bioinfo.erdesigner.migration.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.migration.AutoIncrementDecision;
import br.dordabex.bioinfo.erdesigner.migration.MigrationAnalyzer;
import br.dordabex.bioinfo.erdesigner.migration.MigrationDecision;
import br.dordabex.bioinfo.erdesigner.migration.MigrationEngine;
import br.dordabex.bioinfo.erdesigner.migration.MigrationPlan;
import br.dordabex.bioinfo.erdesigner.sql.AutoIncrementMechanism;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.TableColumn;

/**
 * Migration wizard:
 * <ol>
 *   <li>Lets the user pick a target SGBD;</li>
 *   <li>Analyzes the source model (types + auto-increment mechanisms) and
 *       lists the cases that require a manual decision;</li>
 *   <li>On confirmation, runs {@link MigrationEngine} and exposes the
 *       migrated {@link DatabaseModel} for the caller.</li>
 * </ol>
 */
public class MigrationWizardDialog extends JDialog {

    private final DatabaseModel sourceDb;
    private final JComboBox<DatabaseVendor> vendorCombo;
    private final JPanel decisionsPanel = new JPanel(new BorderLayout());
    private final JLabel statusLabel = new JLabel(" ");
    private final JButton finishButton = new JButton("Concluir migracao");

    /**
     * Null until the first analysis; each press of Analisar replaces it with the analyzer's new
     * result, and the tables are rebuilt around that plan.
     */
    private MigrationPlan currentPlan;
    private DatabaseModel migratedDatabase;
    /**
     * Becomes true only after MigrationEngine.apply returns without throwing; cancelling or
     * closing the window leaves it false.
     */
    private boolean confirmed = false;

    private static final Logger logger = Logger.getLogger(MigrationWizardDialog.class.getName());

    /**
     * Creates new form MigrationWizardDialog
     */
    public MigrationWizardDialog(Frame parent, boolean modal, DatabaseModel sourceDb) {
        super(parent, modal);
        initComponents();
        this.sourceDb = sourceDb;
        // JDialog forwards setLayout to its content pane, so this BorderLayout replaces the
        // GroupLayout that initComponents installed; the panels added below rely on BorderLayout
        // regions.
        setLayout(new BorderLayout(8, 8));

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("SGBD de origem: " + sourceDb.getVendor() + "   |   SGBD de destino:"));
        // Offers every vendor except the source vendor and OTHER; if no other constants remain,
        // the combo is empty and analyze returns without doing anything.
        List<DatabaseVendor> targets = new ArrayList<>(Arrays.asList(DatabaseVendor.values()));
        targets.remove(sourceDb.getVendor());
        targets.remove(DatabaseVendor.OTHER);
        vendorCombo = new JComboBox<>(targets.toArray(new DatabaseVendor[0]));
        top.add(vendorCombo);
        JButton analyzeButton = new JButton("Analisar");
        analyzeButton.addActionListener(e -> analyze());
        top.add(analyzeButton);
        add(top, BorderLayout.NORTH);

        decisionsPanel.setBorder(BorderFactory.createTitledBorder("Decisoes necessarias"));
        decisionsPanel.add(new JLabel("Clique em \"Analisar\" para comparar com o SGBD de destino.",
                SwingConstants.CENTER), BorderLayout.CENTER);
        add(decisionsPanel, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(statusLabel, BorderLayout.WEST);
        JPanel bottomButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Kept disabled until analyze has produced a plan, so finish normally has a plan to check.
        finishButton.setEnabled(false);
        finishButton.addActionListener(e -> finish());
        JButton cancel = new JButton("Cancelar");
        cancel.addActionListener(e -> dispose());
        bottomButtons.add(finishButton);
        bottomButtons.add(cancel);
        bottom.add(bottomButtons, BorderLayout.EAST);
        add(bottom, BorderLayout.SOUTH);

        // Set after pack ran in initComponents, so this fixed size is what the dialog opens with.
        setSize(860, 560);
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel; if it is not available, stay with the default look and feel. */
        try {
            // Switches to Nimbus only if it is installed; otherwise the current look and feel
            // stays, and a failure to load it is logged rather than thrown.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ReflectiveOperationException | UnsupportedLookAndFeelException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    private void analyze() {
        DatabaseVendor target = (DatabaseVendor) vendorCombo.getSelectedItem();
        // There is no selection only when the target list is empty.
        if (target == null) return;

        currentPlan = MigrationAnalyzer.analyze(sourceDb, target);

        // Decisions not flagged as needing input are hidden from the grids; the filtering builds
        // new lists and leaves the plan's own lists untouched.
        List<MigrationDecision> typeNeeded = currentPlan.getTypeDecisions().stream()
                .filter(MigrationDecision::isNeedsDecision).toList();
        List<AutoIncrementDecision> autoIncNeeded = currentPlan.getAutoIncrementDecisions().stream()
                .filter(AutoIncrementDecision::isNeedsDecision).toList();

        // Clears the placeholder or the tables from an earlier analysis before adding the new
        // content.
        decisionsPanel.removeAll();

        if (typeNeeded.isEmpty() && autoIncNeeded.isEmpty()) {
            decisionsPanel.add(new JLabel("Nenhuma decisao manual necessaria — todos os tipos e mecanismos "
                    + "de autoincremento tem equivalente direto em " + target + ".", SwingConstants.CENTER),
                    BorderLayout.CENTER);
        } else {
            JTabbedPane tabs = new JTabbedPane();
            // A tab is added only for a non-empty category, with its count in the title; for
            // example, two pending types and no auto-increment cases give a single tab, "Tipos de
            // dado (2)".
            if (!typeNeeded.isEmpty()) {
                tabs.addTab("Tipos de dado (" + typeNeeded.size() + ")", buildTypeTable(typeNeeded, target));
            }
            if (!autoIncNeeded.isEmpty()) {
                tabs.addTab("Autoincremento (" + autoIncNeeded.size() + ")",
                        buildAutoIncrementTable(autoIncNeeded, target));
            }
            decisionsPanel.add(tabs, BorderLayout.CENTER);
        }

        // Components were swapped after the panel was shown, so Swing must lay it out and paint it
        // again.
        decisionsPanel.revalidate();
        decisionsPanel.repaint();
        statusLabel.setText(" " + typeNeeded.size() + " tipo(s) e " + autoIncNeeded.size()
                + " coluna(s) de autoincremento precisam de decisao.");
        // Enabled even when nothing needs a decision, so the user can finish straight after
        // analysing.
        finishButton.setEnabled(true);
    }

    private JScrollPane buildTypeTable(List<MigrationDecision> decisions, DatabaseVendor target) {
        TypeDecisionTableModel model = new TypeDecisionTableModel(decisions);
        JTable table = new JTable(model);
        table.setRowHeight(22);

        // The combo lists the target dialect's native type names but is editable, so a type
        // outside that list can also be typed in; column 3 is the model's only editable column.
        String[] typeNames = SqlDialectFactory.forVendor(target).nativeTypeNames().toArray(new String[0]);
        JComboBox<String> combo = new JComboBox<>(typeNames);
        combo.setEditable(true);
        TableColumn col = table.getColumnModel().getColumn(3);
        col.setCellEditor(new DefaultCellEditor(combo));

        return new JScrollPane(table);
    }

    private JScrollPane buildAutoIncrementTable(List<AutoIncrementDecision> decisions, DatabaseVendor target) {
        AutoIncrementDecisionTableModel model = new AutoIncrementDecisionTableModel(decisions);
        JTable table = new JTable(model);
        table.setRowHeight(22);

        // Unlike the type editor, this combo is not editable, so only mechanisms the target
        // dialect reports as supported can be picked.
        AutoIncrementMechanism[] options = SqlDialectFactory.forVendor(target).supportedAutoIncrementMechanisms()
                .toArray(new AutoIncrementMechanism[0]);
        JComboBox<AutoIncrementMechanism> combo = new JComboBox<>(options);
        TableColumn col = table.getColumnModel().getColumn(3);
        col.setCellEditor(new DefaultCellEditor(combo));

        return new JScrollPane(table);
    }

    private void finish() {
        // Returns if no analysis has run yet; the disabled button normally prevents this case.
        if (currentPlan == null) return;
        // An incomplete plan is reported with its pending count, and the dialog stays open for
        // more edits.
        if (!currentPlan.isComplete()) {
            JOptionPane.showMessageDialog(this,
                    "Ainda ha " + currentPlan.countPendingDecisions() + " decisao(oes) pendente(s).",
                    "Migracao incompleta", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            migratedDatabase = MigrationEngine.apply(currentPlan);
            confirmed = true;
            dispose();
        } catch (RuntimeException ex) {
            JOptionPane.showMessageDialog(this,
                    "Nao foi possivel concluir a migracao:\n" + ex.getMessage(),
                    "Erro na migracao", JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Null unless finish succeeded; it is assigned just before confirmed becomes true.
     */
    public DatabaseModel getMigratedDatabase() {
        return migratedDatabase;
    }
}
