/*
 * Exercises the LOG trace utility under Robolectric. It checks four behaviours: console output at
 * a level, with a tag prefix and the caller's file and line; an encrypted file log whose entries
 * are Base64 pieces; a release mode that writes nothing; and the splitting of long messages. LOG
 * is called statically, so its mode and open file carry over between tests, and the @After hook
 * returns both to their default. The tests read output back from ShadowLog and from the log file
 * itself, which is decrypted with the key that UtilsCryptor holds.
 */
package com.galbedor.shoes.tools.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.tools.utils.UtilsCryptor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LogTest extends AppTestBase {

    @After
    public void debugMode() {
        // Without this reset, the release-mode test would silence logging in every test that runs
        // after it.
        LOG.setReleaseMode(false);
        // Closing the file log here lets each file test begin with getLogFile returning null and
        // write a fresh header.
        LOG.endFileLog();
    }

    /**
     * This is a prefix match. "sampletag." selects only tags that carry a suffix after the dot,
     * while "sampletag" also matches the bare tag used for chunked output.
     */
    private static List<ShadowLog.LogItem> logs(String tagPrefix) {
        return ShadowLog.getLogs().stream().filter(item -> item.tag.startsWith(tagPrefix)).collect(Collectors.toList());
    }

    /** One file-log entry: Base64 of the IV and the AES-256 cipher text. */
    private static String decrypt(String piece) throws Exception {
        // KEY is a private static field, so it is reached by reflection and read with a null
        // receiver.
        Field key = UtilsCryptor.class.getDeclaredField("KEY");
        key.setAccessible(true);
        // The decoded piece is the 16-byte IV followed by the cipher text. A 48-byte piece, for
        // example, yields 16 IV bytes and 32 bytes that are handed to doFinal.
        byte[] bytes = Base64.decode(piece, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) key.get(null), "AES"), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ART's stack trace starts with one more frame (VMStack) than the JVM's, so the frame LOG reports
    // as its caller is, here, the caller of this method.
    private static void warn() {
        // The format arguments fill %d and %s, so the message reaches ShadowLog as "stock 3 left
        // of 270".
        LOG.warning("stock %d left of %s", 3, "270");
    }

    @Test
    public void log_levelledWithTagFileAndLine() {
        warn();

        ShadowLog.LogItem item = logs("sampletag.").get(0);
        assertEquals(Log.WARN, item.type);
        // The regex accepts any spacing around the colon and any line number, so editing lines
        // above warn does not break the test. The trailing newline is part of the expected
        // message.
        assertTrue(item.msg, item.msg.matches("sampletag:\\[LogTest\\.java +: +\\d+] stock 3 left of 270\n"));
    }

    @Test
    public void fileLog_headerEachLineAndFooterAsAesPieces() throws Exception {
        // A mounted external-storage state is set so that startFileLog has somewhere to create its
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LOG.startFileLog("shoes");
        File file = LOG.getLogFile();
        // At this point the file holds only the header piece, so its whole content is decrypted as
        // one entry.
        String header = read(file);
        assertTrue(decrypt(header).contains("Start File Logger\nSevice Name : shoes\n"));

        LOG.info("order %s", "A-1");
        String withLine = read(file);
        // Each log call appends a new piece, so the text after the header is decrypted on its own
        // and must end with the formatted message.
        assertTrue(decrypt(withLine.substring(header.length())).endsWith("] order A-1\n"));

        LOG.endFileLog();
        // endFileLog drops LOG's reference to the file, but the File captured earlier can still be
        // read for the footer.
        assertNull(LOG.getLogFile());
        assertTrue(decrypt(read(file).substring(withLine.length())).contains("Finish File Logger\n"));
    }

    @Test
    public void releaseMode_writesNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Release mode is switched on before startFileLog, which shows that it blocks both the
        // file log and console output.
        LOG.setReleaseMode(true);

        LOG.startFileLog("shoes");
        LOG.error("secret");

        assertNull(LOG.getLogFile());
        assertTrue(logs("sampletag.").isEmpty());
    }

    @Test
    public void chunkedLog_splitsInto2000CharacterPieces() {
        char[] text = new char[4500];
        Arrays.fill(text, 'x');

        // Four 2000-character chunks would be needed only above 8000 characters. Here 4500 splits
        // as 2000 + 2000 + 500.
        LOG.e(new String(text));

        List<Integer> lengths = logs("sampletag").stream().map(item -> item.msg.length()).collect(Collectors.toList());
        // These are exact lengths, so each chunk's message carries only raw text, with no
        // file-and-line prefix and no newline added.
        assertEquals(Arrays.asList(2000, 2000, 500), lengths);
    }
}
