/*
 * Starts pairing with a Bluetooth device by address, calling setPin and createBond through
 * reflection when the device is not yet bonded. Any reflection failure reaches the caller as an
 * exception.
 */
package com.belvetia.butler.bloodpressure.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对工具（通过反射调用 BluetoothDevice 的 setPin、createBond）
 */
public class ClsUtil {

	/**
	 * 未配对时用 PIN 码与该地址的设备配对，结果由系统的配对状态广播通知
	 */
	public static void pair(String address, String pin) throws Exception {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			// The PIN is set first and the bond request follows.
			setPin(device, pin);
			createBond(device);
		}
	}

	private static boolean setPin(BluetoothDevice device, String pin) throws Exception {
		// getMethod needs the exact byte[] parameter type to find the method; the reflected call
		// returns an Object that is cast to Boolean.
		Method setPinMethod = BluetoothDevice.class.getMethod("setPin", byte[].class);
		return (Boolean) setPinMethod.invoke(device, new Object[] { pin.getBytes() });
	}

	private static boolean createBond(BluetoothDevice device) throws Exception {
		Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(device);
	}
}
