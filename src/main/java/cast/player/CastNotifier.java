package cast.player;

class CastNotifier {

    /**
     * Called after every state change from CastPresenter's remote listener.
     */
    public static void notifyStatus(com.google.android.gms.cast.i_2 status) {
        // Reads the idle reason while idle; the value is not used further.
        if (status.T() == 1) {
            status.v();
        }
    }
}
