package tw.com.jaltetix.online;

import java.util.List;

/**
 * A transaction handler that the Mediator offers each message to. It holds the validators run on
 * the request, the filters run on the response, the TxLogger and the time limit.
 */
public abstract class AbstractController {

	private TxLogger txLogger;
	/**
	 * Time limit in milliseconds; 0 or less means none.
	 */
	private long timeout = 0L;
	private List<IValidator> validatorList;
	private List<IFilter> filterList;

	/**
	 * @return true if this controller handles the message
	 */
	public abstract boolean isProcess(Context ctx);

	/**
	 * Handles the request, sends the response through sender and returns it.
	 */
	public abstract Context process(Context ctx, IContextSender sender);

	/**
	 * Runs the validators in list order; the first that leaves a failing rcode stops the rest.
	 */
	protected Context validate(Context ctx) {
		int size = (validatorList != null) ? validatorList.size() : 0;
		for (int i = 0; i < size && ctx.checkRcode(); i++) {
			ctx = validatorList.get(i).validate(ctx);
		}
		return ctx;
	}

	/**
	 * Runs the filters on the response in list order.
	 */
	protected Context filter(Context ctx) {
		int size = (filterList != null && ctx != null) ? filterList.size() : 0;
		for (int i = 0; i < size; i++) {
			ctx = filterList.get(i).process(ctx);
		}
		return ctx;
	}

	public TxLogger getTxLogger() {
		return txLogger;
	}

	public void setTxLogger(TxLogger txLogger) {
		this.txLogger = txLogger;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public List<IValidator> getValidatorList() {
		return validatorList;
	}

	public void setValidatorList(List<IValidator> validatorList) {
		this.validatorList = validatorList;
	}

	public List<IFilter> getFilterList() {
		return filterList;
	}

	public void setFilterList(List<IFilter> filterList) {
		this.filterList = filterList;
	}
}
