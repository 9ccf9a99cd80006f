package fi.fenravo.kit.sanomakit_base;

public interface NetworkListener {
    /**
     * Called by FenravoKit.notifyNetworkChanged with the current connection state.
     */
    void onNetworkChanged(boolean isConnected);
}
