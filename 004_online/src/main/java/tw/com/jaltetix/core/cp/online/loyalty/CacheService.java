/*
 * Reloads a configurable set of ICacheTb caches over one database connection and takes part in the
 * online service lifecycle. Each reload takes a connection from the DataSource when one is set,
 * otherwise from DBService under connUserName, hands it to every cache in list order, and closes
 * it afterwards even when a cache fails. initService triggers the first full reload; the other
 * lifecycle calls only record a state number.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import tw.com.jaltetix.online.IService;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DisposeUtil;

public class CacheService implements ICacheService, IService {
	private static final Logger logger = Logger.getLogger(CacheService.class);
	private ArrayList<ICacheTb> cacheTbList = new ArrayList<ICacheTb>();
	private String connUserName;
	private DataSource dataSource;
	/**
	 * -1 until initService runs; init, start, stop and shutdown then set 1, 2, 3 and 4.
	 */
	private volatile int state = -1;
	
	public CacheService() {
	}

	public void reload() throws SQLException {
		Connection conn = null;
		
		try {
			if (dataSource != null)
				conn = dataSource.getConnection();
			else
				conn = DBService.getDBService().getConnection(connUserName);
			
			int size = cacheTbList.size();
			// A SQLException from one cache ends the loop, so caches later in the list keep their
			// old data.
			for (int i = 0; i < size; i++) {
				cacheTbList.get(i).reload(conn);
			}
		} finally {
			DisposeUtil.close(conn);			
		}
  }

	public void reload(ICacheTb cacheTb) throws SQLException {
		Connection conn = null;
		
		try {
			if (dataSource != null)
				conn = dataSource.getConnection();
			else
				conn = DBService.getDBService().getConnection(connUserName);
			cacheTb.reload(conn);
		} finally {
			DisposeUtil.close(conn);			
		}
	}
	
	public ArrayList<ICacheTb> getCacheTbList() {
		return cacheTbList;
	}

	public void setCacheTbList(ArrayList<ICacheTb> cacheTbList) {
		this.cacheTbList = cacheTbList;
	}

	public String getConnUserName() {
		return connUserName;
	}

	public void setConnUserName(String connUserName) {
		this.connUserName = connUserName;
	}
	
	public  void initService() {
    state = 1;
    try {
      // Failure is logged rather than thrown, so startup goes on and each cache keeps whatever it
      // held before.
      reload();
    } catch (SQLException e) {
      logger.error("init cache service error", e);
    }
	}

	public  void startService() {
    state = 2;
	}

	public  void stopService() {
    state = 3;
  }

	public  void shutdownService() {
		state = 4;
	}
	
	public String getServiceName() {
    return "cache";
  }
	
	public int getServiceState() {
    return state;
  }
	
	public void setServiceState(int lState) {
    this.state = lState;
  }

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
