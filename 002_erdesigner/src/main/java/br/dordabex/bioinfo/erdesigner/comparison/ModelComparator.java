/*
 * Grades a student's database model against a reference one. It walks the reference side and pairs
 * each schema, table, column, index, constraint, foreign key, view, sequence and routine with a
 * student counterpart found by name or by column set. compare creates the report and its
 * categories. compareSchema then fans out per table to the column, index, key and relationship
 * checks, and per schema to views, sequences and routines, each appending findings to the category
 * handed in. Most passes follow the same order: pair items, emit MISSING or MATCH plus attribute
 * checks, then sweep the student side for unpaired items marked EXTRA. The only shared state is
 * the matched set local to each pass.
 */
package br.dordabex.bioinfo.erdesigner.comparison;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseObject;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexColumn;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

// Compara um DatabaseModel de referencia contra um de solucao do estudante.

public final class ModelComparator {

    /**
     * Holds no state; every helper is private and static, and the two compare overloads are the
     * only entry points.
     */
    private ModelComparator() {
    }

    /**
     * Uses a freshly built ComparisonWeights, so callers who do not tune scoring get whatever that
     * constructor sets.
     */
    public static ComparisonReport compare(DatabaseModel reference, DatabaseModel student) {
        return compare(reference, student, new ComparisonWeights());
    }

    public static ComparisonReport compare(DatabaseModel reference, DatabaseModel student, ComparisonWeights weights) {
        // Both labels come from label(), so a model named loja with vendor POSTGRES is shown as
        // "loja (POSTGRES)"; the weights are passed through untouched.
        ComparisonReport report = new ComparisonReport(label(reference), label(student), weights);

        // cria as categorias (na ordem desejada) antes de emitir achados
        CategoryReport tables = report.getOrCreateCategory("Tabelas");
        CategoryReport columns = report.getOrCreateCategory("Colunas");
        CategoryReport indexes = report.getOrCreateCategory("Índices");
        CategoryReport keys = report.getOrCreateCategory("Chaves e Restrições");
        CategoryReport relationships = report.getOrCreateCategory("Relacionamentos");
        CategoryReport views = report.getOrCreateCategory("Views");
        CategoryReport sequences = report.getOrCreateCategory("Sequences");
        CategoryReport routines = report.getOrCreateCategory("Rotinas");

        // Student schemas are keyed by key(name); if two differ only in case or surrounding
        // blanks, the later one replaces the earlier and only it can be paired.
        Map<String, Schema> studentSchemas = new LinkedHashMap<>();
        for (Schema s : student.getSchemas()) {
            studentSchemas.put(key(s.getName()), s);
        }

        Set<String> matchedSchemaKeys = new HashSet<>();
        for (Schema refSchema : reference.getSchemas()) {
            // Lookup ignores case and surrounding blanks, so a reference schema "Vendas" pairs
            // with a student schema " vendas ".
            Schema stuSchema = studentSchemas.get(key(refSchema.getName()));
            if (stuSchema != null) {
                matchedSchemaKeys.add(key(refSchema.getName()));
            }
            // A null stuSchema is still passed on, so compareSchema reports every object of the
            // unpaired reference schema as MISSING instead of skipping it.
            compareSchema(refSchema, stuSchema, tables, columns, indexes, keys, relationships,
                    views, sequences, routines);
        }

        // objetos extras de schemas que nem existem no modelo de referencia
        for (Schema stuSchema : student.getSchemas()) {
            // Only schemas with no reference counterpart reach the body; their tables become EXTRA
            // under Tabelas, while their views, sequences and routines produce no finding here.
            if (matchedSchemaKeys.contains(key(stuSchema.getName()))) {
                continue;
            }
            for (Table t : stuSchema.getTables()) {
                tables.add(Finding.of("Tabelas", stuSchema.getName() + "." + t.getName(),
                        "existência", MatchStatus.EXTRA,
                        "Tabela \"" + t.getName() + "\" está num schema (\"" + stuSchema.getName()
                                + "\") não previsto no modelo de referência."));
            }
        }
        // Categories were all created before the loops, so a category with no objects on either
        // side is still part of the report.
        return report;
    }

