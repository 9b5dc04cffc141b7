/*
 * Checks that renaming or removing a primary-key column keeps the table's key in step with the
 * column list. The renaming test drives both the column table model and the canvas inline editor.
 * Each test builds its own table through pessoa(), so no state is shared between them.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.InlineColumnEditor;
import br.dordabex.bioinfo.erdesigner.diagram.model.TableNodeView;

import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class ColumnTableModelTest {

    /**
     * Row 0 of the model is id, which is the only key column; row 1 is nome.
     */
    private static Table pessoa() {
        Table t = new Table("pessoa");
        t.addColumn(new Column("id", DataType.of("INT")));
        t.addColumn(new Column("nome", DataType.of("VARCHAR", 50)));
        t.addConstraint(new PrimaryKeyConstraint("pk_pessoa").addColumn("id"));
        return t;
    }

    @Test
    void renamingAKeyColumnKeepsItInTheKey() {
        Table t = pessoa();
        ColumnTableModel model = new ColumnTableModel(t);
        // Column 0 of a row is the name cell, so this renames id to codigo, and the key is
        // expected to list the new name.
        model.setValueAt("codigo", 0, 0);
        assertEquals(List.of("codigo"), t.getPrimaryKey().orElseThrow().getColumns());
        // Model column 6 is expected to report key membership for the row.
        assertEquals(true, model.getValueAt(0, 6));
        // The canvas' inline editor renames a key column the same way.
        InlineColumnEditor editor = new InlineColumnEditor(new TableNodeView("n", t), t.getColumns().get(0), () -> { }, () -> { });
        editor.getNameField().setText("id");
        // The editor's OK button is found by its text, and clicking it commits the name field back
        // into the same Column, renaming codigo back to id.
        Arrays.stream(editor.getComponents()).filter(c -> c instanceof JButton b && b.getText().equals("OK"))
                .findFirst().map(JButton.class::cast).orElseThrow().doClick();
        assertEquals(List.of("id"), t.getPrimaryKey().orElseThrow().getColumns());
    }

    @Test
    void removingAKeyColumnTakesItOutOfTheKey() {
        Table t = pessoa();
        ColumnTableModel model = new ColumnTableModel(t);
        // Once id is removed, row 0 is nome. Naming it id must leave the key empty, so the key has
        // to drop the removed column rather than match columns by name later.
        model.removeColumn(0);
        model.setValueAt("id", 0, 0);
        assertEquals(List.of(), t.getPrimaryKey().orElseThrow().getColumns());
        assertEquals(false, model.getValueAt(0, 6));
    }
}
