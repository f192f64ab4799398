/*
 * Enqueues and queries unique periodic work by name through the WorkManager singleton. Scheduling
 * keeps existing work with the same name, and the query blocks on WorkManager's future.
 */
package lib.connect.base.manager;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** Unique periodic work on the WorkManager that SdkInitializer set up. */
public final class WorkScheduler {

    private WorkScheduler() {
    }

    @SuppressWarnings("deprecation")
    public static void schedule(Class<? extends ListenableWorker> worker, String name, TimeUnit unit, long interval) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(worker, interval, unit).build();
        // KEEP leaves an already scheduled job of that name untouched, so calling again does not
        // reset its interval or timing.
        WorkManager.getInstance().enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** Whether work of that name is pending; false while WorkManager is not set up. */
    @SuppressWarnings("deprecation")
    public static boolean isScheduled(String name) {
        try {
            for (WorkInfo info : WorkManager.getInstance().getWorkInfosForUniqueWork(name).get()) {
                // Any unfinished entry, whether enqueued, running or blocked, counts as scheduled;
                // succeeded, failed or cancelled entries do not.
                if (!info.getState().isFinished()) {
                    return true;
                }
            }
        } catch (IllegalStateException | ExecutionException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return false;
    }
}
