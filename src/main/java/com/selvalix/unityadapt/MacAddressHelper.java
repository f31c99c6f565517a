package com.selvalix.unityadapt;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressHelper {

	MacAddressHelper() {

	}

	/**
	 * Prefers eth0 and falls back to wlan0. Returns "" when neither interface exists or has a
	 * hardware address.
	 */
	public static String getMacAddress() {
		byte[] address = null;
		StringBuffer sb = new StringBuffer();

		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

			// eth0 wins over wlan0
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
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
			for (int i = 0; i < address.length; ++i) {
				byte value = address[i];
				// Each byte becomes two uppercase hex digits, high nibble first: 0x3A gives '3'
				// then 'A' (48 is '0', 65 is 'A').
				int nibble = (value >> 4) & 15;

				// After the first digit, the loop update switches to the low nibble.
				for (int j = 0; j < 2; nibble = (byte) (value & 15)) {
					char hexChar;
					if (nibble < 10) {
						hexChar = (char) (48 + nibble);
						sb.append(hexChar);
					} else {
						hexChar = (char) (65 + (nibble - 10));
						sb.append(hexChar);
					}

					++j;
				}
			}

			return sb.toString();
		} else {
			String empty = "";
			return empty;
		}
	}

	public void exitSystem() {
		Log.d("UnityAdaptAndroid", "ExitSystem");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