    private static void compareSchema(Schema ref, Schema stu,
            CategoryReport tables, CategoryReport columns, CategoryReport indexes,
            CategoryReport keys, CategoryReport relationships, CategoryReport views,
            CategoryReport sequences, CategoryReport routines) {
        // Every path built in this call starts with the reference schema's spelling, e.g.
        // "public.cliente", even for student tables marked EXTRA.
        String schemaPrefix = ref.getName();
        // With no student schema the map is empty, so each reference table looks up null and is
        // reported missing.
        Map<String, Table> stuTables = stu != null ? indexByName(stu.getTables(), DatabaseObject::getName) : Map.of();
        // Holds key()-normalised names of paired tables so the sweep below can tell which student
        // tables were never claimed.
        Set<String> matchedTables = new HashSet<>();

        for (Table refTable : ref.getTables()) {
            Table stuTable = stuTables.get(key(refTable.getName()));
            String path = schemaPrefix + "." + refTable.getName();
            if (stuTable == null) {
                tables.add(Finding.of("Tabelas", path, "existência", MatchStatus.MISSING,
                        "Tabela \"" + refTable.getName() + "\" não encontrada na solução."));
            } else {
                matchedTables.add(key(refTable.getName()));
                tables.add(Finding.of("Tabelas", path, "existência", MatchStatus.MATCH,
                        "Tabela \"" + refTable.getName() + "\" encontrada."));
            }
            // The column, index and key passes run even when stuTable is null; each then reports
            // the reference items as missing and has nothing to sweep for extras.
            compareColumns(path, refTable.getColumns(), stuTable, columns);
            compareIndexes(path, refTable.getIndexes(), stuTable, indexes);
            compareKeysAndConstraints(path, refTable, stuTable, keys);
            // Receives the whole student schema instead of stuTable and looks the child table up
            // again through Schema.getTable, so FK pairing follows that method's name rule rather
            // than key().
            compareRelationships(schemaPrefix, refTable, stu, relationships);
        }

        if (stu != null) {
            for (Table stuTable : stu.getTables()) {
                // A student table whose key equals a paired one is skipped, so a second table
                // differing only in case is never listed as extra.
                if (matchedTables.contains(key(stuTable.getName()))) {
                    continue;
                }
                tables.add(Finding.of("Tabelas", schemaPrefix + "." + stuTable.getName(),
                        "existência", MatchStatus.EXTRA,
                        "Tabela \"" + stuTable.getName() + "\" não estava prevista no modelo de referência."));
            }
        }

        // Views, sequences and routines are compared per schema after all tables; with no student
        // schema an empty list makes every reference object MISSING.
        compareViews(schemaPrefix, ref.getViews(), stu != null ? stu.getViews() : List.of(), views);
        compareSequences(schemaPrefix, ref.getSequences(), stu != null ? stu.getSequences() : List.of(), sequences);
        compareRoutines(schemaPrefix, ref.getProcedures(), stu != null ? stu.getProcedures() : List.of(),
                "PROCEDURE", routines);
        // Procedures and functions go through separate calls, so a procedure never pairs with a
        // function of the same name.
        compareRoutines(schemaPrefix, ref.getFunctions(), stu != null ? stu.getFunctions() : List.of(),
                "FUNCTION", routines);
    }

    // colunas

    private static void compareColumns(String tablePath, List<Column> refColumns, Table stuTable,
            CategoryReport columns) {
        // Student columns are indexed by key(name), so pairing ignores case and blanks; duplicates
        // after normalising keep only the last column.
        Map<String, Column> stuColumns = stuTable != null
                ? indexByName(stuTable.getColumns(), DatabaseObject::getName)
                : Map.of();
        Set<String> matched = new HashSet<>();

        for (Column refCol : refColumns) {
            String path = tablePath + "." + refCol.getName();
            // Pairing is by name only; type, nullability and other attributes are checked
            // afterwards and never affect which column is chosen.
            Column stuCol = stuColumns.get(key(refCol.getName()));
            // A missing column yields one MISSING finding and none of the attribute findings.
            if (stuCol == null) {
                columns.add(Finding.of("Colunas", path, "existência", MatchStatus.MISSING,
                        "Coluna \"" + refCol.getName() + "\" não encontrada."));
                continue;
            }
            matched.add(key(refCol.getName()));
            columns.add(Finding.of("Colunas", path, "existência", MatchStatus.MATCH,
                    "Coluna \"" + refCol.getName() + "\" encontrada."));

            // The four checks are independent; their order only fixes the order in which findings
            // are appended.
            compareDataType(path, refCol, stuCol, columns);
            compareNullable(path, refCol, stuCol, columns);
            compareDefaultValue(path, refCol, stuCol, columns);
            compareAutoIncrement(path, refCol, stuCol, columns);
        }

        // The EXTRA sweep needs a student table; when it is null there is nothing to sweep.
        if (stuTable != null) {
            for (Column stuCol : stuTable.getColumns()) {
                if (matched.contains(key(stuCol.getName()))) {
                    continue;
                }
                columns.add(Finding.of("Colunas", tablePath + "." + stuCol.getName(),
                        "existência", MatchStatus.EXTRA,
                        "Coluna \"" + stuCol.getName() + "\" não estava prevista."));
            }
        }
    }

