-- ImpHolder example: HOLDER_20240315.txt (copied to batch.work.dir/impfiles/) is registered in
-- TB_INCTL (WORK_FLAG 1) by the job, as TB_FILE_INFO's pattern matches it. Customer ids are region (8
-- characters) + customer id: R0000001/C0000001 is inserted, the existing R0000001/C0000002 gets level B
-- and income 80000; line 3 has a bad birthday (2709), line 4 no customer id (2708), line 5 a bad income
-- (2709).
DELETE FROM TB_FILE_INFO WHERE FILE_NAME = 'HOLDER';
INSERT INTO TB_FILE_INFO (FILE_NAME, IN_OUT, LOCAL_PATH, FILE_NAME_PATTERN) VALUES ('HOLDER', 'I', 'impfiles', 'HOLDER_\d{8}\.txt');
DELETE FROM TB_INCTL WHERE FILE_NAME = 'HOLDER';
DELETE FROM TB_INCTL_ERR WHERE FULL_FILE_NAME = 'HOLDER_20240315.txt';
DELETE FROM TB_CUST WHERE REGION_ID = 'R0000001';
INSERT INTO TB_CUST (REGION_ID, CUST_ID, CUST_LEVEL, GENDER, ANNUAL_INCOME) VALUES ('R0000001', 'C0000002', 'A', 'F', 60000);
