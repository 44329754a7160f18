// Stand-in for the NFC library's reader, published only where these machines can't reach: the
// text of each NDEF record that the intent carries, keyed by its position.
package be.appfoundry.nfclibrary.utilities.sync;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NfcReadUtilityImpl {

    public SparseArray<String> readFromTagWithSparseArray(Intent intent) {
        SparseArray<String> texts = new SparseArray<>();
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return texts;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                texts.put(texts.size(), text(record));
            }
        }
        return texts;
    }

    // A well-known text record holds a status byte (UTF-16 flag, language code length) and the
    // language code before the text; any other record is read as UTF-8.
    private static String text(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            int languageLength = payload[0] & 0x3f;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
