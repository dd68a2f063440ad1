/*
 * Loads DbUnit flat-XML data files from the DbUnitData/campaign directory and applies them to a
 * database, either as a DbUnit REFRESH (update existing rows, insert missing ones), a DbUnit
 * DELETE (by primary key), or a delete that matches every column of each row. Every database call
 * opens a fresh DBService connection for the shared static dbUser, wraps it with the static
 * dbSchema, and closes it in a finally block. The multi-file methods parse all files before
 * opening the connection, so an unreadable file throws before any row changes. Only the
 * field-matched delete calls commit itself.
 */
package tw.com.jaltetix.core.campaign;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Vector;

import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.Column;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableMetaData;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.operation.DatabaseOperation;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.SystemUtil;

public class CampaignUnitUtil {
	/**
	 * Relative path, so it resolves against the process working directory; on a Unix-like system
	 * it is "DbUnitData/campaign".
	 */
	private static final String DbUnitDataDir = new StringBuilder("DbUnitData").append(File.separator).append("campaign").toString();
	/**
	 * Static and shared, so setDbUser changes the user for every later call in the process.
	 */
	private static String dbUser = "owner";
	private static String dbSchema;
	
	static
	{
		// Read once when the class loads; setDbSchema replaces it for later connections only.
		dbSchema = SystemUtil.getProperty("dbunit.dbschema");
	};
	
	public static String getDbSchema()
	{
		return dbSchema;
	}
	
	public static void setDbSchema(String dbSchema)
	{
		CampaignUnitUtil.dbSchema = dbSchema;
	}
	
	public static String getDbUser()
	{
		return dbUser;
	}
	
	public static void setDbUser(String dbUser)
	{
		CampaignUnitUtil.dbUser = dbUser;
	}
	
	public static final IDatabaseConnection getDbUnitConnection()throws Exception
	{
		// A new connection on each call; the caller owns it and must close the returned wrapper.
		Connection conn = DBService.getDBService().getConnection(dbUser);

		IDatabaseConnection dbUnitConn = new DatabaseConnection(conn, dbSchema);

		return dbUnitConn;
	}

	public static final IDataSet getFlatXmlDataSet(String name)throws Exception
	{
		// For example, name "a.xml" opens DbUnitData/campaign/a.xml; a missing file throws here.
		FileInputStream in = new FileInputStream(new StringBuilder().append(DbUnitDataDir).append(File.separator).append(name).toString());
		try
		{
			// The return value is built before the finally block runs, so the data set already
			// holds its rows when the stream closes.
			return new FlatXmlDataSet(in);
		}
		finally
		{
			in.close();
		}
	}

	public static final void refreshDbFromFile(String name)throws Exception
	{
		refreshDbFromFiles(new String[]{name});
	}

	public static final void refreshDbFromFiles(String[] name)throws Exception
	{
		IDatabaseConnection connection = null;
		// One data set per name, in the same order; an empty array loads nothing but still opens
		// and closes a connection.
		IDataSet[] dataSet = new FlatXmlDataSet[name.length];
		for(int i=0; i<dataSet.length; i++)
			dataSet[i] = getFlatXmlDataSet(name[i]);

		try
		{
			connection = getDbUnitConnection();
			for(int i=0; i<dataSet.length; i++)
			{
				// Files are applied in array order; this method makes no commit call of its own.
				DatabaseOperation.REFRESH.execute(connection, dataSet[i]);
			}
		}
		finally
		{
			// Null here means getDbUnitConnection threw, so there is nothing to close.
			if( connection != null )
				connection.close();
		}
	}

	public static final void deleteDbFromFile(String name)throws Exception
	{
		deleteDbFromFiles(new String[]{name});
	}

	public static final void deleteDbFromFiles(String[] name)throws Exception
	{
		IDatabaseConnection connection = null;
		IDataSet[] dataSet = new FlatXmlDataSet[name.length];
		for(int i=0; i<dataSet.length; i++)
			dataSet[i] = getFlatXmlDataSet(name[i]);

		try
		{
			connection = getDbUnitConnection();
			for(int i=0; i<dataSet.length; i++)
			{
				// DbUnit DELETE removes the rows whose primary keys appear in the file, going
				// through tables in reverse order.
				DatabaseOperation.DELETE.execute(connection, dataSet[i]);
			}
		}
		finally
		{
			if( connection != null )
				connection.close();
		}
	}

    /**
     * 根據資料欄位內容刪除資料庫中的記錄
     * @param name   資料檔名稱
     * @throws Exception
     */
	public static final void deleteDbFromFilesFields(String name)throws Exception
	{
		deleteDbFromFilesFields(new String[]{name});
	}

    /**
     * 根據資料欄位內容刪除資料庫中的記錄
     * @param name   資料檔名稱陣列
     * @throws Exception
     */
	public static final void deleteDbFromFilesFields(String[] name)throws Exception
	{
		IDatabaseConnection connection = null;
		IDataSet[] dataSet = new FlatXmlDataSet[name.length];
		for(int i=0; i<dataSet.length; i++)
		{
			dataSet[i] = getFlatXmlDataSet(name[i]);
		}

		try
		{
			connection = getDbUnitConnection();
			for(int i=0; i<dataSet.length; i++)
			{
				deleteByFields(connection, dataSet[i]);
			}
			// One commit after all files, so an exception in any file's deletes skips it.
			connection.getConnection().commit();
		}
		finally
		{
			if( connection != null )
				connection.close();
		}
	}

	/**
	 * Builds one statement per table, e.g. columns ID, NAME give "delete from T where ID = ?  and
	 * NAME = ? ", and runs it once for each of the table's rows.
	 */
	private static final void deleteByFields(IDatabaseConnection connection, IDataSet dataSet) throws Exception
	{
		String[] tables = dataSet.getTableNames();
		StringBuffer sqlBuffer = null;

		Vector params = null;
		// One SQL string per table, reused for all of that table's rows.
		for(int j=0; j<tables.length; j++)
		{
			sqlBuffer = new StringBuffer(128);
			sqlBuffer.append("delete from ");
			// Get table meta data from the named table
			ITable itable = dataSet.getTable(tables[j]);
			ITableMetaData metaData = itable.getTableMetaData();

			// The table name comes from the file's metadata, so it must match a table visible
			// under dbSchema.
			sqlBuffer.append(metaData.getTableName());
			Column[] cols = metaData.getColumns();
			sqlBuffer.append(" where ");
			for(int i=0; i<cols.length; i++)
			{
				sqlBuffer.append(cols[i].getColumnName());
				cols[i].getDataType();
				sqlBuffer.append(" = ? ");
				// " and " goes only between columns, so the last column has no trailing connector.
				if( (i+1) < cols.length )
					sqlBuffer.append(" and ");
			}
			// A table with zero rows runs no statement.
			for(int r=0; r<itable.getRowCount(); r++)
			{
				// A null value gives "col = NULL", which SQL never treats as true, so that row's
				// statement deletes nothing.
				params = new Vector();
				for(int i=0; i<cols.length; i++)
					params.add(itable.getValue(r, cols[i].getColumnName()));
				// Parameters are added in column order, so they line up with the "?" placeholders
				// built above.
				DbUtil.sqlAction(sqlBuffer.toString(), params, connection.getConnection(), true);
			}
		}		
	}
}
