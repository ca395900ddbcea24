/*
 * Serializable OpenVPN connection settings, identified by a random uuid drawn when the object is
 * made and kept through serialization.
 */
package unnamed;

import java.io.Serializable;
import java.util.UUID;

/**
 * An OpenVPN profile, as ConfigParser makes it from a config.
 */
public class ServerProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name = "", username = "", password = "";
    /**
     * Defaults are port 1194 and no proxy, with UDP while useTcp stays false.
     */
    public String remoteHost = "", remotePort = "1194", proxyHost = "", proxyPort = "";
    public boolean useTcp, authUserPass;
    private final UUID uuid = UUID.randomUUID();

    public UUID getUuid() {
        return uuid;
    }

    public String getUuidString() {
        return uuid.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
