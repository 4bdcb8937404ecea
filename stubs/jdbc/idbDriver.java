/*
 * Stand-in for the InstantDB JDBC driver, which no registry serves. It hands on to H2: the URL
 * jdbc:idb:<folder>/<name>.prp opens the H2 database <folder>/<name>, beside the .prp file, and
 * the SQL that DalvoNo writes in InstantDB's dialect is translated on its way there.
 */
package jdbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class idbDriver implements Driver {

  private static final String PREFIX = "jdbc:idb:";
  // The catalog of the tables, read under InstantDB's name <database>$db$Tables
  private static final String CATALOG =
    "(SELECT TABLE_NAME AS TableName FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA())";

  static {
    try {
      DriverManager.registerDriver(new idbDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) return null;
    String path = url.substring(PREFIX.length());
    if (path.endsWith(".prp")) path = path.substring(0, path.length() - 4);
    // Names keep the case they are written with, and year and month stay column names
    Connection h2 = new org.h2.Driver().connect("jdbc:h2:" + new File(path).getAbsolutePath()
        + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=YEAR,MONTH", new Properties());
    return (Connection) wrap(h2, Connection.class);
  }

  /**
   * Every statement is translated before H2 sees it, and createStatement() gives scrollable result
   * sets, so that first() works on them.
   */
  private static Object wrap(final Object target, Class type) {
    return Proxy.newProxyInstance(idbDriver.class.getClassLoader(), new Class[] {type},
      new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          try {
            if (method.getName().equals("createStatement") && args == null) {
              return wrap(((Connection) target).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                  ResultSet.CONCUR_READ_ONLY), Statement.class);
            }
            if (args != null && args.length > 0 && args[0] instanceof String
                && (method.getName().startsWith("execute") || method.getName().startsWith("prepare"))) {
              args[0] = translate((String) args[0]);
            }
            return method.invoke(target, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        }
      });
  }

  /**
   * From InstantDB's dialect to H2's: a double-quoted string, with \\ \" and "" inside, is a
   * string value, and "null" is NULL; col LIKE 'pattern' IGNORE CASE becomes col ILIKE 'pattern';
   * the catalog name becomes a query on H2's own. Single-quoted strings stay as they are.
   */
  static String translate(String sql) {
    StringBuilder out = new StringBuilder();
    int n = sql.length();
    int like = -1;
    int i = 0;
    while (i < n) {
      char c = sql.charAt(i);
      int j = i + 1;
      if (c == '\'') {
        while (j < n && (sql.charAt(j) != '\'' || (j + 1 < n && sql.charAt(j + 1) == '\''))) {
          j += sql.charAt(j) == '\'' ? 2 : 1;
        }
        j = Math.min(j + 1, n);
        out.append(sql, i, j);
      } else if (c == '"') {
        StringBuilder value = new StringBuilder();
        for (; j < n; j++) {
          char d = sql.charAt(j);
          if (j + 1 < n && ((d == '\\' && "\\\"".indexOf(sql.charAt(j + 1)) != -1)
                            || (d == '"' && sql.charAt(j + 1) == '"'))) {
            value.append(sql.charAt(++j));
          } else if (d == '"') {
            break;
          } else {
            value.append(d);
          }
        }
        j = Math.min(j + 1, n);
        String s = value.toString();
        out.append(s.equals("null") ? "NULL" : "'" + s.replace("'", "''") + "'");
      } else if (Character.isLetter(c) || c == '_') {
        while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_$".indexOf(sql.charAt(j)) != -1)) j++;
        String word = sql.substring(i, j);
        int k = j;
        while (k < n && Character.isWhitespace(sql.charAt(k))) k++;
        if (word.equalsIgnoreCase("IGNORE") && like != -1 && sql.regionMatches(true, k, "CASE", 0, 4)
            && (k + 4 == n || !Character.isLetterOrDigit(sql.charAt(k + 4)))) {
          out.insert(like, 'I');
          like = -1;
          j = k + 4;
        } else {
          if (word.equalsIgnoreCase("LIKE")) like = out.length();
          out.append(word.endsWith("$db$Tables") ? CATALOG : word);
        }
      } else {
        out.append(c);
      }
      i = j;
    }
    return out.toString();
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
