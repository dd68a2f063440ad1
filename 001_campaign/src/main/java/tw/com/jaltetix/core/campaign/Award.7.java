package tw.com.jaltetix.core.campaign;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Campaign handler for awards: the reversal, cancel and refund flows undo earlier award postings
 * through rollBackImpl, and checkLottery decides and counts lottery winners.
 */
public class Award extends Campaign
{
  static Logger loggerAward = Logger.getLogger(Award.class);

  private MessageObject messageObject                = new MessageObject();
  /**
   * Must stay below the messageObject field: initializers run in declaration order, so moving it
   * up would pass null here.
   */
  private BonusExpiryDateCal bonusExpiryDateCal      = new BonusExpiryDateCal(this.messageObject);
  public Vector tableFieldVector1                    = null;
  private GeneralRollBackImpl rollBackImpl           = new GeneralRollBackImpl();
  private IAccuCampReCalculate accuCampRecalculate   = new AccuCampReCalculateImpl();


  @Override
  public boolean saleReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException {

    // Runs before validation, so the transaction info is written even when the input is then
    // rejected.
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    // On invalid input nothing is rolled back and false is returned; any SQLException from a later
    // step propagates and leaves the earlier steps already run on the caller's connection.
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("9", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToInvalid("9", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscPBNLDToInValid("9", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscHistoryToInValid("9", connFromCaller, originalTransactionInfo);

    return true;
  }

  @Override
  public boolean refundReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    // This flow and cancelReversal restore rows to one or valid and then recalculate accumulation
    // campaigns; the zero or invalid flows skip the recalculation.
    rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToValid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToValid("R", connFromCaller, originalTransactionInfo);
    accuCampRecalculate.reversalRecalculate(connFromCaller, originalTransactionInfo);

    return true;
  }

  @Override
  public boolean refundCancelReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToInvalid("R", connFromCaller, originalTransactionInfo);

    return true;
  }

  @Override
  public boolean cancelReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToValid("C", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToValid("C", connFromCaller, originalTransactionInfo);
    accuCampRecalculate.reversalRecalculate(connFromCaller, originalTransactionInfo);

    return true;
  }


  @Override
  public boolean cancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    // Runs before any rollback step, so the copy sees the rows as they were before they are zeroed
    // or invalidated.
    DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackDiscPBNLDToInValid");
    rollBackImpl.rollbackDiscPBNLDToInValid("C", connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackDiscHistoryToInValid");
    rollBackImpl.rollbackDiscHistoryToInValid("C", connFromCaller, originalTransactionInfo);

    loggerAward.debug("rollbackNonSelfGeneratedPbnldToZero");
    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackSelfGeneratedPbnldToInvalid");
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("C", connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackCrdpgAccpgToInvalid");
    rollBackImpl.rollbackCrdpgAccpgToInvalid("C", connFromCaller, originalTransactionInfo);

    return true;
  }


  @Override
  public boolean refund(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscPBNLDToInValid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscHistoryToInValid("R", connFromCaller, originalTransactionInfo);

    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToInvalid("R", connFromCaller, originalTransactionInfo);

    return true;
  }

  @Override
  public boolean refundCancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);

    rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToValid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToValid("R", connFromCaller, originalTransactionInfo);

    return true;
  }


  public boolean getPointSdateEdate(AwardInput awardInput, SdateEdateInfo pointSdateEdateInfo,
      Connection connFromCaller) {
    return bonusExpiryDateCal.calPointSdateEdate(awardInput, pointSdateEdateInfo, connFromCaller);
  }

  public boolean getCouponSdateEdate(AwardInput awardInput, SdateEdateInfo couponSdateEdateInfo,
                                     Connection connFromCaller) {
    return bonusExpiryDateCal.calCouponSdateEdate(awardInput, couponSdateEdateInfo, connFromCaller);
  }

  /**
   * Probability is used to 7 decimal places. With 0.25, winNoRange is 2,500,000 - 1 = 2,499,999,
   * so remainders 0 to 2,499,999 of 10,000,000 win. 0 gives -1 and never wins; 1 gives 9,999,999
   * and always wins.
   */
  private boolean winLottery(double probability)
  {
    boolean result = false;
    Random random = new SecureRandom();

    //max 7 digits
    int precision = 7;
    int randomNo = random.nextInt((int)Math.pow(10, precision)*1000);
    int winNoRange  = (int)(probability*(int)Math.pow(10, precision)) - 1;

    if (randomNo % (int)Math.pow(10, precision) >= 0 && randomNo % (int)Math.pow(10, precision) <= winNoRange) {
      return true;
    }
    return result;
  }

