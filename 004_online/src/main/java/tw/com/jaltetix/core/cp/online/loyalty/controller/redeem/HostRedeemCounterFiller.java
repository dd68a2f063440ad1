/*
 * Splits a host counter point redemption across the card's host bonus slots and the dated balance
 * entries in each slot, and stores the result on the context as hostCounterRedeem. When tag FF31
 * is "0000", the request is pooled and drawn from slots in an order taken from the acquirer/issuer
 * definition row; otherwise each slot is checked and drawn on its own. Each mode checks balances
 * first and throws with rcode 1121 on a shortfall, before the redeem array is set on the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;
import tw.com.jaltetix.service.db.info.TbAcqDefPK;
import tw.com.jaltetix.service.db.mgr.TbAcqDefMgr;
import tw.com.jaltetix.util.Calc;

public class HostRedeemCounterFiller implements IBizAction, IBizFiller {
    private static final Logger logger = Logger
            .getLogger(HostRedeemCounterFiller.class);

    /**
     * Both values are needed: doBiz sums edcPoint in the pooled mode and passes the host mode to
     * every balance lookup.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if (ctx.getEdcHostCounterRedeem() != null && ctx.getHostMode() != null)
            return true;
        else
            return false;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx)
            throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }

    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        // A null funcId is not "0000", so it takes the per-slot branch.
        String funcId = tlv.getHexStr(0xFF31);
        String hostBonusId[] = ctx.getHostBonusId();
        Points edcPoint = ctx.getEdcHostCounterRedeem();
        if(funcId!=null && funcId.equals("0000")){
		
			// Without a definition row there is no step order, so the final else fails the
			// transaction with rcode 1183.
			TbAcqDefPK pk = new TbAcqDefPK();
			pk.setAcqMemId(ctx.getAcquireInfo().getMemId());
			pk.setIssMemId(ctx.getIssuerInfo().getMemId());
			TbAcqDefMgr mgr = new TbAcqDefMgr(ctx.getConnection());
			TbAcqDefInfo acqInfo = mgr.querySingle(pk);
			String step=null;
			if(acqInfo!=null){
				if (ctx.getLmsPcode().equals(String.valueOf(7647)))
				{
					step = acqInfo.getHostEcashStep();
					logger.debug("ecash step:"+step);
				}
				else {
					step = acqInfo.getHostDeductStep();
					logger.debug("host step:"+step);
				}
				
				// Each digit d at 0-based position i stores i+1 in iStep[d-1]; the loops below
				// then use slot iStep[idx]-1 in idx order. For "2143" iStep is {2,1,4,3}, so slots
				// 1, 0, 3, 2 are visited. Digit 0 and unset entries give -1 and are skipped, so a
				// null step uses no slot and any positive request then fails the check.
				int[] iStep= new int[4];
				if (step != null) {
					int val = 0;
					for (int i = 0; i < step.length(); i++) {
						val = step.charAt(i) - 48 - 1;
						if (val >= 0) {
							iStep[val] = i + 1;
						}
					}
					logger.debug(""+iStep[0]+iStep[1]+iStep[2]+iStep[3]);
				}
				double qty = edcPoint.sum();
		        double balQty=0;
		        for(int idx=0;idx<iStep.length;idx++){
		        	int val = iStep[idx]-1;
		        	if(val>=0){
			        	if(hostBonusId[val]!=null){
			        		double bQty=BalanceDbUtil.getHostBalQty(ctx.getHostMode(), ctx.getCardInfo(),hostBonusId[val],ctx.getConnection());
			        		logger.debug(hostBonusId[val]+":"+bQty);
			        		// A slot with no positive balance is cleared from the step order so
			        		// allocation skips it, but its balance is still added to the total.
			        		if(bQty<=0){
			        			iStep[idx]=0;
			        		}
			        		balQty = Calc.add(balQty, bQty);
			        	}
		        	}
		        }
		        if(balQty<qty){
		            ctx.setRcode("1121"); //POINT NOT ENOUGH
		            throw new TxException("HOST POINT NOT ENOUGH at point:"+balQty+"<"+qty);         	
		        }
		        PointDateList hostCounterBal[] = ctx.getHostCounterBal();
		        // The array is set on the context before it is filled, so the context sees the
		        // entries added below; slots never drawn stay null.
		        RedeemPointList hostCounterRedeem[] = new RedeemPointList[LMSContext.getMaxPoint()]; ctx.setHostCounterRedeem(hostCounterRedeem);
		        RedeemPoint redeemPoint = null; PointDate pd = null;
				for(int idx=0;hostCounterBal!=null && idx<iStep.length;idx++){
		        	int val = iStep[idx]-1;
		        	// An entry smaller than what remains is taken whole; otherwise only the
		        	// remainder is taken and qty becomes 0, which stops further takes. With qty
		        	// 100 and entries 30, 50, 40 across the steps, the redeem lists get 30, 50 and
		        	// 20.
		        	for(int i=0;val>=0 && hostCounterBal[val]!=null && i<hostCounterBal[val].size();i++){
			            pd = hostCounterBal[val].get(i);
			            logger.debug("bal["+val+"]["+i+"]="+pd);
			            if(pd!=null && qty>0 && pd.getPoint()>0){
			            	if(pd.getPoint()<qty){
				                redeemPoint = new RedeemPoint();
				                double point = pd.getPoint();
				                redeemPoint.setPoint(point);
				                redeemPoint.setEdate(pd.getEdate());
				                if(hostCounterRedeem[val]==null) hostCounterRedeem[val] = new RedeemPointList();
				                hostCounterRedeem[val].add(redeemPoint);
				                qty = Calc.sub(qty,redeemPoint.getPoint());
			            	}else{
				                redeemPoint = new RedeemPoint();
				                double point = qty;
				                redeemPoint.setPoint(point);
				                redeemPoint.setEdate(pd.getEdate());
				                if(hostCounterRedeem[val]==null) hostCounterRedeem[val] = new RedeemPointList();
				                hostCounterRedeem[val].add(redeemPoint);
				                qty = 0;
		            			
		            		}
			                logger.debug("redeem:["+val+"]"+redeemPoint);	            			
			            }
		        	}
		        }
			}else{
	            ctx.setRcode("1183");
	            throw new TxException("TB_ACQ_DEF not define with pkey:"+pk);
			}
        }else{
	        // Per-slot mode: each slot with a bonus id and a positive request must have at least
	        // that host balance, else rcode 1121 naming the slot index. A null edcPoint skips both
	        // the check and the allocation.
	        double balQty=0;
	        for(int idx=0;idx<hostBonusId.length && edcPoint!=null;idx++){
	        	if(hostBonusId[idx]!=null && edcPoint.getPoint(idx)>0){
	        		balQty=BalanceDbUtil.getHostBalQty(ctx.getHostMode(), ctx.getCardInfo(),hostBonusId[idx],ctx.getConnection());
	        		if(balQty < edcPoint.getPoint(idx)){
	    	            ctx.setRcode("1121"); //POINT NOT ENOUGH
	    	            throw new TxException("HOST POINT NOT ENOUGH at point:"+idx);                		
	        		}
	        	}
	        }
	        PointDateList hostCounterBal[] = ctx.getHostCounterBal();
	        RedeemPointList hostCounterRedeem[] = new RedeemPointList[LMSContext.getMaxPoint()]; ctx.setHostCounterRedeem(hostCounterRedeem);
	        RedeemPoint redeemPoint = null; PointDate pd = null;
	        // Same whole-or-remainder rule per slot, but the remainder is kept in edcPoint itself:
	        // addPoint subtracts each whole entry and setPoint zeroes the slot once the rest is
	        // taken, so edcPoint is drawn down as the loop runs.
	        for(int idx=0;hostCounterBal!=null && idx<hostCounterBal.length;idx++){
	        	for(int i=0;hostCounterBal[idx]!=null && i<hostCounterBal[idx].size();i++){
	            pd = hostCounterBal[idx].get(i);
	            logger.debug("bal["+idx+"]["+i+"]="+pd);
	            if(pd!=null && pd.getPoint()>0 && edcPoint!=null && edcPoint.getPoint(idx)>0){
	                if(pd.getPoint()<edcPoint.getPoint(idx)){
	                    redeemPoint = new RedeemPoint();
	                    double point = pd.getPoint();
	                    redeemPoint.setPoint(point);
	                    redeemPoint.setEdate(pd.getEdate());
	                    if(hostCounterRedeem[idx]==null) hostCounterRedeem[idx] = new RedeemPointList();
	                    hostCounterRedeem[idx].add(redeemPoint);
	                    edcPoint.addPoint(idx,-redeemPoint.getPoint());
	                }else{
	                    redeemPoint = new RedeemPoint();
	                    double point = edcPoint.getPoint(idx);
	                    redeemPoint.setPoint(point);
	                    redeemPoint.setEdate(pd.getEdate());
	                    if(hostCounterRedeem[idx]==null) hostCounterRedeem[idx] = new RedeemPointList();
	                    hostCounterRedeem[idx].add(redeemPoint);
	                    edcPoint.setPoint(idx,0);
	                }
	                logger.debug("redeem:["+idx+"]"+redeemPoint);	            			
	            }
	        }
	        }
        }
	}
}
