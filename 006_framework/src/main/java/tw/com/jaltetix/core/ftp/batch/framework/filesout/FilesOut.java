/*
 * Batch job that copies output files listed in TB_OUTCTL from a local work directory into a
 * temporary directory, can write an empty companion flag file, and records the outcome back into
 * TB_OUTCTL. main loads a Spring XML context from args[0], fetches the filesOut bean, sets the
 * batch date from the "date" system property and calls the inherited run. In process, initial
 * opens the "batch" connection, loads TB_FILE_INFO rows and the filtered TB_OUTCTL rows, and
 * resolves both directories. For each outctl record, findFileInfo pairs it with a file-info row,
 * and handleOutctlInfo builds the local path, checks the size, copies the file, sets WORK_FLAG to
 * 3 or 9 and commits. Per-record state lives in the outctlInfo, fileInfo and physicalFile fields,
 * which the loop resets for each record.
 */
package tw.com.jaltetix.core.ftp.batch.framework.filesout;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.ftp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.ftp.batch.framework.pathMatche.UploadPathMatcheWay;
import tw.com.jaltetix.core.ftp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbFileInfoMgr;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * The public setters are used as bean properties. main obtains the configured instance from the
 * Spring context.
 */
public class FilesOut extends AbstractBatchBasic {
	 /** for log . */
    private static Logger log = Logger.getLogger(FilesOut.class);
    
   
    /**
     * Applied in list order in localPhysicalFile. Each matcher that accepts the current relative
     * path rewrites it, so later matchers see the rewrites made by earlier ones.
     */
    private ArrayList <UploadPathMatcheWay> uploadPathMatcheList = new ArrayList<UploadPathMatcheWay>();
    
    /** 批次日期. */
    protected String batchDate = "";
    
    
    /** 是否复制后删除来源文件,预设否. */
    protected boolean deleteAfterCopy = false;

    /** 要关注的文件类别. */
    protected List fileTypes = new ArrayList();
    
    /** 是否使用包含比对. */
    protected boolean usingLike = false;
    
    /**in out. */
    protected String fileInfoInOut = "O";
    
    /** 本次所要关注的檔案. */
    protected Vector fileInfos = null;
    
    /** 本次所要关注的输出文件状况. */
    protected Vector outctlInfos = null;
    
    /** 此服务使用的DB连接. */
    protected Connection conn = null;
   
    /** 暂时装档目录.**/
    protected String tempDir = "";
        
    /** 本机存档目录. **/
    protected String workDir = "";
    
    /** 目前处理的outctl. */
    protected TbOutctlInfo outctlInfo = null;
    
    /** fileInfo. */
    protected TbFileInfoInfo fileInfo = null;
    
    /** 本机存档. */
    protected File physicalFile = null;
    
    
			  /**
			   * @return Returns the uploadPathMatcheList.
			   */
  public ArrayList<UploadPathMatcheWay> getUploadPathMatcheList() {
    return uploadPathMatcheList;
  }

  
			  /**
			   * @param uploadPathMatcheList The uploadPathMatcheList to set.
			   */
  public void setUploadPathMatcheList(
      ArrayList<UploadPathMatcheWay> uploadPathMatcheList) {
    this.uploadPathMatcheList = uploadPathMatcheList;
  }

			    /**
     * 取得是否用包含比对.
     * @return 是否用包含比对
     */
    public boolean isUsingLike() {
        return usingLike;
    }

    /**
     * 设置是否用包含比对,true表示是,false表示否.
     * @param using 是否用包含比对
     */
    public void setUsingLike(boolean using) {
        this.usingLike = using;
    }

			  /**
			   * 批次日期.
			   * @return 批次日期
			   */
			  public String getBatchDate() {
			    return batchDate;
			  }
			
			
			  /**批次日期.
			   *@param date 批次日期
			   */
			  public void setBatchDate(String date) {
			    batchDate = date;
			  }
			
