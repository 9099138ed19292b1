/*
 * Collects dated numeric measurements and derives a date from them with the RLS evaluator of the
 * timeseries library. addMeasure fills two parallel lists together. On each getEstimationResult
 * call, the lists are turned into arrays for a CalcData input. The date of the last node the
 * evaluator returns becomes the result, in epoch milliseconds. cleanHistory empties both lists,
 * and toString dumps them for logging.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.estimator;

import com.samsung.solution.app.reports.central.localapi.supplymgt.estimator.IEstimator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import timeseries.CalcData;
import timeseries.Node;
import timeseries.RLS;
import timeseries.TSException;

public class EstimatorRlsImpl implements IEstimator {
    private static final Logger logger = Logger.getLogger(EstimatorRlsImpl.class.getName());
    /**
     * Index i of measurePoints pairs with index i of measureResults. addMeasure adds to both lists
     * or to neither, so they stay the same length.
     */
    private List<Calendar> measurePoints = new ArrayList<Calendar>();
    private List<Double> measureResults = new ArrayList<Double>();

    private GregorianCalendar[] getX() {
        // Every stored point must be a GregorianCalendar, because toArray into a GregorianCalendar
        // array rejects other Calendar types with ArrayStoreException.
        return measurePoints.toArray(new GregorianCalendar[measurePoints.size()]);
    }

    private double[] getY() {
        double[] y = new double[measureResults.size()];
        int i = 0;
        for (Double v : measureResults) {
            y[i++] = v;
        }
        return y;
    }

    @Override
    public void addMeasure(Calendar measurePoint, Long measureResult) {
        // Saturday and Sunday points are dropped with only a warning. measureResult must not be
        // null, since doubleValue is called on it.
        int weekday = measurePoint.get(Calendar.DAY_OF_WEEK);
        // weekend dates aren't supported
        if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) { 
            measurePoints.add(measurePoint);
            measureResults.add(measureResult.doubleValue());    
        } else
            logger.warn("Weekends not supported, measurePoint: " + measurePoint);
    }

    @Override
    public void cleanHistory() {
        measurePoints.clear();
        measureResults.clear();
    }

    @Override
    public Long getEstimationResult() {
        // At least two points are required. With zero or one point, null is returned without
        // calling the evaluator.
        if (measurePoints.size() != measureResults.size() || measurePoints.size() <= 1) {
            logger.warn("No points to estimation");
            return null;
        }

        try {
            CalcData calcData = new CalcData("", getY(), getX(), new GregorianCalendar[0]);
            Vector<Node> v = new RLS(calcData).evaluate(calcData, null);
            if (v == null || v.size() == 0) {
                return null;
            }

            // Takes the last node's Calendar, then its Date, then that Date's epoch milliseconds.
            return v.elementAt(v.size() - 1).getDate().getTime().getTime();

        } catch (TSException e) {
            // The error is logged together with the full history from toString, and the method
            // falls through to return null.
            logger.error("CalcData failure: " + this, e);  
        }
        
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("measurePoints:\r\n");
        int i = 0;
        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Calendar entry : measurePoints) {
            buf.append("entry#").append(i++)
                    .append(": ").append(dateFormatter.format(entry.getTime())).append("\r\n");
        }

        buf.append("measureResults:\r\n");
        i = 0;
        for (Double entry : measureResults) {
            buf.append("entry#").append(i++)
                    .append(": ").append(entry.longValue()).append("\r\n");
        }
        return buf.toString();
    }
}
