/*
 * Selects the data files that have a matching OK file in the same listing. A first pass collects,
 * as OK files, the names that end with their own sub-file suffix once slashes are removed. A
 * second pass maps each OK file to data file names and returns those matches, so files without an
 * OK partner are dropped and an empty input gives an empty result.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;

public class FileFilterImpl implements FileFilter {

    @Override
    public List<TransferFileInfo> filter(List<TransferFileInfo> fileInfos) {
    	List<TransferFileInfo> okFileInfos=new ArrayList<TransferFileInfo>();
    	for (TransferFileInfo fileInfo : fileInfos){
    		String subFileName="";
            if(fileInfo.getSubFileName().contains("/")){
            	subFileName=fileInfo.getSubFileName().replaceAll("/", "");
            }else{
            	subFileName=fileInfo.getSubFileName();
            }
    		// With an empty suffix, such as "" or "/", every name matches, so every file counts as
    		// an OK file.
    		if(fileInfo.getName().endsWith(subFileName)){
    			okFileInfos.add(fileInfo);
    		}
    	}
    	List<TransferFileInfo> filterFileInfos=new ArrayList<TransferFileInfo>();
    	for (TransferFileInfo okFileInfo : okFileInfos){
    		String mappingFilename="";
    		// "/" mode matches on the name before the last '.', so "A.ok" pairs with "A.txt".
    		// Names without a '.' are not matched.
    		if (okFileInfo.getSubFileName().contains("/")){
	    		if (okFileInfo.getName().lastIndexOf(".")<0){
	    			continue;
	    		}
	    		mappingFilename=okFileInfo.getName().substring(0, okFileInfo.getName().lastIndexOf("."));
	    		for (TransferFileInfo fileInfo : fileInfos){
	    			if(fileInfo.getName().lastIndexOf(".")>=0&&fileInfo.getName().substring(0, fileInfo.getName().lastIndexOf(".")).equals(mappingFilename)&&!fileInfo.getName().equals(okFileInfo.getName())){
	    				filterFileInfos.add(fileInfo);
	    			}
	    		}
    		}else{
	    		// Strips the suffix by length: "A.txt.ok" with ".ok" gives "A.txt". With an empty
	    		// suffix the name maps to itself, so each file is returned as its own match.
	    		mappingFilename=okFileInfo.getName().substring(0, okFileInfo.getName().length()-okFileInfo.getSubFileName().length());
	    		for (TransferFileInfo fileInfo : fileInfos){
	    			if(fileInfo.getName().equals(mappingFilename)){
	    				filterFileInfos.add(fileInfo);
	    			}
	    		}
    		}
    	}
        return filterFileInfos;
    }

}
