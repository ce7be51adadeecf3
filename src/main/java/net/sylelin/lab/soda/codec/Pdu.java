package net.sylelin.lab.soda.codec;

import net.sylelin.lab.soda.error2.InvalidHeaderValueException;

/**
 * MMS PDUs.
 */
public final class Pdu {

	/** A PDU with its headers. */
	public static class Message {

		protected final PduHeaders headers;

		public Message() {
			this(new PduHeaders());
		}

		Message(PduHeaders headers) {
			this.headers = headers;
		}

		/** The message type, 128 (m-send-req) to 151. */
		public void setMessageType(int type) throws InvalidHeaderValueException {
			// Values outside 128 to 151 are refused before anything is stored.
			if (type < 128 || type > 151) {
				throw new InvalidHeaderValueException("Invalid message type: " + type);
			}
			// Field 140 is X-Mms-Message-Type.
			headers.setOctet(type, 140);
		}

		/** The MMS version as one octet: major in bits 4-6, minor in bits 0-3 (18 is 1.2). */
		public void setVersion(int version) throws InvalidHeaderValueException {
			// Only the low seven bits may be set.
			if (version < 0 || version > 0x7F) {
				throw new InvalidHeaderValueException("Invalid MMS version: " + version);
			}
			// Field 141 is X-Mms-MMS-Version.
			headers.setOctet(version, 141);
		}
	}
}
