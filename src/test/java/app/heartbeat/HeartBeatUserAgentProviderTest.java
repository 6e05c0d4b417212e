/*
 * Builds a Firebase ComponentRuntime with the provider's component and one HeartBeatInfo in the
 * set. It then checks that the published user agent is name/version. Runnable::run makes
 * initialisation synchronous.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Collections;

import org.junit.Test;

public class HeartBeatUserAgentProviderTest {

    @Test
    public void userAgentListsComponentVersions() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                HeartBeatUserAgentProvider.component(),
                Component.intoSet(new HeartBeatInfo("app", "1.0"), HeartBeatInfo.class));
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);
        // One registered HeartBeatInfo gives exactly "app/1.0", with no separator.
        assertEquals("app/1.0", publisher.getUserAgent());
    }
}
