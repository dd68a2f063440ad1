/*
 * Adds nothing to BaseController, so it behaves exactly as its parent.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

public class EmptyController extends BaseController {

}
