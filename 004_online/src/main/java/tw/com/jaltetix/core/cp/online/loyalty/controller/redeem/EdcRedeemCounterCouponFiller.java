/*
 * Places the counter (points) and coupon amounts of a redeem request into the LMSContext, choosing
 * how by the function id read from tag 0xff31 of the incoming message. With id "0000" it runs four
 * base fillers in turn, and with any other id it loads function rows through the IRrfuncHelper.
 * For each row it either checks and scales what those fillers parsed, or supplies the row's own
 * bonus id and quantity when nothing was parsed. A row whose category starts with '1' also moves
 * the card's discount end date forward in TB_CARD_EXT and appends a DF67 tag to the message. All
 * methods share state only through the context, and every rejection sets a response code on it
 * before throwing TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRrfuncHelper;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.ChipCounterRedeemFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.ChipCouponRedeemFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.HostCounterRedeemFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.HostCouponRedeemFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RrfuncHelper;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Tag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF3D;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.ISOUtil;

/**
 * Acts both as a controller action and as a filler, so it can be called by the controller through
 * doAction or by another filler through doBiz.
 */
public class EdcRedeemCounterCouponFiller implements IBizAction, IBizFiller{
    private static final Logger logger = Logger.getLogger(EdcRedeemCounterCouponFiller.class);

    /**
     * Supplies the function rows for a non-"0000" function id; replaceable through its setter.
     */
    private IRrfuncHelper rrfuncHelper;
    /**
     * The four fillers below each parse one kind of redeem amount into the context; the
     * constructor creates the base implementations and the setters can swap them.
     */
    private IBizFiller chipCounterRedeemFiller;
    private IBizFiller chipCouponRedeemFiller;
    private IBizFiller hostCounterRedeemFiller;
    private IBizFiller hostCouponRedeemFiller;
    /**
     * No setter touches this flag, so while it stays false, host functions of type 2 and 3 never
     * run the host fillers and never compare against what the terminal sent.
     */
    private boolean isHostFuncTrustEdc = false;
    //FIXME: 這兩個參數為常數
    private boolean isChipFuncTrustEdc = true;

    /**
     * Every collaborator starts as a fresh base instance, so an object built this way is ready for
     * doBiz without further wiring.
     */
    public EdcRedeemCounterCouponFiller() {
        this.rrfuncHelper = new RrfuncHelper();
        this.chipCounterRedeemFiller = new ChipCounterRedeemFiller();
        this.chipCouponRedeemFiller = new ChipCouponRedeemFiller();
        this.hostCounterRedeemFiller = new HostCounterRedeemFiller();
        this.hostCouponRedeemFiller = new HostCouponRedeemFiller();
    }

