/*
 * Checks ModelComparator and ReportExporter against the sample model and a changed "student" copy.
 * The report is exported in each ReportFormat, and each file is parsed or searched in a way that
 * fits its format. Single findings are looked up by path and attribute to check their MatchStatus
 * and the table counter's score. A separate case checks that an index matched by its columns is
 * not matched again by its name.
 */
package br.dordabex.bioinfo.erdesigner.comparison;

import br.dordabex.bioinfo.erdesigner.TestModels;
import br.dordabex.bioinfo.erdesigner.comparison.export.ReportExporter;
import br.dordabex.bioinfo.erdesigner.comparison.export.ReportFormat;
import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.diagram.io.Json;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComparisonTest {

    /** The reference with one table dropped, one precision changed and one table added. */
    private static DatabaseModel student() {
        DatabaseModel db = TestModels.loja(DatabaseVendor.POSTGRESQL);
        Schema s = db.getSchemas().get(0);
        // Dropping cliente makes its findings MISSING.
        s.getTables().remove(s.getTable("cliente").orElseThrow());
        // Going from DECIMAL(10,2) to (8,2) changes only the precision, so precision is MISMATCH
        // and scale stays MATCH.
        s.getTable("pedido").orElseThrow().getColumn("total").orElseThrow().setDataType(DataType.of("DECIMAL", 8, 2));
        // A table absent from the reference is expected as EXTRA.
        s.addTable(new Table("extra")).addColumn(new Column("x", DataType.of("INTEGER")));
        return db;
    }

    @Test
    void compareAndExportInEveryFormat(@TempDir Path dir) throws Exception {
        // The reference goes first and the student second; MISSING means present in the first
        // model but not in the second.
        ComparisonReport report = ModelComparator.compare(TestModels.loja(DatabaseVendor.POSTGRESQL), student());
        // The switch has no default, so a new format would only be exported, with no check of its
        // contents.
        for (ReportFormat format : ReportFormat.values()) {
            Path file = dir.resolve("r." + format.getExtension());
            ReportExporter.export(report, format, file);
            String text = Files.readString(file, StandardCharsets.UTF_8);
            switch (format) {
                case JSON -> {
                    Map<?, ?> root = (Map<?, ?>) Json.parse(text);
                    // Both the JSON and the XML checks expect eight categories.
                    assertEquals(8, ((List<?>) root.get("categorias")).size());
                    assertTrue(text.contains("\"status\": \"MISSING\""), text);
                }
                case XML -> assertEquals(8, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(file.toFile()).getElementsByTagName("categoria").getLength());
                case HTML -> assertTrue(text.contains("<tr class=\"st-missing\"><td>loja.cliente</td>"), text);
                // The CSV row reads: category, path, attribute, status label.
                case CSV -> assertTrue(text.contains("Colunas,loja.pedido.total,precisão,Divergente,"), text);
            }
        }
        // Pins the extensions, and the enum order that the loop above follows.
        assertEquals(List.of("json", "xml", "html", "csv"),
                List.of(ReportFormat.values()).stream().map(ReportFormat::getExtension).toList());
    }

    @Test
    void findingsCarryTheRightStatus() {
        // Same content under different vendors: the test expects a full score and no problems.
        ComparisonReport same = ModelComparator.compare(TestModels.loja(DatabaseVendor.POSTGRESQL),
                TestModels.loja(DatabaseVendor.MYSQL));
        assertEquals(100.0, same.getOverallScore());
        assertTrue(same.getAllProblems().isEmpty());

        ComparisonReport r = ModelComparator.compare(TestModels.loja(DatabaseVendor.POSTGRESQL), student());
        assertEquals(MatchStatus.MISSING, status(r, "loja.cliente", "existência"));
        assertEquals(MatchStatus.MATCH, status(r, "loja.pedido", "existência"));
        assertEquals(MatchStatus.MISMATCH, status(r, "loja.pedido.total", "precisão"));
        assertEquals(MatchStatus.MATCH, status(r, "loja.pedido.total", "escala"));
        assertEquals(MatchStatus.EXTRA, status(r, "loja.extra", "existência"));
        // pedido is matched, cliente is missing and extra is extra. Then 1 / (1 + 0 + 1) gives
        // 50.0, whereas counting the extra table would give about 33.3.
        MetricCounter tables = r.getCategory("Tabelas").orElseThrow().getCounter();
        // Extras do not lower the score: 1 of 2 expected tables found.
        assertEquals(List.of(1, 0, 1, 1, 50.0), List.of(tables.getMatched(), tables.getMismatched(),
                tables.getMissing(), tables.getExtra(), tables.getScore()));
        // The labels follow declaration order.
        assertEquals(List.of("OK", "Divergente", "Ausente", "Extra"),
                List.of(MatchStatus.values()).stream().map(MatchStatus::getLabel).toList());
    }

    @Test
    void indexClaimedByColumnsIsNotMatchedAgainByName() {
        DatabaseModel ref = TestModels.loja(DatabaseVendor.POSTGRESQL);
        // The reference now has two indexes on pedido: ix_pedido_total on (total) and ix_pedido_id
        // on (id).
        ref.getSchemas().get(0).getTable("pedido").orElseThrow().addIndex(new Index("ix_pedido_id").addColumn("id"));
        DatabaseModel stu = TestModels.loja(DatabaseVendor.POSTGRESQL);
        // The student's only index is on (total) but carries the name of the reference's (id) index.
        stu.getSchemas().get(0).getTable("pedido").orElseThrow().getIndexes().get(0).setName("ix_pedido_id");

        // The student's index on (total) matches ix_pedido_total by columns. Once claimed it does
        // not also match ix_pedido_id by name, so the (id) index is expected as MISSING.
        ComparisonReport r = ModelComparator.compare(ref, stu);
        assertEquals(MatchStatus.MATCH, status(r, "loja.pedido índice (total)", "existência"));
        assertEquals(MatchStatus.MISSING, status(r, "loja.pedido índice (id)", "existência"));
    }

    /**
     * Returns the first finding with exactly this path and attribute; orElseThrow fails the test
     * if there is none.
     */
    private static MatchStatus status(ComparisonReport r, String path, String attribute) {
        return r.getAllFindings().stream()
                .filter(f -> f.path().equals(path) && f.attribute().equals(attribute))
                .findFirst().orElseThrow().status();
    }
}
