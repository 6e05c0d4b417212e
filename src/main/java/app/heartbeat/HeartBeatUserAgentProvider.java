/*
 * Builds a user-agent string made of name/version pairs for the component system. component()
 * registers a factory that collects every HeartBeatInfo in the container and builds the provider.
 * The constructor formats that set once. getUserAgent() appends, after a space, whatever the
 * shared HeartBeatController holds, formatted the same way.
 */
package app.heartbeat;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

public class HeartBeatUserAgentProvider implements UserAgentPublisher {

    private final String userAgent;
    private final HeartBeatController heartBeatStore;

    HeartBeatUserAgentProvider(Set<HeartBeatInfo> heartBeats, HeartBeatController hbStore) {
        this.userAgent = formatHeartBeats(heartBeats);
        this.heartBeatStore = hbStore;
    }

    @Override
    public String getUserAgent() {
        // getHeartBeats() is called twice here, so the appended part reflects the store at the
        // second call; an empty store returns the cached string alone.
        if (heartBeatStore.getHeartBeats().isEmpty()) {
            return userAgent;
        }
        return userAgent + " " + formatHeartBeats(heartBeatStore.getHeartBeats());
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(HeartBeatInfo.class))
                .factory(container -> createInstance(container))
                .build();
    }

    private static UserAgentPublisher createInstance(ComponentContainer container) {
        Set<HeartBeatInfo> heartBeats = container.setOf(HeartBeatInfo.class);
        return new HeartBeatUserAgentProvider(heartBeats, HeartBeatController.getInstance());
    }

    /**
     * Joins entries as name/version with single spaces between them and no trailing space, in the
     * set's iteration order; e.g. entries a/1 and b/2 give "a/1 b/2", and an empty set gives an
     * empty string.
     */
    private static String formatHeartBeats(Set<HeartBeatInfo> heartBeats) {
        StringBuilder builder = new StringBuilder();
        for(Iterator<HeartBeatInfo> it = heartBeats.iterator(); it.hasNext(); ) {
            HeartBeatInfo hb = it.next();
            builder.append(hb.getName());
            builder.append('/');
            builder.append(hb.getVersion());
            if(it.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }
}