    /**
     * Always emits a type-name finding, then length, precision and scale findings only for
     * attributes the reference type defines; attributes the student adds while the reference
     * leaves them null are never reported.
     */
    private static void compareDataType(String path, Column refCol, Column stuCol, CategoryReport columns) {
        DataType refType = refCol.getDataType();
        DataType stuType = stuCol.getDataType();
        String refTypeName = refType != null ? refType.getTypeName() : null;
        String stuTypeName = stuType != null ? stuType.getTypeName() : null;
        // Names compare ignoring case and both-null counts as a match, so VARCHAR equals varchar,
        // while a null reference type against a typed student column is a mismatch.
        boolean typeMatches = equalsIgnoreCaseNullable(refTypeName, stuTypeName);

        columns.add(Finding.of("Colunas", path, "tipo de dado",
                typeMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                typeMatches ? "Tipo de dado confere (" + refTypeName + ")."
                        : "Tipo de dado esperado \"" + refTypeName + "\", encontrado "
                                + quoteOrNone(stuTypeName) + ".",
                refTypeName, stuTypeName));

        // Without a reference type there is nothing to measure length or precision against, so
        // only the type finding above is emitted.
        if (refType == null) {
            return;
        }
        // Example: reference VARCHAR(100) against a student VARCHAR with no length gives MISMATCH,
        // with found value "não definido" from describe().
        if (refType.getLength() != null) {
            Integer stuLength = stuType != null ? stuType.getLength() : null;
            boolean lengthMatches = Objects.equals(refType.getLength(), stuLength);
            columns.add(Finding.of("Colunas", path, "tamanho",
                    lengthMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    lengthMatches ? "Tamanho confere (" + refType.getLength() + ")."
                            : "Tamanho esperado " + refType.getLength() + ", encontrado "
                                    + describe(stuLength) + ".",
                    String.valueOf(refType.getLength()), describe(stuLength)));
        }
        // Scale is checked only under a defined precision. Example: reference NUMERIC(10,2)
        // against student NUMERIC(10) gives precision MATCH and scale MISMATCH, 2 versus "não
        // definido".
        if (refType.getPrecision() != null) {
            Integer stuPrecision = stuType != null ? stuType.getPrecision() : null;
            Integer stuScale = stuType != null ? stuType.getScale() : null;
            boolean precisionMatches = Objects.equals(refType.getPrecision(), stuPrecision);
            // Objects.equals also treats two null scales as equal, so precision-only types on both
            // sides pass the scale check.
            boolean scaleMatches = Objects.equals(refType.getScale(), stuScale);
            columns.add(Finding.of("Colunas", path, "precisão",
                    precisionMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    precisionMatches ? "Precisão confere (" + refType.getPrecision() + ")."
                            : "Precisão esperada " + refType.getPrecision() + ", encontrada "
                                    + describe(stuPrecision) + ".",
                    String.valueOf(refType.getPrecision()), describe(stuPrecision)));
            columns.add(Finding.of("Colunas", path, "escala",
                    scaleMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    scaleMatches ? "Escala confere (" + describe(refType.getScale()) + ")."
                            : "Escala esperada " + describe(refType.getScale()) + ", encontrada "
                                    + describe(stuScale) + ".",
                    describe(refType.getScale()), describe(stuScale)));
        }
    }

    /**
     * Unlike the optional checks, nullability is reported for every paired column, since both
     * sides always carry a boolean.
     */
    private static void compareNullable(String path, Column refCol, Column stuCol, CategoryReport columns) {
        boolean matches = refCol.isNullable() == stuCol.isNullable();
        String refLabel = refCol.isNullable() ? "NULL" : "NOT NULL";
        String stuLabel = stuCol.isNullable() ? "NULL" : "NOT NULL";
        columns.add(Finding.of("Colunas", path, "nulo/não nulo",
                matches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                matches ? "Nulabilidade confere (" + refLabel + ")."
                        : "Esperado " + refLabel + ", encontrado " + stuLabel + ".",
                refLabel, stuLabel));
    }

    private static void compareDefaultValue(String path, Column refCol, Column stuCol, CategoryReport columns) {
        // normalize only trims, so a reference default made of blanks becomes an empty string, not
        // null, and is still checked.
        String refDefault = normalize(refCol.getDefaultValue());
        if (refDefault == null) {
            // referencia nao define default; nao exige que o estudante tambem defina
            return;
        }
        String stuDefault = normalize(stuCol.getDefaultValue());
        // Both sides are trimmed and compared ignoring case, with a student null read as empty; "
        // CURRENT_TIMESTAMP " matches "current_timestamp", but inner spacing must agree, so "now(
        // )" differs from "now()". Messages show the raw untrimmed values.
        boolean matches = refDefault.equalsIgnoreCase(stuDefault == null ? "" : stuDefault);
        columns.add(Finding.of("Colunas", path, "valor default",
                matches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                matches ? "Valor default confere (" + refCol.getDefaultValue() + ")."
                        : "Valor default esperado \"" + refCol.getDefaultValue() + "\", encontrado "
                                + quoteOrNone(stuCol.getDefaultValue()) + ".",
                refCol.getDefaultValue(), stuCol.getDefaultValue()));
    }

    private static void compareAutoIncrement(String path, Column refCol, Column stuCol, CategoryReport columns) {
        // Auto-increment and generated-always are interchangeable, so a reference identity column
        // is satisfied by a student auto-increment column and vice versa.
        boolean refAuto = refCol.isAutoIncrement() || refCol.isGeneratedAlways();
        // Only reference columns that generate values produce a finding; a student column
        // generating values where the reference does not is accepted silently.
        if (!refAuto) {
            return;
        }
        boolean stuAuto = stuCol.isAutoIncrement() || stuCol.isGeneratedAlways();
        columns.add(Finding.of("Colunas", path, "autoincremento",
                stuAuto ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                stuAuto ? "Geração automática de valor confere."
                        : "Esperava-se geração automática de valor (autoincremento/identity) "
                                + "nesta coluna.",
                "autoincremento", stuAuto ? "autoincremento" : "manual"));
    }

    // indices

