/*
 * Lists the batch runs recorded for one start date, ordered by start time, as a fixed-width
 * console table, and waits for Enter after every ten rows. The date defaults to today in yyyyMMdd
 * format. An optional second argument chooses whether non-success return codes are highlighted
 * with terminal colour escapes. The two format helpers reshape raw strings only when they have the
 * expected length.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;

public class ShowBatchResult {

	/**
	 * Only an 8-character value is split into 4/2/2 parts with slashes; other lengths are returned
	 * unchanged, and null input throws. The eight blanks that NVL supplies for a missing END_DATE
	 * are also length 8, so they come back as "    /  /  ".
	 */
	public String showDateFmt(String dateStr) {

		String resultDate = dateStr;
		if (dateStr.length() == 8) {
			resultDate = dateStr.substring(0, 4) + "/"
					+ dateStr.substring(4, 6) + "/"
					+ dateStr.substring(6, 8);
		}
		return resultDate;
	}

	/**
	 * Only a 6-character value becomes 2:2:2 with colons. The six blanks supplied for a missing
	 * END_TIME therefore print as "  :  :  ".
	 */
	public String showTimeFmt(String timeStr) {

		String resultTime = timeStr;
		if (timeStr.length() == 6) {
			resultTime = timeStr.substring(0, 2) + ":"
					+ timeStr.substring(2, 4) + ":"
					+ timeStr.substring(4, 6);
		}
		return resultTime;
	}

	public void show(String colorMode, String dateStr) {

		Connection conn = null;

		try {
			BufferedReader keyin = new BufferedReader(new InputStreamReader(System.in));
			StringBuffer sql = new StringBuffer();
			// NVL replaces a null end date, end time or return code with blanks, so the String
			// casts and the length checks below never receive null.
			sql.append("select PROGRAM_NAME,START_TIME, NVL(END_DATE,'        '),NVL(END_TIME,'      '), NVL(RCODE,'   ') from tb_batch_result ");
			sql.append(" where START_DATE = ? order by START_TIME");
			Vector<String> params = new Vector<String>();
			params.add(dateStr);

			StringBuffer content = new StringBuffer();
			Vector result;

			//=== 顯示資料日期

			System.out.println(">>Inquery Date:" + showDateFmt(dateStr));
			System.out.println(" #  ProgramName                            BeginTime  EndDate    EndTime  Rcode");
			System.out.println("=== ====================================== ========== ========== ======== =====");

			conn = DBService.getDBService().getConnection("batch");

			// Each row is read as a Vector whose indexes 0 to 4 follow the select column order.
			result = DbUtil.select(sql.toString(), params, conn);

			int numResult = (result != null) ? result.size() : 0;

			if (numResult > 0) {
				for (int i = 0; i < numResult; i++) {
					Vector tmp = (Vector) result.get(i);
					if (tmp != null) {
						// Only the exact code "0000" counts as success. Any other value, including
						// the three-blank placeholder for a missing RCODE, goes to the highlighted
						// or plain branch.
						if (((String) tmp.get(4)).equals("0000")) // Rcode
						{
							System.out.printf(
									"%03d %-40.40s %-8s %-10s %-8s %4.4s\n",
									(i + 1),
									(String) tmp.get(0), // ProgramName
									showTimeFmt((String) tmp.get(1)), // BeginTime
									showDateFmt((String) tmp.get(2)), // EndDate
									showTimeFmt((String) tmp.get(3)), // EndTime
									tmp.get(4));
						} else if (colorMode.equals("COLOR")) {
							// The code is wrapped in ESC[41m, which sets a red background, and
							// ESC[40;0m, which resets it; char 27 is passed twice to fill the two
							// %c slots.
							System.out.printf(
									"%03d %-40.40s %-8s %-10s %-8s %c[41m%4.4s%c[40;0m\n",
									(i + 1),
									(String) tmp.get(0), // ProgramName
									showTimeFmt((String) tmp.get(1)), // BeginTime
									showDateFmt((String) tmp.get(2)), // EndDate
									showTimeFmt((String) tmp.get(3)), // EndTime
									(char) 27, tmp.get(4), (char) 27);
						} else {
							System.out.printf(
									"%03d %-40.40s %-8s %-10s %-8s %4.4s\n",
									(i + 1),
									(String) tmp.get(0), // ProgramName
									showTimeFmt((String) tmp.get(1)), // BeginTime
									showDateFmt((String) tmp.get(2)), // EndDate
									showTimeFmt((String) tmp.get(3)), // EndTime
									tmp.get(4));
						}

						// Page-Down
						if ((i + 1) % 10 == 0) {
							// The count uses i, so with 25 rows the output pauses after rows 10
							// and 20. The header is reprinted only if rows remain, so with exactly
							// 20 rows it pauses after row 20 and prints no new header.
							System.out.println("Please key-in any key to continue...............");
							keyin.readLine();

							if ((i + 1) < numResult) {
								System.out.println(" #  ProgramName                            BeginTime  EndDate    EndTime  Rcode");
								System.out.println("=== ====================================== ========== ========== ======== =====");
							}
						}
					}
				}
			} else {
				// content is only filled when no rows match, so an empty result prints just a
				// blank line under the header.
				content.append("\n");
			}
			conn.close();

			System.out.println(content.toString());

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	public static void main(String[] args) {

		DateFormat dateDataFormat = new SimpleDateFormat("yyyyMMdd");
		Date currDate = Calendar.getInstance().getTime();
		String currDateStr = dateDataFormat.format(currDate);
		String dateStr = currDateStr;

		if (args.length > 0) {
			// The argument is used as given, without checks, so a value of another length is shown
			// unformatted and matched literally against START_DATE.
			dateStr = args[0];
		}

		String colorMode = "COLOR";
		// The colour mode is taken only when exactly two arguments are given; any value other than
		// COLOR prints failing codes without escapes.
		if (args.length == 2) {
			colorMode = args[1];
		}

		ShowBatchResult showBatchResult = new ShowBatchResult();
		showBatchResult.show(colorMode, dateStr);
	}

}
