/*
 * Adapts a list of auto-increment decisions to a four-column Swing table, one row per decision in
 * list order. Table name, column name and the source mechanism's label are read-only text. Only
 * column 3 accepts edits, and each accepted edit is written straight into the decision object the
 * list holds.
 */
package br.dordabex.bioinfo.erdesigner.migration.ui;

import br.dordabex.bioinfo.erdesigner.migration.AutoIncrementDecision;
import br.dordabex.bioinfo.erdesigner.sql.AutoIncrementMechanism;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for {@link AutoIncrementDecision} rows. Column 3 — the chosen
 * mechanism — is the only editable one.
 */
public class AutoIncrementDecisionTableModel extends AbstractTableModel {

    private static final String[] COLS = {
            "Tabela", "Coluna", "Mecanismo de origem", "Mecanismo escolhido"
    };

    private final List<AutoIncrementDecision> decisions;

    public AutoIncrementDecisionTableModel(List<AutoIncrementDecision> decisions) {
        this.decisions = decisions;
    }

    @Override
    public int getRowCount() {
        return decisions.size();
    }

    @Override
    public int getColumnCount() {
        return COLS.length;
    }

    @Override
    public String getColumnName(int c) {
        return COLS[c];
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Column 3 reports the mechanism type, so JTable handles that cell as a mechanism object
        // rather than as text; every other column is plain text.
        return c == 3 ? AutoIncrementMechanism.class : String.class;
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return c == 3;
    }

    @Override
    public Object getValueAt(int r, int c) {
        AutoIncrementDecision d = decisions.get(r);
        return switch (c) {
            case 0 -> d.getSourceTable().getName();
            case 1 -> d.getSourceColumn().getName();
            case 2 -> d.getSourceMechanism().getLabel();
            case 3 -> d.getChosenMechanism();
            default -> null;
        };
    }

    @Override
    public void setValueAt(Object value, int r, int c) {
        // Values that are not mechanisms, null included, are dropped without firing an update, so
        // the decision keeps its previous choice.
        if (c == 3 && value instanceof AutoIncrementMechanism m) {
            decisions.get(r).setChosenMechanism(m);
            fireTableCellUpdated(r, c);
        }
    }
}
