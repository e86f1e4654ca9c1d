/*
 * Holds one parsed iBeacon sighting. fromManufacturerData reads the uuid, major, minor and
 * measured power from the frame bytes, and getAccuracy turns the signal strength into an estimated
 * distance. BeaconManager builds these objects and compares their fields against its filters.
 */
package com.jalvenor.beacon.support;

/**
 * One iBeacon sighting, read from the manufacturer data of a Bluetooth LE advertisement.
 */
public class IBeacon {
	private String proximityUuid;
	private long major;
	private long minor;
	private String bluetoothAddress;
	private int txPower;
	private int rssi;

	IBeacon(String proximityUuid, long major, long minor, String bluetoothAddress, int txPower, int rssi) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.bluetoothAddress = bluetoothAddress;
		this.txPower = txPower;
		this.rssi = rssi;
	}

	/**
	 * Reads an iBeacon frame (Apple's company id 0x004C data: 0x02 0x15, uuid, major, minor,
	 * measured power); null when the data is not one.
	 */
	static IBeacon fromManufacturerData(byte[] data, String address, int rssi) {
		// Needs 23 bytes: two header bytes, 16 uuid bytes, two each for major and minor, and one
		// for power.
		if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
			return null;
		}
		StringBuilder uuid = new StringBuilder();
		for (int i = 2; i < 18; i++) {
			// Dashes before bytes 6, 8, 10 and 12 give the usual 8-4-4-4-12 grouping of lowercase
			// hex.
			if (i == 6 || i == 8 || i == 10 || i == 12) {
				uuid.append('-');
			}
			uuid.append(String.format("%02x", data[i] & 0xff));
		}
		// Read big-endian: bytes 0x01 and 0x02 give 258. Masking with 0xff keeps the bytes from
		// sign-extending.
		long major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
		long minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
		// The measured power byte stays signed, so a stored -59 is passed as -59.
		return new IBeacon(uuid.toString(), major, minor, address, data[22], rssi);
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public long getMajor() {
		return major;
	}

	public long getMinor() {
		return minor;
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * The distance in metres estimated from the RSSI against the measured power at one metre.
	 */
	public double getAccuracy() {
		// Zero in either value means there is no usable reading, reported as -1.
		if (rssi == 0 || txPower == 0) {
			return -1;
		}
		// With rssi -70 and power -59 the ratio is about 1.19 and the estimate about 3.5 m; rssi
		// -50 gives a ratio of 0.85 and about 0.19 m.
		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		}
		return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
	}
}
