/*
 * Holds one HSM call's outcome: an int status that starts at 99, matching
 * HsmInterface.NOT_IMPL_YET, and two raw Vectors of Integer and String outputs read back by
 * position.
 */
package tw.com.jaltetix.core.service.hsm;

import java.util.Vector;

public class HsmResult
{

	private int value = 99;

	private Vector integerList = new Vector (2);

	private Vector stringList = new Vector (2);

	public HsmResult ()
	{}

	public void setReturnValue (final int value)
	{
		this.value = value;
	}

	public int getValue ()
	{
		return value;
	}

	public void setIntegerList (final Vector integerList)
	{
		this.integerList = integerList;
	}

	public Vector getIntegerList ()
	{
		return integerList;
	}

	public void setStringList (final Vector stringList)
	{
		this.stringList = stringList;
	}

	public Vector getStringList ()
	{
		return stringList;
	}

	public void setInteger (final int index, final int integer)
	{
		Integer i = new Integer (integer);
		// Vector.add(index, …) inserts and shifts later items rather than replacing, and throws if
		// index exceeds size, so fill positions 0, 1, 2 in order.
		integerList.add (index, i);
	}

	public int getInteger (final int index)
	{
		Integer i = (Integer) integerList.get (index);
		return i.intValue ();
	}

	public void setString (final int index, final String string)
	{
		stringList.add (index, string);
	}

	public String getString (final int index)
	{
		String s = (String) stringList.get (index);
		return s;
	}
}
