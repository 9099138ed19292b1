package timeseries;

import java.util.Vector;

/**
 * 
 * CalcMethod interface representing a calculation method. 
 * Each new calculation method MUST implement this interface.
 * 
 */
public interface CalcMethod
{
	/**
	 * Display title; CalcBase returns the title given at construction.
	 */
	public String getTitle();
	
	// evaluate the data, appending a report to the string buffer if given
	public Vector<Node> evaluate(CalcData calcData, StringBuffer str);

}
