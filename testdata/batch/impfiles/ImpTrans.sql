-- ImpTrans example on the online server's example (config/loyalty/example.sql: card 6600000000000001
-- of member 10000001 holding host points 3000000001, merchant 100000000000001 / terminal 10000001, award
-- campaign 100000000001: a point per 100): BATCH_20240315.txt (copied to batch.work.dir/impfiles/) is
-- registered in TB_INCTL (WORK_FLAG 1) by the job, as TB_FILE_INFO's pattern matches it. File code 05 is
-- a sale (P_CODE 7647, txn 8807). One TB_TERM_BATCH (TXN_SRC B) is written; the sales of 500 and 1200 go
-- through the campaign engine into TB_TRANS / TB_TRANS_DTL (5 and 12 points), TB_CARD_BAL (host
-- points: no TB_BAL_UPDATE); line 3's card is unknown (2710), line 4's file code 99 too (2710), line 5 has no
-- amount (2708).
RUNSCRIPT FROM 'config/loyalty/example.sql' CHARSET 'UTF-8';
DELETE FROM TB_FILE_INFO WHERE FILE_NAME = 'BATCH';
INSERT INTO TB_FILE_INFO (FILE_NAME, IN_OUT, LOCAL_PATH, FILE_NAME_PATTERN) VALUES ('BATCH', 'I', 'impfiles', 'BATCH_\d{8}\.txt');
DELETE FROM TB_INCTL WHERE FILE_NAME = 'BATCH';
DELETE FROM TB_INCTL_ERR WHERE FULL_FILE_NAME = 'BATCH_20240315.txt';
DELETE FROM TB_FILE_CODE WHERE FILE_CODE IN ('05', '99');
INSERT INTO TB_FILE_CODE (FILE_CODE, ONUS_FLAG, P_CODE) VALUES ('05', 'A', '7647');
DELETE FROM TB_TXN_DEF WHERE TXN_CODE = '8807';
INSERT INTO TB_TXN_DEF (TXN_CODE, SIGN, SUM_TYPE) VALUES ('8807', 'P', 'A');
DELETE FROM TB_TRANS WHERE CARD_NO = '6600000000000001';
DELETE FROM TB_TRANS_DTL WHERE CARD_NO = '6600000000000001';
DELETE FROM TB_TERM_BATCH WHERE INFILE = 'BATCH_20240315.txt';
