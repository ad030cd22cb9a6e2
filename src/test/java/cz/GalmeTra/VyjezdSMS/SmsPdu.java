/*
 * Builds raw SMS-DELIVER byte arrays and broadcasts them so receivers in tests get messages shaped
 * like real ones. deliver asks pdus for the parts, sends them in one broadcast, then drains the
 * main looper. pdus decides how many parts the text needs, cuts the text, and passes each piece
 * with its own header to deliverPdu. deliverPdu writes the fields in the order the 3GPP layout
 * fixes.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Delivers an SMS as the phone does: an SMS_RECEIVED broadcast whose "pdus" hold 3GPP SMS-DELIVER
 * PDUs (UCS-2 text, split with a concatenation header when it is longer than one part).
 */
public final class SmsPdu {

    private SmsPdu() {
    }

    public static void deliver(Application application, String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus(from, text));
        intent.putExtra("format", "3gpp");
        application.sendBroadcast(intent);
        // Receivers run on the main looper, so draining it here means the message has been handled
        // when deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object[] pdus(String from, String text) {
        // One UCS-2 part holds 70 characters, or 67 once the 6-byte header takes its room; 150
        // characters give (150 + 66) / 67 = 3 parts of 67, 67 and 16.
        int parts = text.length() <= 70 ? 1 : (text.length() + 66) / 67;
        Object[] pdus = new Object[parts];
        for (int i = 0; i < parts; i++) {
            String part = parts == 1 ? text : text.substring(i * 67, Math.min(text.length(), (i + 1) * 67));
            // The header holds its length 5, the 8-bit concatenation element 0 with length 3, a
            // fixed reference, the part count and this part's 1-based number.
            pdus[i] = deliverPdu(from, part, parts == 1 ? null : new byte[]{5, 0, 3, 42, (byte) parts, (byte) (i + 1)});
        }
        return pdus;
    }

    private static byte[] deliverPdu(String from, String text, byte[] header) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                   // no SMSC address
        pdu.write(header == null ? 0x04 : 0x44);        // SMS-DELIVER, no more messages, UDHI
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        // The address length counts digits, not bytes, and the leading plus is left out.
        pdu.write(digits.length());
        // 0x91 marks an international number and 0x81 a number of unknown type.
        pdu.write(international ? 0x91 : 0x81);
        // Digits are packed two per byte with the first digit in the low nibble, so "420777"
        // becomes 0x24 0x70 0x77 and an odd count pads the last high nibble with F ("123" gives
        // 0x21 0xF3).
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0);                                   // protocol identifier
        pdu.write(0x08);                                // UCS-2
        byte[] timestamp = {0x62, 0x21, 0x71, 0x41, 0x03, 0x00, 0x40};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        int headerLength = header == null ? 0 : header.length;
        // For UCS-2 the length counts octets, header included, so "Ahoj" gives 8 and a full
        // concatenated part gives 6 + 134 = 140.
        pdu.write(headerLength + body.length);
        if (header != null) {
            pdu.write(header, 0, header.length);
        }
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
