package unnamed;

import android.content.Context;

/**
 * The connection settings Main writes before a connect and the injector reads.
 */
public class InjectorConfig {
    private static InjectorConfig instance;

    private String serverName = "", serverHost = "", serverPort = "", serverKey = "", payload = "",
            injectorConfig = "", socksConfig = "", trafficType = "", overrideHost = "", userAgent = "", sni = "",
            vpnConfig = "";
    private int tunnelType;
    private boolean openVpnMode, injectorEnabled, keyEnabled;

    public static synchronized InjectorConfig getInstance(Context context) {
        if (instance == null)
            instance = new InjectorConfig();
        return instance;
    }

    public void setServerName(String v) { serverName = v; }
    public void setServerHost(String v) { serverHost = v; }
    public void setServerPort(String v) { serverPort = v; }
    public void setServerKey(String v) { serverKey = v; }
    public void setTunnelType(int v) { tunnelType = v; }
    public void setOpenVpnMode(boolean v) { openVpnMode = v; }
    public void setPayload(String v) { payload = v; }
    public void setInjectorEnabled(boolean v) { injectorEnabled = v; }
    public void setInjectorConfig(String v) { injectorConfig = v; }
    public void setSocksConfig(String v) { socksConfig = v; }
    public void setTrafficType(String v) { trafficType = v; }
    public void setOverrideHost(String v) { overrideHost = v; }
    public void setKeyEnabled(boolean v) { keyEnabled = v; }
    public void setUserAgent(String v) { userAgent = v; }
    public void setSni(String v) { sni = v; }
    /** The OpenVPN profile of the injector path; the same field as setVpnConfig. */
    public void setRemoteProfile(String v) { vpnConfig = v; }
    public void setVpnConfig(String v) { vpnConfig = v; }

    public String getServerHost() { return serverHost; }
    public String getServerPort() { return serverPort; }
    public String getServerKey() { return serverKey; }
    public int getTunnelType() { return tunnelType; }
    public boolean isOpenVpnMode() { return openVpnMode; }
    public boolean isInjectorEnabled() { return injectorEnabled; }
    /** The remote HTTP proxy, host:port. */
    public String getInjectorConfig() { return injectorConfig; }
    /** The remote SSL endpoint, host:port. */
    public String getSocksConfig() { return socksConfig; }
    /** The payload text the injector sends, with the server's hosts already filled in. */
    public String getUserAgent() { return userAgent; }
    public String getSni() { return sni; }
    public String getVpnConfig() { return vpnConfig; }
}