  private boolean checkLottery(Connection connFromCaller,
                               LotteryInfo lotteryInfo,
                               AwardOutput awardOutput) throws SQLException
  {
    boolean result = false;
    String tmpString = null;
    int currentWinnerCnt = 0;
    int currentCycleWinnerCnt = 0;

    //Check if client can win award
    if (!winLottery(lotteryInfo.getProbability())) {
      tmpString = String.format("Campaign Id:%s,  CardNo:%s, LMSInvoiceNo:%s, You don't win lottery!!", lotteryInfo.getProgId(), lotteryInfo.getCardNo(), lotteryInfo.getLmsInvoiceNo());
      loggerAward.info(tmpString);
      return result;
    }

    // The SERNO '00000000' row holds the campaign-wide winner count; cyclic periods keep their own
    // rows under other SERNO values. Single quotes are doubled so the ids stay inside the SQL
    // string literal.
    sqlCmd = String.format("select CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG where PROG_ID = '%s' and SERNO = '00000000'", String.valueOf(lotteryInfo.getProgId()).replace("'", "''"));
    tableFieldVector1 = UsefulAPI.getInfoList(sqlCmd, connFromCaller);

    //Is it the very first winner ?
    if (null == tableFieldVector1) {
      //Insert for very first winner
      DBAccessUtil.newTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
    } else {
      currentWinnerCnt = UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector1.get(0).toString()));
    }


    //Check if the campaign winner count has reached the max
    if (lotteryInfo.getMaxWinnerCnt() > 0 && currentWinnerCnt >= lotteryInfo.getMaxWinnerCnt()) {
      tmpString = String.format("Campaign Id:%s, cardNo:%s, LMSInvoiceNo:%s, Current winner count:%d, Max winner count:%d ", lotteryInfo.getProgId(), lotteryInfo.getCardNo(), lotteryInfo.getLmsInvoiceNo(), currentWinnerCnt, lotteryInfo.getMaxWinnerCnt());
      loggerAward.info(tmpString);
      return result;
    }


    //Cyclic period: winner count is also limited within the current cycle
    if (lotteryInfo.getPeriodType().equals("C")) {

      sqlCmd = String.format("select CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG where PROG_ID = '%s' and SERNO = '%s'", String.valueOf(lotteryInfo.getProgId()).replace("'", "''"), String.valueOf(lotteryInfo.getSerno()).replace("'", "''"));
      tableFieldVector1 = UsefulAPI.getInfoList(sqlCmd, connFromCaller);

      //Is it the very first winner within cyclling period ?
      if (null == tableFieldVector1) {
        //Insert for very first winner within cyclling period
        DBAccessUtil.newCycleTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
      } else {
        currentCycleWinnerCnt = UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector1.get(0).toString()));
      }

      //Check if the winner count is full within a cyclling period
      if (lotteryInfo.getMaxCycleWinnerCnt() > 0 && currentCycleWinnerCnt >= lotteryInfo.getMaxCycleWinnerCnt()) {
        tmpString = String.format("Campaign Id:%s, SERNO:%s, cardNo:%s, LMSInvoiceNo:%s, Current winner count:%d, Max winner count:%d ",
                                       lotteryInfo.getProgId(),
                                       lotteryInfo.getSerno(),
                                       lotteryInfo.getCardNo(),
                                       lotteryInfo.getLmsInvoiceNo(),
                                       currentCycleWinnerCnt,
                                       lotteryInfo.getMaxCycleWinnerCnt());
        loggerAward.info(tmpString);
        return result;
      }

      // In the cyclic branch only the cycle row is updated here; the non-cyclic branch updates the
      // campaign-wide row.
      DBAccessUtil.updateCycleTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
      result = true;

    } else {
      DBAccessUtil.updateTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
      result = true;
    }

    return result;
  }

  /**
   * If any rule is "M" or "F", the first such value must match every rule. For example, [M, M]
   * passes, [M, F] fails and [X, Y] passes because no rule is M or F. An empty list passes.
   */
  protected boolean progRuleValidator(LinkedList<TbAwardProgRuleInfo> tbAwardProgRuleInfoList){
    String currentACS = "";
    for(int i = 0 ; i < tbAwardProgRuleInfoList.size(); i ++){
      TbAwardProgRuleInfo tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(i);
      if("M".equals(tbAwardProgRuleInfo.getAmountCntSingle()) || "F".equals(tbAwardProgRuleInfo.getAmountCntSingle())){
        currentACS = tbAwardProgRuleInfo.getAmountCntSingle();
        break;
      }
    }
    if(!"".equals(currentACS)){
      for(int j = 0 ; j < tbAwardProgRuleInfoList.size(); j ++){
        TbAwardProgRuleInfo tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(j);
        if(!currentACS.equals(tbAwardProgRuleInfo.getAmountCntSingle())){
          loggerAward.debug("Prog is Progressive But All Rule's AmountCntSingle are Different");
          return false;
        }
      }
      if(!"M".equals(currentACS) && !"F".equals(currentACS)){
        loggerAward.debug("Prog is Progressive But AmountCntSingle Not in (M, F)");
        return false;
      }
    }
    return true;
  }

  public GeneralRollBackImpl getRollBackImpl() {
    return rollBackImpl;
  }

  public void setRollBackImpl(GeneralRollBackImpl rollBackImpl) {
    this.rollBackImpl = rollBackImpl;
  }

  public IAccuCampReCalculate getAccuCampRecalculate() {
    return accuCampRecalculate;
  }

  public void setAccuCampRecalculate(IAccuCampReCalculate accuCampRecalculate) {
    this.accuCampRecalculate = accuCampRecalculate;
  }

  public MessageObject getMessageObject() {
    return messageObject;
  }

  public void setMessageObject(MessageObject messageObject) {
    this.messageObject = messageObject;
  }

  public BonusExpiryDateCal getBonusExpiryDateCal() {
    return bonusExpiryDateCal;
  }

  public void setBonusExpiryDateCal(BonusExpiryDateCal bonusExpiryDateCal) {
    this.bonusExpiryDateCal = bonusExpiryDateCal;
  }
}
