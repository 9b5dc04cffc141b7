/*
 * The root of a database model, with vendor and product details, catalog, charset, collation and
 * an ordered list of schemas. addSchema links each schema back to this model before storing it,
 * and getSchema searches the list by name.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Nó raiz do modelo de um banco de dados.
 */
public class DatabaseModel extends DatabaseObject<DatabaseModel> {

    /**
     * Defaults to OTHER rather than null, so callers can always switch on the vendor of a freshly
     * built model.
     */
    private DatabaseVendor vendor = DatabaseVendor.OTHER;
    private String productVersion;
    private String catalog;
    private String charset;
    private String collation;

    /**
     * getSchemas returns this same list, so changes made through it change the model directly and
     * skip the back-link that addSchema sets.
     */
    private final List<Schema> schemas = new ArrayList<>();

    public DatabaseModel() {
    }

    public DatabaseModel(String name, DatabaseVendor vendor) {
        super(name);
        this.vendor = vendor;
    }

    public DatabaseVendor getVendor() {
        return vendor;
    }

    public DatabaseModel setVendor(DatabaseVendor vendor) {
        this.vendor = vendor;
        return this;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public DatabaseModel setProductVersion(String productVersion) {
        this.productVersion = productVersion;
        return this;
    }

    public String getCatalog() {
        return catalog;
    }

    public DatabaseModel setCatalog(String catalog) {
        this.catalog = catalog;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public DatabaseModel setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public String getCollation() {
        return collation;
    }

    public DatabaseModel setCollation(String collation) {
        this.collation = collation;
        return this;
    }

    public List<Schema> getSchemas() {
        return schemas;
    }

    /**
     * Sets the schema's database reference first, so the schema points back to this model once it
     * is in the list; adding the same name twice is not rejected.
     */
    public DatabaseModel addSchema(Schema schema) {
        schema.setDatabase(this);
        schemas.add(schema);
        return this;
    }

    /**
     * The match ignores case, and the first schema in insertion order wins, so "Public" finds a
     * schema named "public"; a null name matches nothing and gives an empty Optional.
     */
    public Optional<Schema> getSchema(String name) {
        return schemas.stream().filter(s -> s.getName().equalsIgnoreCase(name)).findFirst();
    }
}
