/*
 * Runs one loyalty transaction from request to reply as the shared parent of the transaction
 * controllers. isProcess decides from the MTI, processing code and LMS processing code whether
 * this controller takes a message. process then runs validation, the configured fillers
 * (beforeBiz), the business actions (processBiz), the response tag actions (afterBiz) and the
 * transaction log on one database connection. It then builds an error response if needed,
 * validates the response, commits and sends. The configured lists and helpers are set once and are
 * read by every call, and protected helpers for balance-update detail rows and promotion messages
 * are available to subclasses.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.cp.online.IRespValidator;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.logger.BaseTxLogger;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.ITagAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.ISOMsg;
import tw.com.jaltetix.online.TxLogger;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.DisposeUtil;

/**
 * 功能概述：各交易controller的父類別
 */
public class BaseController extends AbstractController {

	private static final Logger logger = Logger
			.getLogger(BaseController.class);

	/**
	 * Accepted MTI, field 3 and LMS processing-code values, each parsed from a list string by the
	 * setters; a null array means that check is skipped in isProcess.
	 */
	private int[] acceptMti;
	private int[] acceptProcCode;
	private int[] acceptLmsProcCode;

	/**
	 * 用以設定即共用行為，由於這些即為所有請求必做的行為，
	 * 非每個子類別都需在載入xml時設定這些行為，故預設即設定此
	 */
	private FillDataAction fillDataAction = new FillDataAction();
	/**
	 * Tag actions that add data to a successful response in afterBiz; the error list is applied to
	 * error responses in doRespErrorAction.
	 */
	private List<ITagAction> respActionList;
	private List<ITagAction> respErrorActionList;
	/**
	 * Checked after the response is built; a TxException from any validator turns a successful
	 * transaction into a rolled-back error response.
	 */
	private List<IRespValidator> respValidatorList;
	private CampaignHelper campaignHelper = new CampaignHelper();
	/**
	 * Fillers run in list order by beforeBiz, and business actions run by processBiz, before the
	 * response is generated.
	 */
	private List<IFiller> generalFiller;
	private List<IBizAction> bizAction;
	
	private boolean rollbackWhenTimeout = false;
	
	/**
	 * Each check can only narrow the result from true, and a check runs only while the result is
	 * still true and its data is present. A value that cannot be parsed sets rcode "1182" but
	 * keeps the message, so it fails later through checkRcode instead of being passed to another
	 * controller.
	 */
	public boolean isProcess(Context ctx) {

		boolean processTx = true;
		ISOMsg msg = ctx.getIsoMsg();
		BerTLV tlv = ((LMSContext) ctx).getLMSMsg();
		boolean bmti = msg.hasField(0);
		boolean bpcode = msg.hasField(3);
		// A message with no MTI, no field 3 and an empty or missing LMS TLV is never taken by this
		// controller.
		if (!bmti && !bpcode && (tlv == null || tlv.size() <= 0)) {
			processTx = false;
			return processTx;
		}

		// check mti.
		if (processTx && acceptMti != null && bmti) {
			try {
				int mti = msg.getInt(0);
				processTx = ArraysUtil.contains(acceptMti, mti);
			} catch (Exception e) {
				logger.warn("", e);
				ctx.setRcode("1182");
				processTx = true;
			}
		}
		// check pcode.
		if (processTx && acceptProcCode != null && bpcode) {
			try {
				int fld3 = msg.getInt(3);
				processTx = ArraysUtil.contains(acceptProcCode, fld3);
			} catch (Exception e) {
				logger.warn("", e);
				ctx.setRcode("1182");
				processTx = true;
			}
		}
		// check lms pcode.
		if (processTx && acceptLmsProcCode != null && tlv != null
				&& tlv.size() > 0) {
			// The tag is read as a hex string and then parsed as a decimal int, so the hex digits
			// must also be decimal digits or the parse fails into the "1182" branch.
			String lmsPcode = tlv.getHexStr(LMSTag.LMSProcessingCode);
			try {
				int iLmsPcode = Integer.parseInt(lmsPcode);
				processTx = ArraysUtil.contains(acceptLmsProcCode, iLmsPcode);
			} catch (Exception e) {
				logger.warn("", e);
				ctx.setRcode("1182");
				processTx = true;
			}
		}
		return processTx;
	}

