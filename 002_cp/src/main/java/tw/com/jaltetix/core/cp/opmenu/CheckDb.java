/*
 * Connects to a database using the credentials and URL given on the command line, then prints the
 * product, driver and JDBC version details that the connection's metadata reports. The driver
 * class is read from a system property, with a built-in default. The connection is handed to
 * DisposeUtil in the finally block.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import tw.com.jaltetix.util.DisposeUtil;
import tw.com.jaltetix.util.SystemUtil;

public class CheckDb {
	
	public static void main( String[] args ) {
		Connection db_connection = null;
		
		try {
			// Needs at least three arguments: args[0] is the user, args[1] the password and
			// args[2] the JDBC URL, matching the order DriverManager.getConnection(url, user,
			// password) expects; any further arguments are ignored.
			if (args.length > 2) {
				String driver = SystemUtil.getProperty("dbservice.connection.driverClass", "oracle.jdbc.driver.OracleDriver");
				// Loading and instantiating the class lets the driver register itself with
				// DriverManager before the connection is requested.
				Class.forName(driver).newInstance();
				db_connection = DriverManager.getConnection(args[2], args[0], args[1]);
				if (db_connection != null) {
					StringBuffer strb = new StringBuffer();
					strb.append("\ngetDatabaseProductName:" + db_connection.getMetaData().getDatabaseProductName());
			    	strb.append("\ngetDatabaseProductVersion:" +db_connection.getMetaData().getDatabaseProductVersion());
			    	strb.append("\ngetDatabaseMajorVersion:" +db_connection.getMetaData().getDatabaseMajorVersion());
			    	strb.append("\ngetDatabaseMinorVersion:" +db_connection.getMetaData().getDatabaseMinorVersion());  
			    	strb.append("\ngetDriverName:" +db_connection.getMetaData().getDriverName());
			    	strb.append("\ngetDriverVersion:" +db_connection.getMetaData().getDriverVersion());
			    	strb.append("\ngetJDBCMajorVersion:" +db_connection.getMetaData().getJDBCMajorVersion());
			    	strb.append("\ngetJDBCMinorVersion:" +db_connection.getMetaData().getJDBCMinorVersion());
		   			System.out.println(strb);
				}
			} else {
				// With fewer than three arguments only a usage line is printed, and the return
				// still passes through the finally block.
				System.out.println("java CheckDb onlines onlines jdbc:oracle:thin:@10.10.10.32:1521:SVCD ");
				return;
			}			
		} catch (ClassNotFoundException cnfe) {
			// Ends the JVM with a non-zero status, and the finally block does not run. No connection exists
			// yet at this point.
			System.err.println("JDBC driver class not found: " + cnfe.getMessage());
			System.exit(1);
		} catch (InstantiationException | IllegalAccessException | SQLException e) {
			// Failures here are only printed, and main then returns normally through the finally
			// block.
			e.printStackTrace();
		} finally {
			DisposeUtil.close(db_connection);
		}
		
	}

}