			  /**
			   *复制后是否要删除本机存档.
			   * @return 复制后是否要删除本机存档
			   */
			  public boolean isDeleteAfterCopy() {
			    return deleteAfterCopy;
			  }
			
			
			  /**设置复制后是否要删除本机存档.
			   * @param after 复制后是否要删除本机存档
			   */
			  public void setDeleteAfterCopy(boolean after) {
			    this.deleteAfterCopy = after;
			  }
		
			  /**
			   * 取得要处理的文件类别清单.
			   * @return 要处理的文件类别
			   */
			  public List getFileTypes() {
			    return fileTypes;
			  }
			
			  /**
			   * 设置要处理的文件类别,null或空表示所有.
			   * @param types types 要处理的文件类别
			   */
			  public void setFileTypes(List types) {
			    fileTypes = types;
			  }
			  
			  
			  /**
			   * 取得要处理的文件类别是哪一向.
			   * @return 要处理的文件类别哪一向
			   */
			  public String getFileInfoInOut() {
			    return fileInfoInOut;
			  }
			
			  /**
			   * 设置要处理的文件类别哪一向.
			   * @param inOut in Or out 要处理的文件类别在为哪一向
			   */
			  public void setFileInfoInOut(String inOut) {
			    this.fileInfoInOut = inOut;
			  }
			  
			  /**
     * 所有反斜线(\)改为正斜线(/).
     * @param fn 改变前字串
     * @return 改变后字串
     */
    protected static String normalFileSeparator(String fn) {
        // Lets paths from any platform be compared and concatenated with '/' only, as getDestFile
        // needs.
        return fn.replace('\\', '/');
    }
    
    
			  /**
     * 过滤本次所要关注的檔案.
     * @param allOutctlInfos 所有的檔案
     */
     protected void filterOutctlInfos(Vector allOutctlInfos) {
         //要处理的类型为null或空，全都处理
         if ((fileTypes == null) || (fileTypes.size() == 0)) {
             // With no types configured, the same vector object is used without copying.
             this.outctlInfos = allOutctlInfos;
         } else {
             // Record order is kept. The break below adds each record at most once, even if
             // fileTypes lists a type twice.
             this.outctlInfos = new Vector();

             //set need send
             for (int i = 0; i < allOutctlInfos.size(); i++) {
                 TbOutctlInfo oinfo = (TbOutctlInfo) allOutctlInfos.get(i);

                 boolean isAdd = false;

                 for (int j = 0; j < fileTypes.size(); j++) {
                     String fileType = (String) fileTypes.get(j);

                     // Exact, case-sensitive comparison against the record's file type.
                     if (fileType.equals(oinfo.getFileType())) {
                         isAdd = true;

                         //must send
                         outctlInfos.add(oinfo);

                         break;
                     }
                 }

                 // Skipped records are only logged. Their WORK_FLAG is not touched.
                 if (!isAdd) {
                     //not send
                     log.info("outctlInfo for '" + oinfo.getFullFileName()
                         + "' not in " + fileTypes
                         + "! no handle this outctlInfo!");
                 }
             }
         }
     }
     
