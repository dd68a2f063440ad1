/*
 * Runs a daily batch by executing Ant targets from runbatch.xml. Each key of dailyJobMap is
 * matched against resource items whose names match the pattern. When that item's enable flag
 * contains 'Y', every non-null target listed under the key is executed in list order, with the
 * batch date passed as the Ant property "date". The map and the date must be set before process
 * runs; main does this from a Spring context and the "date" system property.
 */
package tw.com.jaltetix.core.cp.batch.dailyjob;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.helper.ProjectHelperImpl;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.framework.IBatchProcess;
import tw.com.jaltetix.core.cp.batch.framework.IBatchResult;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.common.jaxb.Item;
import tw.com.jaltetix.core.cp.common.jaxb.ResUtil;
import tw.com.jaltetix.core.cp.common.jaxb.Resource;
import tw.com.jaltetix.util.string.StringUtil;

@SuppressWarnings({ "rawtypes"})
public class DailyJob extends AbstractBatchBasic implements IBatchResult, IBatchProcess{
	
	protected final Logger logger = Logger.getLogger(this.getClass().getName());
	protected Connection conn;
	protected String batchDate;
	// Maps a resource item name to the ordered list of Ant target names run for it; null entries
	// in a list are skipped.
	private Map<String,List> dailyJobMap = new HashMap<String,List>();
	private boolean isLms;
	private boolean isSvc;
	
	public DailyJob() {
		this.conn = BatchUtil.getConnection();
	}
	
	@SuppressWarnings("unchecked")
	public void process(String[] args) throws Exception {
		boolean enable = false;
		// When no date was supplied, BatchUtil.getNow() is called before BatchUtil.sysDay is read
		// and stored as the batch date.
		if (StringUtil.isEmpty(getBatchDate())){
			BatchUtil.getNow();
			setBatchDate(BatchUtil.sysDay);
		}
		logger.debug(getClass().getName()+"\n");
		Resource res = ResUtil.getResource();
		// Only items whose names contain an F or a B are candidates, so a key matching no such
		// item is never run.
		List<Item> itemList = ResUtil.getItemsByRegexp(res, ".*(F|B).*");
		
		Project ant = new Project();
		ProjectHelper helper = new ProjectHelperImpl();
	    
		ant.init();
		ant.setBaseDir(new File("."));
		// The property is set before parsing so that the build file sees the batch date.
		ant.setProperty("date", getBatchDate());		
		helper.parse(ant, new File("runbatch.xml"));
        
        Iterator iter = dailyJobMap.entrySet().iterator();  
        while (iter.hasNext()) {  
            Map.Entry entry = (Map.Entry) iter.next();  
            String key = (String)entry.getKey();  
            List value = (List) entry.getValue(); 

            // Keys whose item is missing or not enabled are skipped, along with all their targets.
            enable = checkItem(itemList,key);
            if (!enable)
            	continue;
            
            for (int i=0; i < value.size(); i++){
            	if (value.get(i) == null)
            		continue;
        		// A failing target is logged and the loop moves on to the next target, so one
        		// failure does not stop the rest.
        		try {
        			logger.debug(" ("+i+"):"+value.get(i)+"...");
        			ant.executeTarget(value.get(i).toString());	
        		} catch (Exception e) {
        			logger.info(value.get(i).toString() + " faild!");
        			e.printStackTrace();
        		}
            }
        }  
	}

	// Returns true at the first item whose name equals key and whose isEnable contains 'Y'. Later
	// same-named items are checked if earlier ones are not enabled. An empty key or no match gives
	// false.
	public boolean checkItem(List<Item> itemList, String key) {

		boolean result = false;
		
		if ( !StringUtil.isEmpty(key)) {
			
			
			for (Item item:itemList) {
				if (item.getName().equals(key)) {
					logger.debug("isEnable:"+item.getIsEnable()+" isLms:"+item.getIsLms()+" isSvc:"+item.getIsSvc()+" key:"+key);
					if (item.getIsEnable().indexOf('Y') != -1) {
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	public static void main(String args[]){
		String springFile = "config/batch/DailyJob/spring.xml";

		springFile = FilenameUtils.separatorsToSystem(springFile);

		ApplicationContext context = new FileSystemXmlApplicationContext(springFile);
		
		DailyJob instance = (DailyJob)context.getBean("DailyJob");
		
		// batchDate is null when no date system property is given.
		instance.setBatchDate(System.getProperty("date"));
		instance.run(null);
	}

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}
	public Map<String,List> getDailyJobMap() {
		return dailyJobMap;
	}
	public void setDailyJobMap(Map<String,List> dailyJobMap) {
		this.dailyJobMap = dailyJobMap;
	}

    public boolean getIsLms() {
        return isLms;
    }
    
    public void setIsLms(boolean isLms) {
        this.isLms = isLms;
    }

    public boolean getIsSvc() {
        return isSvc;
    }
    
    public void setIsSvc(boolean isSvc) {
        this.isSvc = isSvc;
    }
}