	/**
	 * Two phases: the first runs the business steps and records whether the request
	 * (isTxSuccessful) and the response (isRespTxSuccessful) succeeded. The second builds an error
	 * response if either failed, then filters, validates, commits and sends. The connection is
	 * closed in finally on every path.
	 */
	public Context process(Context ctxReq, IContextSender sender) {

		boolean isTxSuccessful = false;
		boolean isRespTxSuccessful = false;
		LMSContext respCtx = null;
		Connection conn = null;

		try {
			LMSContext ctx = (LMSContext) ctxReq;
			if (ctx == null) {
				throw new IllegalArgumentException("context request is null");
			}

			try {

				if (logger.isDebugEnabled()) {
					BerTLV tlv = ctx.getLMSMsg();
					String outputStr = (tlv != null) ? tlv.toString() : "NULL";
					outputStr = outputStr.replaceFirst(":", "\n");
					outputStr = outputStr.replaceAll(",", ",\n");
					logger.debug("\n" + outputStr + "\n");
				}

				Date date = ctx.getTimeTxInit();
				// A request already older than its timeout on arrival returns null before any
				// connection is taken, so no response is sent.
				if (ctx.getTimeoutValue() > 0
						&& (System.currentTimeMillis() - date.getTime()) > ctx
								.getTimeoutValue()) {
					logger.warn("the message is timeout.");
					return respCtx;
				}
				conn = ctx.getConnection();
				// is context valid?
				if (ctx.checkRcode()) {
					validate(ctx);
				} else {
					// A context that arrives with a failing rcode keeps that rcode; the
					// TxException handler only logs it and rolls back.
					throw new TxException("context error:" + ctx.getRcode());
				}
				if (ctx.checkRcode()) {
					beforeBiz(ctx);
					if (ctx.checkRcode()) {
						respCtx = processBiz(ctx);
						if (ctx.checkRcode()) {
							isTxSuccessful = true;
						}

						if (isTxSuccessful) {
							afterBiz(respCtx);

							// afterBiz works on the response context, so its rcode, not the
							// request's, decides whether the response succeeded.
							if (respCtx.checkRcode()) {

								isRespTxSuccessful = true;
							}

						}
						// The transaction log row is written only when both the business steps and
						// the response actions succeeded; failures are logged through
						// insertOnlTxnErr in the second phase instead.
						if (isTxSuccessful && isRespTxSuccessful) {
							getTxLogger().insert(respCtx);
						}
					}
				} else {
					rollBack(conn);
				}

			} catch (SQLException sqle) {
				logger.error("", sqle);
				// Database failures override the rcode with "1001" on the request and, when one
				// already exists, on the response.
				ctx.setRcode("1001");
				isTxSuccessful = false;
				if (respCtx != null) {
					respCtx.setRcode("1001");
				}
				rollBack(conn);
			} catch (TxException txe) {
				isTxSuccessful = false;

				// Logs whichever context carries the failing rcode: the request's when the
				// response succeeded or was never built, otherwise the response's.
				if (isRespTxSuccessful || respCtx == null) {
					logger.warn("rcode:" + ctx.getRcode(), txe);
				} else {
					logger.warn("respRcode:" + respCtx.getRcode(), txe);
				}
				rollBack(conn);
			} catch (Exception e) {
				logger.error("", e);
				isTxSuccessful = false;
				// Any other exception sets rcode "1000"; a TxException keeps whatever rcode the
				// thrower set.
				ctx.setRcode("1000");
				rollBack(conn);
			}

			// The casts to BaseTxLogger below require any TxLogger set on this controller to be a
			// BaseTxLogger.
			try {
				if (!isTxSuccessful) {
					respCtx = fillErrorRespMsg(ctx);
					doRespErrorAction(respCtx);
					((BaseTxLogger) getTxLogger()).insertOnlTxnErr(ctx);
				} else {
					// The business steps passed but afterBiz failed: the response's rcode is
					// copied back to the request so the rebuilt error response carries it.
					if (!isRespTxSuccessful) {
						((BaseTxLogger) getTxLogger()).insertOnlTxnErr(respCtx);
						ctx.setRcode(respCtx.getRcode());
						respCtx = fillErrorRespMsg(ctx);
						doRespErrorAction(respCtx);
					}

				}
				logger.debug("filter(respCtx)");
				filter(respCtx);
				try {

					respValidate(respCtx, sender);
				} catch (TxException txe) {
					logger.warn("rcode:" + respCtx.getRcode(), txe);
					// On either failure path the response is already an error response, so nothing
					// more is done here.
					if (!isTxSuccessful || !isRespTxSuccessful) {
						// this process is the same error process.
					} else {
						rollBack(conn);
						// On the success path a failed response validation rolls back the business
						// work and replaces the reply with an error response built from the
						// response context.
						respCtx = fillErrorRespMsg(respCtx);
						((BaseTxLogger) getTxLogger()).insertOnlTxnErr(respCtx);
					}
				}

				// Effective timeout: the smaller of the context and controller timeouts when both
				// are positive, else whichever is positive, else -1. Example: context 30000 ms and
				// controller 20000 ms gives 20000 ms.
				long timeout = -1;
				if (ctx.getTimeoutValue() > 0) {
					if (getTimeout() > 0) {
						timeout = Math.min(ctx.getTimeoutValue(), getTimeout());
					} else {
						timeout = ctx.getTimeoutValue();
					}
				} else {
					if (getTimeout() > 0) {
						timeout = getTimeout();
					}
				}

				Date date = ctx.getTimeTxInit();
				// The check runs only when the context timeout is positive, so a controller
				// timeout alone never triggers it.
				if (ctx.getTimeoutValue() > 0
						&& (System.currentTimeMillis() - date.getTime()) > timeout) {
					logger.warn("the message is timeout before db commit.");
					
					// With the default of false, a transaction that ran past its timeout is still
					// committed below.
					// With rollback enabled, the late transaction is rolled back and, as with a late
					// request, no response is sent.
					if(rollbackWhenTimeout) {
						rollBack(conn);
						return null;
					}
					
				}

				if (conn != null) {
					logger.debug("DB commit.");
					conn.commit();
				}

				// A response whose state is -1 is committed but not sent.
				if (-1 != respCtx.getState()) {
					// A send failure is thrown as an exception so the outer handler logs it and
					// calls rollBack after the commit above.
					if (!sender.send(respCtx, this)) {
						logger.error("cannot send data.");
						throw new Exception("cannot send data.");
					}
				}
			} catch (Exception e) {
				logger.error("", e);
				rollBack(conn);
			}
			return respCtx;
		} catch (Error error) {
			logger.fatal(ctxReq.toString(), error);
			throw error;
		} finally {
			DisposeUtil.close(conn);
		}
	}

