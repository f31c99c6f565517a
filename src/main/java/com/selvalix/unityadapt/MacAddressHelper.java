/*
 * Builds a MAC string from the eth0 interface, or from wlan0 if no eth0 is found, as uppercase hex
 * with no separators, and offers exitSystem to kill the current process.
 */
package com.selvalix.unityadapt;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressHelper {

	MacAddressHelper() {

	}

	public static String getMacAddress() {
		byte[] address = null;
		StringBuffer sb = new StringBuffer();

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			// eth0 wins over wlan0
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.getName().equals("wlan0")) {
					address = ni.getHardwareAddress();
				} else if (ni.getName().equals("eth0")) {
					address = ni.getHardwareAddress();
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (address != null) {
			for (byte value : address) {
				// Each byte becomes two uppercase hex digits, high nibble first: 0x3A gives '3'
				// then 'A'.
				int nibble = (value >> 4) & 15;

				// The loop makes two passes: the first uses the high nibble set above, then the
				// update switches to the low nibble.
				for (int j = 0; j < 2; ++j, nibble = value & 15) {
					if (nibble < 10) {
						sb.append((char) ('0' + nibble));
					} else {
						sb.append((char) ('A' + (nibble - 10)));
					}
				}
			}

			// A six-byte address gives twelve characters.
			return sb.toString();
		} else {
			// The result is empty when neither interface was found, its address was null, or
			// listing the interfaces failed.
			return "";
		}
	}

	public void exitSystem() {
		Log.d("UnityAdaptAndroid", "ExitSystem");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
