package net.sylelin.lab.soda.codec;

import net.sylelin.lab.soda.error2.InvalidHeaderValueException;

/**
 * Message type 134. getResponse reads header field 139.
 */
public final class StatusRequest extends Pdu.Message {
  public StatusRequest() throws InvalidHeaderValueException {
    super();
    setMessageType(134);
  } // StatusRequest
    
  StatusRequest(PduHeaders hm) {
    super(hm);
  } // StatusRequest
  
  public byte[] getResponse() {
    return this.headers.getBytes(139);
  } // getResponse
} // StatusRequest
