/*
 * Holds a titled series of values, the calendar day of each value, a holiday list, and day indexes
 * derived from these by Datetime.convertDtoX counting from the first day. The indexes are
 * recomputed only by the first constructor, setDays and add, so they follow the days and holidays
 * held at those moments.
 */
package timeseries;

import java.util.GregorianCalendar;

import util.Datetime;

public class CalcData
{
	private String title;
	private double[] values;
	private double[] dayIndexes;
	private GregorianCalendar[] days;
	private GregorianCalendar[] holidays;

	public CalcData(String title, double[] values, GregorianCalendar[] days, GregorianCalendar[] holidays)
	{
		this.title = title;
		this.values = values;
		// days must hold at least one element, since days[0] is the origin of the indexes; an
		// empty array throws.
		this.dayIndexes = Datetime.convertDtoX(days[0], days, holidays);
		this.days = days;
		this.holidays = holidays;
	}
	
	/**
	 * Only references are copied, so both objects share the same arrays until a setter replaces
	 * one.
	 */
	public CalcData(CalcData calcData)
	{
		this.title = calcData.title;
		this.values = calcData.values;
		this.dayIndexes = calcData.dayIndexes;
		this.days = calcData.days;
		this.holidays = calcData.holidays;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public double[] getValues()
	{
		return values;
	}

	public void setValues(double[] values)
	{
		this.values = values;
	}
	
	public GregorianCalendar[] getDays()
	{
		return days;
	}

	public void setDays(GregorianCalendar[] days)
	{
		this.days = days; 
		// Uses the holidays held now, so when both change, setHolidays must come first for the
		// indexes to reflect them.
		this.dayIndexes = Datetime.convertDtoX(days[0], days, holidays);
	}

	public GregorianCalendar[] getHolidays()
	{
		return holidays;
	}

	public void setHolidays(GregorianCalendar[] holidays)
	{
		this.holidays = holidays;
	}

	public double[] getDayIndexes()
	{
		return dayIndexes;
	}
	
	// add data at the end of this
	public void add(CalcData calcData)
	{
		// The result takes the appended data's title.
		this.title = calcData.getTitle();
		assert this.values.length == this.days.length;
		int size = this.values.length + calcData.values.length;
		double[] v = new double[size];
		GregorianCalendar[] d = new GregorianCalendar[size];
		// The holidays are this data's, then those of the appended part not already among them.
		GregorianCalendar[] h = new GregorianCalendar[this.holidays.length + calcData.holidays.length];
		int i = 0, l = this.holidays.length;
		System.arraycopy(this.holidays, 0, h, 0, l);
		for (; i < this.values.length; i++)
		{
			v[i] = this.getValues()[i];
			d[i] = this.getDays()[i];
		}
		for (int j = 0; j < calcData.values.length; j++)
		{
			v[i+j] = calcData.getValues()[j];
			d[i+j] = calcData.getDays()[j];
		}
		// A holiday is kept only if no equal one is already in h, counting ones added earlier in
		// this loop; this data {A} plus appended {A,B} gives {A,B} with l = 2.
		appended:
		for (int j = 0; j < calcData.holidays.length; j++)
		{
			for (int k = 0; k < l; k++)
			{
				if (h[k].equals(calcData.getHolidays()[j]))
					continue appended;
			}
			h[l] = calcData.getHolidays()[j];
			l++;
		}
		values = v;
		days = d;
		// Trims the holidays to the l entries actually filled.
		holidays = new GregorianCalendar[l];
		for (int j = 0; j < l; j++)
		{
			holidays[j] = h[j];
		}
		dayIndexes = Datetime.convertDtoX(days[0], days, holidays);
	}
}