     /** 批次初始化. */
			  public void initial() throws Exception {
			    // The connection is opened first, so process can release it if any later step
			    // throws. Errors are logged and rethrown unchanged.
			    try {
			      //取得DB连接
			      conn = DBService.getDBService().getConnection(
			          "batch");
			      
			      //取得本次要处理的文件
			      String where = getFileInfoWhere();
			          // Rebuilt on each call, so rows from an earlier initial do not remain.
			          fileInfos = new Vector();
			          TbFileInfoMgr mgr = new TbFileInfoMgr(conn);
			          mgr.queryMultiple(where,fileInfos);
			          //准备要发送的Outctl信息
			          Vector allOutctlInfos = new Vector();
			          TbOutctlMgr omgr = new TbOutctlMgr(conn);
			          // Sorting by FILE_NAME, then SYS_DATE, sets the order in which process
			          // handles the records.
			          omgr.queryMultiple(getOutctlWhere(),allOutctlInfos,"FILE_NAME, SYS_DATE");
			          filterOutctlInfos(allOutctlInfos);
			             
			              //取得暂时存档目录
			            tempDir = BatchUtil.getTempDirectory();
			
			            // A missing or empty temp directory aborts the whole batch before any file
			            // is handled.
			            if (StringUtil.isEmpty(tempDir)) {
			                throw new Exception("no tempDir setting!");
			            }
			
			            // Both directories are made absolute and forced to '/' separators with a
			            // trailing '/'. This lets paths be built by concatenation and lets
			            // getDestFile swap the prefix of the file's absolute path.
			            tempDir = normalFileSeparator(FilenameUtils.normalize(new File(tempDir).getAbsolutePath()));
			
			            // Gives, for example, "/data/tmp" -> "/data/tmp/", so that tempDir and
			            // workDir end the same way.
			            tempDir = pendingEndSep(tempDir);
			            
			           //取得本机存档目录
			            workDir = BatchUtil.getWorkDirectory();
			
			            if (StringUtil.isEmpty(workDir)) {
			                throw new Exception("no workDir setting!");
			            }
			
			            // Normalized exactly like tempDir. getDestFile's prefix swap depends on
			            // the two having the same form.
			            workDir = normalFileSeparator(FilenameUtils.normalize(new File(workDir).getAbsolutePath()));	    
					    workDir = pendingEndSep(workDir);
			    
			} catch (Exception ignore) {
			    log.warn("initial error:"+ignore.getMessage(), ignore);
			    throw ignore;
			}
			  }
	    
			  /**
			   * 取得对应filesInfo.where语句.
			   * @return 对应filesInfo.where语句
			   */
			  private String getFileInfoWhere() {
			       // Always filters on in_out. It adds a file_name filter from the fileName
			       // property, or failing that the notFileName property. For example, fileName
			       // "A,B" appends " and file_name in (" plus both values, each passed through
			       // toSqlValueWithSQuote and separated by ", ", followed by " )".
			       StringBuffer fileNameWhere = new StringBuffer();
			       //select in_out
			       fileNameWhere.append(" in_out="+StringUtil.toSqlValueWithSQuote(fileInfoInOut));
			       //若有指定filename的状况
			     	 if(!StringUtil.isEmpty(System.getProperty("fileName")))
				        {
				      	  //有指定多个则用，区隔
				      	  String[] fileNames = System.getProperty("fileName").split(",");				      	  
				      	  // A value with no comma is matched with equality against the whole
				      	  // property string.
				      	  if(fileNames.length > 1)
				      	  {
				      		  fileNameWhere.append(" and file_name in (");				      		  
				      		  for(int i=0;i<fileNames.length;i++)
				      		  {
				      			  fileNameWhere.append(StringUtil.toSqlValueWithSQuote(fileNames[i]));
				              	  if(i!=(fileNames.length-1))
				              		fileNameWhere.append(", ");
				      		  }				      		
				              fileNameWhere.append(" )");				      		  
				      	  }
				      	  else
				      	  {
				      		fileNameWhere.append(" and file_name =" + StringUtil.toSqlValueWithSQuote(System.getProperty("fileName")));
				      	  }
				      }
			        //若有指定不等于filename的状况
			        else if(!StringUtil.isEmpty(System.getProperty("notFileName")))
				        {
			        		//有指定多个则用，区隔
				      	    String[] notFileNames = System.getProperty("notFileName").split(",");
					      	// Consulted only when fileName is empty, so fileName takes precedence
					      	// if both are set.
					      	if(notFileNames.length > 1)
					      	{
					      		  fileNameWhere.append(" and file_name not in (");
					      		  for(int i=0;i<notFileNames.length;i++)
					      		  {
					      			  fileNameWhere.append(StringUtil.toSqlValueWithSQuote(notFileNames[i]));
					              	  if(i!=(notFileNames.length-1))
					              		fileNameWhere.append(", ");
					      		  }				      		  
					              fileNameWhere.append(" )");				      		  
					      	}
					      	else
					      	{
					      		fileNameWhere.append(" and file_name <>" + StringUtil.toSqlValueWithSQuote(System.getProperty("notFileName")));
					      	}
				        }		      
			     
			        return fileNameWhere.toString();
			    }
			   