	protected LMSContext fillErrorRespMsg(LMSContext ctx) {
		return fillDataAction.fillErrorRespMsg(ctx);
	}

	/**
	 * A null list means no actions, and null entries are skipped; each action adds tags to the
	 * response's own LMS message.
	 */
	protected void doRespErrorAction(LMSContext respCtx) throws SQLException,
			TxException {
		int numOfAction = (respErrorActionList != null) ? respErrorActionList
				.size() : 0;
		ITagAction iTagAction = null;

		for (int i = 0; i < numOfAction; i++) {
			iTagAction = respErrorActionList.get(i);
			if (iTagAction != null) {
				iTagAction.addTag(respCtx, respCtx.getLMSMsg());
			}
		}
	}

	/**
	 * Creates a BaseTxLogger on first use when none was configured, which keeps the casts in
	 * process valid by default.
	 */
	public TxLogger getTxLogger() {
		if (super.getTxLogger() == null) {
			super.setTxLogger(new BaseTxLogger());
		}
		return super.getTxLogger();
	}

	/**
	 * Rollback failures are only logged, so the catch blocks in process that call this continue to
	 * build and send an error response.
	 */
	private void rollBack(Connection conn) {
		try {
			if (conn != null) {
				logger.debug("db rollbakc.");
				conn.rollback();
			}
		} catch (SQLException e1) {
			logger.error(e1);
		}
	}

