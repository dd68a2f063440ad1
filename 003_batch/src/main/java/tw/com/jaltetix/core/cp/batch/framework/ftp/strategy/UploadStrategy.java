/*
 * Builds the list of upload jobs for one FTP configuration and batch date, then pushes each file
 * to a remote server over plain FTP, SFTP or FTPS. Each getTransferFileInfos overload reads the
 * matching output-control rows, splits the configured remote path on semicolons and expands every
 * path into TransferFileInfo entries: one per member row, one per personalization-factory row, or
 * one with marker text filled from the control row. The transfer overloads take one entry at a
 * time, create the remote directory chain when the working directory cannot be entered, upload
 * under the same file name and then check the connector's reply code. The delete overloads remove
 * a remote file by the entry's path and name. All three protocol variants share the same
 * path-building helpers and the single upload direction field, which is assigned only through its
 * setter.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.info.TbPersoFactoryInfo;
import tw.com.jaltetix.service.db.mgr.TbMemberMgr;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;
import tw.com.jaltetix.service.db.mgr.TbPersoFactoryMgr;

/**
 * Upload side of TransferStrategy; the one mutable field means a shared instance reports whichever
 * direction was set last.
 */
public class UploadStrategy implements TransferStrategy
{

    /**
     * Each upload and delete logs its file name and paths here, and the SFTP variant also logs
     * every directory it creates.
     */
    private static final Logger LOG = Logger.getLogger(UploadStrategy.class);

    /**
     * Reply code that FTP and FTPS uploads must end with; 226 is the standard FTP reply for a
     * completed data transfer, and any other code makes transfer throw.
     */
    private static final int FTP_SUCCESS_TRANSFER_REPLY_CODE = 226;
    /**
     * Reply code the SFTP connector must report after put; the FTP code above is not used on this
     * path.
     */
    private static final int SFTP_SUCCESS_TRANSFER_REPLY_CODE = 0;
    
    //替換字串之正規表示式
    private static final String MEMBER_GROUP_REPLACE_MARK_PATTERN = "22222";
    /**
     * Marker that getReplacePath swaps for the control row's MemId; like the other two markers it
     * holds only digits, so as a replaceFirst regex it matches itself literally.
     */
    private static final String MEMBER_REPLACE_MARK_PATTERN = "00000000";
    /**
     * Marker swapped for the control row's MerchId; only its first occurrence in a path is
     * replaced.
     */
    private static final String MERCH_REPLACE_MARK_PATTERN = "111111111111111";
    
    //上傳方向
    private String uplaodDirection;

    //替換字串
    private static final String ALLMEMBER = "ALLMEMBER";
    /**
     * Remote-path token for the factory branch, replaced by the RemoteFolder of each
     * TbPersoFactory row found from the file name. ALLMEMBER is tested first, so a path holding
     * both tokens takes the member branch.
     */
    private static final String PERSO_FACTORY_RREMOTE = "PERSO_FACTORY";
    
    /**
     * Reports the value given to setUplaodDirection; it is null until the setter has been called.
     */
    @Override
    public String getTransferDirction()
    {
        return this.uplaodDirection;
    }