			   /**
				   * 取得对应Outctl.where语句.
				   * @return 对应Outctl.where语句
				   */
		    private String getOutctlWhere() {
		    	
		        // Only records with WORK_FLAG '1' are selected. Handled records are set to 3 or 9,
		        // so they drop out of later runs.
		        StringBuffer whereSql = new StringBuffer( );
		        whereSql.append( " WORK_FLAG = " + StringUtil.toSqlValueWithSQuote("1") );
		       
		        StringBuffer jobWhereSql = new StringBuffer( );
		        if( getBatchResultInfo() != null ) {
		        	
    		        // The member id MEM_LAST selects records whose member has neither JOB_ID nor
    		        // JOB_TIME, or whose MEM_ID has no TB_MEMBER row at all. It returns at once,
    		        // skipping the job and member filters below.
    		        if( "MEM_LAST".equalsIgnoreCase( getBatchResultInfo().getMemId() ) ) {
    		        	
    		            whereSql.append("AND (EXISTS (SELECT 1 FROM TB_MEMBER WHERE "
    		            	        + "TB_OUTCTL.MEM_ID = TB_MEMBER.MEM_ID"
    		            	        + " AND JOB_ID IS NULL"
                                        + " AND JOB_TIME IS NULL" + ")" );
    
    		            whereSql.append(" OR NOT EXISTS (SELECT 1 FROM TB_MEMBER WHERE "
            	                         + "TB_OUTCTL.MEM_ID = TB_MEMBER.MEM_ID" + ")" + ")" );            	                         
    		            
    		            return whereSql.toString();
    		        
    		        } else {
    		        	
    		            // An empty job id or "000" means no job filter. JOB_TIME is only
    		            // considered when a job id is used, and "000000" is treated as unset.
    		            if( !StringUtil.isEmpty(getBatchResultInfo().getJobId()) && 
    		            	!getBatchResultInfo().getJobId().equalsIgnoreCase("000") ) {
    		            	
    		                jobWhereSql.append( " AND JOB_ID="
    		                                    + StringUtil.toSqlValueWithSQuote(
    		                                    getBatchResultInfo().getJobId()));
    		                
    		                if( !StringUtil.isEmpty(getBatchResultInfo().getJobTime()) && 
    		                	!getBatchResultInfo().getJobTime().equalsIgnoreCase("000000") ) {
    		                		
    		                    jobWhereSql.append( " AND JOB_TIME=" 
    		                                        + StringUtil.toSqlValueWithSQuote(
                                                    getBatchResultInfo().getJobTime()));
    		                }	
    		            }
    
    		            // The member filter is added whether or not a job filter was added.
    		            if( !StringUtil.isEmpty(getBatchResultInfo().getMemId()) ) {
    		            	
    		                jobWhereSql.append( " AND MEM_ID="
    		                                    + StringUtil.toSqlValueWithSQuote(
    		                                    getBatchResultInfo().getMemId()));
    		            }		        	
    		        }
            
		        } else {
		        	
		            log.warn("tbBatchResultInfo is null.");
		        }
		        
		        // The collected conditions go inside an EXISTS on TB_MEMBER joined by MEM_ID, so
		        // the unqualified JOB_ID, JOB_TIME and MEM_ID resolve against TB_MEMBER. With a
		        // null batch result info, only the WORK_FLAG filter remains.
		        if( jobWhereSql.length() > 0 ) {
		        	
		            whereSql.append(" AND EXISTS (SELECT 1 FROM TB_MEMBER WHERE "
            	                    + "TB_OUTCTL.MEM_ID = TB_MEMBER.MEM_ID");
            		whereSql.append( jobWhereSql.toString() ).append(")");	            
		        }
		        
		        return whereSql.toString();
		    }
			   
