package net.sylelin.lab.soda.http;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

/**
 * Writes the data in 4096-byte chunks and broadcasts the percent done after each chunk.
 */
public final class ProgressByteArrayEntity extends ByteArrayEntity {
  private final Context context;
  private final byte[] data;
  private final long token;

  public ProgressByteArrayEntity(Context context, long token, byte[] data) {
	  super(data);
      this.context = context;
      this.data = data;
      this.token = token;
  } // ProgressByteArrayEntity

  @Override
  public final void writeTo(OutputStream outstream) throws IOException {
    if (outstream == null) {
      throw new IllegalArgumentException("Output stream may not be null");
    } // if

    try {
	    // -1 marks the start, 100 the end and -2 a failure.
	    sendProgress(-1);

	    int total = data.length;
      int offset = 0;
	    while (offset < total) {
	      int copyCount = total - offset;
        if (copyCount > 4096) {
          copyCount = 4096;
        } // if

        outstream.write(data, offset, copyCount);
        // Flushing each chunk keeps the progress tied to bytes handed to the stream.
        outstream.flush();

        offset += copyCount;
        // For 10000 bytes this sends 40, 81 and 100. Empty data skips the loop, so there is no
        // division by zero.
        sendProgress(offset * 100 / total);
	    } // while
      // With non-empty data, 100 is sent twice.
      sendProgress(100);
    } catch (Throwable e) {
      sendProgress(-2);
      // The error is rethrown after the failure is reported.
      throw e;
    } // catch
  } // writeTo

  private void sendProgress(int percentComplete) {
    // A token of 0 or less turns off every progress broadcast.
    if (token > 0) {
      Intent intent = new Intent("com.ib.kitkatmessagetong.PROGRESS_STATUS");
      intent.putExtra("progress", percentComplete);
      intent.putExtra("token", token);
      context.sendBroadcast(intent);
    } // if
  } // sendProgress
} // ProgressByteArrayEntity
