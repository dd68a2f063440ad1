/*
 * Imports customer records from a HOLDER file into TB_CUST. checkDataLine copies the line's fields
 * into instance fields and applies only the superclass check. handleDataLine splits the incoming
 * customer id into a region id and the stored customer id, looks the customer up, and returns one
 * insert or update statement. Values pass from checkDataLine to handleDataLine through the
 * instance fields and the remap flag, so the check must run first for each line. The region id
 * position and insert-only mode are bean properties with setters.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbCustPK;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class ImpHolder extends AbstractImpFile {

	private static Logger log = Logger.getLogger(ImpHolder.class);

	private static final String SPRING_PATH = new StringBuilder("config").append(File.separator).append("batch").append(File.separator).append("impfiles").append(File.separator).append("ImpHolder")
			.append(File.separator).append("spring.xml").toString();

	protected String custId = "";
	protected String custLevel = "";
	protected String gender = "";
	protected String birthday = "";
	protected String marriage = "";
	protected String contact = "";
	protected String telHome = "";
	protected String telOffice = "";
	protected String mobile = "";
	protected String zipCode = "";
	protected String email = "";
	protected String education = "";
	protected String occupation = "";
	protected String industry = "";
	/**
	 * Null means the line gave no income, which the update path leaves unchanged.
	 */
	protected Number annualIncome = null;
	protected String address = "";
	protected String custUd1 = "";
	protected String custUd2 = "";
	protected String custUd3 = "";
	protected String custUd4 = "";
	protected String custUd5 = "";

	protected String regionId = "";
	protected String realCustId = "";

	/**
	 * Set by checkDataLine after mapping, so the later remapDataLine call in handleDataLine does
	 * not read the line again.
	 */
	private boolean remap = false;
	/**
	 * When true, every line becomes an insert even if the customer already exists.
	 */
	private boolean insertOnly = false;
	/**
	 * Inclusive character positions of the region id inside the incoming customer id; the defaults
	 * take the first eight characters.
	 */
	private int regionIdStart = 0;
	private int regionIdEnd = 7;

	private TbCustInfo custInfo = null;

	public int getRegionIdStart() {
		return regionIdStart;
	}

	public void setRegionIdStart(int regionIdStart) {
		this.regionIdStart = regionIdStart;
	}

	public int getRegionIdEnd() {
		return regionIdEnd;
	}

	public void setRegionIdEnd(int regionIdEnd) {
		this.regionIdEnd = regionIdEnd;
	}

	public boolean isInsertOnly() {
		return insertOnly;
	}

	public void setInsertOnly(boolean insertOnly) {
		this.insertOnly = insertOnly;
	}

	@Override
	public ExecuteSqlsInfo beforeHandleDataLine() throws Exception {
		return null;
	}

	protected void remapDataLine(DataLineInfo lineInfo) throws Exception {
		// Clears the derived ids and the looked-up customer, then copies field02 to field22; it
		// does nothing while remap is true.
		if (!remap) {
			regionId = "";
			realCustId = "";
			custInfo = null;

			custId = (String) lineInfo.getFieldData("field02");
			custLevel = (String) lineInfo.getFieldData("field03");
			gender = (String) lineInfo.getFieldData("field04");
			birthday = (String) lineInfo.getFieldData("field05");
			marriage = (String) lineInfo.getFieldData("field06");
			contact = (String) lineInfo.getFieldData("field07");
			telHome = (String) lineInfo.getFieldData("field08");
			telOffice = (String) lineInfo.getFieldData("field09");
			mobile = (String) lineInfo.getFieldData("field10");
			zipCode = (String) lineInfo.getFieldData("field11");
			email = (String) lineInfo.getFieldData("field12");
			education = (String) lineInfo.getFieldData("field13");
			occupation = (String) lineInfo.getFieldData("field14");
			industry = (String) lineInfo.getFieldData("field15");
			// field16 must arrive as a Number or null; any other type throws ClassCastException
			// here.
			annualIncome = (Number) lineInfo.getFieldData("field16");
			address = (String) lineInfo.getFieldData("field17");

			custUd1 = (String) lineInfo.getFieldData("field18");
			custUd2 = (String) lineInfo.getFieldData("field19");
			custUd3 = (String) lineInfo.getFieldData("field20");
			custUd4 = (String) lineInfo.getFieldData("field21");
			custUd5 = (String) lineInfo.getFieldData("field22");
		}
	}

	@Override
	public List checkDataLine(DataLineInfo lineInfo) throws Exception {
		// Clearing remap forces a fresh read of this line; setting it afterwards keeps these
		// values for handleDataLine.
		remap = false;
		remapDataLine(lineInfo);
		remap = true;

		// check mondatory fields
		List descInfos = super.checkDataLine(lineInfo);

		log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());
		return descInfos;
	}

	/**
	 * Builds a full insert from the line, so empty input columns are written as given. The person
	 * id is the same derived customer id used for CUST_ID.
	 */
	private String makeInsertCustSQL() {
		TbCustInfo info = new TbCustInfo();

		info.setRegionId(regionId);
		info.setCustId(realCustId);
		info.setCustLevel(custLevel);
		info.setGender(gender);
		info.setBirthday(birthday);
		info.setMarriage(marriage);
		info.setContact(contact);
		info.setTelHome(telHome);
		info.setTelOffice(telOffice);
		info.setMobile(mobile);
		info.setZipCode(zipCode);
		info.setAddress(address);
		info.setEmail(email);
		info.setEducation(education);
		info.setOccupation(occupation);
		info.setIndustry(industry);
		info.setAnnualIncome(annualIncome);
		info.setUd1(custUd1);
		info.setUd2(custUd2);
		info.setUd3(custUd3);
		info.setUd4(custUd4);
		info.setUd5(custUd5);
		info.setPersonId(realCustId);

		return info.toInsertSQL();
	}

	/**
	 * Overwrites only the columns the line supplies: an empty string, or a null income, leaves the
	 * stored value, so a line cannot blank out a column. The region and customer ids are not
	 * touched because they identify the row.
	 */
	private String makeUpdateCustSQL() {
		if (!StringUtil.isEmpty(custLevel))
			custInfo.setCustLevel(custLevel);
		if (!StringUtil.isEmpty(gender))
			custInfo.setGender(gender);
		if (!StringUtil.isEmpty(birthday))
			custInfo.setBirthday(birthday);
		if (!StringUtil.isEmpty(marriage))
			custInfo.setMarriage(marriage);
		if (!StringUtil.isEmpty(contact))
			custInfo.setContact(contact);
		if (!StringUtil.isEmpty(telHome))
			custInfo.setTelHome(telHome);
		if (!StringUtil.isEmpty(telOffice))
			custInfo.setTelOffice(telOffice);
		if (!StringUtil.isEmpty(mobile))
			custInfo.setMobile(mobile);
		if (!StringUtil.isEmpty(zipCode))
			custInfo.setZipCode(zipCode);
		if (!StringUtil.isEmpty(address))
			custInfo.setAddress(address);
		if (!StringUtil.isEmpty(email))
			custInfo.setEmail(email);
		if (!StringUtil.isEmpty(education))
			custInfo.setEducation(education);
		if (!StringUtil.isEmpty(occupation))
			custInfo.setOccupation(occupation);
		if (!StringUtil.isEmpty(industry))
			custInfo.setIndustry(industry);
		if (annualIncome != null)
			custInfo.setAnnualIncome(annualIncome);
		if (!StringUtil.isEmpty(custUd1))
			custInfo.setUd1(custUd1);
		if (!StringUtil.isEmpty(custUd2))
			custInfo.setUd2(custUd2);
		if (!StringUtil.isEmpty(custUd3))
			custInfo.setUd3(custUd3);
		if (!StringUtil.isEmpty(custUd4))
			custInfo.setUd4(custUd4);
		if (!StringUtil.isEmpty(custUd5))
			custInfo.setUd5(custUd5);
		if (!StringUtil.isEmpty(realCustId))
			custInfo.setPersonId(realCustId);

		return custInfo.toUpdateSQL();
	}

	/**
	 * Reads the TB_CUST row keyed by the derived region id and customer id; a null result makes
	 * handleDataLine take the insert path.
	 */
	private void queryCustInfo() throws Exception {
		TbCustPK pk = new TbCustPK();

		pk.setRegionId(regionId);
		pk.setCustId(realCustId);

		TbCustMgr mgr = new TbCustMgr(conn);
		custInfo = mgr.querySingle(pk);
	}

	@Override
	public List handleDataLine(DataLineInfo lineInfo) throws Exception {
		remapDataLine(lineInfo);

		// The region id length, end minus start plus one, must be 1 to 8. With the defaults, 7 - 0
		// + 1 = 8 passes, while start 5 and end 3 gives -1 and the line stops with an exception.
		if (regionIdEnd - regionIdStart + 1 <= 0 || regionIdEnd - regionIdStart + 1 > 8)
			throw new Exception(new StringBuilder("invalid regionIdStart(").append(regionIdStart).append("), regionIdEnd(").append(regionIdEnd).append(") setting!").toString());
		// Example with the defaults: custId ABCDEFGH12345 gives regionId ABCDEFGH and realCustId
		// 12345. With start 2 and end 3, XYABZ gives regionId AB and realCustId XYZ. A custId
		// shorter than end plus one throws StringIndexOutOfBoundsException.
		regionId = custId.substring(regionIdStart, regionIdEnd + 1);
		realCustId = new StringBuilder(custId.substring(0, regionIdStart)).append(custId.substring(regionIdEnd + 1)).toString();

		List sqlsInfos = new ArrayList();
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);

		queryCustInfo();
		// Insert-only mode inserts whatever the lookup found; otherwise an existing row is updated
		// and a missing one is inserted.
		if (insertOnly)
			sqlsInfo.addSql(makeInsertCustSQL());
		else {
			if (custInfo == null)
				sqlsInfo.addSql(makeInsertCustSQL());
			else
				sqlsInfo.addSql(makeUpdateCustSQL());
		}

		sqlsInfos.add(sqlsInfo);

		log.info(new StringBuilder("handleDataLine:").append(sqlsInfos).toString());
		return sqlsInfos;
	}

	public static ImpHolder getInstance() {
		// Builds a new Spring context from SPRING_PATH on each call and returns its impHolder
		// bean.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ImpHolder instance = (ImpHolder) apContext.getBean("impHolder");

		return instance;
	}

	public static void main(String[] args) {
		ImpHolder impHolder = null;

		try {
			// The optional Spring file is resolved against the working directory; without it, a
			// plain instance uses region positions 0 to 7 with insert-only off.
			File f = new File(SPRING_PATH);
			if (f.exists() && f.isFile())
				impHolder = getInstance();
			else
				impHolder = new ImpHolder();

			impHolder.setFileName("HOLDER");
			impHolder.run(args);
		} catch (Exception ignore) {
			// Failures are logged and the process exits with a non-zero status.
			log.warn(new StringBuilder("ImpHolder run fail:").append(ignore.getMessage()).toString(), ignore);
			System.exit(1);
		}
	}

}
