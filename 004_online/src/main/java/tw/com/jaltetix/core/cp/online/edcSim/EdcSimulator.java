/*
 * Drives an online loyalty stress test against the host at connIP:connPort. The constructor loads
 * settings from a properties file and deletes the test master data, then re-inserts it over one
 * shared JDBC connection. It then opens one TCP client channel per simulated terminal (EDC) and
 * sends a first batch of sale messages. Each response comes back through receive, which records
 * the round-trip time in that EDC's transaction list and calls edcSend. edcSend sends that EDC's
 * next sale, then a cancel batch once every sale is answered, then further cancels. When the
 * response count reaches the configured total, generateStressReport writes timing files and exits
 * the JVM; with the argument insmaster, main only bulk-inserts customer and card rows.
 */
package tw.com.jaltetix.core.cp.online.edcSim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.Bitmap2PackagerPoolableObjectFactory;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.channel.IJobExecutor;
import tw.com.jaltetix.online.channel.JobExecutor;
import tw.com.jaltetix.online.channel.TCPClientChannel;
import tw.com.jaltetix.online.channel.TpduHeader;
import tw.com.jaltetix.online.packager.TCPPackager;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DisposeUtil;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.Sequencer;

public class EdcSimulator {
	/**
	 * Shared DB service; every SQL step in the simulator goes through its sqlAction together with
	 * the single connection below.
	 */
	static DBService dbs = DBService.getDBService();
	/**
	 * One connection for all deletes and inserts, opened once in the static block. Each method
	 * calls commit itself in a finally block, so the commit also runs when a statement fails.
	 */
	static Connection conn = null;

	static Logger loggerEdcSimulator = Logger.getLogger(EdcSimulator.class);

	/*
	 * Define the global variables
	 */
	static String ONLINE_STRESS_REPORT_DIR = "OnlineStressReport";
	/**
	 * These defaults are replaced by initEnvValue from the properties file; the insmaster path in
	 * main never calls initEnvValue and uses them exactly as written here.
	 */
	static String regionId = "88000001";
	static String issMemId = "88000001";
	static String cardProduct = "8801";
	static String keyGroupId = "88000001";
	/**
	 * Endpoint that every channel, first or replacement, connects to.
	 */
	static String connIP = "10.10.10.16";
	static int connPort = 2211;
	/**
	 * Number of simulated terminals; it sets the rows inserted per table, the channels opened and
	 * the size of edcInfo.
	 */
	static int edcNum = 1;
	/**
	 * Sales each EDC sends; edcSend ends the sale phase once totalConnNum reaches edcNum * txnNum,
	 * e.g. 1 * 9 = 9.
	 */
	static int txnNum = 9;
	/**
	 * Cancels each EDC sends after its sales; a value of 0 keeps edcSend from ever sending the
	 * cancel batch.
	 */
	static int cancelTxnNum = 9;
	/**
	 * Added to the expected response total in receive and used as the length of the Advice slice
	 * in the report.
	 */
	static int uploadTxnNum = 0;
	static int cardNum = 1;
	/**
	 * Number of sale timings the report reads per EDC and part of the per-EDC completion check in
	 * receive; initEnvValue defaults it to the configured txnNum, not to 9.
	 */
	static int realTxnNum = txnNum;
	/**
	 * Inserted after the leading '8' of every generated id and into the delete patterns; with apId
	 * 1, terminal 1 is '81000001' and deletes match '81%'.
	 */
	static int apId = 1;
	/**
	 * Messages sent across all EDCs. A value of 0 means nothing has been sent, which makes edcSend
	 * send the first sale batch; its thresholds at edcNum * txnNum and edcNum * (txnNum +
	 * cancelTxnNum) separate the sale, cancel-batch and cancel phases.
	 */
	static AtomicInteger totalConnNum = new AtomicInteger(0);
	/**
	 * Responses counted by receive; reaching edcNum * (txnNum + cancelTxnNum + uploadTxnNum)
	 * triggers the report, and equality with edcNum * txnNum lets the cancel batch start.
	 */
	static AtomicInteger totalRecvNum = new AtomicInteger(0);

