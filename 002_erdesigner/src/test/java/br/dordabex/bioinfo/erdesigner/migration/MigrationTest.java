/*
 * Tests migration between vendors. MigrationAnalyzer turns a sample model into a plan of type and
 * auto-increment decisions for a target vendor. Decisions may be changed, and
 * MigrationEngine.apply then builds the target model that the target dialect turns into a script.
 * The order is analyze, then adjust, then apply, and apply refuses a plan that is not complete.
 */
package br.dordabex.bioinfo.erdesigner.migration;

import br.dordabex.bioinfo.erdesigner.TestModels;
import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.sql.AutoIncrementMechanism;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MigrationTest {

    @Test
    void postgreSqlModelMigratesToMySql() {
        DatabaseModel source = TestModels.loja(DatabaseVendor.POSTGRESQL);
        MigrationPlan plan = MigrationAnalyzer.analyze(source, DatabaseVendor.MYSQL);

        // The first type decision is expected to be cliente.id.
        MigrationDecision id = plan.getTypeDecisions().get(0);
        assertEquals("cliente.id INTEGER -> INT", id.getSourceTable().getName() + "." + id.getSourceColumn().getName()
                + " " + id.getSourceTypeName() + " -> " + id.getSuggestedTypeName());
        // id still needs a decision even though INT is suggested, while VARCHAR passes straight
        // through.
        assertTrue(id.isNeedsDecision());
        assertFalse(plan.getTypeDecisions().get(1).isNeedsDecision()); // VARCHAR exists in MySQL
        AutoIncrementDecision auto = plan.getAutoIncrementDecisions().get(0);
        // The PostgreSQL identity column maps by default to MySQL's AUTO_INCREMENT mechanism.
        assertEquals(AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY, auto.getSourceMechanism());
        assertEquals(AutoIncrementMechanism.AUTO_INCREMENT_COLUMN, auto.getChosenMechanism());

        DatabaseModel target = MigrationEngine.apply(plan);

        assertEquals(DatabaseVendor.MYSQL, target.getVendor());
        Table cliente = target.getSchemas().get(0).getTable("cliente").orElseThrow();
        Column migratedId = cliente.getColumn("id").orElseThrow();
        assertEquals("INT", migratedId.getDataType().getTypeName());
        assertTrue(migratedId.isAutoIncrement());
        // toString keeps the precision and scale of the migrated DECIMAL.
        assertEquals("DECIMAL(10,2)", target.getSchemas().get(0).getTable("pedido").orElseThrow()
                .getColumn("total").orElseThrow().getDataType().toString());
        assertEquals("INTEGER", id.getSourceColumn().getDataType().getTypeName()); // source untouched
        String script = SqlDialectFactory.forVendor(DatabaseVendor.MYSQL).generateScript(target);
        assertTrue(script.contains("`id` INT AUTO_INCREMENT NOT NULL"), script);
        // The foreign key is expected to reference the schema-qualified table using MySQL backtick
        // quoting.
        assertTrue(script.contains("REFERENCES `loja`.`cliente` (`id`)"), script);
    }

    @Test
    void sequenceMechanismsUseTheTargetSyntax() {
        MigrationPlan toOracle = MigrationAnalyzer.analyze(TestModels.loja(DatabaseVendor.POSTGRESQL), DatabaseVendor.ORACLE);
        // Overriding the default mechanism must yield an Oracle sequence read in a trigger. The
        // check below ensures PostgreSQL's nextval( default is not carried over.
        toOracle.getAutoIncrementDecisions().get(0).setChosenMechanism(AutoIncrementMechanism.SEQUENCE_PLUS_TRIGGER);
        String oracle = SqlDialectFactory.forVendor(DatabaseVendor.ORACLE).generateScript(MigrationEngine.apply(toOracle));
        assertTrue(oracle.contains("CREATE TRIGGER \"trg_cliente_id\" BEFORE INSERT ON \"loja\".\"cliente\" FOR EACH ROW\n"
                + "BEGIN\n  SELECT \"seq_cliente_id\".NEXTVAL INTO :NEW.\"id\" FROM dual;\nEND;"), oracle);
        assertFalse(oracle.contains("nextval("), oracle);

        MigrationPlan toMsSql = MigrationAnalyzer.analyze(TestModels.loja(DatabaseVendor.POSTGRESQL), DatabaseVendor.MSSQL);
        // A SEQUENCE_OBJECT choice for SQL Server becomes a NEXT VALUE FOR column default.
        toMsSql.getAutoIncrementDecisions().get(0).setChosenMechanism(AutoIncrementMechanism.SEQUENCE_OBJECT);
        String mssql = SqlDialectFactory.forVendor(DatabaseVendor.MSSQL).generateScript(MigrationEngine.apply(toMsSql));
        assertTrue(mssql.contains("[id] INT DEFAULT NEXT VALUE FOR [seq_cliente_id] NOT NULL"), mssql);
    }

    @Test
    void bitmapIndexFallsBackToBtreeOnDb2() {
        DatabaseModel source = TestModels.loja(DatabaseVendor.ORACLE);
        // The first index of pedido is made BITMAP on the Oracle source; DB2 is expected to get
        // BTREE instead.
        source.getSchemas().get(0).getTable("pedido").orElseThrow().getIndexes().get(0).setIndexType(IndexType.BITMAP);
        DatabaseModel target = MigrationEngine.apply(MigrationAnalyzer.analyze(source, DatabaseVendor.DB2));
        assertEquals(IndexType.BTREE, target.getSchemas().get(0).getTable("pedido").orElseThrow()
                .getIndexes().get(0).getIndexType());
    }

    @Test
    void unresolvedDecisionBlocksTheMigration() {
        DatabaseModel source = TestModels.loja(DatabaseVendor.POSTGRESQL);
        // INET is added to the first table to force a type decision for the MySQL target.
        source.getSchemas().get(0).getTables().get(0).addColumn(new Column("rede", DataType.of("INET")));
        MigrationPlan plan = MigrationAnalyzer.analyze(source, DatabaseVendor.MYSQL);
        // A blank chosen name counts as unresolved, so the plan is incomplete and apply throws.
        plan.getTypeDecisions().stream().filter(d -> d.getSourceTypeName().equals("INET"))
                .forEach(d -> d.setChosenTypeName(" "));

        assertFalse(plan.isComplete());
        assertThrows(IllegalStateException.class, () -> MigrationEngine.apply(plan));
    }
}
