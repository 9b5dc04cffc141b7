package br.dordabex.bioinfo.erdesigner.diagram.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.util.List;

import org.junit.jupiter.api.Test;

class ColumnTableModelTest {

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
        model.setValueAt("codigo", 0, 0);
        assertEquals(List.of("codigo"), t.getPrimaryKey().orElseThrow().getColumns());
        assertEquals(true, model.getValueAt(0, 6));
    }

    @Test
    void removingAKeyColumnTakesItOutOfTheKey() {
        Table t = pessoa();
        ColumnTableModel model = new ColumnTableModel(t);
        model.removeColumn(0);
        model.setValueAt("id", 0, 0);
        assertEquals(List.of(), t.getPrimaryKey().orElseThrow().getColumns());
        assertEquals(false, model.getValueAt(0, 6));
    }
}