    /**
     * Always allows the action; no precondition is checked here.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }

    /**
     * A missing 0xff31 tag makes this a no-op: no filler runs and nothing is written to the
     * context.
     */
    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        String funcId = tlv.getHexStr(0xff31);
        if (funcId!=null) {
            if (funcId.equals("0000")) { //無function
                calcRedeemCounterCouponWithoutFunc(ctx);
            }
            else { //有function
                calcRedeemCounterCouponWithFunc(ctx);
            }
        }
    }

    /**
     * The order is chip counter, chip coupon, host counter, host coupon; an exception from one
     * filler stops the later ones, leaving the context partly filled.
     */
    protected void calcRedeemCounterCouponWithoutFunc(LMSContext ctx) throws TxException, SQLException {
        //一般的chip_counter redeem
        chipCounterRedeemFiller.doBiz(ctx);
        //一般的chip_coupon
        chipCouponRedeemFiller.doBiz(ctx);
        //一般的host_counter
        hostCounterRedeemFiller.doBiz(ctx);
        //一般的host_coupon
        hostCouponRedeemFiller.doBiz(ctx);
    }

    /**
     * Rows are used positionally: index 2 bonus id, 5 quantity, 6 chip/host type, 7 transaction
     * type, 8 category; changing the query behind findRRFunc must keep this column order.
     */
    protected void calcRedeemCounterCouponWithFunc(LMSContext ctx) throws TxException, SQLException {
        //有function
        Vector result = rrfuncHelper.findRRFunc(ctx);
        // An absent or empty function list rejects the transaction with rcode 1301, since no
        // amounts could be derived.
        if(result==null || result.size()==0) {
            ctx.setRcode("1301");
            throw new TxException("findRRFunc() return empty.");
        }
        Vector record = (Vector) result.get(0);
        String bonusid = null;
        double bonusQty = 0.0;
        String funcType = null;
        String funcTypeTxn = null;
        String funcCategory = "0";
        for (int i=0; i<result.size(); i++) {
            record = (Vector) result.get(i);
            bonusid = (String)record.get(2);
            bonusQty = ((Number)record.get(5)).doubleValue();
            funcType = (String)record.get(6);
            funcTypeTxn = (String)record.get(7);
            funcCategory = (String)record.get(8);
            logger.debug("bonusid:["+bonusid+"]"+"bonusQty:["+bonusQty+"]"+"funcType:["+funcType+"]"+"funcTypeTxn:["+funcTypeTxn+"]");

            // Only the first character of the category is read, so "1" and "10" both trigger the
            // discount-card extension.
            char ch = funcCategory.charAt(0);
            // Any type other than "C" or "c", including an unexpected letter, is treated as a host
            // function.
            if (funcType.equalsIgnoreCase("C")) { //chip
                chipRedeemWithFunc(ctx,bonusid,bonusQty,funcTypeTxn);
            }
            else { //host
                hostRedeemWithFunc(ctx,bonusid,bonusQty,funcTypeTxn);
            }

            // The extension runs after the redeem amounts for this row are filled, so a redeem
            // mismatch above aborts before any database update.
            if(ch=='1'){

                logger.debug("extend discount card.");
                /*
                 * Extend DISCOUNT_VALID_EDATE by VALID_RANGE months, counted from the
                 * current end date, or from today if it has already passed; then add the DF67 tag.
                 */

                String sqlCardProduct = "select VALID_RANGE from TB_CARD_PRODUCT_EXT where CARD_PRODUCT=? ";
                Vector<String> params = new Vector<String>();
                params.add(ctx.getCardInfo().getCardProduct());
                // VALID_RANGE is the number of months to add; a missing row or value rejects with
                // rcode 1183, and a non-numeric value throws NumberFormatException from parseInt.
                String range = DbUtil.getString(sqlCardProduct,params,ctx.getConnection());
                if (range == null ){
                    ctx.setRcode("1183");
                    throw new TxException("cannot get edate from TB_CARD_PRODUCT_EXT");
                }
                int iRange = Integer.parseInt(range);
                // The card row is matched on both number and expiry date, so the same card number
                // with another expiry is a separate record.
                String sqlSelCard = " select DISCOUNT, DISCOUNT_VALID_EDATE from TB_CARD_EXT where CARD_NO=? and EXPIRY_DATE=? ";
                Vector<String> selparams = new Vector<String>();
                selparams.add(ctx.getCardInfo().getCardNo());
                selparams.add(ctx.getCardInfo().getExpiryDate());
                Vector resultSel = DbUtil.select(sqlSelCard, selparams, ctx.getConnection());
                if (resultSel == null || resultSel.size() == 0) {
                    ctx.setRcode("1183");
                    throw new TxException("cannot get card from TB_CARD_EXT");
                }
                Vector recordSel = (Vector) resultSel.get(0);
                int discount = ((Number)recordSel.get(0)).intValue();
                String edate = (String) recordSel.get(1);
                if (edate == null ){
                    ctx.setRcode("1183");
                    throw new TxException("cannot get edate from TB_CARD_EXT");
                }

                Calendar cal = Calendar.getInstance();
                String curDate = ISODate.formatDate(cal.getTime(), "yyyyMMdd");
                // Both dates are yyyyMMdd strings turned into integers, which compare in calendar
                // order.
                int iDate = Integer.parseInt(curDate);
                int iExpir = Integer.parseInt(edate);

                String newEDate = null;

                // If the end date is today or later, months are added to the stored end date;
                // otherwise they are added to today. With a range of 6, an end date still ahead
                // becomes six months after that end date, while an end date already passed becomes
                // six months after today.
                if (iDate<=iExpir){
                    int year = Integer.parseInt(edate.substring(0, 4));
                    int month = Integer.parseInt(edate.substring(4,6));
                    int date = Integer.parseInt(edate.substring(6,8));

                    // Calendar months are zero-based, hence month-1. Calendar.add clamps the day,
                    // so adding one month from the 31st lands on the last day of a shorter month.
                    cal.set(year, month-1, date);
                    cal.add(Calendar.MONTH, iRange);
                    newEDate = ISODate.formatDate(cal.getTime(), "yyyyMMdd");
                }
                else {
                    cal.add(Calendar.MONTH, iRange);
                    newEDate = ISODate.formatDate(cal.getTime(), "yyyyMMdd");
                }
                // In a single SQL UPDATE the right-hand DISCOUNT_VALID_EDATE still reads the old
                // value, so the previous end date is kept in PRE_DISCOUNT_VALID_EDATE before it is
                // overwritten.
                String updateSql = "update TB_CARD_EXT set PRE_DISCOUNT_VALID_EDATE=DISCOUNT_VALID_EDATE , DISCOUNT_VALID_EDATE=? where CARD_NO=? and EXPIRY_DATE=?";
                Vector<String> updParams = new Vector<String>();
                updParams.add(newEDate);
                updParams.add(ctx.getCardInfo().getCardNo());
                updParams.add(ctx.getCardInfo().getExpiryDate());
                SqlResult sr =DbUtil.sqlAction(updateSql,updParams,ctx.getConnection());
                // The DF67 tag is added only when the update touched at least one row; otherwise
                // the end date change and the tag are both silently skipped.
                if(sr!=null && sr.getRecordCount()>0)
                {
                    String discountStr="00";
                    // Two fields of width 2 and 8: the discount and the new yyyyMMdd end date.
                    Tag tagDF67 = new Tag(new int[]{2,8});
                    // A discount from 1 to 99 is left-padded to two digits, e.g. 5 becomes "05";
                    // any other value is sent as "00".
                    if(discount < 100 && discount>0)
                        discountStr= ISOUtil.padLeft(discount+"",2,'0');
                    else
                        logger.warn("discount value >=100% :"+discount);
                    tagDF67.setStr(0,discountStr);
                    tagDF67.setStr(1,newEDate);
                    ctx.getLMSMsg().addHexStr(0xdf67,tagDF67.toTag());
                    logger.debug("add df67");
                }
            }
            else if(ch=='2') {
                logger.debug("use point to exchange a discount card.");
            }
        }
    }

    /**
     * The transaction type decides the handling: 4 scales the parsed host coupon, 3 takes the
     * coupon as fixed, and 2 treats the function as host points. Any other value does nothing.
     */
    private void hostRedeemWithFunc(LMSContext ctx, String bonusid, double bonusQty, String funcTypeTxn) throws SQLException, TxException {
        int funcTxnType = Integer.parseInt(funcTypeTxn); //由後台指定
        if (funcTxnType==4) { //host coupon
            hostCouponRedeemFiller.doBiz(ctx);
            // Example: the terminal sent this coupon with qty 3 and the function quantity is 2, so
            // the context ends with qty 6. A different coupon id is rejected with 1302.
            if (ctx.getEdcHostCouponRedeem()!=null) {
                String id = ctx.getEdcHostCouponRedeem().getId();
                if (!id.equals(bonusid)) {
                    ctx.setRcode("1302");
                    throw new TxException("host coupon function not match");
                }
                double qty = ctx.getEdcHostCouponRedeem().getQty();
                double tQty = bonusQty*qty;
                ctx.getEdcHostCouponRedeem().setQty(tQty);
            }
            // When the filler produced no coupon, the function's id and quantity become the redeem
            // amount unchanged.
            if(ctx.getEdcHostCouponRedeem()==null) {
                TagFF3D hostCouponRedeemTmp = new TagFF3D();
                hostCouponRedeemTmp.setId(bonusid);
                hostCouponRedeemTmp.setQty(bonusQty);
                ctx.setEdcHostCouponRedeem(hostCouponRedeemTmp);
            }
        }
        else if (funcTxnType==3) { //不可踎算的host coupon
            // With checking enabled, both the id and the exact quantity must equal the function's,
            // because this coupon type is not scaled.
            if (isHostFuncTrustEdc) {
                hostCouponRedeemFiller.doBiz(ctx);
                if (ctx.getEdcHostCouponRedeem()!=null) {
                    String id = ctx.getEdcHostCouponRedeem().getId();
                    double qty = ctx.getEdcHostCouponRedeem().getQty();
                    if (!(id.equals(bonusid)&&qty==bonusQty)) {
                        ctx.setRcode("1302");
                        throw new TxException("host coupon function not match");
                    }
                }
            }
            // With the trust flag false, any host coupon already in the context is kept as it is;
            // otherwise one is built from the function.
            if(ctx.getEdcHostCouponRedeem()==null) {
                TagFF3D hostCouponRedeemTmp = new TagFF3D();
                hostCouponRedeemTmp.setId(bonusid);
                hostCouponRedeemTmp.setQty(bonusQty);
                ctx.setEdcHostCouponRedeem(hostCouponRedeemTmp);
            }
        }
        else if (funcTxnType==2) { //後台point
            //看bonusid存不存在
            redeemHostPointFunc(ctx,bonusid,bonusQty);
        }
    }

    /**
     * The bonus id must appear among the host bonus ids of the context; its position is the slot
     * written in the Points object.
     */
    private void redeemHostPointFunc(LMSContext ctx, String bonusid, double bonusQty) throws TxException, SQLException {
        String[] hostBonusId = ctx.getHostBonusId();
        int idx = ArraysUtil.find(hostBonusId,bonusid);
        if (idx<0) {
            ctx.setRcode("1302");
            throw new TxException("function.bonusId:"+bonusid+" not exist in bonusid[]");
        }
        if (isHostFuncTrustEdc) {
            hostCounterRedeemFiller.doBiz(ctx);
            if (ctx.getEdcHostCounterRedeem()!=null) {
                // The host check compares the sum of all parsed points with the function quantity,
                // not just the slot of this bonus id.
                double point = ctx.getEdcHostCounterRedeem().sum();
                //point == bonusQty
                if (point!=bonusQty) {
                    ctx.setRcode("1302");
                    throw new TxException("host counter function not match：inputQty!=funcQty");
                }
            }
        }
        // A counter redeem already in the context is left untouched, so the function's quantity is
        // written only when none exists.
        if (ctx.getEdcHostCounterRedeem()==null) {
            Points hostCounterRedeemTmp = new Points();
            hostCounterRedeemTmp.setPoint(idx,bonusQty);
            ctx.setEdcHostCounterRedeem(hostCounterRedeemTmp);
        }
    }

    /**
     * Mirrors hostRedeemWithFunc for chip amounts, but a chip redeem holds a list of coupons, so
     * matching scans the list.
     */
    private void chipRedeemWithFunc(LMSContext ctx, String bonusid, double bonusQty, String funcTypeTxn) throws SQLException, TxException {
        int idx = 0;
        int funcTxnType = Integer.parseInt(funcTypeTxn); //由後台指定
        if (funcTxnType==4) { //chip coupon
            chipCouponRedeemFiller.doBiz(ctx);
            int size = 0;
            if (ctx.getChipCouponRedeem()!=null) {
                size = ctx.getChipCouponRedeem().size();
                // The first entry whose id matches is scaled by Calc.mul and the scan stops.
                // Reaching the last entry without a match rejects with 1302, while an empty list
                // passes through unchanged.
                for (idx=0; idx<size; idx++) {
                    String id = ctx.getChipCouponRedeem().get(idx).getId();
                    double qty = ctx.getChipCouponRedeem().get(idx).getQty();
                    if (id.equals(bonusid)) {
                        double tQty = Calc.mul(bonusQty,qty);
                        ctx.getChipCouponRedeem().get(idx).setQty(tQty);
                        break;
                    }
                    if (idx==size-1) {
                        ctx.setRcode("1302");
                        throw new TxException("chip coupon function not match");
                    }
                }
            }
            if(ctx.getChipCouponRedeem()==null) {
                RedeemCouponList chipCouponRedeem = new RedeemCouponList();
                RedeemCoupon rp = new RedeemCoupon();
                rp.setId(bonusid);
                rp.setQty(bonusQty);
                chipCouponRedeem.add(rp);
                ctx.setChipCouponRedeem(chipCouponRedeem);
            }
        }
        else if (funcTxnType==3) { //不可踎算的chip coupon
            // This flag starts true, so the chip coupon filler does run here.
            if (isChipFuncTrustEdc) {
                chipCouponRedeemFiller.doBiz(ctx);
                if (ctx.getChipCouponRedeem()!=null) {
                    int size = ctx.getChipCouponRedeem().size();
                    // Some entry must match both the id and the exact quantity. Entries before it
                    // may differ, and failure is raised only when the last entry is reached
                    // without a match.
                    for (idx=0; idx<size; idx++) {
                        String id = ctx.getChipCouponRedeem().get(idx).getId();
                        double qty = ctx.getChipCouponRedeem().get(idx).getQty();
                        if (!(id.equals(bonusid)&&qty==bonusQty)) {
                            if(idx==size-1) {
                                ctx.setRcode("1302");
                                throw new TxException("chip coupon function not match");
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
            }
            // A chip coupon list is built from the function only when neither the filler nor
            // earlier processing left one in the context.
            if(ctx.getChipCouponRedeem()==null) {
                RedeemCouponList chipCouponRedeem = new RedeemCouponList();
                RedeemCoupon rp = new RedeemCoupon();
                rp.setId(bonusid);
                rp.setQty(bonusQty);
                chipCouponRedeem.add(rp);
                ctx.setChipCouponRedeem(chipCouponRedeem);
            }
        }
        else if (funcTxnType==2) { //後台point
            //看bonusid存不存在
            redeemChipPointFunc(ctx,bonusid,bonusQty);
        }
    }

    /**
     * Works like redeemHostPointFunc over the chip bonus ids, with RedeemPointsArea as the holder.
     */
    private void redeemChipPointFunc(LMSContext ctx, String bonusid, double bonusQty) throws TxException, SQLException {
        String[] chipBonusId = ctx.getChipBonusId();
        int idx = ArraysUtil.find(chipBonusId,bonusid);
        if (idx<0) {
            ctx.setRcode("1302");
            throw new TxException("function.bonusId:"+bonusid+" not exist in bonusid[]");
        }

        if (isChipFuncTrustEdc) {
            chipCounterRedeemFiller.doBiz(ctx);
            if (ctx.getChipCounterRedeem()!=null) {
                // Unlike the host check, only the slot of this bonus id is compared with the
                // function quantity.
                double point = ctx.getChipCounterRedeem().getPoint(idx);
                //point == bonusQty
                if (point!=bonusQty) {
                    ctx.setRcode("1302");
                    throw new TxException("host counter function not match");
                }
            }
        }
        // When no chip counter redeem exists, the function quantity is written at the slot found
        // for the bonus id.
        if (ctx.getChipCounterRedeem()==null) {
            RedeemPointsArea chipCounterRedeemTmp = new RedeemPointsArea();
            chipCounterRedeemTmp.setPoint(idx,bonusQty);
            ctx.setChipCounterRedeem(chipCounterRedeemTmp);
        }
    }

    public IBizFiller getChipCounterRedeemFiller() {
        return chipCounterRedeemFiller;
    }

    /**
     * Replaces the filler created by the constructor; the replacement takes effect on the next
     * doBiz call, along with the other setters below.
     */
    public void setChipCounterRedeemFiller(IBizFiller chipCounterRedeemFiller) {
        this.chipCounterRedeemFiller = chipCounterRedeemFiller;
    }

    public IBizFiller getChipCouponRedeemFiller() {
        return chipCouponRedeemFiller;
    }

    public void setChipCouponRedeemFiller(IBizFiller chipCouponRedeemFiller) {
        this.chipCouponRedeemFiller = chipCouponRedeemFiller;
    }

    public IBizFiller getHostCounterRedeemFiller() {
        return hostCounterRedeemFiller;
    }

    public void setHostCounterRedeemFiller(IBizFiller hostCounterRedeemFiller) {
        this.hostCounterRedeemFiller = hostCounterRedeemFiller;
    }

    public IBizFiller getHostCouponRedeemFiller() {
        return hostCouponRedeemFiller;
    }

    public void setHostCouponRedeemFiller(IBizFiller hostCouponRedeemFiller) {
        this.hostCouponRedeemFiller = hostCouponRedeemFiller;
    }

    public IRrfuncHelper getRrfuncHelper() {
        return rrfuncHelper;
    }

    /**
     * The helper set here is the only source of function rows for a non-"0000" function id.
     */
    public void setRrfuncHelper(IRrfuncHelper rrfuncHelper) {
        this.rrfuncHelper = rrfuncHelper;
    }
}
