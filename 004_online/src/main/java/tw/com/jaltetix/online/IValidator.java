package tw.com.jaltetix.online;

/**
 * Checks a request; a failure is reported by setting the context's rcode.
 */
public interface IValidator {

	public Context validate(Context ctx);
}
