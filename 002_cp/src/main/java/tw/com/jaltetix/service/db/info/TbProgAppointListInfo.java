/*
 * Holds one row of TB_PROG_APPOINT_LIST as two independent String fields, listId and progId. The
 * constructor passes only the table name to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_PROG_APPOINT_LIST.
 */
public class TbProgAppointListInfo extends AbstractTbInfo {

	private String listId;
	private String progId;

	public TbProgAppointListInfo() {
		super("TB_PROG_APPOINT_LIST");
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

}
