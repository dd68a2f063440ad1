package tw.com.jaltetix.core.cp.batch.errhandle;

import tw.com.jaltetix.core.cp.online.IBatchMediator;

/**
 * Get BatchMediator
 * 
 */
public interface BatchMediatorFactory {
	
	/**
	 * Get batch mediator.
	 * 
	 * @return BatchMediator
	 */
	IBatchMediator getMediator();
}
