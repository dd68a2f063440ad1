package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;

/**
 * 
 * Get campaigns.
 */
public interface CampaignAccessor {
	
	/**
	 * 
	 * Get campaigns on the batch-date and for the terminal.
	 */
	List<TbAwardProgInfo> getAwardPrograms(Connection connection, String batchDate, TbTermInfo termInfo, String order) throws Exception;
	
	/**
	 * 
	 * Get campaigns on the batch-date and for the terminal.
	 */
	List<TbRedeemProgInfo> getRedeemPrograms(Connection connection, String batchDate, TbTermInfo termInfo, String order) throws Exception;

}
