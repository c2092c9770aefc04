/*
 * Lets host code drive the app in one JVM under Robolectric. startStandIns brings up the servers
 * over target/sample-data. waitFor is the one wait loop: it steps the main looper and polls a
 * condition. awaitRepositories is built on waitFor, and resetRepositories clears the two
 * repositories' static sInstance fields by reflection so that the next Application makes its own.
 */
package org.bitbucket.talbebex.talbebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.bitbucket.talbebex.talbebex.database.ArchiveRepository;
import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;
import org.bitbucket.talbebex.talbebex.standin.StandIns;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part around the app under Robolectric: the stand-in servers, waiting while the app
 * works on its own threads, and the process-wide state that a new process would start without.
 */
public final class AppHost {

    private AppHost() {
    }

    public static File startStandIns() throws IOException {
        return StandIns.start(new File("target/sample-data"));
    }

    /** Runs the main looper, a frame at a time, until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, and each round also sleeps 20 ms, so at most about 1000
        // rounds fit in the 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // An IllegalStateException or NullPointerException from the condition counts as
                // not yet; any other exception ends the wait.
                if (condition.call()) return;
            } catch (IllegalStateException | NullPointerException notYet) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** ExtendedApplication sets up the repositories on a thread of its own. */
    public static void awaitRepositories() throws Exception {
        waitFor(() -> ScheduleRepository.getInstance() != null && ArchiveRepository.getInstance() != null);
    }

    /** Drops the repositories, as a new process would, so the next Application builds its own. */
    public static void resetRepositories() throws Exception {
        for (Class<?> type : new Class<?>[]{ScheduleRepository.class, ArchiveRepository.class}) {
            // Each repository must keep a static field named sInstance, or getDeclaredField throws
            // NoSuchFieldException.
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
