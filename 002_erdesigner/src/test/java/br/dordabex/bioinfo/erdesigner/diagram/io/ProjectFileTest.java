package br.dordabex.bioinfo.erdesigner.diagram.io;

import br.dordabex.bioinfo.erdesigner.TestModels;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProjectFileTest {

    @Test
    void saveThenLoadGivesTheSameModelAndDiagram(@TempDir Path dir) throws IOException {
        DatabaseModel db = TestModels.loja(DatabaseVendor.POSTGRESQL);
        DiagramModel diagram = DiagramModel.buildFromSchema(db.getSchemas().get(0));
        diagram.getNodes().get(1).setLocation(310.5, 42);
        diagram.getEdges().get(0).getWaypoints().add(new Point2D.Double(150, 75.25));
        Path first = dir.resolve("a.json");
        Path second = dir.resolve("b.json");

        ProjectFile.save(diagram, first);
        DiagramModel loaded = ProjectFile.load(first);
        ProjectFile.save(loaded, second);

        assertArrayEquals(Files.readAllBytes(first), Files.readAllBytes(second));
        DatabaseModel back = loaded.getSchema().getDatabase();
        // The whole model comes back: the generated script is the same text.
        assertEquals(SqlDialectFactory.forVendor(DatabaseVendor.POSTGRESQL).generateScript(db),
                SqlDialectFactory.forVendor(DatabaseVendor.POSTGRESQL).generateScript(back));
        Schema s = loaded.getSchema();
        assertEquals("DECIMAL(10,2)", s.getTable("pedido").orElseThrow().getColumn("total").orElseThrow()
                .getDataType().toString());
        assertEquals(2, s.getProcedures().get(0).getParameters().size());
        NodeView node = loaded.getNodes().get(1);
        assertEquals(List.of(310.5, 42.0, 200.0, 90.0), List.of(node.getX(), node.getY(), node.getWidth(), node.getHeight()));
        EdgeView edge = loaded.getEdges().get(0);
        Table pedido = s.getTable("pedido").orElseThrow();
        ForeignKeyConstraint fk = pedido.getForeignKeys().get(0);
        assertSame(fk, edge.getForeignKey());
        assertEquals("loja", fk.getReferencedSchema());
        assertEquals(new Point2D.Double(150, 75.25), edge.getWaypoints().get(0));
    }

    @Test
    void jsonValuesRoundTrip() throws Json.JsonException {
        String text = "{\"s\": \"a\\\"b\\\\c\\n\\u00e9\\t\", \"i\": -12, \"d\": 2.5e1, \"b\": [true, false, null], \"o\": {}}";
        Map<?, ?> m = (Map<?, ?>) Json.parse(text);
        assertEquals(List.of("s", "i", "d", "b", "o"), List.copyOf(m.keySet()));
        assertEquals("a\"b\\c\né\t", m.get("s"));
        assertEquals(-12L, m.get("i"));
        assertEquals(25.0, m.get("d"));
        assertEquals(java.util.Arrays.asList(true, false, null), m.get("b"));
        assertEquals(m, Json.parse(Json.write(m)));
        assertEquals("\"\\u0001\"\n", Json.write("\u0001"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"", "{", "[1,]", "{\"a\" 1}", "{\"a\": 1,}", "\"abc", "tru", "-", "1.", "{} x", "\"\\x\"", "[1 2]", "{a: 1}"})
    void malformedJsonIsRejected(String text) {
        Json.JsonException e = assertThrows(Json.JsonException.class, () -> Json.parse(text));
        assertTrue(e.getMessage() != null && !e.getMessage().isBlank());
    }

    @Test
    void loadReportsBadDocumentsAsIOException(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("p.json");
        Files.writeString(file, "{\"database\": ");
        assertTrue(assertThrows(IOException.class, () -> ProjectFile.load(file)).getMessage().startsWith("JSON invalido"));
        Files.writeString(file, "[1]");
        assertThrows(IOException.class, () -> ProjectFile.load(file));
    }
}
