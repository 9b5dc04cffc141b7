package br.dordabex.bioinfo.erdesigner.diagram.io;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the ER Designer project file.
 *
 * <p>The file stores both the database model and a snapshot of the diagram, so the diagram can be
 * restored together with the tables and columns it refers to.
 *
 * <p>The document layout is produced by {@link ModelJsonMapper}; this class only wires the document
 * into and out of a {@link DiagramModel} via {@link Json} and the mapper.</p>
 */
public final class ProjectFile {

    /** Format version written into every document. */
    public static final String FORMAT_VERSION = "1.0";

    private ProjectFile() {
    }

    /** Saves the diagram to the given file as UTF-8 JSON. */
    public static void save(DiagramModel diagram, Path target) throws IOException {
        // The schema and database are checked before anything is written, so a failing save leaves
        // the target file untouched.
        if (diagram.getSchema() == null || diagram.getSchema().getDatabase() == null) {
            throw new IOException("O diagrama nao esta associado a um banco de dados valido.");
        }

        // LinkedHashMap keeps insertion order, so Json.write receives formatVersion, database and
        // diagram in that order.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("formatVersion", FORMAT_VERSION);
        root.put("database", ModelJsonMapper.toJson(diagram.getSchema().getDatabase()));
        root.put("diagram", ModelJsonMapper.toJson(diagram));

        String json = Json.write(root);
        Files.writeString(target, json, StandardCharsets.UTF_8);
    }

    /**
     * Loads a project file and returns the diagram bound to the first schema of the stored database.
     *
     * @param source the project file to read (UTF-8)
     * @return the rebuilt {@link DiagramModel}, bound to its schema
     * @throws IOException if the file is unreadable or does not match the expected layout
     */
    public static DiagramModel load(Path source) throws IOException {
        String json = Files.readString(source, StandardCharsets.UTF_8);
        Object root;
        try {
            root = Json.parse(json);
        } catch (Json.JsonException e) {
            throw new IOException("JSON invalido: " + e.getMessage(), e);
        }
        // Json.parse can return any JSON value; a top-level array or scalar is rejected here.
        if (!(root instanceof Map)) {
            throw new IOException("Arquivo JSON invalido: a raiz do documento precisa ser um objeto.");
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> doc = (Map<String, Object>) root;

        Object dbObj = doc.get("database");
        Object diagObj = doc.get("diagram");
        // A missing key yields null, which fails instanceof, so an absent section and a non-object
        // section are reported the same way.
        if (!(dbObj instanceof Map) || !(diagObj instanceof Map)) {
            throw new IOException("Arquivo JSON invalido: faltam as secoes 'database' e/ou 'diagram'.");
        }

        DatabaseModel database = ModelJsonMapper.databaseFromJson((Map<String, Object>) dbObj);
        // An empty schema list is rejected here because the diagram needs a schema; get(0) below
        // would otherwise throw.
        if (database.getSchemas().isEmpty()) {
            throw new IOException("Arquivo JSON invalido: nenhum schema encontrado em 'database'.");
        }
        // The diagram is bound to the first schema in the stored database.
        Schema schema = database.getSchemas().get(0);

        // Schemas after the first are ignored.
        return ModelJsonMapper.diagramFromJson((Map<String, Object>) diagObj, schema);
    }
}