    private static void compareIndexes(String tablePath, List<Index> refIndexes, Table stuTable,
            CategoryReport indexes) {
        // Student indexes are copied to a fresh list; with no student table it is empty and every
        // reference index is reported missing.
        List<Index> stuIndexes = stuTable != null ? new ArrayList<>(stuTable.getIndexes()) : new ArrayList<>();
        // Identity-based, so two student indexes that are equals() to each other stay separately
        // claimable, and each can be claimed by at most one reference index.
        Set<Index> matchedStudent = Collections.newSetFromMap(new IdentityHashMap<>());

        for (Index refIndex : refIndexes) {
            // The path is built from the reference column list, e.g. "public.pedido índice
            // (cliente_id, data)", so a renamed student index still lands under the same path.
            String path = tablePath + " índice " + columnsOf(refIndex);

            // casa primeiro pelo nome; se nao achar, cai para a tentativa por colunas
            Index stuIndex = findByName(stuIndexes, refIndex.getName(), matchedStudent);
            // Recorded before the fallback so the message can tell a name match from a column
            // match.
            boolean matchedByName = stuIndex != null;
            // The fallback pairs by identical column sequence; an index found this way always
            // passes the columns check below, so only uniqueness and type can differ.
            if (stuIndex == null) {
                stuIndex = findIndexByColumns(stuIndexes, refIndex, matchedStudent);
            }
            if (stuIndex == null) {
                indexes.add(Finding.of("Índices", path, "existência", MatchStatus.MISSING,
                        "Índice equivalente a \"" + refIndex.getName() + "\" " + columnsOf(refIndex)
                                + " não encontrado."));
                continue;
            }
            // Claiming happens here, not in the finders, which only skip what is already in the
            // set.
            matchedStudent.add(stuIndex);
            indexes.add(Finding.of("Índices", path, "existência", MatchStatus.MATCH,
                    matchedByName
                            ? "Índice \"" + refIndex.getName() + "\" encontrado."
                            : "Índice equivalente encontrado (mesmas colunas, nome diferente: \""
                                    + stuIndex.getName() + "\")."));

            // Order matters: (a, b) against (b, a) is a mismatch, unlike primary keys and UNIQUE
            // constraints, which compare as sets.
            boolean columnsMatch = sameOrderedColumns(refIndex, stuIndex);
            // Depends on the reference column count only; two columns give the attribute "colunas
            // (composto)".
            String composite = refIndex.getColumns().size() > 1 ? " (composto)" : "";
            indexes.add(Finding.of("Índices", path, "colunas" + composite,
                    columnsMatch ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    columnsMatch ? "Colunas do índice conferem, na ordem esperada "
                            + columnsOf(refIndex) + "."
                            : "Colunas esperadas " + columnsOf(refIndex) + ", encontradas "
                                    + columnsOf(stuIndex) + ".",
                    columnsOf(refIndex), columnsOf(stuIndex)));

            // Uniqueness is compared even when the pairing was by columns, so a plain student
            // index standing in for a unique one shows up here.
            boolean uniqueMatches = refIndex.isUnique() == stuIndex.isUnique();
            indexes.add(Finding.of("Índices", path, "único",
                    uniqueMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    uniqueMatches ? "Unicidade confere ("
                                    + (refIndex.isUnique() ? "UNIQUE" : "não único") + ")."
                            : "Esperado " + (refIndex.isUnique() ? "UNIQUE" : "não único")
                                    + ", encontrado " + (stuIndex.isUnique() ? "UNIQUE" : "não único") + ".",
                    String.valueOf(refIndex.isUnique()), String.valueOf(stuIndex.isUnique())));

            // Compared with ==, so two null index types count as equal; the messages print the
            // values through string concatenation.
            boolean typeMatches = refIndex.getIndexType() == stuIndex.getIndexType();
            indexes.add(Finding.of("Índices", path, "tipo de índice",
                    typeMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    typeMatches ? "Tipo de índice confere (" + refIndex.getIndexType() + ")."
                            : "Tipo de índice esperado " + refIndex.getIndexType() + ", encontrado "
                                    + stuIndex.getIndexType() + ".",
                    String.valueOf(refIndex.getIndexType()), String.valueOf(stuIndex.getIndexType())));
        }

        // Runs after every reference index had its turn, so any unclaimed student index, including
        // a second one on the same columns, is reported EXTRA.
        for (Index stuIndex : stuIndexes) {
            if (matchedStudent.contains(stuIndex)) {
                continue;
            }
            indexes.add(Finding.of("Índices", tablePath + " índice " + columnsOf(stuIndex), "existência",
                    MatchStatus.EXTRA,
                    "Índice \"" + stuIndex.getName() + "\" " + columnsOf(stuIndex) + " não estava previsto."));
        }
    }

    // chaves e restricoes (PK, UNIQUE, CHECK)

