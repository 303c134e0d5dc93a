package com.lanlazo.paprika.transfer.address;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IpAddresses {

    /**
     * Converts a 32-bit integer into an InetAddress. Byte order (endianness) is LSB first: The
     * least significant byte of the int is the most significant byte of the address.
     */
    public static InetAddress intToAddress(int ip) {
        // Example: 0x0100A8C0 gives 192.168.0.1. Negative ints work too, since each byte is cut
        // from the low 8 bits after its shift.
        byte[] ipBytes = new byte[]{
                (byte) (ip & 0xFF),
                (byte) ((ip >> 8) & 0xFF),
                (byte) ((ip >> 16) & 0xFF),
                (byte) ((ip >> 24) & 0xFF)
        };
        try {
            return InetAddress.getByAddress(ipBytes);
        } catch (UnknownHostException e) {  // Cannot happen: Array is always 4 bytes long.
            throw new AssertionError();
        }
    }

}
