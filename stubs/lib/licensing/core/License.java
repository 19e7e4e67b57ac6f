package lib.licensing.core;

import java.util.Date;

/**
 * Stand-in for the chart vendor's licence library. The vendor's verification cannot be had here,
 * so it always refuses: load() finds no valid licence and answers null, and aiCharts draws its
 * watermark.
 */
public final class License {
    private License() {
    }

    public static License load() {
        return null;
    }

    public boolean isValid() {
        return false;
    }

    public Date getExpireDate() {
        return null;
    }

    public String getType() {
        return null;
    }
}
