/*
 * Implements the factory by returning whatever BatchMediator.getInstance supplies, so no mediator
 * is built here.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import tw.com.jaltetix.core.cp.online.BatchMediator;
import tw.com.jaltetix.core.cp.online.IBatchMediator;

public class BatchMediatorFactoryImpl implements BatchMediatorFactory{

	@Override
	public IBatchMediator getMediator() {
		return BatchMediator.getInstance();
	}
}
