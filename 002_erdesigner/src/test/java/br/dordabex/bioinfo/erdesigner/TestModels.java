/*
 * Builds a new sample model on each call, so tests can change it without touching each other. The
 * model is database loja_db with schema loja, holding tables cliente and pedido linked by a
 * relationship, an index on pedido.total, a view, a sequence, a function and a procedure. The
 * vendor is passed only to the DatabaseModel constructor, and the contents are the same for every
 * vendor. ComparisonTest relies on this when it expects a PostgreSQL copy and a MySQL copy to
 * match fully.
 */
package br.dordabex.bioinfo.erdesigner;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.ParameterMode;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.RelationshipBuilder;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;
import br.dordabex.bioinfo.erdesigner.dbmodel.StoredProcedure;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;

/** Shared sample model: schema "loja" with two related tables, an index, a view, a sequence and routines. */
public final class TestModels {

    private TestModels() {
    }

    public static DatabaseModel loja(DatabaseVendor vendor) {
        DatabaseModel db = new DatabaseModel("loja_db", vendor);
        Schema s = new Schema("loja");
        db.addSchema(s);
        // addTable returns the table it adds, so columns and constraints go straight onto it.
        Table cliente = s.addTable(new Table("cliente"));
        // The Column setters return the column, which lets each flag chain into addColumn.
        cliente.addColumn(new Column("id", DataType.of("INTEGER")).setNullable(false).setAutoIncrement(true));
        cliente.addColumn(new Column("nome", DataType.of("VARCHAR", 100)).setNullable(false));
        // The primary key names its column by string, so "id" must match the column added above.
        cliente.addConstraint(new PrimaryKeyConstraint("pk_cliente").addColumn("id"));
        Table pedido = s.addTable(new Table("pedido"));
        pedido.addColumn(new Column("id", DataType.of("INTEGER")).setNullable(false));
        pedido.addColumn(new Column("total", DataType.of("DECIMAL", 10, 2)));
        pedido.addConstraint(new PrimaryKeyConstraint("pk_pedido").addColumn("id"));
        // ProjectFileTest expects this to give pedido a foreign key whose referenced schema is
        // loja, and the diagram an edge for it.
        RelationshipBuilder.createRelationship(cliente, pedido);
        pedido.addIndex(new Index("ix_pedido_total").addColumn("total"));
        View view = new View("v_pedidos").setDefinition("SELECT id, total FROM loja.pedido");
        view.addColumn(new Column("id", DataType.of("INTEGER")));
        s.addView(view);
        // A sequence is built from its name alone.
        s.addSequence(new Sequence("seq_pedido"));
        Function f = new Function("total_cliente", DataType.of("DECIMAL", 12, 2));
        f.addParameter(new Parameter("p_cliente", DataType.of("INTEGER"), ParameterMode.IN));
        s.addFunction(f);
        // One IN and one OUT parameter; ProjectFileTest checks that both come back after a load.
        StoredProcedure p = new StoredProcedure("limpar");
        p.addParameter(new Parameter("p_dias", DataType.of("INTEGER"), ParameterMode.IN));
        p.addParameter(new Parameter("p_qtd", DataType.of("INTEGER"), ParameterMode.OUT));
        s.addProcedure(p);
        return db;
    }
}
