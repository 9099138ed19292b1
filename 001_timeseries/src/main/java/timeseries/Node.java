/*
 * Holds one point of a result series, with its value, day index, calendar date and optional
 * statistics, which start null unless passed in or set later.
 */
package timeseries;

import java.util.GregorianCalendar;

import util.StatisticsNode;

public class Node
{
	private double value; 
	private double day;             // index (number of days away from dStart)
	private GregorianCalendar date; // date
	private StatisticsNode stat;

	public Node(double v, double x, GregorianCalendar d)
	{
		value = v;
		day = x;
		date = d;
		stat = null;
	}
	
	public Node(double v, double x, GregorianCalendar d, StatisticsNode stat)
	{
		this(v, x, d);
		this.stat = stat;
	}
	
	public double getValue()
	{
		return value;
	}
	
	public double getDay()
	{
		return day;
	}
	
	public GregorianCalendar getDate()
	{
		return date;
	}
	
	public StatisticsNode getStat()
	{
		return stat;
	}
	
	public void setStat(StatisticsNode stat)
	{
		this.stat = stat;
	}
}
