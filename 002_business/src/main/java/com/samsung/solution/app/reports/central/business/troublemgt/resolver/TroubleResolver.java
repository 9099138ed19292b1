/*
 * Abstract base for trouble resolvers, giving subclasses a helper that turns a hex error-state
 * string into an integer code.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.resolver;

import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.ITroubleResolver;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/** Trouble resolver */
public abstract class TroubleResolver implements ITroubleResolver {
    /** Builds a printer error code from the first one or two bytes of a hex string, in the given byte order. */
    protected int buildPrinterError(final String error, final DetectedErrorStateByteOrder byteOrder) throws DecoderException {
        int printerError = 0;
        // A null string or the IGNORE order gives 0 without decoding. A string of odd length or
        // with non-hex characters makes Hex.decodeHex throw DecoderException.
        if (error != null && !DetectedErrorStateByteOrder.IGNORE.equals(byteOrder)) {
            final byte[] errBytes = Hex.decodeHex(error.toCharArray());

            if (errBytes != null && errBytes.length > 0) {
                // Masking with 0xFF stops sign extension, so a byte such as 0x9C gives 156 instead
                // of a negative value.
                printerError = errBytes[0] & 0xFF;
                if (errBytes.length > 1) {
                    int printerError2 = errBytes[1] & 0xFF;
                    // Only the first two bytes count. For "1A2B" the normal order gives 0x1A2B =
                    // 6699, and REVERSE gives 0x2B1A = 11034.
                    if (DetectedErrorStateByteOrder.REVERSE.equals(byteOrder)) {
                        printerError2 = printerError2 << 8;
                        printerError = printerError2 + printerError;
                    } else {
                        printerError = printerError << 8;
                        printerError = printerError2 + printerError;
                    }
                }
            }
        }

        return printerError;
    }
}
