/*
 * Describes the device's network for the transfer session and writes it into JSON with the OS type
 * from ClientInfoBase. create reads the active network: Wi-Fi gives the Wi-Fi IP and BSSID, and
 * any other type is labelled "mobile" and uses the first non-loopback IPv4 address. It then probes
 * a few ports to pick one to listen on. Without a connectivity service or an active network, the
 * fields keep their defaults.
 */
package com.lanlazo.paprika.transfer.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Enumeration;

import com.lanlazo.paprika.transfer.address.IpAddresses;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfo extends ClientInfoBase
{

    /**
     * Returns early with networkType, deviceIp and bssid null and listenPort 8080 when no active
     * network is found.
     */
    public static ClientInfo create(Context context)
    {
        ClientInfo clientInfo = new ClientInfo();
        ConnectivityManager connmgr = (ConnectivityManager)context.getSystemService("connectivity");
        if(connmgr == null)
            return clientInfo;
        NetworkInfo networkinfo = connmgr.getActiveNetworkInfo();
        if(networkinfo == null) {
            return clientInfo;
        }
        if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            WifiInfo wifiInfo = null;
            wifiInfo = wifiManager.getConnectionInfo();
            clientInfo.networkType = "wifi";
            // The Wi-Fi address comes as an int and is turned into dotted text through
            // IpAddresses.
            clientInfo.deviceIp = IpAddresses.intToAddress(wifiInfo.getIpAddress()).getHostAddress();
            clientInfo.bssid = wifiInfo.getBSSID();
        } else {
        clientInfo.networkType = "mobile";
        clientInfo.deviceIp = getLocalIpAddress();
        }
        // Use the first candidate port that can be bound
        ServerSocket serverSocket = null;
        // Tried in order; the first that binds is kept. The socket is closed at once, so the port
        // was only known to be free at that moment. If none binds, listenPort stays 8080.
        int ports[] = {8080, 8000, 8888, 8668, 3882};
        for(int i=0; i<ports.length; i++) {
            try {
                serverSocket = new ServerSocket(ports[i]);
                serverSocket.close();
                clientInfo.listenPort = ports[i];
                break;
            } catch(IOException io) {
            }
        }
        return clientInfo;
    }

    /**
     * Walks every interface and returns the first IPv4 address that is not loopback. It returns
     * null when there is none or when listing the interfaces throws.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()) {
                NetworkInterface networkinterface = (NetworkInterface)interfaces.nextElement();
                Enumeration addresses = networkinterface.getInetAddresses();
                while(addresses.hasMoreElements()) {
                    InetAddress inetaddress = (InetAddress)addresses.nextElement();
                    if((inetaddress instanceof Inet4Address) && !inetaddress.isLoopbackAddress())
                        return inetaddress.getHostAddress();
                }
            }
            return null;
        }
        catch(Exception exception) {
            return null;
        }
    }

    @Override
    public final void fillJson(JSONObject jsonobject) throws JSONException {
        jsonobject.put("os_type", osType);
        jsonobject.put("network_type", networkType);
        jsonobject.put("device_ip", deviceIp);
        jsonobject.put("bssid", bssid);
        jsonobject.put("listen_port", listenPort);
    }

    public String networkType;
    public String deviceIp;
    public String bssid;
    public int listenPort = 8080;
}
