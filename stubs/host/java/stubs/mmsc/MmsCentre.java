package stubs.mmsc;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the operator's MMS centre, which can't be had here: a local HTTP server (it is its
 * own proxy too) that takes the m-send-req PDUs the phone posts, parses and keeps them, and
 * answers each with an m-send-conf whose X-Mms-Response-Status fits what it got: 128 (Ok) for a
 * send request to mobile numbers, 227 (sending address unresolved) for one without recipients or
 * to a number that is not a mobile one (01x...), 226 (message format corrupt) for anything it
 * can't read as a send request.
 */
public class MmsCentre {

    private final List<SendReq> received = new ArrayList<>();
    private HttpServer http;
    private int nextMessageId = 1;

    public static MmsCentre start() throws IOException {
        MmsCentre centre = new MmsCentre();
        centre.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        centre.http.createContext("/", centre::handle);
        centre.http.start();
        return centre;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The send requests taken so far. */
    public synchronized List<SendReq> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        GenericPdu pdu = new PduParser(exchange.getRequestBody().readAllBytes(), true).parse();
        int status;
        byte[] transactionId = "0".getBytes(StandardCharsets.US_ASCII);
        String messageId;
        synchronized (this) {
            if (!(pdu instanceof SendReq)) {
                status = PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_MESSAGE_FORMAT_CORRUPT;
            } else {
                SendReq req = (SendReq) pdu;
                transactionId = req.getTransactionId();
                // Only To is checked: a request whose recipients are all in Cc or Bcc gets 227 and
                // is not kept, though MMS delivers to those recipients too.
                boolean resolved = req.getTo() != null && req.getTo().length > 0;
                for (int i = 0; resolved && i < req.getTo().length; i++) {
                    resolved = req.getTo()[i].getString().matches("01[0-9]{8,9}");
                }
                status = resolved ? PduHeaders.RESPONSE_STATUS_OK
                        : PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_SENDING_ADDRESS_UNRESOLVED;
                if (resolved) {
                    received.add(req);
                }
            }
            messageId = "msg" + nextMessageId++;
        }
        byte[] conf = sendConf(transactionId, status, messageId);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
        exchange.sendResponseHeaders(200, conf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(conf);
        }
    }

    /** An m-send-conf PDU in the MMS encapsulation's binary form. */
    private static byte[] sendConf(byte[] transactionId, int status, String messageId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x80 | PduHeaders.MESSAGE_TYPE);
        out.write(PduHeaders.MESSAGE_TYPE_SEND_CONF);
        out.write(0x80 | PduHeaders.TRANSACTION_ID);
        out.write(transactionId, 0, transactionId.length);
        out.write(0);
        out.write(0x80 | PduHeaders.MMS_VERSION);
        out.write(0x80 | PduHeaders.CURRENT_MMS_VERSION);
        out.write(0x80 | PduHeaders.RESPONSE_STATUS);
        out.write(status);
        if (status == PduHeaders.RESPONSE_STATUS_OK) {
            byte[] id = messageId.getBytes(StandardCharsets.US_ASCII);
            out.write(0x80 | PduHeaders.MESSAGE_ID);
            out.write(id, 0, id.length);
            out.write(0);
        }
        return out.toByteArray();
    }

}