			  /**
		     * 取得本次Outctl对应的fileInfo.
		     * @return true:获得到|false:获得不到
		     */
		    protected boolean findFileInfo() {
		        // The first row in fileInfos order wins, and for each row the exact name is tested
		        // before the contains test. With usingLike and rows "ABC" then "ABC_01", the
		        // outctl name "ABC_01" pairs with "ABC".
		        boolean ret = false;
		        
		        for (int i = 0; i < fileInfos.size(); i++) {
		            TbFileInfoInfo fiInfo = (TbFileInfoInfo) fileInfos.get(i);
		
		            if (fiInfo.getFileName().equals(outctlInfo.getFileName())) {
		                fileInfo = fiInfo;
		
		                ret = true;
		
		                break;
		            } else if (usingLike) {
		            	
		                if (outctlInfo.getFileName().indexOf(fiInfo.getFileName()) != -1) {
		                    fileInfo = fiInfo;
		
		                    ret = true;
		
		                    break;
		                }
		            }
		        }
		
		        return ret;
		    }
		    
			  /**
     * 若不是目录分隔符结束,则加上目录分隔符.
     * @param dir dir没有目录分隔符
     * @return 加上目录分隔符结束后的字串
     */
    private String pendingEndSep(String dir) {
        // "/a/b" becomes "/a/b/". A path already ending in '/' or '\' is returned unchanged.
        String ret = "";

        if (!(dir.endsWith("/") || dir.endsWith("\\"))) {
            //加上'/'
            ret = dir + "/";
        } else {
            //no change
            ret = dir;
        }

        return ret;
    }
    
			  /** 輸出文件下路徑料號變數 */
			  protected final String MEMGROUPID_SPECIAL="22222";//客戶群代碼
			  /**
			   * Like the group code above, when this literal appears in the local path it is
			   * replaced by the outctl's member id.
			   */
			  protected final String MEMID_SPECIAL="00000000";//客戶代碼
			  /**
			   * Replaced by the outctl's merchant id when it appears in the local path.
			   */
			  protected final String MERCHID_SPECIAL="111111111111111";//商店代碼
			  
			  
			  /**
			   * 取得本机存档对应的物理檔.
			   * @throws Exception 执行error
			   **/
			  protected void localPhysicalFile() throws Exception {
			      // Each test looks at the original local path, but the replacements accumulate in
			      // relativePath. For example, "out/00000000/" with member id "M1" becomes
			      // "out/M1/".
			      String relativePath = fileInfo.getLocalPath();
			      if(fileInfo.getLocalPath().indexOf(MEMGROUPID_SPECIAL)!= -1)
			    	  relativePath = relativePath.replaceAll(MEMGROUPID_SPECIAL, outctlInfo.getMemGroupId());
			      if(fileInfo.getLocalPath().indexOf(MEMID_SPECIAL)!= -1)
			    	  relativePath = relativePath.replaceAll(MEMID_SPECIAL, outctlInfo.getMemId());
			      if(fileInfo.getLocalPath().indexOf(MERCHID_SPECIAL)!= -1)
			    	  relativePath = relativePath.replaceAll(MERCHID_SPECIAL, outctlInfo.getMerchId());
			      
			    // The path matchers run after the placeholder replacement, so they see the
			    // resolved ids and may query through conn.
			    if(uploadPathMatcheList != null && uploadPathMatcheList.size() > 0)
			    {
			      for(int i=0;i<uploadPathMatcheList.size();i++)
			      {
			    	  UploadPathMatcheWay uploadPathMatcheWay = uploadPathMatcheList.get(i);			    	  
			    	  if(uploadPathMatcheWay.matches(relativePath))
			    	  {
			    		  relativePath = uploadPathMatcheWay.getFile(conn, outctlInfo, relativePath);
			    	  }
			      }
			    }
			    

              // Makes sure a separator comes before the file name. For example, workDir
              // "/data/work/", relative "out/M1" and file "F.txt" give "/data/work/out/M1/F.txt".
              relativePath = pendingEndSep(relativePath);			      
			      String normalPath =
			          FilenameUtils.normalize(workDir
			              + relativePath + outctlInfo.getFullFileName());
			      physicalFile = new File(normalPath);
			  }
     