	/**
	 * Fillers run in list order; an exception from any filler stops the rest and is handled by the
	 * catches in process.
	 */
	protected void beforeBiz(LMSContext ctx) throws SQLException, TxException {

		int fillerSize = (generalFiller != null) ? generalFiller.size() : 0;
		for (int i = 0; i < fillerSize; i++) {
			generalFiller.get(i).doFill(ctx);
		}
	}

	/**
	 * 功能概述：預設回傳時加值 子類別對此方法根據需求加以修飾之.
	 * 
	 * @param ctx
	 * @throws SQLException
	 * @throws TxException
	 */
	protected void afterBiz(LMSContext ctx) throws SQLException, TxException {

		int numOfAction = (respActionList != null) ? respActionList.size() : 0;
		ITagAction iTagAction = null;

		for (int i = 0; i < numOfAction; i++) {
			iTagAction = respActionList.get(i);
			if (iTagAction != null) {
				iTagAction.addTag(ctx, ctx.getLMSMsg());
			}
		}
	}

	/**
	 * A null list means no checks; validators run in order and the first TxException stops the
	 * rest.
	 */
	protected void respValidate(LMSContext respctx, IContextSender sender)
			throws TxException {
		int numRespList = (respValidatorList != null) ? respValidatorList
				.size() : 0;
		logger.debug("do respValidate : " + numRespList);
		for (int i = 0; i < numRespList; i++) {
			IRespValidator irv = respValidatorList.get(i);
			if (irv != null)
				irv.validate(respctx, sender);
		}
	}

	/**
	 * 功能概述：取得卡片當時的IC點數餘額
	 * @param ctx
	 * @throws SQLException
	 * @throws TxException
	 */
	protected void fillChipBal(LMSContext ctx) throws SQLException, TxException {
		fillDataAction.fillChipBal(ctx);
	}

	/**
	 * 功能概述：取得卡片當時的HOST點數餘額
	 * @param ctx
	 * @throws SQLException
	 * @throws TxException
	 */
	protected void fillHostBal(LMSContext ctx) throws SQLException, TxException {
		fillDataAction.fillHostBal(ctx);
	}
	
	/**
	 * These three read the coupon and point data recorded in the balance-update tables for this
	 * context through LmsDbUtil.
	 */
	protected Points[] getDLRepairPoint(LMSContext ctx) throws SQLException {
		return LmsDbUtil.getBalUpdatePoint(ctx);
	}
	
	protected AwardCouponList[] getDLRepairCoupon(LMSContext ctx) throws SQLException {
		return LmsDbUtil.getBalUpdateCoupon(ctx);
		
	}
	
	protected AwardCouponList getDLRepairPaperCoupon(LMSContext ctx) throws SQLException {
		return LmsDbUtil.getBalUpdatePaperCoupon(ctx);
	}
	
