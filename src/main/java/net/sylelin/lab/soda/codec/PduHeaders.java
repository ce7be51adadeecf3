package net.sylelin.lab.soda.codec;

import java.util.HashMap;
import java.util.Map;

import net.sylelin.lab.soda.error2.InvalidHeaderValueException;

/**
 * The header fields of an MMS PDU by field number (140 X-Mms-Message-Type, 141 X-Mms-MMS-Version,
 * 139 Message-ID, 152 X-Mms-Transaction-ID).
 */
public class PduHeaders {

	/**
	 * Holds byte arrays and Integer octets side by side. getBytes on an octet field throws
	 * ClassCastException.
	 */
	private final Map<Integer, Object> mValues = new HashMap<Integer, Object>();

	public void setBytes(byte[] value, int field) throws InvalidHeaderValueException {
		// Null is refused, so a null from getBytes always means the field was never set.
		if (value == null) {
			throw new InvalidHeaderValueException("Header " + field + " may not be null");
		}
		mValues.put(field, value);
	}

	public byte[] getBytes(int field) {
		return (byte[]) mValues.get(field);
	}

	/**
	 * Package-private, with no range check; the callers in Pdu.Message check the value first.
	 */
	void setOctet(int value, int field) {
		mValues.put(field, value);
	}
}
