/*
 * Builds the XML personalization file object for a batch of card records. For each detail row it
 * asks the applet factory for that card's applets and wraps them in a chip inside a CHREC record.
 * It can also add printed card data read through Layer2Util and ISD key data exported by the HSM.
 * The records are placed between a PROLOG read from the injected properties and an EPILOG holding
 * the record count and the generation time. The properties and the applet factory must be set
 * before getPersoObject runs.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import tw.com.jaltetix.core.cp.batch.perso.XMLPersoFileFactory;
import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class HyloyalPersoFactory extends XMLPersoFileFactory {
	/**
	 * Shared by every instance; it formats the EPILOG TIME as year/month/day followed by 24-hour
	 * time.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/* For CHREC and PROLOG */
	private Properties properties;
	/* For CHIP */
	private HyloyalAppletFactory hyloyalAppletFactory;
	/* ISD is Optional */
	private int hsmSessionHandle = 0;
	private String hsmInitialVector = "0000000000000000";
	/**
	 * When false, getPersoObject skips getISD, so no HSM call is made and no CHREC carries an ISD
	 * element.
	 */
	private boolean usingCardkey = true;
	
	@SuppressWarnings("unchecked")
	@Override
	protected Object getPersoObject(Connection connection, TbCardProductInfo cardProduct, List<TbPersoDtlInfo> persoDetails) throws Exception {
		List<CHREC> chrecs = new ArrayList<CHREC>();
		for (TbPersoDtlInfo persoDetail : persoDetails) {
			/* Get CHREC */
			CHREC chrec = getCHREC(getChip(hyloyalAppletFactory.getApplets(cardProduct, persoDetail)),
					persoDetail.getCardNo());
			/* Get Card if needed */
			if ("SVC".equals(Layer2Util.getBatchConfig("SYS_TYPE"))) {
				// The Card block is added only when the batch config SYS_TYPE equals SVC, and that
				// config is read again for each detail row.
				chrec.setCard(getCard(connection, cardProduct, persoDetail));
			}
			/* Get ISD if needed */
			if (usingCardkey) {
				chrec.setISD(getISD(cardProduct, persoDetail));
			}
			chrecs.add(chrec);
		}
		// Records keep the order of persoDetails; an empty list still yields a file with a PROLOG
		// and an EPILOG whose TOTAL is 0.
		return getCPFILE(chrecs);
	}
	
	private CPFILE getCPFILE(List<CHREC> CHRECs) {
		CPFILE cpFile = new CPFILE();
		cpFile.setPROLOG(getPROLOG());
		for (CHREC chrec : CHRECs) {
			cpFile.getCHREC().add(chrec);
		}
		// TOTAL is counted after every record is added, so it always equals the number of CHREC
		// elements.
		cpFile.setEPILOG(getEPILOG(cpFile.getCHREC().size()));
		return cpFile;
	}
	
	private Chip getChip(List<Applet> applets) {
		Chip chip = new Chip();
		for (Applet applet : applets) {
			chip.getApplet().add(applet);
		}
		return chip;
	}
	
	private CHREC getCHREC(Chip chip, String cardNo) {
		CHREC chrec = new CHREC();
		chrec.setPAN(cardNo);
		chrec.setKind(properties.getProperty("CH-REC.Kind"));
		chrec.setNID("");
		// CIN and CRN both take the last eight characters of the card number, so a card number
		// shorter than eight characters throws StringIndexOutOfBoundsException.
		chrec.setCIN(cardNo.substring(cardNo.length() - 8));
		chrec.setCRN(cardNo.substring(cardNo.length() - 8));
		chrec.setChip(chip);
		return chrec;
	}
	
	private Card getCard(Connection connection, TbCardProductInfo cardProduct, TbPersoDtlInfo persoDetail)
			throws SQLException {
		TbCardInfo cardInfo = Layer2Util.getCardInfo(connection, persoDetail.getCardNo(), persoDetail.getExpiryDate());
		Card card = new Card();
		card.setL1(persoDetail.getCardNo());
		// The English name is looked up only when EngNameFlag is 1; a missing customer stops the
		// whole batch with an IllegalArgumentException naming the cust_id and region_id.
		if ("1".equals(cardProduct.getEngNameFlag())) {
			TbCustInfo custInfo = Layer2Util.getCustInfo(connection, cardInfo.getRegionId(), cardInfo.getCustId());
			if (custInfo == null) {
				throw new IllegalArgumentException(new StringBuilder().append("not exist custom, cust_id:")
						.append(cardInfo.getCustId()).append(", region_id:").append(cardInfo.getRegionId())
						.toString());
			} else {
				card.setL2(custInfo.getEngName());
			}
		}
		if ("1".equals(cardProduct.getPreloadAmtFlag())) {
			card.setL3(cardInfo.getPreloadAmt().toString());
		}
		card.setL4(persoDetail.getExpiryDate());
		// L5 is the start date directly followed by the end date and is set only when both are
		// non-empty; otherwise L5 stays unset.
		if (!StringUtil.isEmpty(persoDetail.getPbValidSdate()) && !StringUtil.isEmpty(persoDetail.getPbValidEdate())) {
			card.setL5(new StringBuilder().append(persoDetail.getPbValidSdate())
					.append(persoDetail.getPbValidEdate()).toString());
		}
		return card;
	}
	
	private ISD getISD(TbCardProductInfo cardProduct, TbPersoDtlInfo persoDetail) throws Exception {
		ISD isd = new ISD();
		KEY key = new KEY();
		key.setName("CDK");
		key.setVer(persoDetail.getKeyVersion());
		// The three keys use the same key ids and differ only in the key index inside the
		// diversify data: 01 for ENC, 02 for MAC and 03 for KEK.
		key.setENC(getUpdateCardKeyCommand(cardProduct, persoDetail, getDiversifyData(persoDetail.getCardNo(), "01")));
		key.setMAC(getUpdateCardKeyCommand(cardProduct, persoDetail, getDiversifyData(persoDetail.getCardNo(), "02")));
		key.setKEK(getUpdateCardKeyCommand(cardProduct, persoDetail, getDiversifyData(persoDetail.getCardNo(), "03")));
		isd.setKEY(key);
		return isd;
	}
	
	private String getUpdateCardKeyCommand(TbCardProductInfo cardProduct, TbPersoDtlInfo persoDetail,
			String diversifyData) throws Exception {
		// Both ids share the product key group and the card's key version and differ only in the
		// fixed type code placed between them.
		String keyId = getKeyId(cardProduct, persoDetail, "2209");
		String kekId = getKeyId(cardProduct, persoDetail, "2202");
		HsmResult result = HsmService.getHsmService()
				.ExportDES_1_byKEK_0(hsmSessionHandle, keyId, kekId, diversifyData, hsmInitialVector);
		// On result 0 the command is string 0 followed by the first six characters of string 1.
		// Result -13 is reported as a missing key id or KEK id, and any other value as a generic
		// HSM error.
		if (result.getValue() == 0) {
			String key_kek = result.getString(0);
			String kcv = result.getString(1).substring(0, 6);
			return new StringBuilder().append(key_kek).append(kcv).toString();
		} else if (result.getValue() == -13) {
			throw new Exception(new StringBuilder().append("not exist key:").append(keyId).append(" or ").append(kekId)
					.toString());
		} else {
			throw new Exception(
					new StringBuilder().append("HSM error! HSM result value:").append(result.getValue()).toString());
		}
	}
	
	private String getDiversifyData(String cardNumber, String keyIndex) {
		String pan = getPan(cardNumber);
		// For card number 4000001234567890 and index 01, pan is 001234567890 and the result is
		// 001234567890F0010012345678900F01, which is 32 characters.
		return new StringBuilder().append(pan).append("F0").append(keyIndex).append(pan).append("0F").append(keyIndex)
				.toString();
	}
	
	private String getPan(String cardNumber) {
		// A number longer than 12 characters keeps only its last 12; a shorter one is passed to
		// paddingRightString with '0' and length 12.
		if (cardNumber.length() > 12) {
			return cardNumber.substring(cardNumber.length() - 12);
		} else {
			return StringUtils.paddingRightString(cardNumber, '0', 12);
		}
	}
	
	private String getKeyId(TbCardProductInfo cardProduct, TbPersoDtlInfo persoDetail, String keyType) {
		// For example, key group G1, type 2209 and key version 01 give the id G1220901.
		return new StringBuilder().append(cardProduct.getKeyGroupId()).append(keyType).append(persoDetail.getKeyVersion())
				.toString();
	}
	
	private EPILOG getEPILOG(int total) {
		EPILOG epiLog = new EPILOG();
		epiLog.setTOTAL(Integer.toString(total));
		epiLog.setTIME(dateTimeFormat.format(new Date()));
		return epiLog;
	}
	
	private PROLOG getPROLOG() {
		PROLOG prolog = new PROLOG();
		prolog.setProduct(properties.getProperty("PROLOG.Product"));
		prolog.setType(properties.getProperty("PROLOG.Type"));
		prolog.setCOS(properties.getProperty("PROLOG.COS"));
		prolog.setIIN(properties.getProperty("PROLOG.IIN"));
		return prolog;
	}
	
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	public void setHyloyalAppletFactory(HyloyalAppletFactory hyloyalAppletFactory) {
		this.hyloyalAppletFactory = hyloyalAppletFactory;
	}
	
	public void setHsmInitialVector(String hsmInitialVector) {
		this.hsmInitialVector = hsmInitialVector;
	}
	
	public void setHsmSessionHandle(int hsmSessionHandle) {
		this.hsmSessionHandle = hsmSessionHandle;
	}
	
	public void setUsingCardkey(boolean usingCardkey) {
		this.usingCardkey = usingCardkey;
	}
}
