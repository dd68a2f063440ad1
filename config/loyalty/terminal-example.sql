-- Seed rows for the terminal's own transactions (config/loyalty/terminal.xml) and their messages
-- in testdata/loyalty/ (BatchUpload*, ParametersDownload*, BlacklistDownload*, Settlement*,
-- SamLogon*). Load after config/loyalty/example.sql (its member 10000001, merchant
-- 100000000000001, terminal 10000001 and card 6600000000000001); loading it again resets them:
--   java -cp "target/classes:target/lib/*" org.h2.tools.RunScript -user sa \
--       -url "jdbc:h2:./data/loyalty;MODE=Oracle;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE" -script config/loyalty/terminal-example.sql
-- Parameter version 000001 of the terminal: 3 records (E1 batch number and E2 host date-time
-- filled by the host, C1 the store name). Blacklist version 000001 of acquirer 10000001: 2 cards.

DELETE FROM TB_RCODE WHERE RCODE IN ('1191', '1911', '1941', '1991', '1992');
INSERT INTO TB_RCODE (RCODE, RESP_CODE) VALUES ('1191', '96'), ('1911', '95'), ('1941', '63'),
    ('1991', '25'), ('1992', '94');
-- an advice whose original was missing (1824) is replayed by the batch (ProcOnlTxnErr)
UPDATE TB_RCODE SET ERR_HANDLE_FLAG = '1' WHERE RCODE = '1824';

DELETE FROM TB_TERM_PAR_VER WHERE MERCH_ID = '100000000000001' AND TERM_ID = '10000001';
INSERT INTO TB_TERM_PAR_VER (MERCH_ID, TERM_ID, VERNO, RECNO, TAG, SERNO, VALUE, STATUS) VALUES
    ('100000000000001', '10000001', '000001', '0001', 'DFE1', '01', NULL, '0'),
    ('100000000000001', '10000001', '000001', '0002', 'DFE2', '01', NULL, '0'),
    ('100000000000001', '10000001', '000001', '0003', 'DFC1', '01', 'Example store', '0');
DELETE FROM TB_TERM_PAR_DOWNLOAD WHERE TERM_ID = '10000001';
DELETE FROM TB_TERM_PAR_LOG WHERE TERM_ID = '10000001';

DELETE FROM TB_BLACKLIST_VER WHERE ACQ_MEM_ID = '10000001';
INSERT INTO TB_BLACKLIST_VER (ACQ_MEM_ID, BLACK_VER, BLACK_SDATE, BLACK_EDATE, TTL_REC)
    VALUES ('10000001', '000001', '20260101', '20991231', 2);
DELETE FROM TB_BLACKLIST_DTL WHERE ACQ_MEM_ID = '10000001';
INSERT INTO TB_BLACKLIST_DTL (ACQ_MEM_ID, BLACK_VER, RECNO, CARD_NO, EXPIRY_DATE) VALUES
    ('10000001', '000001', 1, '6600000000000098', '20991231'),
    ('10000001', '000001', 2, '6600000000000099', '20991231');
DELETE FROM TB_BLACKLIST_DOWNLOAD WHERE TERM_ID = '10000001';

-- the terminal's settlements, uploads and logons
DELETE FROM TB_TERM_BATCH WHERE TERM_ID = '10000001';
DELETE FROM TB_MANAG_TXN WHERE TERM_ID = '10000001';
DELETE FROM TB_UPLOAD_TXN WHERE TERM_ID = '10000001';
DELETE FROM TB_UPLOAD_TXN_DTL WHERE CARD_NO = '6600000000000001';
DELETE FROM TB_UPLOAD_TXN_ERR WHERE TERM_ID = '10000001';
UPDATE TB_TERM SET SAM_ID = NULL WHERE TERM_ID = '10000001';
