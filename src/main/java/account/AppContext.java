package account;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device the account requests report.
 */
public class AppContext {

    private static final AppContext VALUES = new AppContext();

    public static AppContext values() {
        return VALUES;
    }

    /**
     * The first IPv4 address of an active, non-loopback network interface.
     */
    public String getIpAddress(Context context) throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nif.isUp() || nif.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        throw new Exception("no network address");
    }
}
