// Stand-in for joda-time-android (not served): init hands the zone data on to joda-time's own
// provider (the tz data inside the joda-time jar) and sets joda's default zone to the device's.
package net.danlew.android.joda;

import android.content.Context;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public final class JodaTimeAndroid {

    private JodaTimeAndroid() {
    }

    public static void init(Context context) {
        DateTimeZone.setProvider(null);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }
}
