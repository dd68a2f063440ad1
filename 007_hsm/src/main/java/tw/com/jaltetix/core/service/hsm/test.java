/*
 * Standalone entry point that loads the log4j XML configuration, rechecked every 60 seconds, then
 * opens and closes the "keyy" connection from DBService, printing any SQLException.
 */
package tw.com.jaltetix.core.service.hsm;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.service.db.DBService;

public class test {
	public static void main(String[] args) {
		DOMConfigurator.configureAndWatch("config/batch/log4j.xml", 60000L);
		DBService dbService = DBService.getDBService();
		try {
			Connection conn = dbService.getConnection("keyy");
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