    private static void compareKeysAndConstraints(String tablePath, Table refTable, Table stuTable,
            CategoryReport keys) {
        // chave primaria
        Optional<PrimaryKeyConstraint> refPk = refTable.getPrimaryKey();
        // Checked only when the reference defines a key; a student key on a table whose reference
        // has none produces no finding.
        if (refPk.isPresent()) {
            Optional<PrimaryKeyConstraint> stuPk = stuTable != null ? stuTable.getPrimaryKey() : Optional.empty();
            String path = tablePath + " (PRIMARY KEY)";
            // Label depends on the reference key's column count only, so two columns give "chave
            // primária (composta)".
            String composite = refPk.get().getColumns().size() > 1 ? " (composta)" : "";
            if (stuPk.isEmpty()) {
                keys.add(Finding.of("Chaves e Restrições", path, "chave primária" + composite,
                        MatchStatus.MISSING,
                        "Chave primária " + setOf(refPk.get().getColumns()) + " não encontrada."));
            } else {
                // Column lists become plain string sets, so order is ignored but case is not: {a,
                // b} equals {b, a}, while {ID} against {id} is a mismatch because key() is not
                // applied here.
                boolean same = new HashSet<>(refPk.get().getColumns()).equals(new HashSet<>(stuPk.get().getColumns()));
                keys.add(Finding.of("Chaves e Restrições", path, "chave primária" + composite,
                        same ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                        same ? "Chave primária confere " + setOf(refPk.get().getColumns()) + "."
                                : "Chave primária esperada " + setOf(refPk.get().getColumns())
                                        + ", encontrada " + setOf(stuPk.get().getColumns()) + ".",
                        setOf(refPk.get().getColumns()), setOf(stuPk.get().getColumns())));
            }
        }

        // constraints UNIQUE
        List<UniqueConstraint> refUniques = extractUniques(refTable);
        // Only UniqueConstraint objects from getConstraints count; unique indexes belong to the
        // index pass and never satisfy a UNIQUE constraint here.
        List<UniqueConstraint> stuUniques = stuTable != null ? extractUniques(stuTable) : List.of();
        // Identity set, so each student constraint can satisfy at most one reference constraint
        // even if two reference constraints share a column set.
        Set<UniqueConstraint> matchedStu = Collections.newSetFromMap(new IdentityHashMap<>());

        for (UniqueConstraint refU : refUniques) {
            String composite = refU.getColumns().size() > 1 ? " (composta)" : "";
            String path = tablePath + " (UNIQUE " + setOf(refU.getColumns()) + ")";
            // Greedy first fit: the first unclaimed student constraint with the same set of column
            // names is taken, names compared case-sensitively.
            UniqueConstraint stuU = findUniqueByColumns(stuUniques, refU.getColumns(), matchedStu);
            if (stuU == null) {
                keys.add(Finding.of("Chaves e Restrições", path, "restrição UNIQUE" + composite,
                        MatchStatus.MISSING,
                        "Restrição UNIQUE " + setOf(refU.getColumns()) + " não encontrada."));
            } else {
                matchedStu.add(stuU);
                keys.add(Finding.of("Chaves e Restrições", path, "restrição UNIQUE" + composite,
                        MatchStatus.MATCH, "Restrição UNIQUE confere " + setOf(refU.getColumns()) + "."));
            }
        }
        // Any student UNIQUE left unclaimed, including a duplicate of a claimed one, is reported
        // EXTRA.
        for (UniqueConstraint stuU : stuUniques) {
            if (matchedStu.contains(stuU)) {
                continue;
            }
            keys.add(Finding.of("Chaves e Restrições", tablePath + " (UNIQUE " + setOf(stuU.getColumns()) + ")",
                    "restrição UNIQUE", MatchStatus.EXTRA,
                    "Restrição UNIQUE " + setOf(stuU.getColumns()) + " não estava prevista."));
        }

        // constraints CHECK (compara apenas presenca; as expressoes ficam para conferencia manual)
        List<CheckConstraint> refChecks = extractChecks(refTable);
        List<CheckConstraint> stuChecks = stuTable != null ? extractChecks(stuTable) : List.of();
        if (!refChecks.isEmpty()) {
            String path = tablePath + " (CHECK)";
            // Example: 3 reference checks and 1 student check still give MATCH, with both counts
            // in the message; when the reference has none, student checks are never reported.
            boolean hasAny = !stuChecks.isEmpty();
            keys.add(Finding.of("Chaves e Restrições", path, "restrição CHECK",
                    hasAny ? MatchStatus.MATCH : MatchStatus.MISSING,
                    hasAny ? refChecks.size() + " restrição(ões) CHECK esperada(s); a tabela tem "
                            + stuChecks.size() + " — confira manualmente se as expressões correspondem ao esperado."
                            : "Nenhuma restrição CHECK encontrada; esperava-se " + refChecks.size() + "."));
        }
    }

    // relacionamentos (FK)

