/*
 * Loads DbUnit flat-XML files from DbUnitData/campaign, or from a named subfolder inside it, and
 * applies them to a database as a DbUnit REFRESH (update existing rows, insert missing ones), a
 * DbUnit DELETE (by primary key), or a delete that matches every column of each row. Each database
 * call opens a new DBService connection for the static dbUser, wraps it with the static dbSchema,
 * and closes it in finally. Multi-file methods parse every file before opening the connection, so
 * a bad file throws before any row changes. Only the field-matched delete commits.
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

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.SystemUtil;

public class DbUnitUtil {
	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static final String DbUnitDataDir = new StringBuilder("DbUnitData").append(File.separator).append("campaign").toString();
	/**
	 * Defaults to LMSContext.DEFAULT_DB_USER, read when this class initialises; setDbUser changes
	 * it for every later call.
	 */
	private static String dbUser = LMSContext.DEFAULT_DB_USER;
	private static String dbSchema;
	
	static
	{
		// Read once at class load; setDbSchema overrides it for connections opened afterwards.
		dbSchema = SystemUtil.getProperty("dbunit.dbschema");
	}
	
	public static String getDbSchema()
	{
		return dbSchema;
	}
	
	public static void setDbSchema(String dbSchema)
	{
		DbUnitUtil.dbSchema = dbSchema;
	}
	
	public static String getDbUser()
	{
		return dbUser;
	}
	
	public static void setDbUser(String dbUser)
	{
		DbUnitUtil.dbUser = dbUser;
	}
	
	public static final IDatabaseConnection getDbUnitConnection()throws Exception
	{
		// Each call opens a new connection that the caller must close through the returned
		// wrapper.
		Connection conn = DBService.getDBService().getConnection(dbUser);

		IDatabaseConnection dbUnitConn = new DatabaseConnection(conn, dbSchema);

		return dbUnitConn;
	}

	public static final IDataSet getFlatXmlDataSet(String name, String subFolder)throws Exception
	{
		FileInputStream in;
		// Null or empty subFolder skips the extra level: name "a.xml" with subFolder "x" opens
		// DbUnitData/campaign/x/a.xml, and with "" opens DbUnitData/campaign/a.xml.
		if( subFolder != null && subFolder.length() > 0 )
			in = new FileInputStream(new StringBuilder().append(DbUnitDataDir).append(File.separator).append(subFolder).append(File.separator).append(name).toString());
		else
			in = new FileInputStream(new StringBuilder().append(DbUnitDataDir).append(File.separator).append(name).toString());
		try
		{
			// The data set is built before finally closes the stream, because the return
			// expression is evaluated first.
			return new FlatXmlDataSet(in);
		}
		finally
		{
			in.close();
		}
	}

	public static final void refreshDbFromFile(String name, String subFolder)throws Exception
	{
		refreshDbFromFiles(new String[]{name}, subFolder);
	}

	public static final void refreshDbFromFiles(String[] name, String subFolder)throws Exception
	{
		IDatabaseConnection connection = null;
		// The same subFolder is used for every name in the array.
		IDataSet[] dataSet = new FlatXmlDataSet[name.length];
		for(int i=0; i<dataSet.length; i++)
			dataSet[i] = getFlatXmlDataSet(name[i], subFolder);

		try
		{
			connection = getDbUnitConnection();
			for(int i=0; i<dataSet.length; i++)
			{
				// Applied in array order; this method makes no commit call of its own.
				DatabaseOperation.REFRESH.execute(connection, dataSet[i]);
			}
		}
		finally
		{
			// Null means opening the connection failed, so there is nothing to close.
			if( connection != null )
				connection.close();
		}
	}

	public static final void deleteDbFromFile(String name, String subFolder)throws Exception
	{
		deleteDbFromFiles(new String[]{name}, subFolder);
	}

	public static final void deleteDbFromFiles(String[] name, String subFolder)throws Exception
	{
		IDatabaseConnection connection = null;
		IDataSet[] dataSet = new FlatXmlDataSet[name.length];
		for(int i=0; i<dataSet.length; i++)
			dataSet[i] = getFlatXmlDataSet(name[i], subFolder);

		try
		{
			connection = getDbUnitConnection();
			for(int i=0; i<dataSet.length; i++)
			{
				// DbUnit DELETE removes rows by the primary keys in the file, going through tables
				// in reverse order.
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
	public static final void deleteDbFromFilesFields(String name, String subFolder)throws Exception
	{
		// Wraps the single name in an array so both forms share one code path.
		deleteDbFromFilesFields(new String[]{name}, subFolder);
	}

    /**
     * 根據資料欄位內容刪除資料庫中的記錄
     * @param name   資料檔名稱陣列
     * @throws Exception
     */
	public static final void deleteDbFromFilesFields(String[] name, String subFolder)throws Exception
	{
		IDatabaseConnection connection = null;
		IDataSet[] dataSet = new FlatXmlDataSet[name.length];
		for(int i=0; i<dataSet.length; i++)
		{
			dataSet[i] = getFlatXmlDataSet(name[i], subFolder);
		}

		try
		{
			connection = getDbUnitConnection();
			for(int i=0; i<dataSet.length; i++)
			{
				deleteByFields(connection, dataSet[i]);
			}
			// A single commit after every file; an exception in any file's deletes skips it.
			connection.getConnection().commit();
		}
		finally
		{
			if( connection != null )
				connection.close();
		}
	}

	/**
	 * One delete per row of each table, matching every column against the row's values, e.g.
	 * "delete from T where ID = ?  and NAME = ? ".
	 */
	private static final void deleteByFields(IDatabaseConnection connection, IDataSet dataSet) throws Exception
	{
		String[] tables = dataSet.getTableNames();
		StringBuffer sqlBuffer = null;

		Vector params = null;
		for(int j=0; j<tables.length; j++)
		{
			// A fresh buffer per table, so columns from one table never leak into the next table's
			// statement.
			sqlBuffer = new StringBuffer(128);
			sqlBuffer.append("delete from ");
			// Get table meta data from the named table
			ITable itable = dataSet.getTable(tables[j]);
			ITableMetaData metaData = itable.getTableMetaData();

			// The table name is taken from the file's metadata and must exist under dbSchema.
			sqlBuffer.append(metaData.getTableName());
			Column[] cols = metaData.getColumns();
			sqlBuffer.append(" where ");
			for(int i=0; i<cols.length; i++)
			{
				sqlBuffer.append(cols[i].getColumnName());
				cols[i].getDataType();
				sqlBuffer.append(" = ? ");
				// " and " is added only between columns, never after the last one.
				if( (i+1) < cols.length )
					sqlBuffer.append(" and ");
			}
			// Tables with no rows run no statement.
			for(int r=0; r<itable.getRowCount(); r++)
			{
				// A null value gives "col = NULL", which deletes nothing.
				params = new Vector();
				for(int i=0; i<cols.length; i++)
					params.add(itable.getValue(r, cols[i].getColumnName()));
				// Values are added in column order, matching the placeholder order in the SQL.
				DbUtil.sqlAction(sqlBuffer.toString(), params, connection.getConnection(), true);
			}
		}		
	}
}