	/**
	 * Queues balance-update detail rows on the context for coupons beyond what fits in the reply.
	 * A header row is inserted first, only when at least one coupon list is non-empty. Every
	 * detail row gets status "0", sign "P" and the context's par month and day.
	 */
	protected void processUpdate(LMSContext ctx, AwardCouponList allPaperCouponAwardList) throws SQLException {

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
		
		if ((ctx.getChipCouponAward() != null && ctx.getChipCouponAward().size() > 0) ||
				(ctx.getHostCouponAward() != null && ctx.getHostCouponAward().size() > 0) ||
				(ctx.getChipPaperCouponAward() != null && ctx.getChipPaperCouponAward().size() > 0) ||
				(ctx.getHostPaperCouponAward() != null && ctx.getHostPaperCouponAward().size() > 0) ||
				(allPaperCouponAwardList != null && allPaperCouponAwardList.size() > 0) ) {
			ctx.insertBalUpdateInfo();	//先手動新增一筆交易紀錄主檔TB_BAL_UPDATE_INFO
		
			TbBalUpdateDtlInfo balUpdateDtl = null;
			AwardCoupon awardCoupon = null;
			AwardCouponList awardCouponList = ctx.getChipCouponAward();
			int numChipCoupon = (awardCouponList != null) ? awardCouponList.size() : 0;
			// Chip coupons before index getMaxBonus are skipped; later ones with a positive
			// quantity are queued and flagged as inserted.
			for(int i = LMSContext.getMaxBonus(); i < numChipCoupon; i++) {
				awardCoupon = awardCouponList.get(i);
				if(awardCoupon != null && awardCoupon.getQty() > 0.0) {
					balUpdateDtl = new TbBalUpdateDtlInfo();
					balUpdateDtl.setCardNo(cardNo);
					balUpdateDtl.setExpiryDate(expiryDate);
					balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
					balUpdateDtl.setBonusId(awardCoupon.getId());
					balUpdateDtl.setBonusSdate(awardCoupon.getStartDate());
					balUpdateDtl.setBonusEdate(awardCoupon.getEndDate());
					balUpdateDtl.setBonusQty(awardCoupon.getQty());
					balUpdateDtl.setStatus("0");
					balUpdateDtl.setSign("P");
					balUpdateDtl.setParMon(ctx.getParMon());
					balUpdateDtl.setParDay(ctx.getParDay());
					
					ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
					
					awardCoupon.setInsertBalUpdate(true);
				}
			}
			AwardCouponList hostAwardCouponList = ctx.getHostCouponAward();
			int numHostCoupon = (hostAwardCouponList != null) ? hostAwardCouponList.size() : 0;
			// Host coupons follow the same rule as chip coupons: only indices from getMaxBonus on
			// with a positive quantity.
			for(int i = LMSContext.getMaxBonus(); i < numHostCoupon; i++) {
				awardCoupon = hostAwardCouponList.get(i);
				if(awardCoupon != null && awardCoupon.getQty() > 0.0) {
					balUpdateDtl = new TbBalUpdateDtlInfo();
					balUpdateDtl.setCardNo(cardNo);
					balUpdateDtl.setExpiryDate(expiryDate);
					balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
					balUpdateDtl.setBonusId(awardCoupon.getId());
					balUpdateDtl.setBonusSdate(awardCoupon.getStartDate());
					balUpdateDtl.setBonusEdate(awardCoupon.getEndDate());
					balUpdateDtl.setBonusQty(awardCoupon.getQty());
					balUpdateDtl.setStatus("0");
					balUpdateDtl.setSign("P");
					balUpdateDtl.setParMon(ctx.getParMon());
					balUpdateDtl.setParDay(ctx.getParDay());
					
					ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
					
					awardCoupon.setInsertBalUpdate(true);
				}
			}
			
			// 紙類 前三個優惠券不寫入TB_BAL_UPDATE_DTL
			AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
			AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();
			// Without a caller-supplied list, chip paper coupons are placed before host paper
			// coupons. Example: 2 chip and 3 host give 5 entries, and the loop below queues
			// indices 4 then 3, the last two host coupons.
			if (allPaperCouponAwardList == null) {
				allPaperCouponAwardList = new AwardCouponList();
				if (chipPaperCouponAward != null)
					allPaperCouponAwardList.addAll(chipPaperCouponAward);
				if (hostPaperCouponAward != null)
					allPaperCouponAwardList.addAll(hostPaperCouponAward);
			}
			
			int numPaperCouponAward = (allPaperCouponAwardList != null) ? allPaperCouponAwardList.size() : 0;
			logger.debug("numPaperCouponAward = " + numPaperCouponAward);
			AwardCoupon ac = null;
			
			// Paper coupons are queued from the end backwards, with no quantity check and no
			// inserted flag.
			for(int i = numPaperCouponAward - 1; i >= 3; i--) {	//取 前三個以外的優惠券
				ac = allPaperCouponAwardList.get(i);  
				if(ac == null)
					continue;
				
				balUpdateDtl = new TbBalUpdateDtlInfo();
				balUpdateDtl.setCardNo(cardNo);
				balUpdateDtl.setExpiryDate(expiryDate);
				balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
				balUpdateDtl.setBonusId(ac.getId());
				balUpdateDtl.setBonusSdate(ac.getStartDate());
				balUpdateDtl.setBonusEdate(ac.getEndDate());
				balUpdateDtl.setBonusQty(ac.getQty());
				balUpdateDtl.setStatus("0");
				balUpdateDtl.setSign("P");
				balUpdateDtl.setParMon(ctx.getParMon());
				balUpdateDtl.setParDay(ctx.getParDay());
				
				ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
			}
		}
	}
	
