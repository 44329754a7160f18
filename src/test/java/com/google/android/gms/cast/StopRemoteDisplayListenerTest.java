/*
 * Checks how StopRemoteDisplayListener.onComplete reacts to a finished stop task: stop builds a
 * fresh service whose session callbacks collect each reported Status, gives it a create listener,
 * then completes the listener with a successful or failed task; a failure must report exactly one
 * status 2202, and both outcomes must leave createListener null.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopRemoteDisplayListenerTest {
    private final CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
    private final List<Status> errors = new ArrayList<>();

    private void stop(boolean succeeded) {
        service.zzbs.set(errors::add);
        // Holding a listener before onComplete runs is what lets the assertNull checks prove that
        // onComplete cleared it.
        service.zzb(new CreateRemoteDisplayListener());
        new StopRemoteDisplayListener(service).onComplete(succeeded ? Tasks.forResult(null) : Tasks.forException(new Exception("stop failed")));
    }

    @Test
    public void stopRemoteDisplay_failureGivesStatus2202AndClearsListener() {
        stop(false);

        assertEquals(1, errors.size());
        assertEquals(2202, errors.get(0).getStatusCode());
        assertNull(service.createListener);
    }

    @Test
    public void stopRemoteDisplay_successGivesNoErrorAndClearsListener() {
        stop(true);

        assertEquals(0, errors.size());
        assertNull(service.createListener);
    }
}
