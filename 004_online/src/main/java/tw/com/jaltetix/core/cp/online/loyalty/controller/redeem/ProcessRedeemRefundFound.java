/*
 * Validates a refund of a redeem whose original was found, without updating any record. The
 * original pcode minus one must be among the controller's accepted LMS process codes, otherwise
 * rcode 1342. The original must have status "1", otherwise rcode 1343. Only then is the LMS pcode
 * set to the original's first three characters plus 6.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.online.AbstractController;

public class ProcessRedeemRefundFound implements IBizAction
{
  private static final Logger logger = Logger.getLogger(ProcessRedeemRefundFound.class);

  public boolean doActionTest(LMSContext ctx) throws SQLException,TxException
  {
    if(ctx.getOrigTxnInfo()!=null)
      return true;
    else
      return false;
  }
  
  public void doAction(AbstractController abCtrl, LMSContext ctx)
  throws SQLException, TxException
  {
    logger.debug("doAction");

    // check accept original process code
    int[] allowCode = ((BaseController)abCtrl).getAcceptLmsProcCodeArray();
    
    // parseInt ignores leading zeros and throws NumberFormatException on a non-numeric pcode. For
    // example, original 0051 parses to 51, so 50 must be in allowCode.
    int origPCode = Integer.parseInt(ctx.getOrigTxnInfo().getPCode());
    //not found original data
    boolean isFind = false;
    // A linear scan; an empty allowCode always ends in rcode 1342.
    for(int i=0; i<allowCode.length; i++)
    {
        if(origPCode-1 == allowCode[i])
        {
          isFind = true;
          break;          
        }
    }
    if(!isFind)
    {
        ctx.setRcode("1342"); 
        throw new TxException("cannot find original PCode");
    }
    //original transaction status must be 1
    if(!ctx.getOrigTxnInfo().getStatus().equals("1"))
    {
      ctx.setRcode("1343");
      throw new TxException("onlTxnInfo.getStatus()!=1");
    }
    //modify lmsPCode=Pcode+'6'
    ctx.setLmsPcode(ctx.getOrigTxnInfo().getPCode().substring(0,3)+'6');
  }
}
