/*
 * Moves a row within a single JTable by drag-and-drop. createTransferable records the selected row
 * index in a field, and the transferable hands that index back as an Integer. importData combines
 * it with the drop row, calls ColumnTableModel.moveColumn, and reselects the moved row. The
 * sourceRow field is shared between the start of the drag and the drop, and exportDone resets it
 * to -1 after each drag.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * {@link TransferHandler} para reordenação de colunas dentro de uma
 * {@link JTable} por drag-and-drop (linhas = colunas da tabela).
 */
public class ColumnRowTransferHandler extends TransferHandler {

    /**
     * A private flavor, so only transferables created by this handler carry a row index this
     * handler accepts.
     */
    private static final DataFlavor ROW_INDEX_FLAVOR =
            new DataFlavor(Integer.class, "Índice da linha (Integer)");

    private final JTable table;
    private int sourceRow = -1;

    public ColumnRowTransferHandler(JTable table) {
        this.table = table;
    }

    @Override
    public int getSourceActions(JComponent component) {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent component) {
        // Captured when the drag starts; the transferable reads this field later instead of
        // holding its own copy.
        sourceRow = table.getSelectedRow();
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{ROW_INDEX_FLAVOR};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return ROW_INDEX_FLAVOR.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                // Answers with the recorded index whatever flavor is asked for; canImport has
                // already limited drops to ROW_INDEX_FLAVOR.
                return sourceRow;
            }
        };
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Accepts only real drops onto the same table, so paste is rejected through isDrop.
        boolean canImport = support.getComponent() == table
                && support.isDrop()
                && support.isDataFlavorSupported(ROW_INDEX_FLAVOR);
        if (canImport) {
            support.setDropAction(MOVE);
        }
        return canImport;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            int from = (Integer) support.getTransferable().getTransferData(ROW_INDEX_FLAVOR);
            // The drop row is treated as the slot the row is inserted before, the same convention
            // moveColumn expects.
            int to = ((JTable.DropLocation) support.getDropLocation()).getRow();

            ColumnTableModel model = (ColumnTableModel) table.getModel();
            model.moveColumn(from, to);

            // Removing the source row shifts later rows up by one. Dragging row 1 to slot 4 leaves
            // it at index 3, while dragging row 3 to slot 1 leaves it at 1. When moveColumn
            // ignores the move (to equals from or from + 1), this still selects the original row.
            int finalRow = to > from ? to - 1 : to;
            table.getSelectionModel().setSelectionInterval(finalRow, finalRow);
            return true;
        } catch (UnsupportedFlavorException | IOException e) {
            return false;
        }
    }

    @Override
    protected void exportDone(JComponent component, Transferable data, int action) {
        // Clears the recorded row once the drag finishes, whether or not it was dropped.
        sourceRow = -1;
    }
}
