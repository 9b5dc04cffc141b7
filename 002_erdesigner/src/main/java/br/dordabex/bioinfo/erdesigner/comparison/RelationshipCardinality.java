package br.dordabex.bioinfo.erdesigner.comparison;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;

import java.util.HashSet;
import java.util.Set;

/** Cardinalidades dos relacionamentos deriváveis a partir do modelo físico. */
public enum RelationshipCardinality {

    /** 1:1 — a chave estrangeira cobre a chave primária do filho (ou uma constraint UNIQUE). */
    ONE_TO_ONE("1:1"),
    /** 1:N — caso contrário (padrão). */
    ONE_TO_MANY("1:N");

    private final String label;

    RelationshipCardinality(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Deriva a cardinalidade a partir da FK declarada na tabela filha. */
    public static RelationshipCardinality derive(Table childTable, ForeignKeyConstraint fk) {
        // Sets make the comparison ignore column order and duplicates, so an FK on (b, a) matches
        // a key on (a, b); names must match exactly, including case.
        Set<String> fkColumns = new HashSet<>(fk.getColumns());
        // An FK with no columns is treated as 1:N.
        if (fkColumns.isEmpty()) {
            return ONE_TO_MANY;
        }
        boolean matchesPrimaryKey = childTable.getPrimaryKey()
                .map(pk -> new HashSet<>(pk.getColumns()).equals(fkColumns))
                .orElse(false);
        if (matchesPrimaryKey) {
            return ONE_TO_ONE;
        }
        // Only UNIQUE constraints count here; other constraint kinds are ignored.
        for (Constraint<?> constraint : childTable.getConstraints()) {
            if (constraint instanceof UniqueConstraint unique
                    && new HashSet<>(unique.getColumns()).equals(fkColumns)) {
                return ONE_TO_ONE;
            }
        }
        return ONE_TO_MANY;
    }

    /** Um relacionamento é obrigatório quando alguma coluna existente da FK não admite nulo. */
    public static boolean isOptional(Table childTable, ForeignKeyConstraint fk) {
        // Columns the child table does not have are skipped, so an FK with no columns, or none
        // found, counts as optional.
        for (String columnName : fk.getColumns()) {
            Column column = childTable.getColumn(columnName).orElse(null);
            if (column != null && !column.isNullable()) {
                return false;
            }
        }
        return true;
    }
}