    /**
     * FTP variant. The result has one entry per control row, per remote path, per expanded target,
     * e.g. two control rows and a remote path 'a;b' without tokens give four entries.
     */
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,FTPUtil ftpConnector)   throws Exception
    {
        List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
        // Only rows matching the configured file name, the batch date and work flag 3 are loaded;
        // with none, an empty list is returned.
        List<TbOutctlInfo> outControls = getOutControls(conn, batchDate, ftpInfo);
        
        for(TbOutctlInfo outControl : outControls)
        {
            // Local directory under the batch temp directory; separatorsToSystem converts the
            // slashes to the platform separator, and the trailing separator lets the file name be
            // appended directly.
            String localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");
            String remotePathGroup = ftpInfo.getRemotePath();
            // Each semicolon-separated part is a separate target, e.g. '/in;/bak' uploads the same
            // file to both; a null remote path would make split throw a NullPointerException.
            String remotePaths[]  = remotePathGroup.split(";");
            
            for(String remotePath : remotePaths){
                //取得pattern是否與remotePath符合
                if(remotePath.contains(UploadStrategy.ALLMEMBER)){
                    //取得會員資料
                    List<TbMemberInfo> memberInfos = getMemberInfos(conn);
                    
                    // Member rows are queried again for every control row and path; an empty
                    // result adds no entry for this path.
                    for(TbMemberInfo member:memberInfos){
                        // Example: '/out/ALLMEMBER' with MemGroupId G1 and MemId M1 becomes
                        // '/out/G1/M1/'; every occurrence of the token is replaced.
                        String newPath= remotePath.replaceAll(UploadStrategy.ALLMEMBER, member.getMemGroupId() + "/"
                                  + member.getMemId() + "/");
                     
                        TransferFileInfo transferFileInfo = new TransferFileInfo();
                        transferFileInfo.setRemotePath(newPath);
                       
                        // Every entry's remote path ends with a slash after this step, e.g. '/out'
                        // becomes '/out/', so it can be used as a directory.
                        if(!transferFileInfo.getRemotePath().endsWith("/")) {
                            transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                        }
                        
                        // Member targets keep the unchanged local directory, so all members
                        // receive the same local file.
                        transferFileInfo.setLocalPath(localPath);
                        transferFileInfo.setName(outControl.getFullFileName());
                        // File.length() returns 0 for a missing file, so a size of 0 can mean the
                        // local file was not found rather than that it is empty.
                        transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                        transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                        transferFileInfos.add(transferFileInfo);
                    }
                }else if(remotePath.contains(UploadStrategy.PERSO_FACTORY_RREMOTE))
                {

                    // Characters at index 3 and 4 of the file name form the factory id, e.g.
                    // 'ABC07X.TXT' gives '07'; a name shorter than five characters throws
                    // StringIndexOutOfBoundsException.
                    String persoFactoryID = outControl.getFullFileName().substring(3, 5);
                    
                    // Each matching factory row yields one entry; with no match this path adds
                    // nothing.
                    List<TbPersoFactoryInfo> tbPersoFactoryInfos = getTbPersoFactoryInfos(persoFactoryID, conn);
                    
                    for(TbPersoFactoryInfo persoFactoryInfo : tbPersoFactoryInfos)
                    {
                        // Example: '/perso/PERSO_FACTORY' with RemoteFolder F7 becomes
                        // '/perso/F7/'.
                        String newPath = remotePath.replaceAll(UploadStrategy.PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder() + "/");
                        TransferFileInfo transferFileInfo = new TransferFileInfo();
                        transferFileInfo.setRemotePath(newPath);
                       
                        if(!transferFileInfo.getRemotePath().endsWith("/")) {
                            transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                        }
                        
                        // The token is also replaced in the local directory, so a LocalPath that
                        // contains PERSO_FACTORY reads the file from that factory's folder;
                        // without the token the local path stays as built.
                        transferFileInfo.setLocalPath(localPath.replaceAll(UploadStrategy.PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder() + "/"));
                        transferFileInfo.setName(outControl.getFullFileName());
                        transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                        transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                        transferFileInfos.add(transferFileInfo);
                    }
                    
                }else{
                    TransferFileInfo transferFileInfo = new TransferFileInfo();
                    // Fills the group, member and MerchId markers from this control row, e.g.
                    // '/up/22222/00000000' with group G1 and member M1 gives '/up/G1/M1' before
                    // the slash is appended.
                    transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl));
                    
                    if(!transferFileInfo.getRemotePath().endsWith("/")) {
                        transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                    }
                    
                    // Markers in the local directory are filled the same way, so a local layout
                    // split by member matches the remote one.
                    transferFileInfo.setLocalPath(getReplacePath(localPath, outControl));
                    transferFileInfo.setName(outControl.getFullFileName());
                    transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                    transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                    transferFileInfos.add(transferFileInfo);
                }
            }
        }
        // Entries are ordered by control row, then remote path, then member or factory row.
        return transferFileInfos;
    }
    
    /**
     * 從DB裡查詢會員資料
     * 
     * @param conn
     * @return
     * @throws SQLException
     */
    private List<TbMemberInfo> getMemberInfos(Connection conn)  throws SQLException {
        // 取得會員資料
        Vector<TbMemberInfo> memberInfos = new Vector<TbMemberInfo>();
        TbMemberMgr memberMgr = new TbMemberMgr(conn);
        // The rows returned for an empty condition string are collected into the Vector, which is
        // returned as a List.
        memberMgr.queryMultiple("", memberInfos);
        return memberInfos;
    }

    
    private List<TbPersoFactoryInfo> getTbPersoFactoryInfos(String persoFactoryID, Connection conn)  throws SQLException
    {
        Vector<TbPersoFactoryInfo> factoryInfos = new Vector<TbPersoFactoryInfo>();
        TbPersoFactoryMgr factoryMgr = new TbPersoFactoryMgr(conn);
        // Single quotes in the id are doubled before it goes into the SQL literal, e.g. A'B
        // becomes A''B, so the id stays inside the quoted value.
        factoryMgr.queryMultiple("PERSO_FACTORY_ID = '" + persoFactoryID.replace("'", "''") + "'", factoryInfos);
        return factoryInfos;
    }

    /**
     * Uploads one entry over FTP; the method throws unless the last reply is 226, so the caller
     * sees a failure per file.
     */
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,FTPUtil ftpConnector, TransferFileInfo transferFileInfo) throws Exception
    {
        // A failed change of directory is treated as a missing remote folder, and the folder chain
        // is created before put.
        if(!ftpConnector.ftpClient.changeWorkingDirectory(transferFileInfo.getRemotePath()))
        {
            makeRemoveDirectory(ftpConnector,transferFileInfo);
        } 
        // The local and remote file names are the same; the reply code checked below comes from
        // this put.
        ftpConnector.put(transferFileInfo.getLocalPath(),transferFileInfo.getRemotePath(),transferFileInfo.getName(),transferFileInfo.getName());
        LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
        // The server's reply text is logged before the code is checked, so a failed upload still
        // leaves its reply in the log.
        LOG.info("reply: " + ftpConnector.getReplyString());
        
        if (UploadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpConnector.getReplyCode())
        {
            // The Exception carries both the expected and the actual code.
            throw new Exception("reply code must be:" + UploadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpConnector.getReplyCode());
        }
        
    }

    
    /**
     * 創建資料夾
     * 
     * @param ftpConnector
     * @param transferFileInfo
     * @throws Exception 
     */
    private void makeRemoveDirectory(FTPUtil ftpConnector,
            TransferFileInfo transferFileInfo) throws Exception {
        // Backslashes become slashes so the path splits the same way whichever separator it was
        // built with.
        String path = transferFileInfo.getRemotePath().replace('\\', '/');
        String[] tokens = path.split("/");
        String currDir = "/";
        // makeDirectory is sent for every growing prefix of the path and its result is not
        // checked, so directories that already exist are requested again.
        for (int i = 0; i<tokens.length;i++){
            currDir += tokens[i]+"/";
            ftpConnector.ftpClient.makeDirectory(currDir);
        }
                
    }

    /**
     * Removes the file with this entry's name from its remote directory; the log line is written
     * only if delete returns without throwing.
     */
    @Override
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,FTPUtil ftpConnector, TransferFileInfo transferFileInfo) throws Exception
    {
        ftpConnector.delete(transferFileInfo.getRemotePath(),transferFileInfo.getName());
        LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
    }

    /**
     * SFTP variant; it builds entries exactly as the FTP variant does, and the connector is not
     * used while building them.
     */
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection conn,
            String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            SFTPUtil ftpConnector) throws Exception {
        List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
        List<TbOutctlInfo> outControls = getOutControls(conn, batchDate, ftpInfo);
        
        for(TbOutctlInfo outControl : outControls)
        {
            String localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");
            String remotePathGroup = ftpInfo.getRemotePath();
            String remotePaths[]  = remotePathGroup.split(";");
            
            for(String remotePath : remotePaths){
                //取得pattern是否與remotePath符合
                if(remotePath.contains(UploadStrategy.ALLMEMBER)){
                    //取得會員資料
                    List<TbMemberInfo> memberInfos = getMemberInfos(conn);
                    
                    for(TbMemberInfo member:memberInfos){
                        String newPath= remotePath.replaceAll(UploadStrategy.ALLMEMBER, member.getMemGroupId() + "/"
                                  + member.getMemId() + "/");
                     
                        TransferFileInfo transferFileInfo = new TransferFileInfo();
                        transferFileInfo.setRemotePath(newPath);
                       
                        if(!transferFileInfo.getRemotePath().endsWith("/")) {
                            transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                        }
                        
                        transferFileInfo.setLocalPath(localPath);
                        transferFileInfo.setName(outControl.getFullFileName());
                        transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                        transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                        transferFileInfos.add(transferFileInfo);
                    }
                }else if(remotePath.contains(UploadStrategy.PERSO_FACTORY_RREMOTE))
                {

                    // Same factory id rule: characters at index 3 and 4 of the file name.
                    String persoFactoryID = outControl.getFullFileName().substring(3, 5);
                    
                    List<TbPersoFactoryInfo> tbPersoFactoryInfos = getTbPersoFactoryInfos(persoFactoryID, conn);
                    
                    for(TbPersoFactoryInfo persoFactoryInfo : tbPersoFactoryInfos)
                    {
                        // Every occurrence of the factory token is replaced by the folder plus a
                        // slash.
                        String newPath = remotePath.replaceAll(UploadStrategy.PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder() + "/");
                        TransferFileInfo transferFileInfo = new TransferFileInfo();
                        transferFileInfo.setRemotePath(newPath);
                       
                        if(!transferFileInfo.getRemotePath().endsWith("/")) {
                            transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                        }
                        
                        transferFileInfo.setLocalPath(localPath.replaceAll(UploadStrategy.PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder() + "/"));
                        transferFileInfo.setName(outControl.getFullFileName());
                        transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                        transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                        transferFileInfos.add(transferFileInfo);
                    }
                    
                }else{
                    TransferFileInfo transferFileInfo = new TransferFileInfo();
                    // Marker filling follows getReplacePath, first occurrence of each marker only.
                    transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl));
                    
                    if(!transferFileInfo.getRemotePath().endsWith("/")) {
                        transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                    }
                    
                    transferFileInfo.setLocalPath(getReplacePath(localPath, outControl));
                    transferFileInfo.setName(outControl.getFullFileName());
                    transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                    transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                    transferFileInfos.add(transferFileInfo);
                }
            }
        }
        return transferFileInfos;
    }

    /**
     * Uploads one entry over SFTP; an unreachable directory is logged as a warning and created,
     * then the connector's reply code must be 0 or an Exception is thrown.
     */
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            SFTPUtil ftpConnector, TransferFileInfo transferFileInfo) throws Exception {
        if(!ftpConnector.changeWorkingDirectory(transferFileInfo.getRemotePath()))
        {
            LOG.warn("file is not exist: " + transferFileInfo.getRemotePath());
            makeRemoveDirectory(ftpConnector,transferFileInfo);
        }
        // Same name for the local and remote file, as in the FTP variant.
        ftpConnector.put(transferFileInfo.getLocalPath(),transferFileInfo.getRemotePath(),transferFileInfo.getName(),transferFileInfo.getName());
        LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
        LOG.info("reply: " + ftpConnector.getReplyString());
        
        // The reply code read here is the one the connector holds after put.
        if (UploadStrategy.SFTP_SUCCESS_TRANSFER_REPLY_CODE != ftpConnector.getReplyCode())
        {
            throw new Exception("reply code must be:" + UploadStrategy.SFTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpConnector.getReplyCode());
        }
    }
    
    /**
     * 創建資料夾
     * 
     * @param ftpConnector
     * @param transferFileInfo
     * @throws Exception 
     */
    private void makeRemoveDirectory(SFTPUtil ftpConnector,
            TransferFileInfo transferFileInfo) throws Exception {
        // Backslashes are normalized before splitting, as in the FTP helper.
        String path = transferFileInfo.getRemotePath().replace('\\', '/');
        String[] tokens = path.split("/");
        String currDir = "/";
        // Starting at index 1 skips the empty token before the leading slash, e.g. '/a/b/' splits
        // to '', 'a', 'b' and yields '/a/' then '/a/b/'.
        for (int i = 1; i<tokens.length;i++){
            currDir += tokens[i]+"/";
            // A level is created only when the connector cannot change into it, so existing levels
            // are left alone and only created ones are logged.
            if(!ftpConnector.changeWorkingDirectory(currDir)){
                LOG.info("makeDirectory: [" + currDir + "]");
                ftpConnector.makeDirectory(currDir);
            }
        }
    }

    /**
     * Removes the remote file for this entry over SFTP and logs it once delete has returned.
     */
    @Override
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            SFTPUtil ftpConnector, TransferFileInfo transferFileInfo) throws Exception {
        ftpConnector.delete(transferFileInfo.getRemotePath(),transferFileInfo.getName());
        LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
    }

    /**
     * FTPS variant; the path expansion is the same as in the FTP and SFTP overloads.
     */
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection conn,
            String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            FTPSUtil ftpsConnector) throws Exception {
        List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
        List<TbOutctlInfo> outControls = getOutControls(conn, batchDate, ftpInfo);
        
        for(TbOutctlInfo outControl : outControls)
        {
            String localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");
            String remotePathGroup = ftpInfo.getRemotePath();
            String remotePaths[]  = remotePathGroup.split(";");
            
            for(String remotePath : remotePaths){
                //取得pattern是否與remotePath符合
                if(remotePath.contains(UploadStrategy.ALLMEMBER)){
                    //取得會員資料
                    List<TbMemberInfo> memberInfos = getMemberInfos(conn);
                    
                    for(TbMemberInfo member:memberInfos){
                        String newPath= remotePath.replaceAll(UploadStrategy.ALLMEMBER, member.getMemGroupId() + "/"
                                  + member.getMemId() + "/");
                     
                        TransferFileInfo transferFileInfo = new TransferFileInfo();
                        transferFileInfo.setRemotePath(newPath);
                       
                        if(!transferFileInfo.getRemotePath().endsWith("/")) {
                            transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                        }
                        
                        transferFileInfo.setLocalPath(localPath);
                        transferFileInfo.setName(outControl.getFullFileName());
                        transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                        transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                        transferFileInfos.add(transferFileInfo);
                    }
                }else if(remotePath.contains(UploadStrategy.PERSO_FACTORY_RREMOTE))
                {
                    // Same factory id rule: characters at index 3 and 4 of the file name.
                    String persoFactoryID = outControl.getFullFileName().substring(3, 5);
                    
                    List<TbPersoFactoryInfo> tbPersoFactoryInfos = getTbPersoFactoryInfos(persoFactoryID, conn);
                    
                    for(TbPersoFactoryInfo persoFactoryInfo : tbPersoFactoryInfos)
                    {
                        String newPath = remotePath.replaceAll(UploadStrategy.PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder() + "/");
                        TransferFileInfo transferFileInfo = new TransferFileInfo();
                        transferFileInfo.setRemotePath(newPath);
                       
                        if(!transferFileInfo.getRemotePath().endsWith("/")) {
                            transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                        }
                        
                        transferFileInfo.setLocalPath(localPath.replaceAll(UploadStrategy.PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder() + "/"));
                        transferFileInfo.setName(outControl.getFullFileName());
                        transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                        transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                        transferFileInfos.add(transferFileInfo);
                    }
                }else{
                    TransferFileInfo transferFileInfo = new TransferFileInfo();
                    // Marker filling follows getReplacePath, first occurrence of each marker only.
                    transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl));
                    
                    if(!transferFileInfo.getRemotePath().endsWith("/")) {
                        transferFileInfo.setRemotePath(transferFileInfo.getRemotePath() + "/");
                    }
                    
                    transferFileInfo.setLocalPath(getReplacePath(localPath, outControl));
                    transferFileInfo.setName(outControl.getFullFileName());
                    transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
                    transferFileInfo.setSubFileName(fileInfo.getSubFileName());
                    transferFileInfos.add(transferFileInfo);
                }
            }
        }
        return transferFileInfos;
    }

    /**
     * Uploads one entry over FTPS with the same 226 check as plain FTP; directory checks go
     * through the connector's ftpsClient.
     */
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            FTPSUtil ftpConnector, TransferFileInfo transferFileInfo) throws Exception {
        if(!ftpConnector.ftpsClient.changeWorkingDirectory(transferFileInfo.getRemotePath()))
        {
            // Missing folders are created with the FTPS helper before the upload.
            makeRemoveDirectory(ftpConnector,transferFileInfo);
        }
        ftpConnector.put(transferFileInfo.getLocalPath(),transferFileInfo.getRemotePath(),transferFileInfo.getName(),transferFileInfo.getName());
        LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
        LOG.info("reply: " + ftpConnector.getReplyString());
        
        // Any reply other than 226 raises an Exception after the reply text has been logged.
        if (UploadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpConnector.getReplyCode())
        {
            throw new Exception("reply code must be:" + UploadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpConnector.getReplyCode());
        }
    }
    
    /**
     * 創建資料夾
     * 
     * @param ftpConnector
     * @param transferFileInfo
     * @throws Exception 
     */
    private void makeRemoveDirectory(FTPSUtil ftpConnector,
            TransferFileInfo transferFileInfo) throws Exception {
        String path = transferFileInfo.getRemotePath().replace('\\', '/');
        String[] tokens = path.split("/");
        String currDir = "/";
        // As in the FTP helper, makeDirectory is sent for every prefix and its result is ignored.
        for (int i = 0; i<tokens.length;i++){
            currDir += tokens[i]+"/";
            ftpConnector.ftpsClient.makeDirectory(currDir);
        }
                
    }

    /**
     * Removes the remote file for this entry over FTPS and logs it once delete has returned.
     */
    @Override
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            FTPSUtil ftpConnector, TransferFileInfo transferFileInfo) throws Exception {
        ftpConnector.delete(transferFileInfo.getRemotePath(),transferFileInfo.getName());
        LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
    }
    
    /**
     * 如果路徑有'22222'、'00000000'或'111111111111111'，分別替換成正確的字串
     * 
     * @param path
     * @param outControl
     * @return
     */
    private String getReplacePath(String path, TbOutctlInfo outControl) {
        // Each test looks at the original path, but each replacement works on the running result,
        // so the markers are filled in the order group, member, MerchId.
        String replacePath = path;
        
        if(path.indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) != -1) {
            // replaceFirst changes only the first occurrence, e.g. '/22222/x/22222' with group G1
            // becomes '/G1/x/22222'.
            replacePath = replacePath.replaceFirst(MEMBER_GROUP_REPLACE_MARK_PATTERN, outControl.getMemGroupId());
        }
        
        if(path.indexOf(MEMBER_REPLACE_MARK_PATTERN) != -1) {
            // Only the first member marker is replaced; a path without it skips this step.
            replacePath = replacePath.replaceFirst(MEMBER_REPLACE_MARK_PATTERN, outControl.getMemId());
        }
        
        if(path.indexOf(MERCH_REPLACE_MARK_PATTERN) != -1) {
            // The MerchId value comes from the same control row as the other two.
            replacePath = replacePath.replaceFirst(MERCH_REPLACE_MARK_PATTERN, outControl.getMerchId());
        }
        
        // A path with no markers is returned unchanged.
        return replacePath;
    }
    
    /**
     * 取得上傳檔
     * 
     * @param conn
     * @param batchDate
     * @param ftpInfo
     * @return
     * @throws SQLException
     */
    private List<TbOutctlInfo> getOutControls(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo) throws SQLException
    {
        Vector<TbOutctlInfo> outControls = new Vector<TbOutctlInfo>();
        TbOutctlMgr outControlMgr = new TbOutctlMgr(conn);
        // Quotes in the file name and date are doubled for the SQL literals; String.valueOf turns
        // a null into the text 'null' instead of throwing. Only rows with work_flag '3' are
        // selected.
        outControlMgr.queryMultiple("file_name='" + String.valueOf(ftpInfo.getFileName()).replace("'", "''") + "' and work_flag='3' and sys_date='" + String.valueOf(batchDate).replace("'", "''") + "'", outControls);

        // The Vector fills in the order queryMultiple adds rows, and that order carries through to
        // the entry list.
        return outControls;
    }

    /**
     * Returns the same field as getTransferDirction.
     */
    public String getUplaodDirection() {
        return uplaodDirection;
    }

    /**
     * Sets the value that getTransferDirction reports; no other method in the class reads it.
     */
    public void setUplaodDirection(String uplaodDirection) {
        this.uplaodDirection = uplaodDirection;
    }
}
