package net.sylelin.lab.soda.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The MMS post body: every byte reaches the stream, with the progress reported per 4096-byte chunk. */
@RunWith(RobolectricTestRunner.class)
public class ProgressByteArrayEntityTest {
  @Test
  public void writesAllBytesAndReportsProgressPerChunk() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    final List<Integer> progress = new ArrayList<>();
    context.registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent intent) {
        progress.add(intent.getIntExtra("progress", 0));
      }
    }, new IntentFilter("com.ib.kitkatmessagetong.PROGRESS_STATUS"));

    // Byte i is i mod 256, so the comparison fails if any byte is lost, added or changed.
    byte[] pdu = new byte[10000];
    for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) i;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new ProgressByteArrayEntity(context, 7, pdu).writeTo(out);
    // Hands the progress broadcasts waiting on the main looper to the receiver before the list is
    // read.
    ShadowLooper.idleMainLooper();

    assertArrayEquals(pdu, out.toByteArray());
    // 10000 bytes in 4096-byte chunks: -1 first, then written×100/10000 rounded down (4096→40,
    // 8192→81, 10000→100), then 100 once more.
    assertEquals(Arrays.asList(-1, 40, 81, 100, 100), progress);
  }
}
