package cast.player;

class CastNotifier {

    /**
     * Called after every state change from CastPresenter's remote listener.
     */
    public static void notifyStatus(com.google.android.gms.cast.MediaStatus status) {
        // Reads the idle reason while idle; the value is not used further.
        if (status.getPlayerState() == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE) {
            status.getIdleReason();
        }
    }
}