	/**
	 * Per-EDC state indexed by EDC number m, whose terminal id is '8' + apId + (m + 1) in six
	 * digits; built by initConnectionEnvironment, which must run before edcSend or receive touch
	 * it.
	 */
	static List<EdcDetailInfo> edcInfo;
	/**
	 * Default path; initEnvValue replaces it with the system property configFile when that
	 * property is set.
	 */
	static String configFile = "config" + File.separator + "EdcSimulator.properties";
	static {
		// If the connection cannot be opened, the trace is printed and conn stays null, so the
		// commit in the first finally block of cleanStressData throws NullPointerException.
		try {
			conn = dbs.getConnection("onlines");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the whole test in order. Settings come first, since every generated id and count
	 * depends on them; then the rows the host will look up; then the channels; then the first
	 * send. All later sends are driven by response callbacks into receive, not by this thread.
	 */
	public EdcSimulator() throws Exception {

		initEnvValue();

		// Initial mapping table data in DB
		initStressData();

		initConnectionEnvironment();

		// Gives the channels time to connect; edcSend sends only to channels whose isChannelReady
		// is true, so a channel still not ready after these 5 seconds gets no first sale in the
		// batch.
		Thread.sleep(5000);

		// With totalConnNum still 0, this takes the first-batch branch for all EDCs; for a ready
		// EDC 0 the later branches then skip, because its recvFlag was just cleared.
		edcSend(0);
	}

	/**
	 * init Stress Data: clean stress data and insert stress data.
	 * 
	 * @throws SQLException
	 */
	public boolean initStressData() throws SQLException {

		// Deletes run before inserts so that rows from an earlier run with the same ids are gone
		// before those ids are written again.
		cleanStressData();
		insertStressData();
		// The banner is printed only after both steps have finished; a failure in either throws
		// before it is reached.
		System.out.println("===================================================");
		System.out.println("***********   Building stress data   **************");
		System.out.println("===================================================");
		System.out.println("");
		System.out.println("===> Finish!");
		System.out.println("");

		// Always true when it returns; failures surface as SQLException instead.
		return true;
	}

	public void initEnvValue() {

		FileInputStream fis = null;
		Properties props = new Properties();
		// A -DconfigFile system property overrides the path; without one the current value is
		// kept.
		configFile = System.getProperty("configFile", configFile);
		File f = new File(configFile);
		System.out.println("load config from file:" + f.toURI());
		// If the file is missing or unreadable, the trace is printed and props stays empty, so
		// every getProperty below falls back to the value already in the field.
		try {
			fis = new FileInputStream(f);
			props.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DisposeUtil.close(fis);
		}
		regionId = props.getProperty("regionId", regionId);
		issMemId = props.getProperty("issMemId", issMemId);
		cardProduct = props.getProperty("cardProduct", cardProduct);
		keyGroupId = props.getProperty("keyGroupId", keyGroupId);
		connIP = props.getProperty("connIP", connIP);
		// Integer.parseInt throws NumberFormatException for a non-numeric value; nothing here
		// catches it, so it leaves the constructor.
		connPort = Integer.parseInt(props.getProperty("connPort", "" + connPort));
		edcNum = Integer.parseInt(props.getProperty("edcNum", "" + edcNum));
		txnNum = Integer.parseInt(props.getProperty("txnNum", "" + txnNum));
		cancelTxnNum = Integer.parseInt(props.getProperty("cancelTxnNum", "" + cancelTxnNum));
		uploadTxnNum = Integer.parseInt(props.getProperty("uploadTxnNum", "" + uploadTxnNum));
		cardNum = Integer.parseInt(props.getProperty("cardNum", "" + cardNum));
		// Defaults to txnNum as already updated from the file: txnNum=20 in the file with no
		// realTxnNum entry gives realTxnNum 20.
		realTxnNum = Integer.parseInt(props.getProperty("realTxnNum", "" + txnNum));
		// Defaults to 1 whatever value the static field held before.
		apId = Integer.parseInt(props.getProperty("apId", "1"));

	}

	/**
	 * clean Stress Data
	 * 
	 * @throws SQLException
	 */
	public void cleanStressData() throws SQLException {

		System.out.println("===================================================");
		System.out.println("**********  Deleting old stress data   ************");
		System.out.println("===================================================");

		// Each delete below runs in its own try: the statement is printed and executed, any
		// SQLException is printed and rethrown, and the finally commit runs either way. A failure
		// therefore stops the remaining deletes, while the deletes before it have already been
		// committed.
		String sqlCmd = null;

		/*
		 * Delete old stress data
		 */

		sqlCmd = String.format("DELETE FROM TB_REGION " + "WHERE REGION_ID = '%s'", regionId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		// In String.format, %% yields a literal %, so with apId 1 this becomes CARD_NO LIKE '88%'
		// OR CARD_NO LIKE '81%', which covers the '81...' cards from insertTbCard.
		sqlCmd = String.format("DELETE FROM TB_CARD " + "WHERE CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_CARD_BAL " + "WHERE CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		// The card product row is matched by the configured cardProduct alone.
		sqlCmd = String.format("DELETE FROM TB_CARD_PRODUCT " + "WHERE CARD_PRODUCT = '%s'", cardProduct);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		// Customer ids with the '66' prefix written by the insmaster path start with 6, so they
		// match neither pattern and are kept.
		sqlCmd = String.format(
				"DELETE FROM TB_CUST " + "WHERE CUST_ID LIKE '88%%' OR CUST_ID LIKE '8%s%%' " + "",
				apId, regionId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_ASSOCIATOR " + "WHERE MEM_ID = '%s'", issMemId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_MEMBER " + "WHERE MEM_ID = '%s'", issMemId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_MERCH " + "WHERE MERCH_ID LIKE '88%%' OR MERCH_ID LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_TERM " + "WHERE TERM_ID LIKE '88%%' OR TERM_ID LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_BONUS " + "WHERE MEM_ID = '%s'", issMemId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_BONUS_BASE " + "WHERE CARD_PRODUCT = '%s'", cardProduct);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		// The three online-transaction tables add a '77' card prefix to the two patterns used for
		// the card tables.
		sqlCmd = String.format(
				"DELETE FROM TB_ONL_TXN_ERR "
						+ "WHERE CARD_NO LIKE '77%%' OR CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%'",
				apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String
				.format("DELETE FROM TB_ONL_TXN "
						+ "WHERE CARD_NO LIKE '77%%' OR CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String
				.format("DELETE FROM TB_ONL_TXN_DTL "
						+ "WHERE CARD_NO LIKE '77%%' OR CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format("DELETE FROM TB_TXN_TRACE WHERE CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%'", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		// Program ids from insertTbAward and insertTbRedeem all start with '8' + apId, e.g.
		// '811000000001' and '817777777777' for apId 1, so this second pattern covers them.
		sqlCmd = String.format(
				"DELETE FROM TB_AWARD_PROG " + "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " + "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_AWARD_PROG_RULE "
						+ "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " 
						+ "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_AWARD_PROG_RULE_CONT "
						+ "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " 
						+ "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_AWARD_PROG_QTY_LIMIT "
						+ "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " + "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_AWARD_PBNLD " + "WHERE CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%' " + "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_REDEEM_PROG " + "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " + "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_REDEEM_PROG_RULE "
						+ "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " 
						+ "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_REDEEM_PROG_RULE_CON "
						+ "WHERE PROG_ID LIKE '88%%' OR PROG_ID LIKE '8%s%%' " 
						+ "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}

		sqlCmd = String.format(
				"DELETE FROM TB_REDEEM_PBNLD " + 
						"WHERE CARD_NO LIKE '88%%' OR CARD_NO LIKE '8%s%%' " 
						+ "", apId);
		try {
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the deletion
			conn.commit();
		}
		System.out.println("");
		System.out.println("===> Finish!");
		System.out.println("");
	}

	/**
	 * insert Stress Data
	 * 
	 * @throws SQLException
	 */
	public void insertStressData() throws SQLException {
		// Each insert method below commits on its own, so if one throws, the tables filled before
		// it keep their rows and the later ones stay empty until the next run deletes and refills
		// them.
		System.out.println("===================================================");
		System.out.println("**********  Initializing master data   ************");
		System.out.println("===================================================");

		/*
		 * card and bonus
		 */
		insertTbCard();
		insertTbCardBal();
		insertTbCardProduct();
		insertTbCust();

		/*
		 * member and terminal
		 */
		insertTbAssociator();
		insertTbMember();
		insertTbMerch();
		insertTbTerm();
		insertTbBonus();
		insertTbBonusBase();

		// Award and redeem programs come last; their bonus ids are the '118...' and '318...' ids
		// that insertTbBonus wrote just above.
		insertTbAward();
		insertTbRedeem();
		System.out.println("");
		System.out.println("===> Finish!");
		System.out.println("");
	}

	public boolean initConnectionEnvironment() {
		// Replaces any earlier list, so this must run once, before the first edcSend.
		edcInfo = new ArrayList<EdcDetailInfo>();

		InetSocketAddress address = new InetSocketAddress(connIP, connPort);

		// Each pass builds an independent set for one EDC: context, job executor, packager with
		// its own object pool, TPDU header and channel; only the address is shared.
		for (int i = 0; i < edcNum; i++) {

			EdcDetailInfo edcDetailInfo = new EdcDetailInfo();

			// Initial parameter
			LMSContext context = new LMSContext();
			// Lists, per ISO field number, the TLV tags set on the context; field 48 lists every
			// tag packSaleMsg and packCancelMsg add, such as FF21, FF2F and FF34.
			Properties tlvFields = new Properties();
			tlvFields.put("48",
					"FF21 FF22 FF23 FF24 FF25 FF26 FF27 FF28 FF29 FF2A FF2B FF2C FF2D FF2E FF2F FF31 FF34 FF35 FF44 FF45 FF46 FF47 FF48 FF49 FF4B FF4C FF51 FF52 FF53 FF54 FF55 FF56 FF61 FF62 FF63 FF64");
			tlvFields.put("58", "FF32 FF33 FF43 DF65 DF66");
			tlvFields.put("61", "FF36 FF38 FF3A FF3C FF3E FF41");
			tlvFields.put("62", "FF37 FF39 FF3B");
			tlvFields.put("63", "FF3D FF3F FF42");
			context.setTlvFields(tlvFields);
			context.setRcodeOk("0000");

			IJobExecutor jobExecutor = new JobExecutor();
			TCPPackager packager = new TCPPackager();
			// Each packager draws its ISO message objects from a pool fed by this factory, built
			// from config/loyalty/isoconfig.xml.
			Bitmap2PackagerPoolableObjectFactory fact = new Bitmap2PackagerPoolableObjectFactory("config"
					+ File.separator + "loyalty" + File.separator + "isoconfig.xml");
			GenericObjectPool pool = new GenericObjectPool();

			TpduHeader tpduHeader = new TpduHeader();

			// Initial client channel
			TCPClientChannel client = new TCPClientChannel() {
				// Every message the channel receives goes to this simulator's receive, which is
				// synchronized, so responses from all channels are handled one at a time.
				@Override
				protected void receiveChannel(Context ctx) {
					receive((LMSContext) ctx);
				}
			};
			// Header values are the same for every channel; newConnection repeats them, so a
			// change here must be made there too.
			tpduHeader.setHeaderLength(7);
			tpduHeader.setWithTpduByteLength(true);
			tpduHeader.setDefaultTpduHex("0000000000");
			pool.setFactory(fact);
			// Max active, max idle and min idle are all 10 for this channel's pool.
			pool.setMaxActive(10);
			pool.setMaxIdle(10);
			pool.setMinIdle(10);
			packager.setPool(pool);
			packager.setContext(context);
			packager.init();

			// Create and register the client for loyalty to sent the message
			String clientId = String.format("%dClient", i);
			// The channel id is the index followed by 'Client', e.g. '0Client' for the first EDC.
			edcDetailInfo.setChannel(client);
			edcDetailInfo.getChannel().setId(clientId);
			edcDetailInfo.getChannel().setHeader(tpduHeader);
			edcDetailInfo.getChannel().setEndPoint(address);
			edcDetailInfo.getChannel().setPeriodReconnect(5000L);
			edcDetailInfo.getChannel().setPkger(packager);
			edcDetailInfo.getChannel().setJobExecutor(jobExecutor);

			// The channel is started here, but its readiness is only checked later in edcSend; the
			// constructor's 5-second sleep sits between the two.
			edcDetailInfo.getChannel().startService();
			System.out.println("edcDetailInfo.getChannel():" + edcDetailInfo.getChannel());
			edcInfo.add(edcDetailInfo);
		}
		// Always true; channel start-up problems are not reported through this value.
		return true;
	}

	/*
	 * Insert TB_BONUS_BASE:
	 * POINTn_BONUS_ID = 118 + apId + 00000n (BONUS_BASE 'C')
	 * POINTn_BONUS_ID = 318 + apId + 00000n (BONUS_BASE 'H')
	 */
	public void insertTbBonusBase() throws SQLException {
		try {
			// Two rows for cardProduct, base 'C' and 'H', each naming four bonus ids. With apId 1
			// they are 1181000001 to 1181000004 and 3181000001 to 3181000004, the same ids that
			// insertTbBonus and insertTbCardBal write.
			String sqlCmd = null;

			// POINT1, POINT2, POINT3, POINT4

			sqlCmd = String
					.format("INSERT INTO TB_BONUS_BASE (CARD_PRODUCT, BONUS_BASE, BALANCE_TYPE, POINT1_BONUS_ID, POINT2_BONUS_ID, POINT3_BONUS_ID, POINT4_BONUS_ID) VALUES ('%s', 'C', 'C', '118%s000001', '118%s000002', '118%s000003', '118%s000004')",
							cardProduct, apId, apId, apId, apId);
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);

			// H_POINT1, H_POINT2, H_POINT3, H_POINT4
			sqlCmd = String
					.format("INSERT INTO TB_BONUS_BASE (CARD_PRODUCT, BONUS_BASE, BALANCE_TYPE, POINT1_BONUS_ID, POINT2_BONUS_ID, POINT3_BONUS_ID, POINT4_BONUS_ID) VALUES ('%s', 'H', 'C', '318%s000001', '318%s000002', '318%s000003', '318%s000004')",
							cardProduct, apId, apId, apId, apId);
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_BONUS table
	 */
	public void insertTbBonus() throws SQLException {
		try {
			String sqlCmd = null;

			// Four passes, two rows each: '118' + apId + '00000' + i with BONUS_ID1 '1', and '318'
			// + apId + '00000' + i with BONUS_ID1 '3', 8 rows in all; apId 1 and i 2 give
			// '1181000002' and '3181000002'.
			for (int i = 1; i <= 4; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_BONUS "
								+ "(MEM_ID, BONUS_ID, BONUS_ID1, BONUS_ID2, BONUS_NAME, BONUS_DESC, STATUS, BONUS_TYPE, BONUS_NATURE) VALUES "
								+ "('%s', '118%s00000%d', '1', '1', 'POINT%d FOR ONLINE STRESS TEST', 'POINT%d FOR ONLINE STRESS TEST', '1', '1', '0')",
								issMemId, apId, i, i, i);
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);

				// H POINT
				sqlCmd = String
						.format("INSERT INTO TB_BONUS "
								+ "(MEM_ID, BONUS_ID, BONUS_ID1, BONUS_ID2, BONUS_NAME, BONUS_DESC, STATUS, BONUS_TYPE, BONUS_NATURE) VALUES "
								+ "('%s', '318%s00000%d', '3', '1', 'POINT%d FOR ONLINE STRESS TEST', 'POINT%d FOR ONLINE STRESS TEST', '1', '1', '0')",
								issMemId, apId, i, i, i);
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_TERM table
	 */
	public void insertTbTerm() throws SQLException {
		try {
			String sqlCmd = null;

			// One row per EDC: MERCH_ID is '8' + apId + a 13-digit index and TERM_ID is '8' + apId
			// + a 6-digit index, both 1-based. EDC 0 with apId 1 gives '810000000000001' and
			// '81000001', the strings packSaleMsg puts in ISO fields 42 and 41 and receive matches
			// on.
			for (int i = 0; i < edcNum; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_TERM "
								+ "(MEM_ID, MERCH_ID, TERM_ID, STATUS) VALUES "
								+ "('%s', '8%s%013d', '8%s%06d', '1')", issMemId, apId, i + 1, apId,
								i + 1);
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_MERCH table
	 */
	public void insertTbMerch() throws SQLException {
		try {
			String sqlCmd = null;

			// Same merchant ids as insertTbTerm, one per EDC; BUS_ID_NO reuses issMemId.
			for (int i = 0; i < edcNum; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_MERCH "
								+ "(MEM_ID, MERCH_ID, BUS_ID_NO, STATUS, RLD_MAX_AMT) VALUES "
								+ "('%s', '8%s%013d', '%s', '1', '888888888')", issMemId, apId, i + 1,
								issMemId);
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_MEMBER table
	 */
	public void insertTbMember() throws SQLException {
		try {
			String sqlCmd = null;

			// A single issuer row that ties issMemId to regionId.
			sqlCmd = String
					.format("INSERT INTO TB_MEMBER "
							+ "(REGION_ID, MEM_ID, MEM_NAME, MEM_TYPE, RLD_MAX_AMT, AUTO_RLD_AMT) VALUES "
							+ "('%s', '%s', 'ISSUER OF ONLINE STRESS TEST', '11110', '888888888', '888888888')",
							regionId, issMemId);
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_ASSOCIATOR table
	 */
	public void insertTbAssociator() throws SQLException {
		try {
			String sqlCmd = null;

			// ASSOCIATOR_ID and CUST_ID are both '8' + apId + a 38-digit index, so with apId 1
			// each is 40 characters long and equals the CUST_ID that insertTbCust writes for the
			// same EDC.
			for (int i = 0; i < edcNum; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_ASSOCIATOR "
								+ "(MEM_ID, ASSOCIATOR_ID, CUST_ID, ASSOCIATOR_LEVEL) VALUES "
								+ "('%s', '8%s%038d', '8%s%038d','V')", issMemId, apId, (i + 1), apId,
								(i + 1));
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_CUST table
	 */
	public void insertTbCust() throws SQLException {
		try {
			String sqlCmd = null;

			// One customer per EDC; insertTbAssociator and insertTbCard write the same id format
			// and so refer to these rows.
			for (int i = 0; i < edcNum; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_CUST (REGION_ID, CUST_ID, CUST_LEVEL) VALUES ('%s', '8%s%038d', 'M')",
								regionId, apId, (i + 1));
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_CARD_PRODUCT table
	 */
	public void insertTbCardProduct() throws SQLException {
		try {
			String sqlCmd = null;

			// One row linking cardProduct to the issuer and to keyGroupId.
			sqlCmd = String
					.format("INSERT INTO TB_CARD_PRODUCT (MEM_ID, CARD_PRODUCT, KEY_GROUP_ID) VALUES ('%s', '%s', '%s')",
							issMemId, cardProduct, keyGroupId);
			System.out.println(sqlCmd);
			dbs.sqlAction(sqlCmd, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_CARD_BAL table
	 */
	public void insertTbCardBal() throws SQLException {
		try {
			String sqlCmd = null;

			// Writes edcNum * 4 * 2 rows: for each card, a point and an H-point balance for each
			// of the four bonus ids, each 1000000000 and valid to 29991231. edcNum 3 gives 24
			// rows.
			for (int i = 0; i < edcNum; i++) {
				for (int j = 1; j <= 4; j++) {

					// POINT
					sqlCmd = String
							.format("INSERT INTO TB_CARD_BAL (CARD_NO, EXPIRY_DATE, BONUS_ID, BONUS_ID1, BONUS_ID2, BONUS_SDATE, BONUS_EDATE, BAL_BONUS_QTY) VALUES ('8%s%014d', '29991231', '118%s00000%d', '1', '1', '20070101', '29991231', '1000000000')",
									apId, i + 1, apId, j);
					System.out.println(sqlCmd);
					dbs.sqlAction(sqlCmd, conn);

					// H_POINT
					sqlCmd = String
							.format("INSERT INTO TB_CARD_BAL (CARD_NO, EXPIRY_DATE, BONUS_ID, BONUS_ID1, BONUS_ID2, BONUS_SDATE, BONUS_EDATE, BAL_BONUS_QTY) VALUES ('8%s%014d', '29991231', '318%s00000%d', '3', '1', '20070101', '29991231', '1000000000')",
									apId, i + 1, apId, j);
					System.out.println(sqlCmd);
					dbs.sqlAction(sqlCmd, conn);

				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into TB_CARD table
	 */
	public void insertTbCard() throws SQLException {
		try {
			String sqlCmd = null;

			// CARD_NO and CREDIT_CARD_NO are '8' + apId + a 14-digit index (apId 1, EDC 0:
			// '8100000000000001'). CUST_ID and ASSOCIATOR_ID use the 38-digit form, so they point
			// at the rows from insertTbCust and insertTbAssociator.
			for (int i = 0; i < edcNum; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_CARD "
								+ "(REGION_ID, MEM_ID, CUST_ID, ASSOCIATOR_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS) VALUES "
								+ "('%s', '%s', '8%s%038d', '8%s%038d', '%s', '8%s%014d', '29991231', '8%s%014d', '29991231', '1', 'P', 'V', '888888888', '3')",
								regionId, issMemId, apId, i + 1, apId, i + 1, cardProduct, apId, i + 1, apId, i + 1);
				System.out.println(sqlCmd);
				dbs.sqlAction(sqlCmd, conn);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}
	}

	/*
	 * Insert data into the TB_AWARD_PROG tables
	 */
	public void insertTbAward() throws SQLException {
		// Two fixed programs: '8' + apId + '1000000001' with HOST_CHIP 'H' and '...1000000002'
		// with HOST_CHIP 'C', i.e. '811000000001' and '811000000002' for apId 1; apId is
		// concatenated here rather than formatted.
		String sql1 = "INSERT INTO TB_AWARD_PROG"
				+ " ( PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM,"
				+ "PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE,"
				+ "STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC,"
				+ "RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE,"
				+ "CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT,"
				+ "PROBABILITY, APPOINT_LIST_RANGE, MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX,"
				+ "MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID,"
				+ "MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, NORMAL_APPOINT, PAR_GEN_DATE, PAR_GEN_TIME,"
				+ "UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME,"
				+ "PROMOTION_MSG ) VALUES " + "('8" + apId + "1000000001"
				+ "', 'H', 'N', 'O', '1', 'C', '20060101', '20071231', '000000', '235959',"
				+ " '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', 'Jordan',"
				+ " 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, 0, 1, '0', 0, '0', 0, 0, '1', 'A', 1, '"
				+ regionId + "', '0', '0', 'N', " + "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)";

		String sql2 = "INSERT INTO TB_AWARD_PROG"
				+ " ( PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM,"
				+ "PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE,"
				+ "STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC,"
				+ "RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE,"
				+ "CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT,"
				+ "PROBABILITY, APPOINT_LIST_RANGE, MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX,"
				+ "MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID,"
				+ "MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, NORMAL_APPOINT, PAR_GEN_DATE, PAR_GEN_TIME,"
				+ "UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME,"
				+ "PROMOTION_MSG ) VALUES " + "('8" + apId + "1000000002"
				+ "', 'C', 'N', 'O', '1', 'C', '20060101', '20071231', '000000', '235959',"
				+ " '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', 'Jordan',"
				+ " 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, 0, 1, '0', 0, '0', 0, 0, '1', 'A', 1, '"
				+ regionId + "', '0', '0', 'N', " + "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)";

		// Rule '000' + apId for each fixed program, with MIN_CAL_UNIT_VAL 0; the ten loop programs
		// below use 99999999 there instead.
		String sql3 = "INSERT INTO TB_AWARD_PROG_RULE"
				+ " ( PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL,"
				+ "MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS,"
				+ "MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG, UPT_USERID, UPT_DATE, UPT_TIME,"
				+ "APRV_USERID, APRV_DATE, APRV_TIME ) VALUES " + "('8" + apId + "1000000001"
				+ "', '000" + apId + "', 'Jordan', 0, 99999999, 0, 'A', 'S', 300, 'F', 100, 0, " + "'1', '0', '0', NULL,"
				+ " NULL, NULL, NULL, NULL, NULL)";

		String sql4 = "INSERT INTO TB_AWARD_PROG_RULE"
				+ " ( PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL,"
				+ "MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS,"
				+ "MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG, UPT_USERID, UPT_DATE, UPT_TIME,"
				+ "APRV_USERID, APRV_DATE, APRV_TIME ) VALUES " + "('8" + apId + "1000000002"
				+ "', '000" + apId + "', 'Jordan', 0, 99999999, 0, 'A', 'S', 300, 'F', 100, 0, " + "'1', '0', '0', NULL,"
				+ " NULL, NULL, NULL, NULL, NULL)";

		// Program ...1 awards the 318 bonus and program ...2 the 118 bonus; sql7 and sql8 name the
		// same bonus for each program in its quantity-limit row.
		String sql5 = "INSERT INTO TB_AWARD_PROG_RULE_CONT"
				+ " ( PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE,"
				+ "BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE,"
				+ "APRV_TIME ) VALUES " + "('8" + apId + "1000000001" + "', '000" + apId
				+ "', '01', '318" + apId + "000001', "
				+ "'00000000', '20081231', 10, 1, NULL, NULL, NULL, NULL, NULL, NULL)";

		String sql6 = "INSERT INTO TB_AWARD_PROG_RULE_CONT"
				+ " ( PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE,"
				+ "BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE,"
				+ "APRV_TIME ) VALUES " + "('8" + apId + "1000000002" + "', '000" + apId
				+ "', '01', '118" + apId + "000001', "
				+ "'00000000', '20081231', 10, 1, NULL, NULL, NULL, NULL, NULL, NULL)";

		String sql7 = "INSERT INTO TB_AWARD_PROG_QTY_LIMIT"
				+ " ( PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY,"
				+ " CYCLE_REACH_MAX_FLAG, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY, UPT_USERID, UPT_DATE,"
				+ " UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES " + "('8" + apId + "1000000001"
				+ "', '318" + apId + "000001', "
				+ "0, '0', 0, '0', 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL)";

		String sql8 = "INSERT INTO TB_AWARD_PROG_QTY_LIMIT"
				+ " ( PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY,"
				+ " CYCLE_REACH_MAX_FLAG, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY, UPT_USERID, UPT_DATE,"
				+ " UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES " + "('8" + apId + "1000000002"
				+ "', '118" + apId + "000001', "
				+ "0, '0', 0, '0', 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL)";
		// All eight statements share the one commit in finally; a failure midway is rethrown after
		// that commit and the loop below is skipped.
		try {
			System.out.println(sql1);
			dbs.sqlAction(sql1, conn);
			System.out.println(sql2);
			dbs.sqlAction(sql2, conn);
			System.out.println(sql3);
			dbs.sqlAction(sql3, conn);
			System.out.println(sql4);
			dbs.sqlAction(sql4, conn);
			System.out.println(sql5);
			dbs.sqlAction(sql5, conn);
			System.out.println(sql6);
			dbs.sqlAction(sql6, conn);
			System.out.println(sql7);
			dbs.sqlAction(sql7, conn);
			System.out.println(sql8);
			dbs.sqlAction(sql8, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}

		// Ten more programs, '8' + apId + a 10-digit i, e.g. '810000000001' to '810000000010' for
		// apId 1. They differ from the fixed ids at the digit after apId, which is 0 here and 1
		// there.
		for (int i = 1; i <= 10; i++) {
			String sql11 = String
					.format("INSERT INTO TB_AWARD_PROG"
							+ " ( PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM,"
							+ "PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE,"
							+ "STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC,"
							+ "RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE,"
							+ "CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT,"
							+ "PROBABILITY, APPOINT_LIST_RANGE, MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX,"
							+ "MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID,"
							+ "MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, NORMAL_APPOINT, PAR_GEN_DATE, PAR_GEN_TIME,"
							+ "UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME,"
							+ "PROMOTION_MSG ) VALUES " + "('8%s%010d"
							+ "', 'H', 'N', 'O', '1', 'C', '20060101', '20071231', '000000', '235959',"
							+ " '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', 'Jordan',"
							+ " 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, 0, 1, '0', 0, '0', 0, 0, '1', 'A', 1, '"
							+ regionId + "', '0', '0', 'N', " + "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)", apId, i);

			String sql12 = String.format("INSERT INTO TB_AWARD_PROG_RULE" + " ( PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL,"
					+ "MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS,"
					+ "MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG, UPT_USERID, UPT_DATE, UPT_TIME,"
					+ "APRV_USERID, APRV_DATE, APRV_TIME ) VALUES " + "('8%s%010d" + "', '000%s', 'Jordan', 99999999, 99999999, 0, 'A', 'S', 300, 'F', 100, 0, "
					+ "'1', '0', '0', NULL," + " NULL, NULL, NULL, NULL, NULL)", apId, i, apId);

			String sql13 = String.format("INSERT INTO TB_AWARD_PROG_RULE_CONT" + " ( PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE,"
					+ "BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE,"
					+ "APRV_TIME ) VALUES " + "('8%s%010d" + "', '000%s', '01', '318%s000001', "
					+ "'00000000', '20081231', 10, 1, NULL, NULL, NULL, NULL, NULL, NULL)", apId, i, apId, apId);

			String sql14 = String.format("INSERT INTO TB_AWARD_PROG_QTY_LIMIT" + " ( PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY,"
					+ " CYCLE_REACH_MAX_FLAG, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY, UPT_USERID, UPT_DATE,"
					+ " UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES " + "('8%s%010d" + "', '318%s000001', "
					+ "0, '0', 0, '0', 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL)", apId, i, apId);

			// Each pass commits its four rows on its own, so a failure at program i keeps programs
			// 1 to i - 1.
			try {
				System.out.println(sql11);
				dbs.sqlAction(sql11, conn);
				System.out.println(sql12);
				dbs.sqlAction(sql12, conn);
				System.out.println(sql13);
				dbs.sqlAction(sql13, conn);
				System.out.println(sql14);
				dbs.sqlAction(sql14, conn);
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Commit the insertion
				conn.commit();
			}
		}

	}

	// for redeem insert data
	public void insertTbRedeem() throws SQLException {
		// Fixed program '8' + apId + '7777777777', with rule '777' + apId and one rule-content row
		// naming the 318 bonus ('3181000001' for apId 1).
		String sql1 = "INSERT INTO TB_REDEEM_PROG" + " ( PROG_ID, TXN_SRC, PROG_FOR_WHO, REDEEM_SDATE, REDEEM_EDATE,"
				+ "REDEEM_STIME, REDEEM_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE,"
				+ "LOCATION_RANGE, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, APPOINT_LIST_RANGE,"
				+ "REDEEM_CNT_REACH_MAX, MAX_CYCLE_REDEEM_CNT, CYCLE_REDEEM_CNT_REACH_MAX, MAX_WHO_REDEEM_CNT,"
				+ "MAX_WHO_CYCLE_REDEEM_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID, REDEEM_CAMPAIGN_FLAG,"
				+ "MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, PAR_GEN_DATE, PAR_GEN_TIME, UPT_USERID, UPT_DATE,"
				+ "UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES" + " ('8" + apId + "7777777777" + "', 'O', 'C', '20070423', '20770423',"
				+ " '000000', '235959', 'TEST', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, '0', 0, 0,"
				+ " '1', 'O', '1', '" + regionId + "', '1', '0', '0', NULL," + " NULL, 'sa', '20070423', '161628', 'sa', '20070423', '161702')";

		String sql2 = "INSERT INTO TB_REDEEM_PROG_RULE "
				+ "( PROG_ID, RULE_ID, RULE_DESC, CAL_UNIT, MIN_ALLOW_REDEEM_VAL,"
				+ "MAX_ALLOW_REDEEM_VAL, AMT_MULTIPLE_PERCENT, AMT_MULTIPLE_BASIS, AMT_MULTIPLE_VAL, MAX_AMT_MULTIPLE,"
				+ "AMT_PERCENT_VAL, MAX_AMT_PERCENT, PRIORITY, PRODUCT_RANGE, CARRY_FLAG, UPT_USERID, UPT_DATE,"
				+ "UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) " + "VALUES " + "('8" + apId + "7777777777" + "',"
				+ " '777" + apId + "', NULL, 'A', 0, 999999999,"
				+ " 'M', 100, 1, 1, 0, 100, '0', '0', '0', NULL," + " NULL, NULL, NULL, NULL, NULL)";

		String sql3 = "INSERT INTO TB_REDEEM_PROG_RULE_CON "
				+ "( PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT,"
				+ "POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY, UPT_USERID,"
				+ "UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES ('8" + apId + "7777777777" + "', "
				+ "'777" + apId + "', '0', '318" + apId + "000001', 'M', 1, 1, 1, 0," + " NULL, NULL, NULL, NULL, NULL, NULL)";

		try {
			System.out.println(sql1);
			dbs.sqlAction(sql1, conn);
			System.out.println(sql2);
			dbs.sqlAction(sql2, conn);
			System.out.println(sql3);
			dbs.sqlAction(sql3, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			conn.commit();
		}

		// Ten redeem programs with the same id strings as the award loop, '8' + apId + a 10-digit
		// i. Besides the id, they differ from the fixed one in ONLY_PRIORITY ('2') and in the
		// rule's MIN_ALLOW_REDEEM_VAL (999999999).
		for (int i = 1; i <= 10; i++) {
			String sql4 = String
					.format("INSERT INTO TB_REDEEM_PROG"
							+ " ( PROG_ID, TXN_SRC, PROG_FOR_WHO, REDEEM_SDATE, REDEEM_EDATE,"
							+ "REDEEM_STIME, REDEEM_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE,"
							+ "LOCATION_RANGE, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, APPOINT_LIST_RANGE,"
							+ "REDEEM_CNT_REACH_MAX, MAX_CYCLE_REDEEM_CNT, CYCLE_REDEEM_CNT_REACH_MAX, MAX_WHO_REDEEM_CNT,"
							+ "MAX_WHO_CYCLE_REDEEM_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID, REDEEM_CAMPAIGN_FLAG,"
							+ "MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, PAR_GEN_DATE, PAR_GEN_TIME, UPT_USERID, UPT_DATE,"
							+ "UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES" + " ('8%s%010d', 'O', 'C', '20070423', '20770423',"
							+ " '000000', '235959', 'TEST', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, '0', 0, 0,"
							+ " '1', 'O', '2', '" + regionId + "', '1', '0', '0', NULL,"
							+ " NULL, 'sa', '20070423', '161628', 'sa', '20070423', '161702')", apId, i);

			String sql5 = String
					.format("INSERT INTO TB_REDEEM_PROG_RULE "
							+ "( PROG_ID, RULE_ID, RULE_DESC, CAL_UNIT, MIN_ALLOW_REDEEM_VAL,"
							+ "MAX_ALLOW_REDEEM_VAL, AMT_MULTIPLE_PERCENT, AMT_MULTIPLE_BASIS, AMT_MULTIPLE_VAL, MAX_AMT_MULTIPLE,"
							+ "AMT_PERCENT_VAL, MAX_AMT_PERCENT, PRIORITY, PRODUCT_RANGE, CARRY_FLAG, UPT_USERID, UPT_DATE,"
							+ "UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) "
							+ "VALUES " + "('8%s%010d', '777%s', NULL, 'A', 999999999, 999999999,"
							+ " 'M', 100, 1, 1, 0, 100, '0', '0', '0', NULL," + " NULL, NULL, NULL, NULL, NULL)", apId, i, apId);

			String sql6 = String
					.format("INSERT INTO TB_REDEEM_PROG_RULE_CON "
							+ "( PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT,"
							+ "POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY, UPT_USERID,"
							+ "UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME ) VALUES ('8%s%010d', " + "'777%s', '0', '318%s000001', 'M', 1, 1, 1, 0,"
							+ " NULL, NULL, NULL, NULL, NULL, NULL)", apId, i, apId, apId);

			try {
				System.out.println(sql4);
				dbs.sqlAction(sql4, conn);
				System.out.println(sql5);
				dbs.sqlAction(sql5, conn);
				System.out.println(sql6);
				dbs.sqlAction(sql6, conn);
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Commit the insertion
				conn.commit();
			}
		}

	}

	/**
	 * Called from each channel's receiveChannel. It is synchronized on the simulator, as is
	 * edcSend, so only one response is handled at a time and the edcSend call at the end runs
	 * under the same lock.
	 */
	public synchronized void receive(LMSContext ctx) {

		String termId = ctx.getLmsTerminalId();
		// Stays 0 when no EDC matches the terminal id, so edcSend is then asked about EDC 0.
		int recvEdcNo = 0;
		long period = 0;

		int curCount = totalRecvNum.incrementAndGet();
		System.out.println("Recv transaction numbers: " + curCount);

		// Checking for each EDCs, if exist the same edc
		for (int m = 0; m < edcNum; m++) {

			// Rebuilds the terminal id each EDC sent in field 41; apId 1 and m 0 give '81000001'.
			String recvTermId = String.format("8%s%06d", apId, (m + 1));

			if (recvTermId.equals(termId)) {

				recvEdcNo = m;

				// connTimes - 1 is the index of the entry for the most recent send. After the
				// first batch connTimes is 1 and the entry is at index 0; after the k-th send it
				// is at k - 1. edcSend adds each entry before releasing the shared lock, so it
				// exists here.
				int txnNo = edcInfo.get(m).getConnTimes() - 1;
				edcInfo.get(m).getTxnInfo().get(txnNo).setRecvTime(System.currentTimeMillis());
				// Period in ms from that entry's send time to now; for the first batch the send
				// time is the common start taken when packing began.
				period = edcInfo.get(m).getTxnInfo().get(txnNo).getRecvTime()
					- edcInfo.get(m).getTxnInfo().get(txnNo).getSendTime();
				edcInfo.get(m).getTxnInfo().get(txnNo).setPeriod(period);

				edcInfo.get(m).setRecvTimes(edcInfo.get(m).getRecvTimes() + 1);
				// recvTimes feeds the completion check below, and recvFlag true tells edcSend that
				// this EDC may send its next message.
				edcInfo.get(m).setRecvFlag(true);
				break;
			}
		}

		// With the defaults this is 1 * (9 + 9 + 0) = 18, so the 18th response triggers the
		// report; generateStressReport exits the JVM, so nothing after it runs on that path.
		int limitCount = edcNum * (txnNum + cancelTxnNum + uploadTxnNum);
		System.out.println(curCount + "==" + limitCount);

		// Check if the transaction is over
		if (curCount == limitCount) {
			generateStressReport();
		}

		// Check if it can start to generate report
		boolean doReport = false;
		// doReport is set only when every EDC has the responses of its realTxnNum sales and its
		// cancels and uploads; the loop stops at the first EDC below that.
		for (int i = 0; i < edcNum; i++) {
			// With edcNum 2, realTxnNum 9, cancelTxnNum 9 and uploadTxnNum 0, both EDCs need
			// recvTimes of at least 18 before doReport is set.
			if (edcInfo.get(i).getRecvTimes() < realTxnNum + cancelTxnNum + uploadTxnNum) {
				break;
			} else if (i == edcNum - 1) {
				doReport = true;
			}
		}

		// Generate the stress test report
		if (doReport) {
			generateStressReport();
		}

		// Passes the EDC that answered; the first-batch and cancel-batch branches in edcSend
		// ignore this argument and work on all EDCs.
		edcSend(recvEdcNo);
	}

	/**
	 * Each call runs up to four steps in this order: the first sale batch, the next sale for
	 * edcNo, the first cancel batch, the next cancel for edcNo. The thresholds compare
	 * totalConnNum against edcNum * txnNum. A step can therefore follow the one before it in the
	 * same call, except that the cancel batch also waits until every sale response has been
	 * received.
	 */
	protected synchronized void edcSend(int edcNo) {

		// The first transaction:
		// Create the packet to send message
		if (totalConnNum.get() == 0) {

			// Fills each EDC's context with a sale message and adds one timing entry per EDC
			// before anything is sent.
			packSaleMsg();

			for (int m = 0; m < edcNum; m++) {

				// Channels that are not ready are skipped: their connTimes is not set to 1 and
				// their recvFlag is not cleared, and totalConnNum counts only the messages
				// actually sent.
				if (edcInfo.get(m).getChannel() != null && edcInfo.get(m).getChannel().isChannelReady()) {
					edcInfo.get(m).setRecvFlag(false);
					edcInfo.get(m).getChannel().send(edcInfo.get(m).getCtx());
					// connTimes 1 both counts this sale and makes receive read txnInfo index 0.
					edcInfo.get(m).setConnTimes(1);
					totalConnNum.incrementAndGet();
				}
			}
		}

		// Next sale for this EDC only. It needs its last response (recvFlag), the global sale
		// budget edcNum * txnNum must not be used up, and the EDC must have sent fewer than txnNum
		// messages. With txnNum 9, sales 2 to 9 come from here.
		if (edcInfo.get(edcNo).isRecvFlag() && totalConnNum.get() < (edcNum * txnNum)
			&& edcInfo.get(edcNo).getConnTimes() < (txnNum)) {

			// Create the packet to send message
			BerTLV tlv48 = BerTLV.createInstance(ISOUtil.hex2byte(edcInfo.get(edcNo).getCtx().getIsoMsg().getString(48)));
			
			// The counters derive from connTimes + 1: after 3 sales the fourth gets invoice
			// '000000000004' and counters '00000004', which hex2byte packs into 6 and 4 bytes.
			String lmsInvoiceNo = String.format("%012d", edcInfo.get(edcNo).getConnTimes() + 1);
			String iccAtc = String.format("%08d", (edcInfo.get(edcNo).getConnTimes() + 1));
			String iccTp = String.format("%08d", (edcInfo.get(edcNo).getConnTimes() + 1));

			// Only these three tags are replaced; the others, such as the card number, are reused
			// from the field 48 left in the context by the previous send.
			tlv48.delByTag(0xFF2F);
			tlv48.delByTag(0xFF27);
			tlv48.delByTag(0xFF28);
			tlv48.add(0xFF2F, ISOUtil.hex2byte(lmsInvoiceNo));
			tlv48.add(0xFF27, ISOUtil.hex2byte(iccAtc));
			tlv48.add(0xFF28, ISOUtil.hex2byte(iccTp));
			
			// A new six-digit trace number is drawn from the 'Sale' sequence for each sale.
			String traceNo = String.format("%06d", Sequencer.get("Sale"));

			edcInfo.get(edcNo).getCtx().getIsoMsg().set(11, traceNo);
			edcInfo.get(edcNo).getCtx().getIsoMsg().set(48, tlv48.pack());

			// Send the message
			edcInfo.get(edcNo).setRecvFlag(false);
			edcInfo.get(edcNo).getChannel().send(edcInfo.get(edcNo).getCtx());
			edcInfo.get(edcNo).setConnTimes(edcInfo.get(edcNo).getConnTimes() + 1);
			totalConnNum.incrementAndGet();

			// The timing entry is added after send returns, at index connTimes - 1, which is where
			// receive looks; receive needs the lock this method holds, so a response handled on
			// another thread cannot read the list before this entry exists.
			TxnDetailInfo txnDetailInfo = new TxnDetailInfo();
			txnDetailInfo.setSendTime(System.currentTimeMillis());
			edcInfo.get(edcNo).getTxnInfo().add(txnDetailInfo);

		}

		// The cancel batch fires when every sale has been sent and answered, i.e. both counters
		// equal edcNum * txnNum (9 with defaults). Once it has sent at least one message,
		// totalConnNum passes that value and this branch is not taken again.
		if (cancelTxnNum > 0 && totalConnNum.get() == (edcNum * txnNum)
			&& totalRecvNum.get() == (edcNum * txnNum)) {

			// Rebuilds every EDC's field 48 for the first cancel and adds one timing entry per
			// EDC.
			packCancelMsg();

			for (int m = 0; m < edcNum; m++) {

				if (edcInfo.get(m).getChannel() != null && edcInfo.get(m).getChannel().isChannelReady()) {
					edcInfo.get(m).setRecvFlag(false);
					edcInfo.get(m).getChannel().send(edcInfo.get(m).getCtx());
					edcInfo.get(m).setConnTimes(edcInfo.get(m).getConnTimes() + 1);
					totalConnNum.incrementAndGet();
				}

			}
		}

		// Further cancels for this EDC: after the batch (totalConnNum above edcNum * txnNum),
		// while fewer than edcNum * (txnNum + cancelTxnNum) messages have gone out in all, and
		// while this EDC has sent fewer than txnNum + cancelTxnNum. With edcNum 1 and 9 + 9,
		// cancels 2 to 9 come from here, sent at connTimes 10 to 17.
		if (edcInfo.get(edcNo).isRecvFlag() && totalConnNum.get() > (edcNum * txnNum)
			&& totalConnNum.get() < (edcNum * (txnNum + cancelTxnNum))
			&& edcInfo.get(edcNo).getConnTimes() < (txnNum + cancelTxnNum)) {

			// Create the packet to send message
			BerTLV tlv48 = BerTLV.createInstance(ISOUtil.hex2byte(edcInfo.get(edcNo).getCtx().getIsoMsg().getString(48)));
			String lmsInvoiceNo = String.format("%012d", edcInfo.get(edcNo).getConnTimes() + 1);
			String iccAtc = String.format("%08d", (edcInfo.get(edcNo).getConnTimes() + 1));
			String iccTp = String.format("%08d", (edcInfo.get(edcNo).getConnTimes() + 1));
			// The last 12 digits are connTimes - txnNum + 1, the ordinal of this cancel: connTimes
			// 10 with txnNum 9 gives 2, the invoice number that sale 2 carried.
			String originalTxnArea = String.format("020076070000100000%012d", (edcInfo.get(edcNo).getConnTimes() - txnNum
				+ 1));

			tlv48.delByTag(0xFF2F);
			tlv48.delByTag(0xFF27);
			tlv48.delByTag(0xFF28);
			// FF34 is replaced as well, besides the three counters a sale changes.
			tlv48.delByTag(0xFF34);

			tlv48.add(0xFF2F, ISOUtil.hex2byte(lmsInvoiceNo));
			tlv48.add(0xFF27, ISOUtil.hex2byte(iccAtc));
			tlv48.add(0xFF28, ISOUtil.hex2byte(iccTp));
			tlv48.add(0xFF34, ISOUtil.hex2byte(originalTxnArea));
			// Trace numbers for these cancels come from the 'Advice' sequence, while the cancel
			// batch takes them from 'Cancel'.
			String traceNo = String.format("%06d", Sequencer.get("Advice"));

			edcInfo.get(edcNo).getCtx().getIsoMsg().set(11, traceNo);
			edcInfo.get(edcNo).getCtx().getIsoMsg().set(48, tlv48.pack());

			// Send the message
			edcInfo.get(edcNo).setRecvFlag(false);
			edcInfo.get(edcNo).getChannel().send(edcInfo.get(edcNo).getCtx());
			edcInfo.get(edcNo).setConnTimes(edcInfo.get(edcNo).getConnTimes() + 1);
			totalConnNum.incrementAndGet();

			// Added at index connTimes - 1 while the lock is held, as for sales, so receive finds
			// it.
			TxnDetailInfo txnDetailInfo = new TxnDetailInfo();
			txnDetailInfo.setSendTime(System.currentTimeMillis());
			edcInfo.get(edcNo).getTxnInfo().add(txnDetailInfo);

		}

	}

	// Creates a new channel for the given EDC.
	protected void newConnection(int edcNo) {

		// Builds a replacement channel for one EDC with the same settings as
		// initConnectionEnvironment, and keeps that EDC's counters and timings as they were.
		InetSocketAddress address = new InetSocketAddress(connIP, connPort);

		// Initial parameter
		LMSContext context = new LMSContext();
		Properties tlvFields = new Properties();
		tlvFields.put("48",
				"FF21 FF22 FF23 FF24 FF25 FF26 FF27 FF28 FF29 FF2A FF2B FF2C FF2D FF2E FF2F FF31 FF34 FF35 FF44 FF45 FF46 FF47 FF48 FF49 FF4B FF4C FF51 FF52 FF53 FF54 FF55 FF56 FF61 FF62 FF63 FF64");
		tlvFields.put("58", "FF32 FF33 FF43 DF65 DF66");
		tlvFields.put("61", "FF36 FF38 FF3A FF3C FF3E FF41");
		tlvFields.put("62", "FF37 FF39 FF3B");
		tlvFields.put("63", "FF3D FF3F FF42");
		context.setTlvFields(tlvFields);
		context.setRcodeOk("0000");

		JobExecutor jobExecutor = new JobExecutor();
		TCPPackager packager = new TCPPackager();
		Bitmap2PackagerPoolableObjectFactory fact = new Bitmap2PackagerPoolableObjectFactory("config" + File.separator
			+ "loyalty" + File.separator + "isoconfig.xml");
		GenericObjectPool pool = new GenericObjectPool();

		TpduHeader tpduHeader = new TpduHeader();

		// Initial client channel
		TCPClientChannel client = new TCPClientChannel() {
			@Override
			protected void receiveChannel(Context ctx) {
				receive((LMSContext) ctx);
			}

			// A null socket channel reports false at once. Otherwise the call polls every second
			// until the socket is connected and open, and only then returns true, so the calling
			// thread blocks for as long as that takes.
			@Override
			public boolean isConnected(SocketChannel socketChl) {
				boolean ret = false;
				if (socketChl != null) {
					Socket socket = socketChl.socket();
					while (socket == null || !socket.isConnected() || socket.isClosed()) {
						ISOUtil.sleep(1000);
					}
					ret = true;
				}

				return ret;
			}
		};
		tpduHeader.setHeaderLength(7);
		tpduHeader.setWithTpduByteLength(true);
		tpduHeader.setDefaultTpduHex("0000000000");
		pool.setFactory(fact);
		pool.setMaxActive(10);
		pool.setMaxIdle(10);
		pool.setMinIdle(10);
		packager.setPool(pool);
		packager.setContext(context);
		packager.init();

		// Create and register the client for loyalty to sent the message
		String clientId = String.format("%dClient", edcNo);
		// edcInfo must already hold an entry at edcNo; only its channel reference is replaced.
		edcInfo.get(edcNo).setChannel(client);
		edcInfo.get(edcNo).getChannel().setId(clientId);
		edcInfo.get(edcNo).getChannel().setHeader(tpduHeader);
		edcInfo.get(edcNo).getChannel().setEndPoint(address);
		edcInfo.get(edcNo).getChannel().setPeriodReconnect(5000L);
		edcInfo.get(edcNo).getChannel().setPkger(packager);
		edcInfo.get(edcNo).getChannel().setJobExecutor(jobExecutor);

		edcInfo.get(edcNo).getChannel().startService();
		System.out.println("New edcDetailInfo.getChannel():" + edcInfo.get(edcNo).getChannel());

	}

	// just for sale transaction.
	protected void packSaleMsg() {
		// One timestamp serves all EDCs, so each first sale's period runs from the start of
		// packing and includes the time spent packing and sending to the EDCs before it.
		long firstSendTime = System.currentTimeMillis();
		for (int i = 0; i < edcNum; i++) {

			// Entry at index 0 for each EDC, added even when its channel is later skipped as not
			// ready.
			TxnDetailInfo txnDetailInfo = new TxnDetailInfo();
			txnDetailInfo.setSendTime(firstSendTime);
			edcInfo.get(i).getTxnInfo().add(txnDetailInfo);

			// Terminal and merchant ids use the same formats as the TB_TERM and TB_MERCH rows, and
			// receive matches on the terminal id.
			String termId = String.format("8%s%06d", apId, i + 1);
			String traceNo = String.format("%06d", Sequencer.get("Sale"));
			String merchId = String.format("8%s%013d", apId, i + 1);

			// Card number '168' + apId + a 14-digit index, 18 digits, e.g. '168100000000000001',
			// which hex2byte packs into 9 bytes for tag FF25.
			String cardNo = String.format("168%s%014d", apId, (i + 1));

			// Create the packet to send message
			Context ctx = edcInfo.get(i).getCtx();

			// A fresh TLV for each EDC; edcSend later edits only a few tags of the packed result
			// it reads back from field 48.
			BerTLV tlv48 = new BerTLV();

			tlv48.add(0xFF21, ISOUtil.hex2byte("7617")); // LMS Transaction
																// Code
			tlv48.add(0xFF22, ISOUtil.hex2byte("000001")); // Return Code
			tlv48.add(0xFF23, ISOUtil.hex2byte(issMemId)); // Member ID
			tlv48.add(0xFF25, ISOUtil.hex2byte(cardNo)); // Card No
			tlv48.add(0xFF26, ISOUtil.hex2byte("29991231")); // Expiry Date
			tlv48.add(0xFF27, ISOUtil.hex2byte("00000001")); // ICC Application
																// Transaction
																// Counter
			tlv48.add(0xFF28, ISOUtil.hex2byte("00000001")); // ICC Terminal
																// Transaction
																// Counter
			tlv48.add(0xFF29, ISOUtil.hex2byte("070101120000")); // LMS Transaction
																	// Date/Time
			tlv48.add(0xFF2B, ISOUtil.hex2byte("0000100000")); // LMS Transaction
																// Amount
			tlv48.add(0xFF2E, ISOUtil.hex2byte("0901")); // Currency Code
			tlv48.add(0xFF2F, ISOUtil.hex2byte("000000000001")); // LMS Invoice
																	// No
			tlv48.add(0xFF45, "C".getBytes()); // Transaction Type

			// Written into the EDC's own context, the same object edcSend sends and later reads
			// field 48 back from.
			ctx.getIsoMsg().set(0, "0200");
			ctx.getIsoMsg().set(3, "888888");
			ctx.getIsoMsg().set(11, traceNo);
			ctx.getIsoMsg().set(41, termId);
			ctx.getIsoMsg().set(42, merchId);
			ctx.getIsoMsg().set(48, tlv48.pack());

		}
	}

	/**
	 * Called by edcSend once every sale has been answered, so connTimes is txnNum for each EDC
	 * that sent all its sales. With txnNum 9 the counters become 10, invoice '000000000010', and
	 * FF34 ends in 1 (connTimes - txnNum + 1).
	 */
	protected void packCancelMsg() {
		long firstSendTime = System.currentTimeMillis();
		for (int i = 0; i < edcNum; i++) {
			TxnDetailInfo txnDetailInfo = new TxnDetailInfo();
			txnDetailInfo.setSendTime(firstSendTime);
			edcInfo.get(i).getTxnInfo().add(txnDetailInfo);

			String termId = String.format("8%s%06d", apId, i + 1);
			// Cancel-batch trace numbers come from a separate 'Cancel' sequence.
			String traceNo = String.format("%06d", Sequencer.get("Cancel"));
			String merchId = String.format("8%s%013d", apId, i + 1);

			String cardNo = String.format("168%s%014d", apId, (i + 1));

			String lmsInvoiceNo = String.format("%012d", edcInfo.get(i).getConnTimes() + 1);
			String iccAtc = String.format("%08d", (edcInfo.get(i).getConnTimes() + 1));
			String iccTp = String.format("%08d", (edcInfo.get(i).getConnTimes() + 1));
			String originalTxnArea = String.format("020076070000100000%012d", (edcInfo.get(i).getConnTimes() - txnNum
				+ 1));
			// Create the packet to send message
			Context ctx = edcInfo.get(i).getCtx();
			BerTLV tlv48 = new BerTLV();
			BerTLV tlv61 = new BerTLV();

			// Transaction code 7618 where the sale uses 7617; the other tags follow the sale
			// message, with FF34 added.
			tlv48.add(0xFF21, ISOUtil.hex2byte("7618")); // LMS Transaction
														// Code
			tlv48.add(0xFF22, ISOUtil.hex2byte("000001")); // Return Code
			tlv48.add(0xFF23, ISOUtil.hex2byte(issMemId)); // Member ID

			tlv48.add(0xFF25, ISOUtil.hex2byte(cardNo)); // Card No

			tlv48.add(0xFF26, ISOUtil.hex2byte("29991231")); // Expiry Date

			tlv48.add(0xFF27, ISOUtil.hex2byte(iccAtc)); // ICC Application
															// Transaction
															// Counter
			tlv48.add(0xFF28, ISOUtil.hex2byte(iccTp)); // ICC Terminal
														// Transaction Counter
			tlv48.add(0xFF29, ISOUtil.hex2byte("070101120000")); // LMS Transaction
																	// Date/Time
			tlv48.add(0xFF2B, ISOUtil.hex2byte("0000100000")); // LMS Transaction
																// Amount
			tlv48.add(0xFF2E, ISOUtil.hex2byte("0901")); // Currency Code

			tlv48.add(0xFF2F, ISOUtil.hex2byte(lmsInvoiceNo)); // LMS Invoice No
			tlv48.add(0xFF34, ISOUtil.hex2byte(originalTxnArea)); // Original Transaction
														// Area
			tlv48.add(0xFF45, "C".getBytes()); // Transaction Type

			tlv61.add(0xFF36, ISOUtil.hex2byte("0000000000000000000000000000000000000000"));

			// MTI 0200 and processing code 888888 are the same values the sale message uses.
			ctx.getIsoMsg().set(0, "0200");
			ctx.getIsoMsg().set(3, "888888");
			ctx.getIsoMsg().set(11, traceNo);
			ctx.getIsoMsg().set(41, termId);
			ctx.getIsoMsg().set(42, merchId);
			ctx.getIsoMsg().set(48, tlv48.pack());
		}
	}

	/**
	 * Builds a 0320 message with processing code 900000 and TLV data in fields 48, 61 and 62 for
	 * each EDC. It adds a timing entry first, as the other pack methods do, and draws trace
	 * numbers from the 'Advice' sequence.
	 */
	protected void packAdviceMsg() {
		long firstSendTime = System.currentTimeMillis();
		for (int i = 0; i < edcNum; i++) {
			TxnDetailInfo txnDetailInfo = new TxnDetailInfo();
			txnDetailInfo.setSendTime(firstSendTime);
			edcInfo.get(i).getTxnInfo().add(txnDetailInfo);

			String termId = String.format("8%s%06d", apId, i + 1);
			String traceNo = String.format("%06d", Sequencer.get("Advice"));
			String merchId = String.format("8%s%013d", apId, i + 1);

			String cardNo = String.format("168%s%014d", apId, (i + 1));
			// Invoice and counters derive from connTimes + 1, as in the cancel message.
			String lmsInvoiceNo = String.format("%012d", edcInfo.get(i).getConnTimes() + 1);
			String iccAtc = String.format("%08d", (edcInfo.get(i).getConnTimes() + 1));
			String iccTp = String.format("%08d", (edcInfo.get(i).getConnTimes() + 1));

			// Create the packet to send message
			Context ctx = edcInfo.get(i).getCtx();

			BerTLV tlv48 = new BerTLV();
			BerTLV tlv61 = new BerTLV();
			BerTLV tlv62 = new BerTLV();

			tlv48.add(0xFF21, ISOUtil.hex2byte("7207")); // LMS Transaction
															// Code
			tlv48.add(0xFF22, ISOUtil.hex2byte("000001")); // Return Code
			tlv48.add(0xFF23, ISOUtil.hex2byte(issMemId)); // Member ID
			tlv48.add(0xFF25, ISOUtil.hex2byte(cardNo)); // Card No

			tlv48.add(0xFF26, ISOUtil.hex2byte("29991231")); // Expiry Date
			tlv48.add(0xFF27, ISOUtil.hex2byte(iccAtc)); // ICC Application
															// Transaction
															// Counter
			tlv48.add(0xFF28, ISOUtil.hex2byte(iccTp)); // ICC Terminal
														// Transaction Counter
			tlv48.add(0xFF29, ISOUtil.hex2byte("070101120000")); // LMS Transaction
																	// Date/Time

			tlv48.add(0xFF2F, ISOUtil.hex2byte(lmsInvoiceNo)); // LMS Invoice No
			tlv48.add(0xFF45, "C".getBytes()); // Transaction Type

			tlv48.add(0xFF4C, "1".getBytes());

			tlv61.add(0xFF36, ISOUtil.hex2byte("0000100000000010000000001000000000100000"));

			tlv61.add(0xFF38,
					ISOUtil.hex2byte("000010000000001000000000100000000010000029991231299912312999123129991231"));

			tlv62.add(0xFF37,
					ISOUtil.hex2byte("620000000107010109123100001000620000000207010109123100001000620000000307010109123100001000"));

			// MTI 0320 and processing code 900000 set this message apart from the 0200 sale and
			// cancel messages.
			ctx.getIsoMsg().set(0, "0320");
			ctx.getIsoMsg().set(3, "900000");
			ctx.getIsoMsg().set(11, traceNo);
			ctx.getIsoMsg().set(41, termId);
			ctx.getIsoMsg().set(42, merchId);
			ctx.getIsoMsg().set(48, tlv48.pack());
			ctx.getIsoMsg().set(61, tlv61.pack());
			ctx.getIsoMsg().set(62, tlv62.pack());
		}
	}

	/**
	 * Writes a detail file and a statistics file for each of Sale, Cancel and Advice under
	 * OnlineStressReport/<type>/Detail and .../Statistics. It then stops every channel, waits 5
	 * seconds and exits the JVM, so it never returns. The folders are made first; a file that
	 * cannot be written fails with an IOException, which is printed before the next file is tried.
	 */
	protected void generateStressReport() {
		System.out.println("===================================================");
		System.out.println("**********   Generate Stress Report    ************");
		System.out.println("===================================================");
		// The same two file names are used inside each type's Detail and Statistics folder;
		// FileWriter overwrites any file from an earlier run.
		String detailFileName = "Online_Stress_Report_Detail.log";
		String statisticsFileName = "Online_Stress_Report_Statistics.log";

		FileWriter outputDetailReport;
		FileWriter outputStatisticsReport;
		double totalTxnTime = 0;
		// Folders are created first; mkdirs leaves existing ones as they are.
		for (String type : new String[] { "Sale", "Cancel", "Advice" }) {
			new File(ONLINE_STRESS_REPORT_DIR + File.separator + type + File.separator + "Detail").mkdirs();
			new File(ONLINE_STRESS_REPORT_DIR + File.separator + type + File.separator + "Statistics").mkdirs();
		}

		// Generate the detail for sale transaction
		try {
			long tmp;
			long max = 0;
			// min starts at Integer.MAX_VALUE so that the first period read replaces it.
			long min = Integer.MAX_VALUE;
			long edcMax = 0;
			long edcMin = Integer.MAX_VALUE;

			// Output the detail
			outputDetailReport = new FileWriter(ONLINE_STRESS_REPORT_DIR + File.separator + "Sale"
				+ File.separator + "Detail" + File.separator + detailFileName);

			for (int i = 0; i < edcNum; i++) {

				String writeString = String.format("\nEDC[%04d]\n", i + 1);
				outputDetailReport.write(writeString);
				long totalEdcTime = 0;
				edcMax = 0;
				edcMin = Integer.MAX_VALUE;

				// Reads txnInfo indices 0 to realTxnNum - 1, the sale entries. Each must exist, or
				// get throws IndexOutOfBoundsException, which the IOException handler does not
				// catch.
				for (int j = 0; j < realTxnNum; j++) {
					tmp = edcInfo.get(i).getTxnInfo().get(j).getPeriod();
					edcMax = edcMax < tmp ? tmp : edcMax;
					edcMin = edcMin > tmp ? tmp : edcMin;
					totalEdcTime += tmp;
					totalTxnTime += tmp;
					// %08d pads the period, e.g. 35 ms prints as 00000035.
					writeString = String.format("   TXN[%03d] cost time: %08d ms\n", j + 1, tmp);
					outputDetailReport.write(writeString);
				}

				outputDetailReport.write("   -------------------------------\n");
				// The average is computed in double: three sales of 10, 20 and 30 ms give
				// 20.000000.
				writeString = String.format("   EDC[%04d] average time: %f ms\n", i + 1, totalEdcTime
					/ (double) realTxnNum);
				outputDetailReport.write(writeString);
				writeString = String.format("   EDC[%04d] max     time: %f ms\n", i + 1, (double) edcMax);
				outputDetailReport.write(writeString);
				writeString = String.format("   EDC[%04d] min     time: %f ms\n", i + 1, (double) edcMin);
				outputDetailReport.write(writeString);

				// Overall max and min across EDCs are taken from each EDC's own extremes.
				max = max < edcMax ? edcMax : max;
				min = min > edcMin ? edcMin : min;
			}
			outputDetailReport.write("=========================================\n");

			String writeString = String.format("EDC max time: %f ms\n", (double) max);
			outputDetailReport.write(writeString);
			writeString = String.format("EDC min time: %f ms\n", (double) min);
			outputDetailReport.write(writeString);

			outputDetailReport.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Output the statistics
		try {
			outputStatisticsReport = new FileWriter(ONLINE_STRESS_REPORT_DIR + File.separator + "Sale"
				+ File.separator + "Statistics" + File.separator + statisticsFileName);
			// The value written is the mean period in ms over all edcNum * realTxnNum sales; the
			// int denominator becomes a double because totalTxnTime is a double.
			String writeString = String.format("Total receive transaction numbers: %f\n", totalTxnTime
				/ (edcNum * realTxnNum));
			outputStatisticsReport.write(writeString);
			outputStatisticsReport.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Generate the detail for cancel transaction
		totalTxnTime = 0;
		// totalTxnTime was reset just above, so the cancel mean covers cancels only.
		try {
			long tmp;
			// Output the detail
			outputDetailReport = new FileWriter(ONLINE_STRESS_REPORT_DIR + File.separator + "Cancel"
				+ File.separator + "Detail" + File.separator + detailFileName);

			for (int i = 0; i < edcNum; i++) {
				String writeString = String.format("EDC[%04d]\n", i + 1);
				outputDetailReport.write(writeString);

				long totalEdcTime = 0;

				// Cancel entries follow the sales in each list, at indices realTxnNum to
				// realTxnNum + cancelTxnNum - 1, and are numbered from 1 in the output.
				for (int j = realTxnNum; j < realTxnNum + cancelTxnNum; j++) {
					tmp = edcInfo.get(i).getTxnInfo().get(j).getPeriod();
					totalEdcTime += tmp;
					totalTxnTime += tmp;
					writeString = String.format("   TXN[%03d] cost time: %08d ms\n", j + 1 - realTxnNum, tmp);
					outputDetailReport.write(writeString);
				}
				writeString = String.format("   EDC[%04d] average time: %f ms\n", i + 1, totalEdcTime
					/ (double) cancelTxnNum);
				outputDetailReport.write(writeString);
			}

			outputDetailReport.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Output the statistics
		try {
			outputStatisticsReport = new FileWriter(ONLINE_STRESS_REPORT_DIR + File.separator + "Cancel"
				+ File.separator + "Statistics" + File.separator + statisticsFileName);
			// Mean cancel period; with cancelTxnNum 0 the division is 0.0 / 0, which writes NaN
			// instead of throwing.
			String writeString = String.format("Total receive transaction numbers: %f\n", totalTxnTime
				/ (edcNum * cancelTxnNum));
			outputStatisticsReport.write(writeString);
			outputStatisticsReport.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Generate the detail for upload transaction
		totalTxnTime = 0;
		try {
			// Output the detail
			outputDetailReport = new FileWriter(ONLINE_STRESS_REPORT_DIR + File.separator + "Advice"
				+ File.separator + "Detail" + File.separator + detailFileName);

			for (int i = 0; i < edcNum; i++) {
				String writeString = String.format("EDC[%04d]\n", i + 1);
				outputDetailReport.write(writeString);

				// The third slice, after sales and cancels; with uploadTxnNum 0 the loop body
				// never runs and the file holds only the EDC headers.
				for (int j = realTxnNum + cancelTxnNum; j < realTxnNum + cancelTxnNum + uploadTxnNum; j++) {
					totalTxnTime += edcInfo.get(i).getTxnInfo().get(j).getPeriod();
					writeString = String.format("   TXN[%03d] cost time: %08d ms\n", j + 1
						- (realTxnNum + cancelTxnNum), edcInfo.get(i).getTxnInfo().get(j).getPeriod());
					outputDetailReport.write(writeString);
				}
			}

			outputDetailReport.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Output the statistics
		try {
			outputStatisticsReport = new FileWriter(ONLINE_STRESS_REPORT_DIR + File.separator + "Advice"
				+ File.separator + "Statistics" + File.separator + statisticsFileName);
			// With the default uploadTxnNum 0 this is 0.0 / 0.0, so NaN is written.
			String writeString = String.format("Total receive transaction numbers: %f\n", totalTxnTime
				/ (edcNum * uploadTxnNum));
			outputStatisticsReport.write(writeString);
			outputStatisticsReport.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("");
		System.out.println("===> Finish!");
		System.out.println("");

		// Disconnect all connections
		for (int k = 0; k < edcNum; k++) {
			// Stops every EDC's channel once all report files have been attempted.
			edcInfo.get(k).getChannel().stopService();
		}
		// Gives the channels 5 seconds after stopService before the process ends.
		ISOUtil.sleep(5000);

		// Ends the whole process, so callers such as receive never get control back.
		System.exit(0);
	}

	/**
	 * Bulk-inserts customers with ids prefix + a 38-digit (i + 1), for i from fromIdx up to endIdx
	 * - 1; a null prefix becomes '66'. It uses the static conn and the static regionId, so the
	 * properties file plays no part.
	 */
	public static void insertTbCust(long fromIdx, long endIdx, String input) throws SQLException {
		String sqlCmd = null;
		String prefix = input;
		if (prefix == null) {
			prefix = "66";
		}
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			for (long i = fromIdx; i < endIdx; i++) {
				// prefix is placed in the format pattern itself, so it must not contain a %
				// character.
				sqlCmd = String
						.format("INSERT INTO TB_CUST "
								+ "(REGION_ID, CUST_ID, CUST_LEVEL) VALUES ('%s', '"+prefix+"%038d', 'M')",
								regionId, (i + 1));
				stmt.addBatch(sqlCmd);
				// Flushes and commits whenever i is a multiple of 100, including i = 0. With
				// fromIdx 0 and endIdx 10 that is one row here and nine in the finally block.
				if (i % 100 == 0) {
					stmt.executeBatch();
					conn.commit();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			if (stmt != null) {
				// The finally block runs the rest of the batch and commits, also when an exception
				// is on its way out.
				stmt.executeBatch();
			}
			conn.commit();
		}
	}

	/**
	 * Same batching as the static insertTbCust. CARD_NO and CREDIT_CARD_NO are prefix + 14 digits,
	 * and CUST_ID and ASSOCIATOR_ID are prefix + 38 digits, so card i points at the customer the
	 * other method inserts for the same i and prefix; prefix '66' and i 0 give card
	 * '6600000000000001'.
	 */
	public static void insertTbCard(long fromIdx, long endIdx, String input) throws SQLException {
		String sqlCmd = null;
		String prefix = input;
		if (prefix == null) {
			prefix = "66";
		}
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			for (long i = fromIdx; i < endIdx; i++) {
				sqlCmd = String
						.format("INSERT INTO TB_CARD "
								+ "(REGION_ID, MEM_ID, CUST_ID, ASSOCIATOR_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS) VALUES "
								+ "('%s', '%s', '"+prefix+"%038d', '"+prefix+"%038d', '%s', '"+prefix+"%014d', '29991231', '"+prefix+"%014d', '29991231', '1', 'P', 'V', '888888888', '3')", regionId, issMemId, (i + 1), (i + 1), cardProduct,
								(i + 1), (i + 1));
				stmt.addBatch(sqlCmd);
				if (i % 100 == 0) {
					stmt.executeBatch();
					conn.commit();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Commit the insertion
			if (stmt != null) {
				stmt.executeBatch();
			}
			conn.commit();
		}
	}

	public static void main(String[] argv) throws Exception {
		// insmaster, in any letter case, inserts ten customers and ten cards with prefix 66 and
		// ids ending 1 to 10, using the static defaults, since initEnvValue is not called on this
		// path.
		if (argv.length > 0 && argv[0].equalsIgnoreCase("insmaster")) {
			insertTbCust(0, 10, "66");
			System.out.println("finish insertTbCust ");

			insertTbCard(0, 10, "66");
			System.out.println("finish insertTbCard ");

		} else {
			// The constructor runs the full test; once it returns, further sends happen only in
			// receive, called from the channels.
			new EdcSimulator();
		}
	}
}
