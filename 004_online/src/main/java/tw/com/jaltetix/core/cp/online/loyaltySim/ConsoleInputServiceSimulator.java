/*
 * Handles one console command for the simulator. It splits the typed line on spaces and parses it
 * as options for help, a raw or XML test file, and a target channel. It then reads the named file
 * from testdata/<ap name>/ and builds a Context from it, logs that Context, and sends it on the
 * named TCP channel bean when one is given.
 */
package tw.com.jaltetix.core.cp.online.loyaltySim;

import java.io.File;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.jpos.iso.packager.XMLPackager;

import tw.com.jaltetix.online.ConsoleInputService;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.channel.AbstractTCPChannel;
import tw.com.jaltetix.online.packager.TCPPackager;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.ReadUtil;

public class ConsoleInputServiceSimulator extends ConsoleInputService {

	private static final Logger logger = Logger.getLogger(ConsoleInputServiceSimulator.class);
	
	@Override
	protected void readInput(String cmds) {
		// Splitting on single spaces means consecutive spaces produce empty tokens, which are
		// passed to the parser as they are.
		String[] cmd = cmds.split(" ");
	    CommandLineParser parser = new BasicParser();
	    Options options = new Options();

	    options.addOption("h", "help", false, "Usage information");

	    OptionBuilder.withArgName("id");
	    OptionBuilder.hasArg();
	    OptionBuilder.withDescription("the channel to send");

	    options.addOption(OptionBuilder.create("out"));

	    OptionBuilder.withArgName("file.xml");
	    OptionBuilder.hasArg();
	    OptionBuilder.withDescription("use xml file for read");
	    options.addOption(OptionBuilder.create("xml"));

	    OptionBuilder.withArgName("file.raw");
	    OptionBuilder.hasArg();
	    OptionBuilder.withDescription("use raw file for read");
	    options.addOption(OptionBuilder.create("raw"));
	    
	    CommandLine line = null;
		// A parse error is logged and the method returns, so line is non-null for the rest of the
		// method.
		try {
			line = parser.parse(options, cmd);
		} catch (ParseException e1) {
			logger.error("",e1);
			return;
		}
	    // Help is printed, but the method does not return, so any raw or xml option on the same
	    // line is still processed.
	    if(line.hasOption("h")) {
	    	HelpFormatter formater = new HelpFormatter();
	    	formater.printHelp("LMS",options);
	    }
	    
	    // This same value is used as the send timeout on both the raw and the XML path.
	    long timeout = 10000L;
	    
	    // Raw is checked first, so if both raw and xml are given, only the raw file is used.
	    if(line.hasOption("raw")) {
	    	TCPPackager pkger = (TCPPackager)DefMain.getBean("TCPPackager");
	    	
	    	// For example, "-raw a.txt" resolves to testdata/<ap name>/a.txt, using the platform
	    	// separator.
	    	final String file = "testdata"+File.separator+DefMain.getApName()+
	    			File.separator+line.getOptionValue("raw");
        	byte[] b = ReadUtil.readFile(file);
        	// the raw file holds the message as hex text
        	byte[] raw = ISOUtil.hex2byte(new String(b));
       		Context ctx = pkger.unpack(null,raw);
       		
       		logger.debug("\n"+ctx);
    		logger.debug("\n"+ctx.getIsoMsg().dump());
       		
    		if(line.hasOption("out")) {
	    		AbstractTCPChannel chl = (AbstractTCPChannel)DefMain.getBean(line.getOptionValue("out"));
	    		// If no bean has that name or the channel is not ready, nothing is sent and
	    		// nothing is logged.
	    		if(chl != null && chl.isChannelReady()) {
	    			chl.send(ctx,timeout);
	    		}
	    	}
	    	
	    }else if(line.hasOption("xml")) {
	    	
	    	final String file = "testdata"+File.separator+DefMain.getApName()+
				File.separator+line.getOptionValue("xml");
	    	byte[] b = ReadUtil.readFile(file);
	    	

        	Context ctx = new Context();
			// The XML bytes are unpacked by the jPOS XMLPackager straight into the Context's ISO
			// message; any failure is logged and returns before a send.
			try {
				XMLPackager pkger = new XMLPackager();
		    	ctx.getIsoMsg().setPackager(pkger);
				ctx.getIsoMsg().unpack(b);
			} catch (Exception e) {
				logger.error(e);
				return;
			}
			
    		logger.debug("\n"+ctx);
			
			if(line.hasOption("out")) {
				AbstractTCPChannel chl = (AbstractTCPChannel)DefMain.getBean(line.getOptionValue("out"));
	    		if(chl != null && chl.isChannelReady()) {
	    			chl.send(ctx,timeout);
	    		}
			}
	    	
    	}
	}


}
