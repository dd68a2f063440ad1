/*
 * A plain customer record with getters and setters and two constructors. The no-argument
 * constructor leaves every field null. CustInfo(true) fills every field with an empty string and
 * the birthday with eight zeros, so a reader can call string methods on any field without a null
 * check. CustInfo(false) ends up the same as the no-argument constructor.
 */
package tw.com.jaltetix.core.campaign;

/**
 * Customer data of the card holder used in campaign matching (TB_CUST and TB_ASSOCIATOR).
 * All fields start null; new CustInfo(true) stands for an unknown customer: every field is empty
 * and the birthday is "00000000", the form initialAwardInput gives a missing birthday.
 */
public class CustInfo {

	private String custId;
	private String personType;
	private String personId;
	private String custLevel;
	private String associatorId;
	private String associatorLevel;
	private String gender;
	private String birthday;
	private String marriage;
	private String ud1;
	private String ud2;
	private String ud3;
	private String ud4;
	private String ud5;

	public CustInfo() {
	}

	/**
	 * With empty set to false nothing is assigned, so every field stays null, as with the
	 * no-argument constructor.
	 */
	public CustInfo(boolean empty) {
		if (empty) {
			// The chained assignment gives all six fields the same empty literal; the other seven
			// string fields are set on the next line, and birthday is set apart.
			custId = personType = personId = custLevel = associatorId = associatorLevel = "";
			gender = marriage = ud1 = ud2 = ud3 = ud4 = ud5 = "";
			// Eight zeros keep the eight-character yyyyMMdd shape of a real birthday such as
			// 19800101, instead of an empty string of length 0.
			birthday = "00000000";
		}
	}

	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getPersonType() {
		return personType;
	}
	public void setPersonType(String personType) {
		this.personType = personType;
	}
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public String getCustLevel() {
		return custLevel;
	}
	public void setCustLevel(String custLevel) {
		this.custLevel = custLevel;
	}
	public String getAssociatorId() {
		return associatorId;
	}
	public void setAssociatorId(String associatorId) {
		this.associatorId = associatorId;
	}
	public String getAssociatorLevel() {
		return associatorLevel;
	}
	public void setAssociatorLevel(String associatorLevel) {
		this.associatorLevel = associatorLevel;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getMarriage() {
		return marriage;
	}
	public void setMarriage(String marriage) {
		this.marriage = marriage;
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
}
