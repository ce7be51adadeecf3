package net.sylelin.lab.soda.codec;

import net.sylelin.lab.soda.error2.InvalidHeaderValueException;

/**
 * Message type 133, version 18.
 */
public final class SmsRequest extends Pdu.Message {
  public SmsRequest(int transactionId, byte[] bodyText) throws InvalidHeaderValueException {
    super();
    setMessageType(133);
    setVersion(18);
    // The body text is stored as header field 152, not as a separate body.
    this.headers.setBytes(bodyText, 152);
  } // SmsRequest
    
  /**
   * Package-private; builds the message from existing headers.
   */
  SmsRequest(PduHeaders hm) {
    super(hm);
  } // SmsRequest
} // SmsRequest
