package util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import timeseries.TSException;

/** 
Datetime is a date/time processing class based on serial day numbers.<br>
*/


/*
 ---------------------------------------------------------------
    Date Range: 01-01-1900 to 12-31-9999 (positive values only)
   
    Day of the Week: 1 to 7
    Number: 1 (January 1st 1900) to 2958465.99999998 (December 31st 9999)
    
        Year # 1900 is leap
 ---------------------------------------------------------------
 */

public class Datetime 
{
/** 
<code>partWeek</code> holds the working days of a partial week, indexed by start and end weekday.
 */
private static final String	partWeek = "0123455512345545123443451233234512212345110123450";
/** 
<code>posOffset</code> holds the day offsets for a <code>positive</code> number of workdays.
*/	
private static final String	posOffset = "03456234562345823478236782567814567";
/** 
<code>negOffset</code> holds the day offsets for a <code>negative</code> number of workdays.
 */	
private static final String	negOffset = "14567256782367823478234582345603456";

/** Days in each month */	
private static final byte[] m_bDaysInMonth     = { 0,  31,  28,  31,  30,  31,  30,  31,  31,  30,  31,  30,  31 };
/** Cumulative days in each month */
private static final short[] m_nCumDaysInMonth = { 0,  31,  59,  90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

/** Month between 1 and 12 */
public short m_nMonth;
/** Day between 1 and 31 */
public short m_nDay;
/** Day of the week between 1 and 7 */
public short m_nWeekday;
/** Year between 1900 and 9999 */
public short m_nYear;
/** Hour of the day between 0 and 23 (24 hour format) */
public short m_nHour;
/** Hour of the day between 1 and 12 (12 hour format) */
public short m_n12Hour;
/** Minute between 0 and 59 */
public short m_nMinute;
/** Second between 0 and 59 */
public short m_nSecond;
/** Millisecond between 0 and 999 */
public short m_nMilliSecond;

/** Numeric interpretation of the date/time object */
public double m_nNumber;

public Datetime()
{
}
public Datetime(final double n)
{
	m_nNumber = n;
}

public Datetime(final Calendar cal)
{
	m_nYear		   = (short)cal.get(Calendar.YEAR);
	m_nMonth	   = (short)(cal.get(Calendar.MONTH) + 1);
	m_nDay		   = (short)cal.get(Calendar.DATE);
	m_nWeekday	   = (short)cal.get(Calendar.DAY_OF_WEEK);
	m_nHour		   = (short)cal.get(Calendar.HOUR_OF_DAY);
	
	// Maps 0 to 12 and 13 to 23 to 1 to 11, e.g. 13 gives 1.
	m_n12Hour	   = (short)(m_nHour != 0 ? m_nHour > 12 ? m_nHour - 12 : m_nHour : 12);
	
	m_nMinute	   = (short)cal.get(Calendar.MINUTE);
	m_nSecond	   = (short)cal.get(Calendar.SECOND);
	// Milliseconds of the calendar are not taken over.
	m_nMilliSecond = 0;

	dateToNumber();
	// Checked only when assertions are enabled; otherwise a failed conversion goes unnoticed.
	assert isValidDate() && isValidTime();
}



/** 
 * Computes the date that lies the given number of workdays after this date.<br> 
 * @param <code>days</code> is the number of workdays.<br> 
 * @param <code>holidays</code> are the holidays as serial numbers.<br> 
 * @return the resulting date as a serial number.
 *  
 */

public double workday(final int days, final double[] holidays)	
{
	// m_nWeekday must already be 1 to 7, as set by the Calendar constructor or numberToDate; the
	// default 0 gives a negative table index and an exception.
	final double n1 = m_nNumber;
	double n2 = n1;

	if (days == 0)
		return n2;

	// Starts by assuming every holiday lies in range, so the first pass overshoots and later
	// passes shrink toward a stable count.
	double dH = holidays != null ? holidays.length : 0;
	// One more than dH so the loop body always runs at least once.
	double dHLast = dH + 1;

	// Repeats until the holiday count in the span stops changing, which makes the extra days and
	// the holidays they cover agree.
	while (dH != dHLast)
	{
		final int nRemainder = (int)(days + (days < 0 ? -dH : dH));
		// Every full 5 workdays is 7 calendar days, e.g. 12 workdays gives 2 weeks, or 14 days,
		// plus a remainder of 2.
		int nNetWorkDays = (nRemainder / 5) * 7;
				
		// Java keeps the sign of the dividend, so for negative days nOffset is zero or negative
		// and the negOffset index below still grows.
		final int nOffset = nRemainder % 5;

		if (days < 0)
			nNetWorkDays -= (negOffset.charAt((m_nWeekday - 1) * 5 - nOffset) - 48) - 2;
		else
			nNetWorkDays += (posOffset.charAt((m_nWeekday - 1) * 5 + nOffset) - 48) - 2;

		n2 = n1 + nNetWorkDays;

		dHLast = dH;
	
		if (holidays != null)
		{
			// Orders the two ends so the holiday test works for both directions.
			double dt1 = n1, dt2 = n2;
			if (dt2 < dt1)
			{
				double dt3 = dt1;	dt1 = dt2;	dt2 = dt3;
			}

			// compute the holiday days
			dH = 0;

			for (int i = 0; i < holidays.length; i ++)
			{
				final double d = holidays[i];
				// Holidays on either end of the span are not counted, nor those on a weekend: serial 1
				// is a Sunday, so d % 7 is 1 on Sundays and 0 on Saturdays.
				if (d > dt1 && d < dt2 && (int)d % 7 > 1) dH ++;
			}
		}
	}
				
	return n2;
}


// ===============================
// Static methods for Date format
// ===============================

/** 
 * Find the workday for the calendar.<br> 
 * The function WORKDAY returns the workday of a Date after several days.<br>
 * @param <code>startDay</code> is the defined date. <br> 
 * @param <code>days</code> is the number of workdays.<br> 
 * @param <code>holidayDates</code> is the holiday dates.<br> 
 * @return the date of a workday.<br>
 */
public static GregorianCalendar workday(final GregorianCalendar startDay,
	                                     final int days, final GregorianCalendar[] holidayDates)	
{
	double[]   holidays = new double[holidayDates.length];

	for(int i = 0; i < holidayDates.length; i ++)
	{		
		Datetime dh = new Datetime(holidayDates[i]);
		holidays[i] = dh.m_nNumber;
	}

	Datetime s = new Datetime(startDay);
	s.dateToNumber();

	Datetime d = new Datetime();	// to determine the last day
	
	final double wdt = s.workday(days, holidays);

	d.numberToDate(wdt);
	// Calendar months are 0-based, so one is subtracted; the result carries no time of day.
	return new GregorianCalendar(d.m_nYear,
		                                           d.m_nMonth - 1, d.m_nDay);
}

/** 
 * Find the real date.<br> 
 * The function REALDAY returns the real Date after several days.<br>
 * @param <code>startDay</code> is the defined date. <br> 
 * @param <code>days</code> is the number of days.<br> 
 * @return the real date.<br>
 */
public static GregorianCalendar realday(final GregorianCalendar startDay, final int days)
{
    GregorianCalendar realDay = (GregorianCalendar)startDay.clone();
    realDay.add(GregorianCalendar.DATE, days);
               
	return realDay;
}

/** 
 * Finds the number of work days between two dates that are not defined as holidays.<br> 
 * The function NETWORKDAYS returns the number of whole working days between
 * <code>startDay</code> and <code>endDay</code>.<br>
 * @param <code>startDay</code> is the starting date. <br> 
 * @param <code>endDay</code> is the ending date. <br> 
 * @param <code>holidays</code> is the holiday dates.<br> 
 * @return the number of whole working days, negative if <code>endDay</code> is before <code>startDay</code>.<br>
 */

public static int networkdays(final GregorianCalendar startDay, 
	                          final GregorianCalendar endDay,
                              final GregorianCalendar[] holidays
	                          )
{
	Datetime s = new Datetime(startDay);	s.dateToNumber();
	Datetime d = new Datetime(endDay);		d.dateToNumber();
		
	// sort the dates, remember how much to add/subtract
	
	double _s = s.m_nNumber, _d = d.m_nNumber;
	
	int nTest = 1;	
	
	if (_s > _d)
	{
		nTest = -1;
		double dTmp = _s;  _s = _d;  _d = dTmp;
	}

	// Whole days between the dates; the sign is restored from nTest at the end.
	final int wdd	= (int)(_d - _s);

	final int nWeeks = wdd / 7;
	// the weekdays of the earlier and the later date, in the sorted order
	final int nDays  = (nTest > 0 ? s : d).m_nWeekday - 1, nDayd = (nTest > 0 ? d : s).m_nWeekday - 1;

	// Five workdays per full week plus the partial week, read from partWeek by start and end
	// weekday (7 by 7 entries).
	int nNetworkDays = (nWeeks * 5) + (partWeek.charAt(nDays * 7 + nDayd) - 48);
	
	for (int i = 0; i < holidays.length; i++)
	{
		Datetime h = new Datetime(holidays[i]);
		h.dateToNumber();
		// Unlike workday, both ends are inclusive here; a weekend day was never counted.
		if (h.m_nNumber <= _d && h.m_nNumber >= _s	// count holidays within the range
			&& h.m_nWeekday != Calendar.SATURDAY && h.m_nWeekday != Calendar.SUNDAY)
		   nNetworkDays -= 1;
	}

	return nTest * nNetworkDays;
}

/** 
 * Converts dates to X values for drawing points in a (X, Y) Cartesian coordinate
 * system. The "networkdays" surrogate is used for the X values.<br> 
 * @param <code>startDay</code> is the starting date. <br> 
 * @param <code>days</code> are the dates to convert.<br> 
 * @param <code>holidays</code> is the holiday dates.<br> 
 * @return the X values.<br>
 */
public static double[] convertDtoX(final GregorianCalendar startDay, final GregorianCalendar[] days,
	                        final GregorianCalendar[] holidays)
{	
	double x[] = new double[days.length];
	
	for(int i = 0; i < days.length; i ++)
		x[i] = Datetime.networkdays(startDay, days[i], holidays) - 1;

    // reject two equal neighbouring X values
    for (int i = 1; i < x.length; i ++)
    {
       // Only neighbours are compared, so the dates should be in order for this test to catch all
       // repeats. TSException must be unchecked, since no throws clause is declared.
       if (x[i] == x[i - 1])
           throw new TSException("Date to X conversion exception: duplicate entry.");
    }

	return x;
}

/**
 * Date in <code>String</code> type.<br> 
 * @param <code>day</code> is the date. <br> 
 * @return the date in <code>String</code> type.<br> 
 *  */
public static String calendarToString(final Calendar day)
{
	// Set default date format
	  DateFormat dateFormat = DateFormat.getDateInstance();
	// Get formated date string
	  return dateFormat.format(day.getTime());
	}

// Splits m_nNumber into date and/or time fields; millisPrecision is the number of millisecond digits kept
private boolean n2dt(boolean bDate, final boolean bTime, final int millisPrecision)
{	
	if ((bDate && !isValidDate()) || (bTime && !isValidTime())) return false;

	int nMillisPerUnit = 1000;
	switch(millisPrecision)
	{
		// Any other precision value also keeps the default of 1000, meaning whole seconds.
		case 0: nMillisPerUnit = 1000; break;
		case 1: nMillisPerUnit =  100; break;
		case 2: nMillisPerUnit =   10; break;
		case 3: nMillisPerUnit =    1; break;
	}

	int nDayNumber = (int)m_nNumber;

	// Milliseconds since midnight, rounded to nearest; e.g. a fraction of 0.5 gives 43200000,
	// which is 12:00:00.
	int nMillisOfDay = (int)((m_nNumber - nDayNumber)*24*60*60*1000 + 0.5);

	int nMillis = nMillisOfDay % 1000;
	nMillisOfDay -= nMillis;
	
	// Result is in units of the requested precision: precision 2 turns 996 ms into 100 hundredths.
	nMillis = (nMillis + nMillisPerUnit / 2) / nMillisPerUnit;	// round to the requested precision

	// The divisor is reused as the unit count per second; a rounded value reaching it carries one
	// second, e.g. 100 hundredths becomes 1 second and 0.
	if (nMillis >= (nMillisPerUnit = 1000/nMillisPerUnit))
	{
		nMillisOfDay += 1000;
		nMillis -= nMillisPerUnit;
	}
	// A carry at the very end of the day moves on to the next day.
	if (nMillisOfDay >= 24 * 60 * 60 * 1000)
	{
		nDayNumber ++;
		nMillisOfDay -= 24*60*60*1000;
	}

	if (bDate)
	{
		// Weekday cycles every 7 serial days, serial 1 giving 1.
		m_nWeekday = (short)((nDayNumber - 1) % 7 + 1);
		if (m_nWeekday <= 0) m_nWeekday = (short)(7 - m_nWeekday);
				
		// everything is derivable from day number
		final int nCenturies = nDayNumber > 36525 ? 20 + (nDayNumber - 36526) * 4 / 146097 : 19;

		int nDaysLeft = nDayNumber - (nCenturies > 19 ? 36525 + (nCenturies - 20) * 36524 + (nCenturies - 17) / 4 : 0);

		// A century starting in a leap year has one extra day in its first year; 1461 days is four
		// years.
		final int nYearInCentury = (nDaysLeft - (isLeapCentury(nCenturies) ? 1 : 0)) * 4 / 1461;

		m_nYear = (short)(nCenturies * 100 + nYearInCentury);

		if (nYearInCentury > 0)
			nDaysLeft -= 365 + (isLeapCentury(nCenturies) ? 1 : 0) + ((nYearInCentury - 1) * 365) + (nYearInCentury - 1) / 4;

		m_nMonth = 1;
		int nCumDays = 0;
		int nPrevCumDays  = 0;
		boolean bLeapYear = isLeapYear(m_nYear);

		// Ends when the day falls within the cumulative total of the month; the leap day counts
		// from February on.
		for(; true; m_nMonth ++)
		{
			nCumDays = m_nCumDaysInMonth[m_nMonth];
			if (m_nMonth >= 2 && bLeapYear) nCumDays ++;
			if (nDaysLeft <= nCumDays)
				break;

			nPrevCumDays = nCumDays;	// save previous cumulative days
		}

		m_nDay = (short)(nDaysLeft - nPrevCumDays);
	}
	if (bTime)
	{
		m_nMilliSecond = (short)(nMillis);
		m_nHour = (short)((nMillisOfDay / (60 * 60 * 1000)));
		m_n12Hour = (short)(m_nHour != 0 ? m_nHour > 12 ? m_nHour - 12 : m_nHour : 12);

		m_nMinute = (short)((nMillisOfDay / 60000) % 60);

		    m_nSecond = (short)((nMillisOfDay / 1000) % 60); 
	}

	return true;
}

/** 
Converts the numerical substance of the encapsulated date to a date
 
@return true on success. 
*/
public boolean numberToDate()
{
	return n2dt(true, false, 0);
}

/** 
Converts a valid date to a number. Fails if the day, month or year components are invalid. 
 
@return true on success. 
*/

public boolean dateToNumber()
{
	// Applied before the range check, so a year of 24 is taken as 2024.
	m_nYear = fixYear(m_nYear);

	//  minimum date is Jan 1, 1900 - valid from 1900 to 9999
	if (m_nYear < 1900 || m_nYear > 9999) 
		return false;

	// manage months
	for(;m_nMonth > 12;)
	{
		m_nYear ++;
		if (m_nYear > 9999)
			return false;
		
		m_nMonth -= 12;
	}
	for(;m_nMonth < 1;)
	{
		m_nYear --;
		if (m_nYear < 1900)
			return false;
		
		m_nMonth += 12;
	}

	// January 1st 1900 gives 1, January 1st 1901 gives 367 because 1900 counts 366 days, and
	// January 1st 2000 gives 36526.
	m_nNumber = (m_nYear - 1900)*365 + ((m_nYear - 1897)/4)
				- (m_nYear > 2001 ? ((m_nYear - 2001) / 100) - ((m_nYear - 2001) / 400) : 0 ) // century years not divisible by 400
				+ m_nCumDaysInMonth[m_nMonth - 1] + ((isLeapYear(m_nYear) && m_nMonth > 2) ? 1 : 0) + m_nDay;

	return isValidDate();
}

/** 
Converts the numerical substance of the encapsulated time to a time.
 
@return true on success. 
*/
public boolean numberToTime(final int millisPrecision)
{
	return n2dt(false, true, millisPrecision);
}

/** 
Converts a valid time object to a number. 
 
@return true on success. 
*/
public boolean timeToNumber(final boolean bInit)
{
	if (m_nHour < 0 || m_nMinute < 0 || m_nSecond < 0 || m_nMilliSecond < 0)
		return false;

	// Fraction of a day, e.g. 6:00 gives 0.25. Fields above their range are not rejected: hour 25
	// gives more than a whole day.
	double nTime = (((m_nHour * 60.0 + m_nMinute) * 60.0 + m_nSecond) * 1000.0 + m_nMilliSecond) / (24*60*60*1000);

	// With bInit false, the time is added to the day number already held.
	if (!bInit)
		nTime += m_nNumber;

	if (!isValidTime(nTime))
		return false;

	m_nNumber = nTime;
	return true;
}

/** 
Converts the numerical substance of the encapsulated datetime to a date and a time. 
 
@return true on success. 
*/
public boolean numberToDateTime(final int millisPrecision)
{
	return n2dt(true, true, millisPrecision);
}

/** 
Converts a valid date and time to a number. 
 
@return true on success. 
*/
public boolean dateTimeToNumber()
{
	// All-zero date fields mean a time alone; without this check fixYear would turn year 0 into
	// 2000.
	boolean bNoDate = (m_nMonth == 0 && m_nDay == 0 && m_nYear == 0);
	
	return (bNoDate || dateToNumber()) && timeToNumber(bNoDate);
}

/** 
Converts a 2-digit year to a 4-digit year. 
 
@see n2dt
@see dateToNumber
 
*/
public static short fixYear(final int nYear_)
{
	// Years 0 to 99 become 2000 to 2099; all other values pass unchanged.
	return (short)((nYear_ >= 0 && nYear_ <= 99) ? (nYear_ + 2000) : nYear_);
}

/** 
Determines if the parameter <b>nYear</b> is a leap year. This uses the Gregorian method. 
 
@return yes or no. 
 
@see n2dt
@see dateToNumber
 
*/
public static boolean isLeapYear(final int nYear)
{
	// 1900 is treated as a leap year
	return ((nYear & 3) == 0) && ((nYear % 100 != 0) || (nYear % 400 == 0) || nYear == 1900) ;
}

/** 
Determines if the century <b>nCentury</b> starts with a leap year; century 19 counts as one 
because 1900 is treated as a leap year. 
 
@return yes or no. 
 
@see n2dt
 
*/
private static boolean isLeapCentury(final int nCentury)
{
	// Century 20 (2000) gives true, century 21 (2100) gives false.
	return (nCentury % 4 == 0) || nCentury == 19;
}

/** 
Determines the number of days in month <b>nMonth</b>, given the year <b>nYear</b>. 
 
@return the number of days. 
 
@see n2dt
@see dateToNumber
 
*/
public static short getDaysInMonth(final int nMonth, final int nYear)
{
	// nMonth must be 1 to 12: index 0 gives 0 and higher values throw.
	return (nMonth == 2 && isLeapYear(nYear) ? (short)29 : (short)m_bDaysInMonth[nMonth]);
}

/** 
Sets the date data members to the values in the parameter list. 
 
@see n2dt
@see dateToNumber
 
*/
public void setDate(final int nMonth_, final int nDay_, final int nYear_)
{
	// Not validated; values outside the short range are truncated by the casts.
	m_nMonth = (short)nMonth_;
	m_nDay   = (short)nDay_;
	m_nYear  = (short)nYear_;
}

/** 
Sets the time to the parameters list. These parameters are not validated until an attempt to 
convert the date/time to an atomic quantity. This method will not fail. 
 
@see n2dt
@see dateToNumber
 
*/
public void setTime(final int nHour, final int nMinute, final int nSecond, final int nMilliSecond)
{
	m_nHour   	   = (short)nHour;
	m_nMinute      = (short)nMinute;
	m_nSecond      = (short)nSecond;
	m_nMilliSecond = (short)nMilliSecond;
}


/** 
Tests <i>n</i> for validity as if it were an atomic number date (no time). 
 
@return true if the date is valid, false on failure. 
 
@see n2dt
@see dateToNumber
 
*/
public static boolean isValidDate(final double n)
{
	return n >= 0 && n < 2958466; // 2958466 is the day after December 31st 9999
}

/** 
Tests <i>n</i> for validity as if it were an atomic number time. 
 
@return true if the time is valid, false on failure. 
 
@see n2dt
@see dateToNumber
 
*/
public static boolean isValidTime(final double n)
{
	return n >= 0 && n < 2958466; // 2958466 is the day after December 31st 9999
}


/** 
Determines if the encapsulated date has a date component based on an atomic number. 
 
@return true if it has a date component, false otherwise. 
 
@see n2dt
@see dateToNumber
 
*/
public static boolean hasValidDateComponent(final double n)
{
	return isValidDate(n);
}

/** 
Determines if <i>n</i> is valid and has a fractional (time) part. 
 
@return true if it has a time component, false otherwise. 
 
@see n2dt
@see dateToNumber
 
*/
public static boolean hasValidTimeComponent(final double n)
{
	// 5.0 gives false, 5.25 gives true.
	return isValidTime(n) && Math.floor(n) < n;
}


/** 
Tests m_nNumber for validity as if it were an atomic number date (no time). 
 
@return true if the date is valid, false on failure. 
 
@see isValidDate(double)
 
This method overloads the state-knowledge method to be a parameterless method. 
*/
public boolean isValidDate()
{
	return isValidDate(m_nNumber);
}

/** 
Tests m_nNumber for validity as if it were an atomic number time. 
 
@return true if the time is valid, false on failure. 
 
@see isValidTime(double)
 
This method overloads the state-knowledge method to be a parameterless method. 
*/
public boolean isValidTime()
{
	return isValidTime(m_nNumber);
}


/** 
Converts an atomic number to a date. This does not populate the time. This is 
the colleague to the <code>dateToNumber</code> method, and is partially-overloaded. 
 
@return true on success. 
 
*/
public boolean numberToDate(final double n)
{
	m_nNumber = n;

	return numberToDate();
}

/** 
Converts the parameter <b>n</b> to a time in and of itself. This is 
the colleague to the <code>timeToNumber</code> method, and is partially-overloaded. 
 
@see numberToDate
@see timeToNumber
 
*/
public boolean numberToTime(final double n, final int millisPrecision)
{
	m_nNumber = n;

	return numberToTime(millisPrecision);
}

/** 
Converts the parameter <b>n</b> to a date and time pair. This is the colleague to the 
<code>dateTimeToNumber</code> method, and is partially-overloaded. 
 
*/
public boolean numberToDateTime(final double n, final int millisPrecision)
{
	m_nNumber = n;

	return numberToDateTime(millisPrecision);
}


/** 
Gets the total number of hours elapsed, including days. 
 
*/
public int getTotalHours()
{ 
	// Only the whole days of m_nNumber count, plus m_nHour, which must have been filled by a time
	// conversion; e.g. 2.5 with hour 12 gives 60.
	return(int)m_nNumber * 24 + m_nHour; 
}
/** 
Gets the currently-active minutes, including hours and days. 
 
*/
public int getTotalMinutes()
{ 
	return(getTotalHours() * 60) + m_nMinute; 
}

/** 
Gets the currently-active seconds, including minutes, hours and days. 
 
*/
public double getTotalSeconds()
{ 
	return(getTotalMinutes() * 60.0) + m_nSecond; 
}


/** 
Determines the day of year from the month, day and year fields. 
 
*/
public int getDayOfYear()
{ 
	// March 1st in a leap year gives 59 + 1 + 1 = 61.
	return m_nCumDaysInMonth[m_nMonth - 1] + m_nDay 
		+ (m_nMonth > 2 && isLeapYear(m_nYear) ? 1 : 0); 
}
		
}
