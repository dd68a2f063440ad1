/*
 * Selects the data files that have a matching OK marker file in the same listing, linked by each
 * file's sub file name rule. A first pass takes as OK files the names that start or end with the
 * rule (slashes removed). A second pass maps each OK file's name back to a data file name and
 * collects the listed files with that name, so the result holds only those mapped data files. The
 * naming rules are the reverse of those OKFileTransport uses to name OK files.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;

public class FileFilterImpl implements FileFilter{
    private static final Logger LOG = Logger.getLogger(FileFilterImpl.class);
    
    public List<TransferFileInfo> filter(List<TransferFileInfo> fileInfos) {
        List<TransferFileInfo> okFileInfos = new ArrayList<TransferFileInfo>();
        for (TransferFileInfo fileInfo : fileInfos) {
            String subFileName = "";
            // Slashes only split the rule into parts, so "RPT/_OK" is tested as "RPT_OK".
            if(fileInfo.getSubFileName().contains("/")){
                subFileName = fileInfo.getSubFileName().replaceAll("/", "");
            }else{
                subFileName =  fileInfo.getSubFileName();
            }
            
            // With ".ok", "RPT.txt.ok" qualifies by suffix; with "RPT/_OK", "RPT_OK_0101.txt"
            // qualifies by prefix.
            if (fileInfo.getName().endsWith(subFileName) || fileInfo.getName().indexOf(subFileName) == 0) {
                okFileInfos.add(fileInfo);
            }
        }
        
        List<TransferFileInfo> filterFileInfos = new ArrayList<TransferFileInfo>();
        for (TransferFileInfo okFileInfo : okFileInfos) {
            String mappingFilename = "";
            if(okFileInfo.getSubFileName().contains("/")){
                if(okFileInfo.getSubFileName().lastIndexOf("/") > 0){
                    // Example: "RPT/_OK" splits into "RPT" and "_OK", so "RPT_OK_0101.txt" maps to
                    // "RPT_0101.txt"; the OK file itself is skipped as a match.
                    String[] subFileWord = okFileInfo.getSubFileName().split("[\\/]");
                    // 移除插入在第一段之後的第二段，還原成資料檔名
                    mappingFilename = okFileInfo.getName().replaceFirst(subFileWord[0] + subFileWord[1], subFileWord[0]);
                    for (TransferFileInfo fileInfo : fileInfos) {
                        if(fileInfo.getName().equals(mappingFilename) 
                                &&  !fileInfo.getName().equals(okFileInfo.getName())
                                ){
                            filterFileInfos.add(fileInfo);
                        }
                    }
                }else if(okFileInfo.getSubFileName().indexOf("/") == 0){
                    // A leading "/" means the OK file only swaps the extension. With "/.ok",
                    // "RPT_0101.ok" matches every other file whose base is "RPT_0101", such as
                    // "RPT_0101.txt" or "RPT_0101"; a name without a "." is its own base.
                    mappingFilename = FilenameUtils.removeExtension(okFileInfo.getName());
                    for (TransferFileInfo fileInfo : fileInfos) {
                        if(FilenameUtils.removeExtension(fileInfo.getName()).equals(mappingFilename)
                                &&  !fileInfo.getName().equals(okFileInfo.getName())
                                ){
                            filterFileInfos.add(fileInfo);
                        }
                    }
                }
            }else{
                // A plain rule is a suffix, so its length is cut off the end: ".ok" maps
                // "RPT.txt.ok" to "RPT.txt".
                mappingFilename = okFileInfo.getName()
                                                .substring(0, okFileInfo.getName().length()
                                                                          - okFileInfo.getSubFileName().length());
                for (TransferFileInfo fileInfo : fileInfos) {
                    if(fileInfo.getName().equals(mappingFilename)){
                        filterFileInfos.add(fileInfo);
                    }
                }
            }
            
        }
        
        
        return filterFileInfos;
    }

}
