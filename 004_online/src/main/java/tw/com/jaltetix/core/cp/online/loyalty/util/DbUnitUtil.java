package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Vector;

import javax.sql.DataSource;

import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.Column;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableMetaData;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.operation.DatabaseOperation;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.SystemUtil;

/**
 * Provide method to manipulate DataBase for testing purpose.<br/>
 * <br/>
 *
 */
public class DbUnitUtil {

	/**
	 * Files are read from DbUnitData/online/<name>, relative to the working directory.
	 */
	private static final String DbUnitDataDir =
		new StringBuilder("DbUnitData").append(File.separator).append("online").toString();

	/**
	 * Only stored and returned here. getDbUnitConnection never uses it.
	 */
	private static String dbUser = LMSContext.DEFAULT_DB_USER;
	
	/**
	 * Read once when the class loads. setDbSchema affects only connections opened after the call.
	 */
	private static String dbSchema = SystemUtil.getProperty("dbunit.dbschema");

	public static String getDbSchema() {
		return dbSchema;
	}

	public static void setDbSchema(String dbSchema) {
		DbUnitUtil.dbSchema = dbSchema;
	}

	public static String getDbUser() {
		return dbUser;
	}

	public static void setDbUser(String dbUser) {
		DbUnitUtil.dbUser = dbUser;
	}

	/**
	 * Each call takes a new connection from the "DataSource" bean. The caller must close it.
	 */
	public static final IDatabaseConnection getDbUnitConnection()
	throws Exception {
		DataSource ds = (DataSource) DefMain.getBean("DataSource");
		Connection conn = ds.getConnection();

		IDatabaseConnection dbUnitConn = new DatabaseConnection(conn, dbSchema);

		return dbUnitConn;
	}

	public static final IDataSet getFlatXmlDataSet(String name) throws Exception {
		FileInputStream in =
				new FileInputStream(new StringBuilder(DbUnitDataDir).append(File.separator).append(name).toString());
		try {
			return new FlatXmlDataSet(in);
		} finally {
			in.close();
		}
	}

	public static final void refreshDbFromFile(String name) throws Exception {
		refreshDbFromFiles(new String[] {name});
	}

	/**
	 * Every file is parsed before a connection is opened, so a missing or malformed file fails
	 * without touching the database. Files are applied in array order. REFRESH updates rows by
	 * primary key and inserts rows that are missing.
	 */
	public static final void refreshDbFromFiles(String[] name) throws Exception {
		IDatabaseConnection connection = null;

		IDataSet[] dataSet = new FlatXmlDataSet[name.length];

		for (int i = 0; i < dataSet.length; i++) {
			dataSet[i] = getFlatXmlDataSet(name[i]);
		}

		try {
			connection = getDbUnitConnection();

			for (int i = 0; i < dataSet.length; i++) {
				DatabaseOperation.REFRESH.execute(connection, dataSet[i]);
			}

		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Delete db according to data in name which file provides.
	 *
	 * @param name The file where we get the information to delete.
	 * @throws Exception
	 */
	public static final void deleteDbFromFile(String name) throws Exception {
		deleteDbFromFiles(new String[] {name});
	}

	/**
	 * Delete db according to data in name s which file provides.
	 *
	 * @param name An array of file asked to delete.
	 * @throws Exception
	 */
	public static final void deleteDbFromFiles(String[] name) throws Exception {
		IDatabaseConnection connection = null;

		IDataSet[] dataSet = new FlatXmlDataSet[name.length];

		for (int i = 0; i < dataSet.length; i++) {
			dataSet[i] = getFlatXmlDataSet(name[i]);
		}

		try {
			connection = getDbUnitConnection();

			for (int i = 0; i < dataSet.length; i++) {
				DatabaseOperation.DELETE.execute(connection, dataSet[i]);
			}

		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}


	/**
	 * Delete db according to data in name which file provides. One of the
	 * difference from the deleteDbFromFile function is that this function
	 * just delete the records from DB, if the fields are identical, while
	 * the deleteDbFromFile function delete the records having the identical
	 * primary key.
	 *
	 * @param name The file where we get the information to delete.
	 * @throws Exception
	 */
	public static final void deleteDbFromFilesFields(String name) throws Exception {
		deleteDbFromFilesFields(new String[] {name});
	}

	/**
	 * Delete db according to data in name s which file provides. One of the
	 * difference from the deleteDbFromFiles function is that this function
	 * just delete the records from DB, if the fields are identical, while
	 * the deleteDbFromFiles function delete the records having the identical
	 * primary key.
	 *
	 * @param name An array of file asked to delete.
	 * @throws Exception
	 */
	public static final void deleteDbFromFilesFields(String[] name) throws Exception {
		IDatabaseConnection connection = null;

		IDataSet[] dataSet = new FlatXmlDataSet[name.length];

		for (int i = 0; i < dataSet.length; i++) {
			dataSet[i] = getFlatXmlDataSet(name[i]);
		}

		try {
			connection = getDbUnitConnection();

			for (int i = 0; i < dataSet.length; i++) {
				deleteByFields(connection, dataSet[i]);
			}

			// commit the deletes
			connection.getConnection().commit();

		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Builds one delete per table that requires every column to equal a row's values, and runs it
	 * for each row of the table.
	 */
	private static final void deleteByFields(IDatabaseConnection connection, IDataSet dataSet)
	throws Exception {
		String[] tables = dataSet.getTableNames();

		StringBuffer sqlBuffer = null;

		Vector params = null;

		for (int j = 0; j < tables.length; j++) {

			sqlBuffer = new StringBuffer(128);

			sqlBuffer.append("delete from ");

			ITable itable = dataSet.getTable(tables[j]);
			ITableMetaData metaData = itable.getTableMetaData();

			sqlBuffer.append(metaData.getTableName());

			Column[] cols = metaData.getColumns();

			sqlBuffer.append(" where ");

			// match every column against each row of the table
			for (int jx = 0; jx < cols.length; jx++) {
				sqlBuffer.append(cols[jx].getColumnName());

				cols[jx].getDataType();

				sqlBuffer.append(" = ? ");

				if (jx + 1 < cols.length) {
					sqlBuffer.append(" and ");
				}
			}

			for (int r = 0; r < itable.getRowCount(); r++) {
				// Values are added in column order, matching the order of the "?" placeholders.
				params = new Vector();
				for (int jx = 0; jx < cols.length; jx++) {
					params.add(itable.getValue(r, cols[jx].getColumnName()));
				}

				DbUtil.sqlAction(sqlBuffer.toString(), params, connection.getConnection(), true);
			}
		}
	}
}
