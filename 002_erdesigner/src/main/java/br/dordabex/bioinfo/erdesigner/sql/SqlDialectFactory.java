package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

/**
* Fábrica: dado um DatabaseVendor, devolve o dialeto correspondente.
* Devolve uma nova instância a cada chamada.
*/
public final class SqlDialectFactory {

   private SqlDialectFactory() { /* utilidade, não instanciável */ }

   public static AnsiSqlDialect forVendor(DatabaseVendor vendor) {
       // Returns a new instance on every call. The default branch covers ANSI and any other
       // vendor. A null vendor throws NullPointerException.
       return switch (vendor) {
           case MYSQL      -> new MySqlDialect();
           case POSTGRESQL -> new PostgreSqlDialect();
           case MSSQL      -> new MsSqlDialect();
           case ORACLE     -> new OracleDialect();
           case SYBASE     -> new SybaseDialect();
           case H2         -> new H2Dialect();
           case DB2        -> new Db2Dialect();
           default         -> new AnsiSqlDialect();  // ANSI e outros
       };
   }
}
