/*
 * Starts the three stand-in servers once per JVM on sample data of the day, and points the app's
 * settings (ktv.tvhost.url, ktv.portal.url, ktv.bucket.url, ktv.connection.host) at them.
 */
package org.bitbucket.talbebex.talbebex.standin;

import java.io.File;
import java.io.IOException;

public final class StandIns {

    private StandIns() {
    }

    /** Returns the data folder the servers answer from: tvhost/, portal/ and bucket/ below it. */
    public static synchronized File start(File dataDir) throws IOException {
        // The servers outlive the class loader that started them, so the JVM-wide properties say
        // whether they run already.
        String running = System.getProperty("ktv.standin.data");
        if (running != null) return new File(running);

        SampleData.write(dataDir);
        System.setProperty("ktv.tvhost.url", new TvHostStandIn(new File(dataDir, "tvhost")).url());
        System.setProperty("ktv.portal.url", new VideoPortalStandIn(new File(dataDir, "portal")).url());
        System.setProperty("ktv.bucket.url", new StorageBucketStandIn(new File(dataDir, "bucket")).url());
        System.setProperty("ktv.connection.host", "127.0.0.1");
        System.setProperty("ktv.standin.data", dataDir.getAbsolutePath());
        return dataDir;
    }
}