    /**
     * Compara as foreign keys com origem em {@code refChildTable}.
     */
    private static void compareRelationships(String schemaPrefix, Table refChildTable, Schema stuSchema,
            CategoryReport relationships) {
        // The child table is found through Schema.getTable with the reference table's name,
        // independently of the key()-based pairing done in compareSchema.
        Table stuChildTable = stuSchema != null
                ? stuSchema.getTable(refChildTable.getName()).orElse(null) : null;
        List<ForeignKeyConstraint> refFks = refChildTable.getForeignKeys();
        // With no student child table the pool is empty, so every reference FK becomes MISSING and
        // the sweep below has nothing to report.
        List<ForeignKeyConstraint> stuFks = stuChildTable != null ? stuChildTable.getForeignKeys() : List.of();
        // Identity set, so each student FK can answer for at most one reference FK, even when two
        // reference FKs point to the same table.
        Set<ForeignKeyConstraint> matchedStu = Collections.newSetFromMap(new IdentityHashMap<>());

        for (ForeignKeyConstraint refFk : refFks) {
            // The path names the target as the reference FK stores it, e.g. "public.pedido ->
            // cliente"; several FKs to the same table share one path.
            String path = schemaPrefix + "." + refChildTable.getName()
                    + " -> " + refFk.getReferencedTable();
            // Pairing needs the same referenced table under key(); among those, an FK with the
            // same child column set is preferred.
            ForeignKeyConstraint stuFk = findMatchingFk(stuFks, refFk, matchedStu);
            if (stuFk == null) {
                relationships.add(Finding.of("Relacionamentos", path, "existência", MatchStatus.MISSING,
                        "Relacionamento de \"" + refChildTable.getName() + "\" para \""
                                + refFk.getReferencedTable() + "\" " + setOf(refFk.getColumns())
                                + " não encontrado."));
                continue;
            }
            matchedStu.add(stuFk);
            relationships.add(Finding.of("Relacionamentos", path, "existência", MatchStatus.MATCH,
                    "Relacionamento para \"" + refFk.getReferencedTable() + "\" encontrado."));

            // compara os conjuntos de colunas, sem considerar a ordem
            boolean colsMatch = new HashSet<>(refFk.getColumns()).equals(new HashSet<>(stuFk.getColumns()))
                    && new HashSet<>(refFk.getReferencedColumns())
                            .equals(new HashSet<>(stuFk.getReferencedColumns()));
            // Child and referenced column sets must both be equal, ignoring order but not case;
            // only the child sets are passed as expected and found values, so a referenced-column
            // difference shows only in the message.
            relationships.add(Finding.of("Relacionamentos", path, "colunas da chave estrangeira",
                    colsMatch ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    colsMatch ? "Colunas da FK conferem " + setOf(refFk.getColumns())
                            + " -> " + setOf(refFk.getReferencedColumns()) + "."
                            : "Esperado " + setOf(refFk.getColumns()) + " -> "
                                    + setOf(refFk.getReferencedColumns())
                                    + ", encontrado " + setOf(stuFk.getColumns()) + " -> "
                                    + setOf(stuFk.getReferencedColumns()) + ".",
                    setOf(refFk.getColumns()), setOf(stuFk.getColumns())));

            // cardinalidade / obrigatoriedade derivadas da FK e da tabela filha
            if (stuChildTable != null) {
                // Each side is derived from its own child table and FK, so properties of the
                // student table beyond the FK itself can change this result.
                RelationshipCardinality refCard = RelationshipCardinality.derive(refChildTable, refFk);
                RelationshipCardinality stuCard = RelationshipCardinality.derive(stuChildTable, stuFk);
                boolean cardMatches = refCard == stuCard;
                relationships.add(Finding.of("Relacionamentos", path, "cardinalidade",
                        cardMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                        cardMatches ? "Cardinalidade confere (" + refCard.getLabel() + ")."
                                : "Cardinalidade esperada " + refCard.getLabel() + ", obtida "
                                        + stuCard.getLabel()
                                        + " (verifique se a FK está coberta por uma chave "
                                        + "única/primária em \"" + refChildTable.getName() + "\").",
                        refCard.getLabel(), stuCard.getLabel()));

                // Optionality is derived the same way from each side's own table and FK, and
                // compared as a plain boolean.
                boolean refOptional = RelationshipCardinality.isOptional(refChildTable, refFk);
                boolean stuOptional = RelationshipCardinality.isOptional(stuChildTable, stuFk);
                boolean optionalMatches = refOptional == stuOptional;
                relationships.add(Finding.of("Relacionamentos", path, "obrigatoriedade",
                        optionalMatches ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                        optionalMatches
                                ? "Obrigatoriedade confere (" + (refOptional ? "opcional" : "obrigatória") + ")."
                                : "Esperado relacionamento " + (refOptional ? "opcional" : "obrigatório")
                                        + ", encontrado " + (stuOptional ? "opcional" : "obrigatório") + ".",
                        refOptional ? "opcional" : "obrigatória", stuOptional ? "opcional" : "obrigatória"));
            }
        }

        // Student FKs left unclaimed, such as a second FK to a table the reference links once, are
        // reported EXTRA.
        for (ForeignKeyConstraint stuFk : stuFks) {
            if (matchedStu.contains(stuFk)) {
                continue;
            }
            String childName = stuChildTable != null ? stuChildTable.getName() : refChildTable.getName();
            relationships.add(Finding.of("Relacionamentos",
                    schemaPrefix + "." + childName + " -> " + stuFk.getReferencedTable(),
                    "existência", MatchStatus.EXTRA,
                    "Relacionamento para \"" + stuFk.getReferencedTable()
                            + "\" não estava previsto."));
        }
    }

    // views

    private static void compareViews(String schemaPrefix, List<View> refViews, List<View> stuViews,
            CategoryReport views) {
        // Duplicate student view names after key() keep only the last view for pairing.
        Map<String, View> stuByName = indexByName(stuViews, DatabaseObject::getName);
        Set<String> matched = new HashSet<>();

        for (View refView : refViews) {
            String path = schemaPrefix + "." + refView.getName();
            View stuView = stuByName.get(key(refView.getName()));
            if (stuView == null) {
                views.add(Finding.of("Views", path, "existência", MatchStatus.MISSING,
                        "View \"" + refView.getName() + "\" não encontrada na solução."));
                continue;
            }
            matched.add(key(refView.getName()));
            views.add(Finding.of("Views", path, "existência", MatchStatus.MATCH,
                    "View \"" + refView.getName() + "\" encontrada."));

            // Column sets use key(), so unlike keys and FKs the case and blanks of view column
            // names are ignored.
            Set<String> refCols = refView.getColumns().stream().map(c -> key(c.getName()))
                    .collect(Collectors.toSet());
            Set<String> stuCols = stuView.getColumns().stream().map(c -> key(c.getName()))
                    .collect(Collectors.toSet());
            // An empty reference set means the columns were not detailed, so any student columns
            // pass; otherwise {id, nome} against {id} is a mismatch with values "2 coluna(s)
            // esperada(s)" and "1 coluna(s) encontrada(s)".
            boolean colsMatch = refCols.isEmpty() || refCols.equals(stuCols);
            views.add(Finding.of("Views", path, "colunas",
                    colsMatch ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    colsMatch ? "Colunas da view conferem (ou não foram detalhadas na referência)."
                            : "As colunas informadas na view diferem do esperado — revise também o SQL manualmente.",
                    refCols.size() + " coluna(s) esperada(s)", stuCols.size() + " coluna(s) encontrada(s)"));
        }

        for (View stuView : stuViews) {
            if (matched.contains(key(stuView.getName()))) {
                continue;
            }
            views.add(Finding.of("Views", schemaPrefix + "." + stuView.getName(), "existência",
                    MatchStatus.EXTRA, "View \"" + stuView.getName() + "\" não estava prevista."));
        }
    }

