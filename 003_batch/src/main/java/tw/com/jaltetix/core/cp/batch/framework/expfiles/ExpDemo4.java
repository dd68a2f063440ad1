package tw.com.jaltetix.core.cp.batch.framework.expfiles;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.date.DateUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 
 * File Name : FICASE4.MemId.yyyyMMddSS 
 * 1. 一個 memId 可能會對到多檔. ex: 檔案序號為 02, 03 ... 由程式自動增.
 * 2. insert TB_FTP_FILE 之 records 數，有兩種: 
 * 	  1) records = expFileResult.getTotalRecords(); 
 *    2) records = leftRecords(fetch時).
 * 
 */
public class ExpDemo4 extends AbstractExpFile {

	private static Logger log = Logger.getLogger(ExpDemo4.class);

	private String fieldList = "REGION_ID,MEM_ID,CARD_PRODUCT,CARD_NO,EXPIRY_DATE,RLD_MAX_AMT";

	private List getMemIdsFromCard() {

		List memIds = new ArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// DISTINCT with ORDER BY gives one file info per member. The member id also becomes part
		// of the file name.
		String sql = "SELECT DISTINCT MEM_ID FROM TB_CARD ORDER BY MEM_ID";
		try {
			conn = DBService.getDBService().getConnection("batch");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				memIds.add(rs.getString(1));
			}
		} catch (SQLException se) {
			// A failed query stops the batch run instead of exporting nothing.
			log.warn("getMemIdsFromCard() error:" + se.getMessage(), se);
			throw new RuntimeException("getMemIdsFromCard() error:" + se.getMessage(), se);
		} finally {
			ReleaseResource.releaseDB(conn, stmt, rs);
		}
		return memIds;
	}// end of getMemIdsFromCard

	/**
	 * @return
	 * @see tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileAction#makeExpFileSetting()
	 */
	public ExpFileSetting makeExpFileSetting() {
		ExpFileSetting efs = new ExpFileSetting();
		// fileSetting相關設定
		efs.setCheckFlag(false); // 是否將 TB_FTP_FILE 之資料 doAfterwards
		efs.setFileEncoding("UTF-8"); // big5, ascii
		efs.setUsingTempFile(true);
		efs.setTempFilePending(".TMP");
		efs.setRecordsPerFlush(-1);
		efs.setRecordsPerFile(1000);
		// line_separator
		efs.setLineSeparator(System.getProperty("line.separator", "\n"));

		// fileInfo相關設定
		List memIds = getMemIdsFromCard();
		for (int i = 0; i < memIds.size(); i++) {
			String memId = (String) memIds.get(i);
			ExpFileInfo expFileInfo = new ExpFileInfo(); // expFileInfo 使用拿到的 memId
			expFileInfo.setMemId(memId);
			expFileInfo.setFileName("FICASE4");
			String batchDate = System.getProperty("date");
			if (StringUtil.isEmpty(batchDate))
				batchDate = DateUtil.getTodayString().substring(0, 8);
			expFileInfo.setFileDate(batchDate);
			expFileInfo.setSeqno("01");
			// fileName + .memId. + fileDate + seqno 等於 完整的檔名 (必要設定)
			String fullFileName = expFileInfo.getFileName() 
				+ "."+ expFileInfo.getMemId() + "."
				+ expFileInfo.getFileDate() + expFileInfo.getSeqno();
			// For FICASE4.<memId>.yyyyMMdd01, the seqno index is 8 ("FICASE4.") + 8 (memId) + 1
			// (".") + 8 (date) = 25. These positions hold only for an 8-character memId.
			expFileInfo.setFullFileName(fullFileName);
			// 其他選擇性設定
			expFileInfo.setSeqnoStart(25); // seqno在檔名中的起始位置
			// The end index is exclusive: 25 + 2 seqno digits = 27.
			expFileInfo.setSeqnoEnd(27); // seqno在檔名中的結束位置
			// 其他必要設定
			String selectSQL = "SELECT " + fieldList + " FROM TB_CARD WHERE MEM_ID = "
					+ StringUtil.toSqlValueWithSQuote(expFileInfo.getMemId());
			expFileInfo.setSelectSQL(selectSQL);

			efs.addExpFileInfo(expFileInfo);
		}

		return efs;
	}// end of makeExpFileSetting

	/**
	 * @return
	 * @see tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileAction#outputAfterFile()
	 * 
	 * Info: field_list 中一定有個 totalRecords 之 field.
	 * totalRecords:68,totalAmount:880,checkValue:23693700,blankLines:2000 
	 * 目前程式無法計算 checkValue, totalAmount, blankLines.
	 */
	public String outputAfterFile() {
		String ret = "";
		// A recordsPerFile of zero or less means no splitting, so the trailer counts all exported
		// records for the member.
		if (expFileInfo.getRecordsPerFile() <= 0) // 只有一個檔案的情況
			ret = "totalRecords:" + expFileResult.getTotalRecords();
		else { // 有分檔的情況
			// Each split file reports min(leftRecords, recordsPerFile). At 1000 per file,
			// leftRecords 2350 gives 1000 and leftRecords 350 gives 350.
			int totalRecords = 0;
			// 看是最後一次, 還是已經切滿了一檔
			if (leftRecords >= expFileInfo.getRecordsPerFile())
				totalRecords = expFileInfo.getRecordsPerFile();
			else
				totalRecords = leftRecords;
			ret = "totalRecords:" + totalRecords;
		}
		return ret;
	}

	/**
	 * @see tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileAction#outputBeforeFile()
	 */
	public String outputBeforeFile() {
		// The header is the same column list used in the SELECT, so header order matches record
		// order.
		return fieldList;
	}

	/**
	 * 每一檔之 insert sql 在 DB 於 TB_FTP_FILE 並順利完成後, 還要執行的 actions
	 * 
	 * @see tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileAction#actionsAfterInfo()
	 */
	public void actionsAfterInfo() {
		super.actionsAfterInfo();
	}

	/**
	 * @see tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileAction#actionsAfterFile()
	 */
	public void actionsAfterFile() {
		super.actionsAfterFile();
	}

	/**
	 * 以逗號串接每個欄位之值.
	 * 
	 * @param record
	 * @return
	 * @see tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileAction#outputOneRecord(java.util.List)
	 */
	public String outputOneRecord(List record) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < record.size(); i++) {
			if (i > 0)
				sb.append(",");
			// Values are not quoted or escaped, so a comma inside a value shifts columns. A null
			// value is written as "null".
			sb.append(record.get(i));
		}
		return sb.toString();
	}

	/**
	 *  main() - 主要作用為由 shell script 來呼叫. 
	 * @param args
	 */
	public static void main(String[] args) {
		ExpDemo4 expDemo4 = null;
		try {
			//取得批次的執行日期
			String batchDate = System.getProperty("date");
			// The -Ddate system property, if present, overrides the batch date; otherwise today's
			// yyyyMMdd is used.
			if (StringUtil.isEmpty(batchDate))
				batchDate = DateUtil.getTodayString().substring(0, 8);

			expDemo4 = new ExpDemo4();
			//對批次日期進行設定
			expDemo4.setBatchDate(batchDate);
			//執行批次
			expDemo4.run(args);
		} catch (Exception ignore) {
			// Failures are logged and the process exits with a non-zero status.
			log.warn("ExpDemo4 run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}// end of main
}
