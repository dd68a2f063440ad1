package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * This class will fill the host point balance data
 * to application objects with the biz. of the controller.
 */

public class HostBalanceFiller implements IBizFiller,IBizAction {

	private static final Logger logger = Logger.getLogger(HostBalanceFiller.class);  
	
	public HostBalanceFiller() {
	}

	
	/*
	 ************************************************
	 *  IBizAction interface implement 
	 ************************************************
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}
	
	
	/**
	 * This overload lets a caller include uneffective points. The single-argument doAction always
	 * passes false.
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx,boolean includeUneffective) 
	throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx,includeUneffective);
	}	
	
	/*
	 ************************************************
	 *  IBizFiller interface implement 
	 ************************************************
	 */
	/**
	 *  This method will fill the host point data to the application.
	 *  it will call the below method of the doBiz(ctx,false)
	 *  
	 * 	@param  ctx
	 *  @throws SQLException, TxException
	 */
	public void doBiz(LMSContext ctx) throws SQLException, TxException {

		doBiz(ctx,false);
		
	}

	/**
	 *  This method will check the host mode and will query the host point data
	 *  by card, account or customer.
	 *  
	 * 	@param  ctx
	 * 	@param  includeUneffective (include/ not include uneffective point)
	 *  @throws SQLException, TxException
	 */
	public void doBiz(LMSContext ctx, boolean includeUneffective) 
	throws SQLException, TxException {
		
		String hostMode = ctx.getHostMode();
		
		// Without a host mode, nothing is queried and the context's host counter balance is left
		// as it was.
		if( hostMode!= null){
			//init the variable
			
			BonusBalInfo[] balInfo = null;
			
			// Card info must be present whenever a host mode is set.
			String cardNo 	= ctx.getCardInfo().getCardNo();
			String regionId = ctx.getCardInfo().getRegionId();
			String expiryDate = ctx.getCardInfo().getExpiryDate();		
			String acctid   	= ctx.getCardInfo().getAcctId();
			String custid   	= ctx.getCardInfo().getCustId();

					
			String[] hostBonusId = ctx.getHostBonusId();
			
			
			// The new array has LMSContext.getMaxPoint() slots, not hostBonusId.length. More bonus
			// ids than that throws an ArrayIndexOutOfBoundsException.
			if (!ArraysUtil.isEmpty(hostBonusId)) {
				//init array size
				PointDateList[] hostCounterBal = new PointDateList[LMSContext.getMaxPoint()];
				
				//set array to context
				ctx.setHostCounterBal(hostCounterBal);
				
				//query the point data
				for(int idx=0; idx<hostBonusId.length ; idx++){
					// A null or empty bonus id leaves its slot null, so slots stay lined up with
					// hostBonusId positions.
					if(hostBonusId[idx]!=null && hostBonusId[idx].length()>0){
				        // 1. Get balInfo from DB by card or acct or cust
						if(hostMode.equals("C")) {

							// "C" queries by card, "A" by account and "U" by customer. Any other
							// mode leaves balInfo null, so each used slot gets an empty list.
							balInfo = BalanceDbUtil.getCardBalInfo(cardNo, expiryDate, hostBonusId[idx],
									includeUneffective, ctx.getConnection());
						}else if(hostMode.equals("A")) {							
							balInfo = BalanceDbUtil.getAcctBalInfo(regionId, acctid, hostBonusId[idx],
									includeUneffective, ctx.getConnection());
						}else if(hostMode.equals("U")) {
							balInfo = BalanceDbUtil.getCustBalInfo(regionId, custid, hostBonusId[idx],
									includeUneffective, ctx.getConnection());
						}					
						
						if(hostCounterBal[idx]==null){
							hostCounterBal[idx] = new PointDateList();
						}
						// 2. Put the balInfo to ctx hostCounterBal object
						PointDate pd ;
						// A null result still leaves an empty list in the slot, not null.
						for(int i=0; balInfo!=null && i<balInfo.length; i++){
				   			pd = new PointDate(balInfo[i].getQty(), balInfo[i].getStartDate(), balInfo[i].getEndDate());
				   			// Each point entry is tagged with the bonus id it was queried for.
				   			pd.setId(hostBonusId[idx]);
				   			hostCounterBal[idx].add(pd);
				   		}
					}
				}
			}
		}
	}

}
