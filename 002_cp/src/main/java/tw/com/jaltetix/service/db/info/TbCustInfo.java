/*
 * Holds one row of TB_CUST, with personal, contact and free-form ud1 to ud5 columns as String and
 * annualIncome as Double. The constructor passes the table name and then CUST_ID and REGION_ID,
 * the same pair that TbCustBalInfo lists after its own table name, though in the opposite order
 * there.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CUST.
 */
public class TbCustInfo extends AbstractTbInfo {

	/**
	 * Personal fields such as address, email, mobile and the two phone numbers are plain Strings
	 * with no format or length check.
	 */
	private String address;
	/**
	 * This is the only Double column in this row.
	 */
	private Double annualIncome;
	/**
	 * Stored as text, so comparing two values with compareTo orders them by characters, not by
	 * date.
	 */
	private String birthday;
	private String contact;
	private String custId;
	private String custLevel;
	private String education;
	private String email;
	private String engName;
	private String gender;
	private String industry;
	private String marriage;
	private String mobile;
	private String occupation;
	/**
	 * personId and custId are separate fields; setting one never fills the other.
	 */
	private String personId;
	private String personType;
	private String regionId;
	private String telHome;
	private String telOffice;
	private String ud1;
	private String ud2;
	private String ud3;
	private String ud4;
	/**
	 * ud1 to ud5 share their names with the ud fields of TbCardInfo but belong to a different
	 * table.
	 */
	private String ud5;
	private String zipCode;

	public TbCustInfo() {
		super("TB_CUST", "CUST_ID", "REGION_ID");
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getAnnualIncome() {
		return annualIncome;
	}

	public void setAnnualIncome(Number annualIncome) {
		// null stays null, which keeps an unknown income apart from 0.0; a BigDecimal of 1200000
		// becomes 1200000.0.
		this.annualIncome = annualIncome == null ? null : Double.valueOf(annualIncome.doubleValue());
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustLevel() {
		return custLevel;
	}

	public void setCustLevel(String custLevel) {
		this.custLevel = custLevel;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		// Stores any String as is; no set of allowed codes is checked here.
		this.gender = gender;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		// regionId is one of the two names passed in the constructor, yet this setter, like every
		// other in the class, can change it at any time after construction.
		this.regionId = regionId;
	}

	public String getTelHome() {
		return telHome;
	}

	public void setTelHome(String telHome) {
		this.telHome = telHome;
	}

	public String getTelOffice() {
		return telOffice;
	}

	public void setTelOffice(String telOffice) {
		this.telOffice = telOffice;
	}

	public String getUd1() {
		return ud1;
	}

	public void setUd1(String ud1) {
		this.ud1 = ud1;
	}

	public String getUd2() {
		return ud2;
	}

	public void setUd2(String ud2) {
		this.ud2 = ud2;
	}

	public String getUd3() {
		return ud3;
	}

	public void setUd3(String ud3) {
		this.ud3 = ud3;
	}

	public String getUd4() {
		return ud4;
	}

	public void setUd4(String ud4) {
		this.ud4 = ud4;
	}

	public String getUd5() {
		return ud5;
	}

	public void setUd5(String ud5) {
		this.ud5 = ud5;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		// A String keeps leading zeros, so 01234 is not turned into 1234.
		this.zipCode = zipCode;
	}

}
