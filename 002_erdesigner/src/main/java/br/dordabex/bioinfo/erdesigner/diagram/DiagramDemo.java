/*
 * Builds an in-memory PostgreSQL model of a small store and shows it in a diagram window. main
 * builds the model, takes its first schema, converts it to a diagram model and opens the frame on
 * the Swing event thread. The sample has three tables linked by two foreign keys, plus a check
 * constraint and one view. Two col helpers create columns with or without a length.
 */
package br.dordabex.bioinfo.erdesigner.diagram;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.ReferentialAction;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.ui.DiagramFrame;

import javax.swing.SwingUtilities;

/**
 * Demo: monta um pequeno modelo e abre o diagrama.
 */
public class DiagramDemo {

    public static void main(String[] args) {
        DatabaseModel db = buildSampleModel();
        // get(0) works because buildSampleModel adds exactly one schema, public.
        Schema schema = db.getSchemas().get(0);

        DiagramModel diagram = DiagramModel.buildFromSchema(schema);

        // The frame is created and shown on the event dispatch thread, as Swing requires, and main
        // returns right after scheduling it.
        SwingUtilities.invokeLater(() -> new DiagramFrame(diagram).setVisible(true));
    }

    private static DatabaseModel buildSampleModel() {
        DatabaseModel db = new DatabaseModel("loja", DatabaseVendor.POSTGRESQL);
        Schema schema = new Schema("public");
        db.addSchema(schema);

        // clientes
        Table clientes = new Table("clientes");
        // Each table is attached to the schema first and then filled with columns and constraints
        // through the same reference.
        schema.addTable(clientes);
        clientes.addColumn(col("id", "BIGINT", false));
        clientes.addColumn(col("nome", "VARCHAR", 120, false));
        clientes.addColumn(col("email", "VARCHAR", 160, true));
        clientes.addConstraint(new PrimaryKeyConstraint("pk_clientes").addColumn("id"));
        clientes.addConstraint(new UniqueConstraint("uq_clientes_email").addColumn("email"));

        // pedidos
        Table pedidos = new Table("pedidos");
        schema.addTable(pedidos);
        pedidos.addColumn(col("id", "BIGINT", false));
        pedidos.addColumn(col("cliente_id", "BIGINT", false));
        // NUMERIC goes through the helper without length, so it carries no precision or scale.
        pedidos.addColumn(col("valor_total", "NUMERIC", true));
        pedidos.addColumn(col("status", "VARCHAR", 20, true));
        pedidos.addConstraint(new PrimaryKeyConstraint("pk_pedidos").addColumn("id"));
        ForeignKeyConstraint fkCliente = new ForeignKeyConstraint("fk_pedidos_cliente");
        fkCliente.addColumn("cliente_id");
        // The foreign key names the referenced table and column as strings rather than object
        // references.
        fkCliente.setReferencedTable("clientes");
        fkCliente.addReferencedColumn("id");
        // RESTRICT refuses to delete a customer who still has orders, while the CASCADE below
        // removes an order's items along with the order.
        fkCliente.setOnDelete(ReferentialAction.RESTRICT);
        pedidos.addConstraint(fkCliente);
        pedidos.addConstraint(new CheckConstraint("chk_pedidos_valor", "valor_total >= 0"));

        // itens_pedido
        Table itens = new Table("itens_pedido");
        schema.addTable(itens);
        itens.addColumn(col("id", "BIGINT", false));
        itens.addColumn(col("pedido_id", "BIGINT", false));
        itens.addColumn(col("produto", "VARCHAR", 120, false));
        itens.addColumn(col("quantidade", "INTEGER", false));
        itens.addConstraint(new PrimaryKeyConstraint("pk_itens_pedido").addColumn("id"));
        ForeignKeyConstraint fkPedido = new ForeignKeyConstraint("fk_itens_pedido");
        fkPedido.addColumn("pedido_id");
        fkPedido.setReferencedTable("pedidos");
        fkPedido.addReferencedColumn("id");
        fkPedido.setOnDelete(ReferentialAction.CASCADE);
        itens.addConstraint(fkPedido);

        // view
        View resumo = new View("vw_pedidos_resumo");
        // The view body is stored as plain SQL text joining pedidos to clientes through
        // cliente_id.
        resumo.setDefinition("SELECT p.id, c.nome, p.valor_total FROM pedidos p JOIN clientes c ON c.id = p.cliente_id");
        schema.addView(resumo);

        return db;
    }

    /**
     * Column whose type has no size, with nullability set explicitly instead of left at the Column
     * default.
     */
    private static Column col(String name, String type, boolean nullable) {
        Column c = new Column(name, DataType.of(type));
        c.setNullable(nullable);
        return c;
    }

    /**
     * Same as the other helper but passes a length to DataType.of, e.g. VARCHAR with 120 for nome.
     */
    private static Column col(String name, String type, int length, boolean nullable) {
        Column c = new Column(name, DataType.of(type, length));
        c.setNullable(nullable);
        return c;
    }
}
