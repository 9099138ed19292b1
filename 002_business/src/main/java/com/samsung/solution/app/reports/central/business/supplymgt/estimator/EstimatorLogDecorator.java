/*
 * Wraps another estimator and passes measurements and history clearing straight through to it.
 * Each estimation request is timed and appended as a text record to estimator.log, resolved
 * against the process working directory. The record holds the current date, the elapsed
 * milliseconds, the result shown as a date, and the wrapped estimator's toString output as its
 * history. I/O failures while writing the record go to the LogService instead of being thrown, and
 * the wrapped result is returned unchanged.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.estimator;

import com.samsung.solution.app.reports.central.localapi.supplymgt.estimator.IEstimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.osgi.service.log.LogService;

public class EstimatorLogDecorator implements IEstimator {
    private IEstimator estimator;
    private final LogService logger;

    public EstimatorLogDecorator(IEstimator estimator, LogService logger) {
        this.estimator = estimator;
        this.logger = logger;
    }

    @Override
    public void addMeasure(Calendar measurePoint, Long measureResult) {
        this.estimator.addMeasure(measurePoint, measureResult);
    }

    @Override
    public void cleanHistory() {
        this.estimator.cleanHistory();
    }

    @Override
    public Long getEstimationResult() {

        // nanoTime is used because only the difference matters. Converting to milliseconds
        // truncates, so a call that takes 1.9 ms is logged as 1.
        long startTime = System.nanoTime();
        Long res = estimator.getEstimationResult();
        long endTime = System.nanoTime();
        logResult(prepareData(res, TimeUnit.MILLISECONDS.convert((endTime - startTime), TimeUnit.NANOSECONDS)));
        return res;
    }

    private void logResult(ByteBuffer buf) {
        FileOutputStream f = null;
        FileChannel fc = null;
        try {
            // The true flag opens the file in append mode, so each estimation adds a record after
            // the earlier ones instead of replacing the file.
            f = new FileOutputStream(new File("estimator.log"), true); // append
            fc = f.getChannel();
            // A single channel write may write fewer bytes than remain, so the loop repeats until
            // the buffer is drained.
            while (buf.hasRemaining()) {
                fc.write(buf);
            }
        } catch (FileNotFoundException e) {
            logger.log(LogService.LOG_ERROR, "Can't create a output stream", e);
        } catch (IOException e) {
            logger.log(LogService.LOG_ERROR, "Can't write to channel", e);
        } finally {
            // Closing the stream also closes the channel obtained from it.
            IOUtils.closeQuietly(f);
        }
    }

    private ByteBuffer prepareData(Long res, long time) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("\r\n")
                .append("estimate, date: ").append(new Date()).append("\r\n")
                .append("process time, ms: ").append(time).append("\r\n")
                .append("esimate result: ").append(res != null ? new Date(res) : "null").append("\r\n")
                .append("history:\r\n").append(estimator).append("\r\n");

        ByteBuffer buf = ByteBuffer.allocate(sb.length());
        buf.clear();
        try {
            buf.put(sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.log(LogService.LOG_ERROR, e.getMessage(), e);
        }
        // flip sets the limit to the bytes written and the position to zero, so logResult writes
        // exactly the encoded text.
        buf.flip();
        return buf;
    }
}
