/*
 * Contract for types that write themselves as a tag string and can parse one back.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

public interface ITag {
	public String toTag();
	public void parse(String data);
}
