package timeseries;

import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * 
 * CalcBase is an abstract base class representing a calculation method. 
 * Each new calculation method should be derived from this base class.
 */
public abstract class CalcBase implements CalcMethod
{
	private short m_id;
	private String m_title;
	
	public CalcBase(String title, int id)
	{
		m_title = title;
		// Ids outside the short range wrap when narrowed.
		m_id = (short) id;
	}
	
	public short getMethodID()
	{
		return m_id;
	}
	
	public String getTitle() 
	{
		return m_title;
	}

	@Override
	public Vector<Node> evaluate(CalcData calcData, StringBuffer info)
	{
		// Passes the data's own arrays, so a method that writes into them changes the CalcData.
		return evaluate(calcData.getValues(), calcData.getDays(), calcData.getHolidays(), info);
	}
	
	protected abstract Vector<Node> evaluate(double[] y, GregorianCalendar[] d, GregorianCalendar[] h, StringBuffer info);
}
