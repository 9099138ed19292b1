/*
 * Unchecked exception with a message, thrown when RLS model arrays are unset.
 */
package timeseries;

import java.io.Serializable;

public class TSException extends RuntimeException implements Serializable 
{
	private static final long serialVersionUID = 37236529L;
	public TSException(String str)	
	{
		super(str);
	}
}
