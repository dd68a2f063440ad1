/*
 * Exports one member's card rows from TB_CARD to a comma-separated text file by supplying settings
 * and formatting hooks to AbstractExpFile. makeExpFileSetting builds the file name and the SELECT
 * statement. main sets the batch date and calls the inherited run. The output methods return the
 * text for before the file, for each record and for after the file.
 */
package tw.com.jaltetix.core.cp.batch.framework.expfiles;

import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.util.date.DateUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class ExpDemo1 extends AbstractExpFile{
	private static Logger log = Logger.getLogger(ExpDemo1.class);
	private String fieldList = "REGION_ID,MEM_ID,CARD_PRODUCT,CARD_NO,EXPIRY_DATE,RLD_MAX_AMT";
	
	public ExpDemo1(){
	}
	
	public ExpFileSetting makeExpFileSetting(){
		ExpFileSetting efs;
		efs = new ExpFileSetting();
		efs.setCheckFlag(false);
		efs.setFileEncoding("UTF-8");
		efs.setUsingTempFile(true); //使用暫存檔名，全部完成要rename
		efs.setTempFilePending(".TMP"); //暫存檔結尾名
		efs.setRecordsPerFlush(-1);
		efs.setRecordsPerFile(-1);		//設為 -1 的話表示一次都出來，不分檔
		efs.setLineSeparator(System.getProperty("line.separator", "\n"));
		
		ExpFileInfo expFileInfo = new ExpFileInfo();

		expFileInfo.setMemId("99990002");
		
		expFileInfo.setFileName("FICASE1");
		// The batch date comes from the "date" system property, or else from the first 8
		// characters of today's string; with date D the file name becomes FICASE1.D01.
		String batchDate = System.getProperty("date");
		if (StringUtil.isEmpty(batchDate))
			batchDate = DateUtil.getTodayString().substring(0, 8);
		expFileInfo.setFileDate(batchDate); //得依格式做，如 8位，或7位
		expFileInfo.setSeqno("01");
		String fullFileName = expFileInfo.getFileName() + "." + expFileInfo.getFileDate() + expFileInfo.getSeqno();
		expFileInfo.setFullFileName(fullFileName);

		// The member id is wrapped by toSqlValueWithSQuote before it is joined into the WHERE
		// clause.
		String selectSQL = "SELECT " + fieldList + " FROM TB_CARD WHERE MEM_ID = " + StringUtil.toSqlValueWithSQuote(expFileInfo.getMemId());
		expFileInfo.setSelectSQL(selectSQL);
		
		efs.addExpFileInfo(expFileInfo);
		return efs;
	}

	public String outputAfterFile(){
		String ret = "";
		// A limit of zero or less means one file, so the whole result count is reported; otherwise
		// the last file may hold fewer, e.g. 1000 per file with 250 left reports 250.
		if (expFileInfo.getRecordsPerFile() <= 0){
			ret = "totalRecords:" + expFileResult.getTotalRecords();
		} else {
			int totalRecords = 0;
			if (leftRecords >= expFileInfo.getRecordsPerFile()){
				totalRecords = expFileInfo.getRecordsPerFile();
			} else {
				totalRecords = leftRecords;
			}
			ret = "totalRecords:" + totalRecords;
		}
		
		return ret;
	}
	
	public String outputBeforeFile(){
		return fieldList;
	}
	
	public void actionsAfterInfo(){
		super.actionsAfterInfo();
	}

	public void actionsAfterFile(){
		super.actionsAfterFile();
	}
	
	public String outputOneRecord(List record){
		StringBuffer sb = new StringBuffer();
		// Values are joined with commas and not quoted; an empty list gives "" and a null value
		// appends "null".
		for (int i = 0; i < record.size(); i++){
			if (i > 0)
				sb.append(",");
			sb.append(record.get(i));
		}
		return sb.toString();
	}
	
	public static void main(String args[]){
		ExpDemo1 expDemo1 = null;
		try {
			//setup if not existed values.
			String batchDate = System.getProperty("date");
			if (StringUtil.isEmpty(batchDate)){
				batchDate = DateUtil.getTodayString().substring(0, 8);
			}
			expDemo1 = new ExpDemo1();
			expDemo1.setBatchDate(batchDate);
			expDemo1.run(args);
		} catch (Exception ignore) {
			log.warn("ExpDemo1 run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}
	
}
