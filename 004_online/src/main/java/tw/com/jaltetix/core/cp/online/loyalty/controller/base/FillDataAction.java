/*
 * Holds one delegate filler per data area and forwards each fill method to it. Card info, bonus
 * base, acquirer and issuer go through doFill; chip and host balances and chip counter and coupon
 * redeem go through doBiz; error responses go through fillErrorRespMsg. Each delegate gets a
 * default instance when the action is built, and the setters let configuration replace any of
 * them, with a replacement used from the next fill call on. Its own doFill and doBiz do nothing,
 * so callers must use the specific fill methods.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.ErrorRespMsgFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IErrorRespMsgFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;

public class FillDataAction implements IFiller, IBizFiller, IErrorRespMsgFiller {

	/**
	 * The IFiller delegates are driven through doFill, while the IBizFiller delegates below are
	 * driven through doBiz.
	 */
	private IFiller cardInfoFiller = new CardInfoFiller();
	private IFiller bonusBaseFiller = new BonusBaseFiller();
	private IErrorRespMsgFiller errorRespMsgFiller = new ErrorRespMsgFiller();
	private IFiller acquirerFiller = new AcquirerFiller();
	private IFiller issuerFiller = new IssuerFiller();

	//Chip filler
	private IBizFiller chipBalanceFiller = new ChipBalanceFiller();
	//Host filler
	private IBizFiller hostBalanceFiller = new HostBalanceFiller();
	
	//Chip counter + coupon redeem Filler
	private IBizFiller chipCounterRedeemFiller 	= new ChipCounterRedeemFiller();	
	private IBizFiller chipCouponRedeemFiller 	= new ChipCouponRedeemFiller();

	public FillDataAction() {

	}

	/**
	 * Does nothing and leaves the context unchanged; the same holds for doBiz below.
	 */
	public void doFill(LMSContext ctx) throws SQLException, TxException {
		// not impl
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		// not impl
	}

	public void fillBonusBase(LMSContext ctx) throws SQLException, TxException {
		bonusBaseFiller.doFill(ctx);
	}

	/**
	 * fill the chip data to biz
	 */
	public void fillChipBal(LMSContext ctx) throws SQLException, TxException {
		chipBalanceFiller.doBiz(ctx);
	}
	
	/**
	 * fill the host data to biz
	 */	
	public void fillHostBal(LMSContext ctx) throws SQLException, TxException {
		// With the default HostBalanceFiller this runs doBiz(ctx, false), so points not yet
		// effective are left out. Nothing is filled when the context has no host mode or no host
		// bonus ids.
		hostBalanceFiller.doBiz(ctx);
	}
	
	/**
	 * fill the chip counter redeem data to biz
	 */	
	public void fillChipCounterRedeem(LMSContext ctx) throws SQLException, TxException {
		chipCounterRedeemFiller.doBiz(ctx);
	}
	
	/**
	 * fill the chip coupon redeem data to biz
	 */	
	public void fillChipCouponRedeem(LMSContext ctx) throws SQLException, TxException {
		chipCouponRedeemFiller.doBiz(ctx);
	}
	
	public LMSContext fillErrorRespMsg(LMSContext ctx) {
		// Unlike the other fill methods it returns a context, passing on the delegate's result
		// unchanged.
		return errorRespMsgFiller.fillErrorRespMsg(ctx);
	}

	public void fillAcquirer(LMSContext ctx) throws SQLException, TxException {
		acquirerFiller.doFill(ctx);
	}

	public void fillCardInfo(LMSContext ctx) throws SQLException, TxException {
		cardInfoFiller.doFill(ctx);
	}

	public void fillIssuer(LMSContext ctx) throws SQLException, TxException {
		issuerFiller.doFill(ctx);
	}

	
	public IFiller getAcquirerFiller() {
		return acquirerFiller;
	}

	public void setAcquirerFiller(IFiller acquirerFiller) {
		this.acquirerFiller = acquirerFiller;
	}

	public IFiller getBonusBaseFiller() {
		return bonusBaseFiller;
	}

	public void setBonusBaseFiller(IFiller bonusBaseFiller) {
		this.bonusBaseFiller = bonusBaseFiller;
	}

	public IFiller getCardInfoFiller() {
		return cardInfoFiller;
	}

	public void setCardInfoFiller(IFiller cardInfoFiller) {
		this.cardInfoFiller = cardInfoFiller;
	}

	public IBizFiller getChipBalanceFiller() {
		return chipBalanceFiller;
	}

	/**
	 * Setters do not check for null; a null delegate makes the matching fill method throw
	 * NullPointerException when it is next called.
	 */
	public void setChipBalanceFiller(IBizFiller chipBalanceFiller) {
		this.chipBalanceFiller = chipBalanceFiller;
	}

	public IBizFiller getChipCounterRedeemFiller() {
		return chipCounterRedeemFiller;
	}

	public void setChipCounterRedeemFiller(IBizFiller chipCounterRedeemFiller) {
		this.chipCounterRedeemFiller = chipCounterRedeemFiller;
	}

	public IBizFiller getChipCouponRedeemFiller() {
		return chipCouponRedeemFiller;
	}

	public void setChipCouponRedeemFiller(IBizFiller chipCouponRedeemFiller) {
		this.chipCouponRedeemFiller = chipCouponRedeemFiller;
	}

	public IErrorRespMsgFiller getErrorRespMsgFiller() {
		return errorRespMsgFiller;
	}

	public void setErrorRespMsgFiller(IErrorRespMsgFiller errorRespMsgFiller) {
		this.errorRespMsgFiller = errorRespMsgFiller;
	}

	public IBizFiller getHostBalanceFiller() {
		return hostBalanceFiller;
	}

	public void setHostBalanceFiller(IBizFiller hostBalanceFiller) {
		this.hostBalanceFiller = hostBalanceFiller;
	}

	public IFiller getIssuerFiller() {
		return issuerFiller;
	}

	public void setIssuerFiller(IFiller issuerFiller) {
		this.issuerFiller = issuerFiller;
	}

}
