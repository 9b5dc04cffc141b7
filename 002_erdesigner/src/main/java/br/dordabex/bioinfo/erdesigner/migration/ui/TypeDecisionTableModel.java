/*
 * Presents type-migration decisions as a four-column table of table name, column name, source type
 * and chosen type, one row per decision in list order. Only the chosen-type column accepts edits,
 * which are stored directly on the decision objects the list holds.
 */
package br.dordabex.bioinfo.erdesigner.migration.ui;

import br.dordabex.bioinfo.erdesigner.migration.MigrationDecision;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the migration wizard's type-decision grid: one row per
 * column type decision. The user fills the "Tipo sugerido / escolhido"
 * column; everything else is read-only.
 */
public class TypeDecisionTableModel extends AbstractTableModel {

    private static final String[] COLS = {
            "Tabela", "Coluna", "Tipo de origem", "Tipo sugerido / escolhido"
    };

    private final List<MigrationDecision> decisions;

    public TypeDecisionTableModel(List<MigrationDecision> decisions) {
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
        // Indexes the header array directly, so a column outside 0..3 throws instead of returning
        // a blank name.
        return COLS[c];
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return c == 3;
    }

    @Override
    public Object getValueAt(int r, int c) {
        MigrationDecision d = decisions.get(r);
        return switch (c) {
            case 0 -> d.getSourceTable().getName();
            case 1 -> d.getSourceColumn().getName();
            case 2 -> d.getSourceTypeName();
            case 3 -> d.getChosenTypeName();
            default -> null;
        };
    }

    @Override
    public void setValueAt(Object value, int r, int c) {
        if (c == 3) {
            // Any edited value is turned into text, so free text typed into an editable combo
            // passes through unchanged, while a null value would become the string "null".
            decisions.get(r).setChosenTypeName(String.valueOf(value));
            fireTableCellUpdated(r, c);
        }
    }
}
