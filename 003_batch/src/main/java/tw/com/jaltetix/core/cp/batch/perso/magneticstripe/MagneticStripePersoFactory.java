/*
 * Turns personalisation detail rows into an MSFILE with one MS per row, in input order; each
 * stripe carries only track 2 data, built from the card number, the expiry date and a check value
 * from the configured CVVStrategy.
 */
package tw.com.jaltetix.core.cp.batch.perso.magneticstripe;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.perso.XMLPersoFileFactory;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

public  class MagneticStripePersoFactory extends XMLPersoFileFactory
{
	/**
	 * Starts as NULL_STRATEGY so generate has a target without configuration; passing null to
	 * setCvvStrategy would make every stripe build fail.
	 */
	private CVVStrategy cvvStrategy = CVVStrategy.NULL_STRATEGY;

	protected Object getPersoObject(Connection connection, TbCardProductInfo cardProduct, List<TbPersoDtlInfo> persoDetails) throws Exception {
		List<MS> magneticStripes = new ArrayList<MS>();
		for (TbPersoDtlInfo persoDetail : persoDetails) {
			magneticStripes.add(getMagneticStripe(connection, persoDetail));
		}

		return getMagneticStripeFile(magneticStripes);
	}

	private MSFILE getMagneticStripeFile(List<MS> magneticStripes) {
		MSFILE msfile = new MSFILE();
		msfile.getMS().addAll(magneticStripes);
		return msfile;
	}

	private MS getMagneticStripe(Connection connection, TbPersoDtlInfo persoDetail) {
		MS magneticStripe = new MS();
		magneticStripe.setT1("");
		// With cardNo "123", expiryDate "45" and NULL_STRATEGY, T2 becomes "123=450000000"; T1 and
		// T3 are empty strings rather than null, so they are still written as elements.
		magneticStripe.setT2(new StringBuilder().append(persoDetail.getCardNo()).append("=").append(persoDetail.getExpiryDate()).append("0000").append(this.cvvStrategy.generate(connection, persoDetail)).toString());
		magneticStripe.setT3("");
		return magneticStripe;
	}

	public void setCvvStrategy(CVVStrategy cvvStrategy) {
		this.cvvStrategy = cvvStrategy;
	}
}
