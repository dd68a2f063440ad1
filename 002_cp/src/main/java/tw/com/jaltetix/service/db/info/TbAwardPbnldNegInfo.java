package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_PBNLD_NEG, which has the columns of TB_AWARD_PBNLD in the same order (rows
 * are copied over with insert ... select *).
 */
public class TbAwardPbnldNegInfo extends TbAwardPbnldInfo {

	public TbAwardPbnldNegInfo() {
		super("TB_AWARD_PBNLD_NEG");
	}
}