    // sequences

    private static void compareSequences(String schemaPrefix, List<Sequence> refSequences,
            List<Sequence> stuSequences, CategoryReport sequences) {
        // Sequences are checked for existence only; no setting of a paired sequence is compared.
        Map<String, Sequence> stuByName = indexByName(stuSequences, DatabaseObject::getName);
        Set<String> matched = new HashSet<>();

        for (Sequence refSeq : refSequences) {
            String path = schemaPrefix + "." + refSeq.getName();
            Sequence stuSeq = stuByName.get(key(refSeq.getName()));
            if (stuSeq == null) {
                sequences.add(Finding.of("Sequences", path, "existência", MatchStatus.MISSING,
                        "Sequence \"" + refSeq.getName() + "\" não encontrada na solução."));
                continue;
            }
            matched.add(key(refSeq.getName()));
            sequences.add(Finding.of("Sequences", path, "existência", MatchStatus.MATCH,
                    "Sequence \"" + refSeq.getName() + "\" encontrada."));
        }
        for (Sequence stuSeq : stuSequences) {
            if (matched.contains(key(stuSeq.getName()))) {
                continue;
            }
            sequences.add(Finding.of("Sequences", schemaPrefix + "." + stuSeq.getName(), "existência",
                    MatchStatus.EXTRA, "Sequence \"" + stuSeq.getName() + "\" não estava prevista."));
        }
    }

    // procedures/functions

    private static void compareRoutines(String schemaPrefix, List<? extends Routine<?>> refRoutines,
            List<? extends Routine<?>> stuRoutines, String kind, CategoryReport routines) {
        // Built by hand but with the same effect as indexByName: overloads sharing a name collapse
        // to the last one, so only one routine per name can pair.
        Map<String, Routine<?>> stuByName = new LinkedHashMap<>();
        for (Routine<?> r : stuRoutines) {
            stuByName.put(key(r.getName()), r);
        }
        Set<String> matched = new HashSet<>();

        for (Routine<?> refRoutine : refRoutines) {
            String path = schemaPrefix + "." + refRoutine.getName();
            Routine<?> stuRoutine = stuByName.get(key(refRoutine.getName()));
            if (stuRoutine == null) {
                routines.add(Finding.of("Rotinas", path, "existência", MatchStatus.MISSING,
                        kind + " \"" + refRoutine.getName() + "\" não encontrada."));
                continue;
            }
            matched.add(key(refRoutine.getName()));
            routines.add(Finding.of("Rotinas", path, "existência", MatchStatus.MATCH,
                    kind + " \"" + refRoutine.getName() + "\" encontrada."));

            // Only parameter counts are compared; nothing else about the parameters or the routine
            // is inspected, as the message's call for manual review reflects.
            boolean paramsMatch = refRoutine.getParameters().size() == stuRoutine.getParameters().size();
            routines.add(Finding.of("Rotinas", path, "quantidade de parâmetros",
                    paramsMatch ? MatchStatus.MATCH : MatchStatus.MISMATCH,
                    paramsMatch ? "Quantidade de parâmetros confere (" + refRoutine.getParameters().size() + ")."
                            : "Esperados " + refRoutine.getParameters().size() + " parâmetro(s), encontrado(s) "
                                    + stuRoutine.getParameters().size() + " — revise a lógica manualmente.",
                    String.valueOf(refRoutine.getParameters().size()),
                    String.valueOf(stuRoutine.getParameters().size())));
        }

        // An overload whose name was paired is skipped as well, because the check is by key, not
        // by object.
        for (Routine<?> stuRoutine : stuRoutines) {
            if (matched.contains(key(stuRoutine.getName()))) {
                continue;
            }
            routines.add(Finding.of("Rotinas", schemaPrefix + "." + stuRoutine.getName(), "existência",
                    MatchStatus.EXTRA, kind + " \"" + stuRoutine.getName() + "\" não estava prevista."));
        }
    }

    // auxiliares

    private static String label(DatabaseModel model) {
        return model.getName() + " (" + model.getVendor() + ")";
    }

    /**
     * Canonical form for every name pairing: trim, then lower-case with Locale.ROOT so results do
     * not depend on the default locale. Null gives an empty key shared by all unnamed objects; "
     * Cliente " and "CLIENTE" both give "cliente".
     */
    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Equal keys make the later item replace the earlier one, while LinkedHashMap keeps the
     * position of the first insertion.
     */
    private static <T> Map<String, T> indexByName(List<T> items, Function<T, String> nameFn) {
        Map<String, T> map = new LinkedHashMap<>();
        for (T item : items) {
            map.put(key(nameFn.apply(item)), item);
        }
        return map;
    }