			  /**
		     * 存档目录对应的暂时目录.
		     * @return 暂时目录的档案
		     */
		    protected File getDestFile() {
		        // Swaps the workDir text for tempDir. "/data/work/out/M1/F.txt" with tempDir
		        // "/data/tmp/" becomes "/data/tmp/out/M1/F.txt". If the path does not contain
		        // workDir, the name is left unchanged.
		        String srcFullName =
		            normalFileSeparator(physicalFile.getAbsolutePath());
		
		        String destFullName = srcFullName.replace(workDir, tempDir);
		
		        return new File(destFullName);
		    }
		    
			  /**处理本次获得对应dest文档及修改outctl状态.*/
     public void handleOutctlInfo() throws Exception {
         // Requires outctlInfo and fileInfo to be set, which process does through findFileInfo.
         try {
             localPhysicalFile();
							
             // A missing file, or a size different from the recorded FILE_SIZE (for example 1024
             // bytes on disk against 1000 recorded), marks the record 9 without copying.
             if (!physicalFile.exists()
                     || (physicalFile.length() != outctlInfo.getFileSize()
                         .longValue())) {
                 //纪录错误
                 outctlInfo.setWorkFlag("9");
                 
                 TbOutctlMgr mgr = new TbOutctlMgr(conn);
                 mgr.update(outctlInfo);
                 
                 conn.commit();
             } else
             {
                 //本机存档复制到暂时存档目录
                 File destFile = getDestFile();
                 
                 // commons-io creates the destination's parent directories if needed, so the
                 // tempDir subtree does not have to exist in advance.
                 FileUtils.copyFile(physicalFile, destFile);   
                 //加檔
                 if("1".equals(fileInfo.getOkFlag()))
                 {
                     // With OK_FLAG "1", an empty flag file is named from SUB_FILE_NAME in one of
                     // three ways. "DATA/_OK" turns dest "DATA_01" into "DATA_OK_01" by regex
                     // replaceFirst. "/.ok" replaces the extension, so "/t/A.txt" becomes
                     // "/t/A.ok". ".ok" is appended, giving "/t/A.txt.ok".
                     String subFileName = "";
                     String file = "";//判断后的"原名"
                     
                     //判断如果檔名是包含斜線
                     if (fileInfo.getSubFileName().contains("/")) {
                         //斜線不在開頭時，依斜線前後字串組出檔名
                         if (fileInfo.getSubFileName().lastIndexOf("/") > 0) {
                             //TB_FILE_FTP.SUB_FILE_NAME中斜線字串区间
                             String[] subFileWord = fileInfo.getSubFileName()
                                 .split("[\\/]");	
                             //"原名"与真实檔名取代
                             String fileName =
                                 destFile.getName()
                                     .replaceFirst(subFileWord[0],
                                         subFileWord[0] + subFileWord[1]);	
                             //"原名"包含到Path中
                             file =  destFile.getParent() + File.separator
                                + fileName; 
                         } else if (fileInfo.getSubFileName().indexOf("/") == 0) {
                         //"/"取代成空字串
                             subFileName =
                                 fileInfo.getSubFileName().replaceAll("/", "");
                             //"原名"僅為檔名
                             file =
                                 FilenameUtils.removeExtension(destFile.getAbsolutePath())
                                    + subFileName;
                         }
                     } else {
                     //檔名+加檔名稱
                         subFileName = fileInfo.getSubFileName();
                         
                         file = destFile.getAbsolutePath() + subFileName;
                     }  
										
                     // Opening the stream creates the file, or empties an existing one. Nothing is
                     // written, and the stream is closed at once in finally.
                     File okFile = new File(file);	
                     FileOutputStream fos = null;
                     
                     try {
                         fos = new FileOutputStream(okFile);
                     } catch (Exception ignore) {
                         log.warn("gen OK file '" + okFile.getAbsolutePath()
                             + "' error:" + ignore.getMessage(), ignore);
                         // The failure reaches the outer catch before the update below, so the
                         // record keeps WORK_FLAG 1 even though the copy already exists in
                         // tempDir.
                         throw ignore;
                     } finally {
                         ReleaseResource.releaseIO(fos);
                     }
                 }
                 //复制成功
                 outctlInfo.setWorkFlag("3");

                 TbOutctlMgr mgr = new TbOutctlMgr(conn);
                 mgr.update(outctlInfo);	
                 conn.commit();	
													
                 //delete本机存档
                 if (deleteAfterCopy) {
                     // The source is deleted only after flag 3 has been committed, so a failed
                     // commit never loses the local file.
                     physicalFile.delete();
                 }
             }
					    
									
         } catch (Exception ignore) {
             // Errors are logged and swallowed so that one bad record does not stop the loop. A
             // record that fails before its update stays at WORK_FLAG 1 and is selected again by a
             // later query.
             log.warn("handleOutctlInfo error:" + ignore.getMessage(), ignore);
         }
      }
     