	/**
	 * 功能概述：取得推廣活動訊息
	 * @param ctx
	 * @return
	 * @throws SQLException
	 */
	protected String getPromotionMsg(LMSContext ctx) throws SQLException {
		// Chip then host campaign messages come first, followed by the matching TB_PROMOTION_MSG
		// values joined by newlines.
		AwardOutput chipCampaignAward = ctx.getChipCampaignAward();
		AwardOutput hostCampaignAward = ctx.getHostCampaignAward();
		StringBuffer promoMsg = new StringBuffer();
		
		if (chipCampaignAward != null && chipCampaignAward.getPromotionMsg() != null) {
			promoMsg.append(chipCampaignAward.getPromotionMsg());
		}
		if (hostCampaignAward != null && hostCampaignAward.getPromotionMsg() != null) {
			promoMsg.append(hostCampaignAward.getPromotionMsg());
		}
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select PROMOTION_MSG from TB_PROMOTION_MSG");
		sql.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
		sql.append(" and VALID_SDATE <= ? and VALID_STIME <= ?");
		sql.append(" and VALID_EDATE >= ? and VALID_ETIME >= ?");
		sql.append(" and STATUS ='1' and DW_CNT < DW_LIMIT");
		// The same six parameters feed both the select and the update, so the placeholder order of
		// the two statements must stay identical.
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		
		String[] result = DbUtil.getRow(sql.toString(), params, ctx.getConnection());
		
		int numResult = (result != null) ? result.length : 0;
		if (numResult > 0) {
			int index = 0;
			StringBuffer msg = new StringBuffer();
			for (int i = 0; i < numResult; i++) {
				String tmp = result[i];
				if (tmp != null) {
					// A newline goes only between non-null values, so null columns leave no blank
					// lines.
					if(index > 0)
						msg.append("\n");					
					msg.append(tmp);
					index++;
				}
			}
			
			// The download count is increased only when a message was actually read, and on the
			// context's connection, so it commits or rolls back with the transaction.
			if (msg.toString().length() > 0) {
				StringBuffer update = new StringBuffer();
				update.append("update TB_PROMOTION_MSG set DW_CNT = DW_CNT + 1");
				update.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
				update.append(" and VALID_SDATE <= ? and VALID_STIME <= ?");
				update.append(" and VALID_EDATE >= ? and VALID_ETIME >= ?");
				update.append(" and STATUS ='1'");
				DbUtil.sqlAction(update.toString(), params, ctx.getConnection());
			}
			promoMsg.append(msg);
		}
		
		return promoMsg.toString();		
	}
	