    /**
     * Case-insensitive equality where two nulls are equal and one null against a value is not.
     */
    private static boolean equalsIgnoreCaseNullable(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Only trims; null stays null so callers can tell "not defined" from blank text.
     */
    private static String normalize(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Turns a missing numeric attribute into "não definido" for messages and found values.
     */
    private static String describe(Integer value) {
        return value == null ? "não definido" : String.valueOf(value);
    }

    /**
     * Gives "nenhum" for a missing student value, otherwise the value in double quotes.
     */
    private static String quoteOrNone(String s) {
        return s == null ? "nenhum" : "\"" + s + "\"";
    }

    /**
     * Renders names in list order as "{a, b}"; an empty list gives "{}". The braces are display
     * only; comparisons build real sets elsewhere.
     */
    private static String setOf(List<String> names) {
        return names.stream().collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * Filters by runtime type with a pattern match; other constraint kinds are ignored.
     */
    private static List<UniqueConstraint> extractUniques(Table table) {
        List<UniqueConstraint> list = new ArrayList<>();
        for (Constraint<?> c : table.getConstraints()) {
            if (c instanceof UniqueConstraint u) {
                list.add(u);
            }
        }
        return list;
    }

    /**
     * Same filter as extractUniques, but for CHECK constraints.
     */
    private static List<CheckConstraint> extractChecks(Table table) {
        List<CheckConstraint> list = new ArrayList<>();
        for (Constraint<?> c : table.getConstraints()) {
            if (c instanceof CheckConstraint chk) {
                list.add(chk);
            }
        }
        return list;
    }

    private static UniqueConstraint findUniqueByColumns(List<UniqueConstraint> pool, List<String> columns,
            Set<UniqueConstraint> matched) {
        // The target set is built once; each candidate is compared as a set, so column order and
        // repeated names do not matter.
        Set<String> target = new HashSet<>(columns);
        for (UniqueConstraint u : pool) {
            if (matched.contains(u)) {
                continue;
            }
            if (new HashSet<>(u.getColumns()).equals(target)) {
                return u;
            }
        }
        return null;
    }

    /**
     * One pass does two searches: anyByTable remembers the first unclaimed FK to the same table,
     * and the loop stops once one also has the same child column set. For reference (cliente_id)
     * -> cliente against student [(dono_id) -> cliente, (cliente_id) -> cliente], the second is
     * returned.
     */
    private static ForeignKeyConstraint findMatchingFk(List<ForeignKeyConstraint> pool,
            ForeignKeyConstraint reference, Set<ForeignKeyConstraint> matched) {
        String targetTable = key(reference.getReferencedTable());
        ForeignKeyConstraint bestByColumns = null;
        ForeignKeyConstraint anyByTable = null;
        for (ForeignKeyConstraint fk : pool) {
            if (matched.contains(fk)) {
                continue;
            }
            // Table names compare through key(), while the column sets below compare raw strings.
            if (!key(fk.getReferencedTable()).equals(targetTable)) {
                continue;
            }
            if (anyByTable == null) {
                anyByTable = fk;
            }
            if (new HashSet<>(fk.getColumns()).equals(new HashSet<>(reference.getColumns()))) {
                bestByColumns = fk;
                break;
            }
        }
        // Falls back to the first same-table FK, so a student FK with wrong columns is still
        // paired and then flagged by the column check instead of being reported missing.
        return bestByColumns != null ? bestByColumns : anyByTable;
    }

    /**
     * Returns the first index not yet matched whose key() name equals the given name, or null.
     * With a null name it finds the first such index that also has none.
     */
    private static Index findByName(List<Index> pool, String name, Set<Index> alreadyMatched) {
        for (Index idx : pool) {
            // Both sides go through key(), so "IDX_Cliente" pairs with "idx_cliente".
            if (!alreadyMatched.contains(idx) && key(idx.getName()).equals(key(name))) {
                return idx;
            }
        }
        return null;
    }

    /**
     * Procura um indice por equivalencia de colunas (mesma sequencia de colunas/expressoes).
     * Cobre o caso do mesmo indice existir na solucao com outro nome.
     */
    private static Index findIndexByColumns(List<Index> pool, Index reference,
            Set<Index> alreadyMatched) {
        // Reference names are computed once; candidates compare as ordered lists, so the same
        // columns in another order are not equivalent.
        List<String> refCols = columnNames(reference);
        for (Index idx : pool) {
            if (alreadyMatched.contains(idx)) {
                continue;
            }
            if (columnNames(idx).equals(refCols)) {
                return idx;
            }
        }
        return null;
    }

    private static List<String> columnNames(Index index) {
        List<String> names = new ArrayList<>();
        for (IndexColumn ic : index.getColumns()) {
            // Uses the column name, or the expression when there is none, both passed through
            // key(); so (Nome) and (nome) are equal here even though columnsOf prints them
            // differently.
            names.add(key(ic.getColumnName() != null ? ic.getColumnName() : ic.getExpression()));
        }
        return names;
    }

    private static boolean sameOrderedColumns(Index a, Index b) {
        // Ordered, normalised comparison; this is the test the fallback pairing uses too.
        return columnNames(a).equals(columnNames(b));
    }

    /**
     * Display form only: raw names or expressions in order inside parentheses, e.g. "(cliente_id,
     * lower(email))", without the normalising that columnNames applies.
     */
    private static String columnsOf(Index index) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < index.getColumns().size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            IndexColumn ic = index.getColumns().get(i);
            sb.append(ic.getColumnName() != null ? ic.getColumnName() : ic.getExpression());
        }
        return sb.append(')').toString();
    }
}
