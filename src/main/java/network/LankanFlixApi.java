/*
 * Declares the two outcomes a content request reports through: a parsed wrapper on success or an
 * error text on failure.
 */
package network;

import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;

/**
 * The content API's answer contract. Callbacks run on the loader's worker thread, not the main
 * thread.
 */
public interface LankanFlixApi {

    /**
     * Implementers must expect either method off the main thread, so any UI work has to be posted
     * back.
     */
    interface LankanFlixCallback {
        /** The response parsed into its wrapper; lankanFlix is non-null. */
        void onLoaded(LankanFlixWrapper wrapper);

        /** A failed request, an error status or a body that does not parse. */
        void onFailed(String error);
    }
}