	/**
	 * Each business action runs only if its doActionTest accepts the context, in list order; the
	 * response is then built from the resulting rcode.
	 */
	public LMSContext processBiz(LMSContext ctx) throws SQLException,
			TxException {
		
		int bizActionNum = (bizAction != null) ? bizAction.size() : 0;
		for(int i=0; i<bizActionNum; i++) {
			if(bizAction.get(i).doActionTest(ctx)) {
				bizAction.get(i).doAction(this, ctx);
			}
		}
		
		return fillResponse(ctx);
	}
	
	protected LMSContext fillResponse(LMSContext ctx) throws SQLException,
	TxException{
		// The internal rcode is mapped to a response code through Rcode using the context's
		// connection, then used to generate the response context for the source channel.
		String respCode = Rcode.getRespCode(ctx.getRcode(), ctx.getConnection());
		return (LMSContext)ctx.generateResponse(respCode, ctx.getScrChannel());

	}
	
	/**
	 * 功能概述：設定可接受的MTI
	 * @param acceptMtiL
	 */
	public void setAcceptMti(String acceptMtiL) {
		this.acceptMti = ArraysUtil.toIntArray(acceptMtiL);
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public int[] getAcceptMtiArray() {
		return acceptMti;
	}
	
	public void setAcceptProcCode(String acceptProcCodeL) {
		this.acceptProcCode = ArraysUtil.toIntArray(acceptProcCodeL);
	}
	
	
	public void setAcceptLmsProcCode(String acceptLmsProcCodeL) {
		this.acceptLmsProcCode = ArraysUtil.toIntArray(acceptLmsProcCodeL);
	}
	
	public int[] getAcceptLmsProcCodeArray() {
		return acceptLmsProcCode;
	}
	
	/**
	 * Defaults to a new FillDataAction; replacing it changes how error responses and chip and host
	 * balances are filled for every later call.
	 */
	public FillDataAction getFillDataAction() {
		return fillDataAction;
	}

	public void setFillDataAction(FillDataAction fillDataAction) {
		this.fillDataAction = fillDataAction;
	}

	public List<ITagAction> getRespActionList() {
		return respActionList;
	}

	public void setRespActionList(List<ITagAction> respActionList) {
		this.respActionList = respActionList;
	}
	
	public List<ITagAction> getRespErrorActionList() {
		return respErrorActionList;
	}

	public void setRespErrorActionList(List<ITagAction> list) {
		this.respErrorActionList = list;
	}
	
	public List<IRespValidator> getRespValidatorList() {
		return respValidatorList;
	}

	public void setRespValidatorList(List<IRespValidator> respValidatorList) {
		this.respValidatorList = respValidatorList;
	}
	

	public CampaignHelper getCampaignHelper() {
		return campaignHelper;
	}

	public void setCampaignHelper(CampaignHelper campaignHelper) {
		this.campaignHelper = campaignHelper;
	}

	public List<IFiller> getGeneralFiller() {
		return generalFiller;
	}

	public void setGeneralFiller(List<IFiller> generalFiller) {
		this.generalFiller = generalFiller;
	}

	public List<IBizAction> getBizAction() {
		return bizAction;
	}

	public void setBizAction(List<IBizAction> bizAction) {
		this.bizAction = bizAction;
	}

	/**
	 * Read by process when a transaction has run past its timeout before commit.
	 */
	public boolean isRollbackWhenTimeout() {
		return rollbackWhenTimeout;
	}

	public void setRollbackWhenTimeout(boolean rollbackWhenTimeout) {
		this.rollbackWhenTimeout = rollbackWhenTimeout;
	}

}