			  /** 处理. */
			  public void process(String[] strings) throws Exception {
			        // If initial fails, the connection is released here, because the loop's
			        // finally below is never reached.
			        try {
			            initial();
			        } catch (Exception e) {
			            ReleaseResource.releaseDB(conn);
			            throw e;
			        }
			        
			       
			         try {
			          for (int i = 0; i < outctlInfos.size(); i++) 
			          {
							  
			              
			              // Resetting the fields ensures a failed lookup can never reuse the
			              // previous record's fileInfo or file.
			              outctlInfo = null;
			              fileInfo = null;
			              physicalFile = null;
			
			              outctlInfo = (TbOutctlInfo) outctlInfos.get(i);		  
			
			              // Records without a matching file-info row are only logged, and their
			              // WORK_FLAG stays unchanged.
			              if (!findFileInfo()) {
			                  log.warn("can not find fileInfo for outctlInfo '"
			                      + outctlInfo.getFullFileName() + "'!");
								}
								else
								{							    
			                  handleOutctlInfo();		  						            
							    }
			        }
			         }
			         finally {
			         // The connection is released whether the loop completes or a handler throws.
			         ReleaseResource.releaseDB(conn);
			       }
					
			  }
			
			  /**
			   * 执行传档作业.
			   * @param args args[0]为spring配置文件路径
			   */
			  public static void main(String[] args) {
			      try {
			    	  // Null if the "date" property is not set.
			    	  String batchDate = System.getProperty("date"); 			    	  
				        // args[0] is required. If it is missing, the index exception is caught
				        // below and the process exits with -1.
				        String springConfigPath = FilenameUtils.normalize (FilenameUtils.separatorsToSystem(args[0]));				        
				        File f = new File (springConfigPath);
				        // A missing config file is only logged, so the process still ends with
				        // exit code 0.
				        if (!f.exists() || !f.isFile()){
				           log.error(springConfigPath + " is not exist. ");	
				        }
				        else{				         			        
				        ApplicationContext apContext = new FileSystemXmlApplicationContext(springConfigPath);	
				        FilesOut filesOut = (FilesOut)apContext.getBean("filesOut"); 
				        //===========setting param========
				        filesOut.setBatchDate(batchDate);			        
				        filesOut.run(args);
				        }				       	        
				        
			      }catch (Exception e) {				      
					log.warn("get spring bean error:" + e.getMessage(), e);
					// A non-zero exit code lets the calling scheduler see that a startup or run
					// error occurred.
					System.exit(-1);
				}
			      //no error
			      System.exit(0);        

			}
}
