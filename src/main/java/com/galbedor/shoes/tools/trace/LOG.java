/*
 * Static logger that prefixes each message with a tag, the caller's file name and line, and sends
 * it to logcat at a priority chosen by level. After startFileLog opens a file on external storage,
 * each line is also passed through UtilsCryptor.encryptAES256 and appended to that file. The level
 * methods take g_objLogLock and call print or printException. Those reach write and close, which
 * also synchronize on the class monitor. Call startFileLog before file output is wanted and
 * endFileLog to stamp and release the file; the chunked v/d/i/w/e methods bypass all of this.
 */
package com.galbedor.shoes.tools.trace;

import android.os.Environment;

import com.galbedor.shoes.tools.utils.UtilsCryptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 간단한 LOG 클래스.
 */
public class LOG {
    // LOG 레벨 상수.
    private static final int LOG_LEVEL_DEBUG = 0;
    private static final int LOG_LEVEL_INFO = 1;
    private static final int LOG_LEVEL_WARNING = 2;
    private static final int LOG_LEVEL_ERROR = 3;
    private static final int LOG_LEVEL_TIME = 4;
    private static final int LOG_LEVEL_VERBOSE = 5;
    private static final int LOG_LEVEL_FAILURE = 6;

    /**
     * When true, every level method except time() returns before locking, and write drops all file
     * output.
     */
    private static boolean g_isReleaseMode = false;
    private static boolean g_isShowTag = true;
    private static boolean g_isShowThreadName = true;
    /**
     * Gates time() on its own and is off by default, so time logs are independent of release mode.
     */
    private static boolean g_isShowTimeLog = false;

    // 해당 LOG는 static 인스턴스이므로 주로 아래의 값이 사용된다.
    private static String g_strTag = "sampletag";

    /**
     * Both this and the stream are non-null only while a file session is open; close resets both,
     * which lets startFileLog open a new file.
     */
    private static File g_objFile = null;
    private static FileOutputStream g_objFileOutStream = null;
    /**
     * Serialises the public logging calls so lines from different threads do not interleave. write
     * and close lock the class monitor instead.
     */
    private static Object g_objLogLock = new Object();

    private LOG() {
        // LOG 클래스는 인스턴스를 생성하지 않고 static함수로만 사용되도록 한다.
    }

    public static void setReleaseMode(boolean isReleaseMode) {
        g_isReleaseMode = isReleaseMode;
    }

    public static void setLogTag(String strTag) {
        g_strTag = strTag;
    }

    public static void showTagName(boolean isShow) {
        g_isShowTag = isShow;
    }

    public static void showThreadName(boolean isShow) {
        g_isShowThreadName = isShow;
    }

    public static void showTimeLog(boolean isShow) {
        g_isShowTimeLog = isShow;
    }


    /**
     *
     * For File Log
     *
     **/

    public static void startFileLog(String strServiceName) {
        // A file already set means a session exists, so repeated calls keep the first file.
        if (g_isReleaseMode == true || g_objFile != null)
            return;

        synchronized (g_objLogLock) {
            String strPathRoot;
            String strPathLogSub;
            String strPathLog;

            String strState = Environment.getExternalStorageState();
            if (strState.equals(Environment.MEDIA_MOUNTED) == false) // MediaStorage가 장착되어 있지 않다면 에러 처리 한다.
                return;

            File objStorage;

            Calendar objCalendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. The day is not in the name: service
            // "app" at March 5, 14:07:09 gives "app_03140709.log" inside the "app" folder.
            int nMonth = objCalendar.get(Calendar.MONTH) + 1;
            int nHour = objCalendar.get(Calendar.HOUR_OF_DAY);
            int nMin = objCalendar.get(Calendar.MINUTE);
            int nSec = objCalendar.get(Calendar.SECOND);

            strPathRoot = Environment.getExternalStorageDirectory() + "/" + strServiceName;
            objStorage = new File(strPathRoot);
            // mkdir creates only the last path level; if it fails, file logging is abandoned with
            // g_objFile still null.
            if (objStorage.isDirectory() == false) {
                if (objStorage.mkdir() == false)
                    return;
            }

            strPathLogSub = String
                    .format("%s_%02d%02d%02d%02d",
                            strServiceName,
                            nMonth,
                            nHour,
                            nMin,
                            nSec);
            strPathLog = strPathRoot + "/" + strPathLogSub + ".log";

            // Set before the stream exists. If canWrite later returns false, g_objFile stays set
            // with a null stream, so further startFileLog calls return early until endFileLog
            // clears it.
            g_objFile = new File(strPathLog);
            boolean isCreated = g_objFile.exists();
            // An existing file with the same name is deleted and recreated. If delete fails,
            // creation is skipped, and FileOutputStream below truncates the old file anyway.
            if (isCreated == false || g_objFile.delete() == true) {
                try {
                    g_objFile.createNewFile();
                } catch (IOException e) {
                    close();
                    return;
                }
            }

            Date date = new Date();
            // New formatters on each call, using the default locale and time zone.
            SimpleDateFormat objSimpleDate = new SimpleDateFormat("yyyy.MM.dd");
            SimpleDateFormat objSimpleTime = new SimpleDateFormat("HH:mm:ss");

            String strStartStamp =
                    "==============================================================================\n" +
                            "Start File Logger\n" +
                            "Sevice Name : " + strServiceName + "\n" +
                            "File Path   : " + strPathLog + "\n" +
                            "Time        : " + objSimpleDate.format(date) + " " + objSimpleTime.format(date) + "\n" +
                            "==============================================================================\n";

            try {
                // The start stamp goes through write, so it is encrypted like every other file
                // line.
                if (g_objFile.canWrite() == true) {
                    g_objFileOutStream = new FileOutputStream(g_objFile);
                    write(strStartStamp);
                }
            } catch (IOException e) {
                close();
            }
        }
    }

    public static File getLogFile() {
        return g_objFile;
    }

    public static void endFileLog() {
        if (g_isReleaseMode == true)
            return;

        // With no open session, close only clears state and no end stamp is written.
        if (g_objFile == null || g_objFileOutStream == null) {
            close();
            return;
        }

        synchronized (g_objLogLock) {
            Date date = new Date();
            SimpleDateFormat objSimpleDate = new SimpleDateFormat("yyyy.MM.dd");
            SimpleDateFormat objSimpleTime = new SimpleDateFormat("HH:mm:ss");


            String strEndStamp =
                    "==============================================================================\n" +
                            "Finish File Logger\n" +
                            "Time        : " + objSimpleDate.format(date) + " " + objSimpleTime.format(date) + "\n" +
                            "==============================================================================\n";

            // The stamp must be written before close, which nulls the stream that write depends
            // on.
            write(strEndStamp);
            close();
        }
    }


    /**
     *
     * Logging
     *
     **/

    public static void dump() {
        // The new Exception captures the current stack; printException skips its frame 0 (dump
        // itself) for non-error levels, so the listing starts at dump's caller.
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            Exception objException = new Exception();
            printException(LOG_LEVEL_DEBUG, objException);
        }
    }

    /**
     * The level methods share one pattern: return in release mode, then format under g_objLogLock.
     */
    public static void verbose(Object... objArgs) {
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            print(LOG_LEVEL_VERBOSE, objArgs);
        }
    }

    public static void debug(Object... objArgs) {
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            print(LOG_LEVEL_DEBUG, objArgs);
        }
    }

    public static void info(Object... objArgs) {
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            print(LOG_LEVEL_INFO, objArgs);
        }
    }

    public static void warning(Object... objArgs) {
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            print(LOG_LEVEL_WARNING, objArgs);
        }
    }

    /**
     * Chosen at compile time when exactly one Exception is passed; error("msg", ex) goes to the
     * varargs overload and prints ex through its toString.
     */
    public static void error(Exception e) {
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            printException(LOG_LEVEL_ERROR, e);
        }
    }

    public static void error(Object... objArgs) {
        if (g_isReleaseMode == true)
            return;

        synchronized (g_objLogLock) {
            print(LOG_LEVEL_ERROR, objArgs);
        }
    }

    /**
     * Checks g_isShowTimeLog instead of release mode, so with it enabled time lines reach logcat
     * even in release mode.
     */
    public static void time(Object... objArgs) {
        if (g_isShowTimeLog == false)
            return;

        synchronized (g_objLogLock) {
            print(LOG_LEVEL_TIME, objArgs);
        }
    }

    /**
     * Any exception, including one from encryption, closes the stream and clears the file,
     * silently ending file logging; an unwritable file just drops the line.
     */
    private static synchronized void write(String strLog) {
        if (g_isReleaseMode == true)
            return;

        if (g_objFile == null || g_objFileOutStream == null) {
            close();
            return;
        }

        try {
            if (g_objFile.canWrite() == false)
                return;

            // Each call's text is encrypted separately and its bytes are written in the platform
            // default charset.
            strLog = UtilsCryptor.encryptAES256(strLog);
            g_objFileOutStream.write(strLog.getBytes());
        } catch (Exception e) {
            close();
        }
    }

    /**
     * The fields are reset even if closing fails, so state always returns to "no session".
     */
    private static synchronized void close() {
        try {
            if (g_objFileOutStream != null)
                g_objFileOutStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        g_objFileOutStream = null;
        g_objFile = null;
    }


    /**
     *
     * Print
     *
     */

    private static void print(int nLogLevel, Object[] objArgs) {
        Thread thread = Thread.currentThread();
        String strThreadName = "";

        if (g_isShowThreadName == true)
            strThreadName = thread.getName();

        // Index 4 skips the stack-walking frames, print and the public level method on Android's
        // runtime, landing on that method's caller. Adding or removing a wrapper layer changes
        // which frame is reported.
        String strFileName = thread.getStackTrace()[4].getFileName();
        int nLineNumber = thread.getStackTrace()[4].getLineNumber();
        // Truncated to 20 characters to fit the %-20s column of the prefix.
        if (strFileName.length() > 20)
            strFileName = strFileName.substring(0, 20);

        // 입력된 LOG를 형식의 문자열롤 만든다.
        String strFormat = "" + objArgs[0];

        // Every argument is passed as a String, so common conversions become %s to avoid format
        // exceptions. For example, ("id=%d name=%s", 7, "a") becomes "id=%s name=%s" and then
        // "id=7 name=a". objArgs must hold at least one element.
        strFormat = strFormat.replaceAll("%d", "%s");
        strFormat = strFormat.replaceAll("%f", "%s");
        strFormat = strFormat.replaceAll("%c", "%s");
        strFormat = strFormat.replaceAll("%b", "%s");
        strFormat = strFormat.replaceAll("%x", "%s");
        strFormat = strFormat.replaceAll("%l", "%s");

        String strLog = "";


        // Counts the arguments after the format. With none, the format text is used as-is, so a
        // literal % is safe. With more than ten, the default branch leaves strLog empty, so only
        // the prefix is logged.
        switch (objArgs.length - 1) {
            case    0:  strLog = strFormat;                                                                                                                 break;
            case    1:  strLog = String.format(strFormat, "" + objArgs[1]);                                                                          break;
            case    2:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2]);                                                                   break;
            case    3:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3]);                                                   break;
            case    4:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4]);                                    break;
            case    5:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4], "" + objArgs[5]);                         break;
            case    6:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4], "" + objArgs[5], "" + objArgs[6]);                         break;
            case    7:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4], "" + objArgs[5], "" + objArgs[6], "" + objArgs[7]);                   break;
            case    8:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4], "" + objArgs[5], "" + objArgs[6], "" + objArgs[7], "" + objArgs[8]);         break;
            case    9:  strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4], "" + objArgs[5], "" + objArgs[6], "" + objArgs[7], "" + objArgs[8], "" + objArgs[9]);         break;
            case    10: strLog = String.format(strFormat, "" + objArgs[1], "" + objArgs[2], "" + objArgs[3], "" + objArgs[4], "" + objArgs[5], "" + objArgs[6], "" + objArgs[7], "" + objArgs[8], "" + objArgs[9], "" + objArgs[10]);     break;
            default:    break;
        }

        if (g_isShowTag == true)
            strLog = String.format("%s:[%-20s:%5d] %s\n", g_strTag, strFileName, nLineNumber, strLog);
        else
            strLog = String.format("[%-20s:%5d] %s\n", strFileName, nLineNumber, strLog);

        // The logcat tag gains the thread name, for example "sampletag.main".
        String strTag = g_strTag;
        if (g_isShowThreadName == true)
            strTag = g_strTag + "." + strThreadName;

        // 생성해낸 LOG를 분류에 맞는 형식으로 출력한다.
        switch (nLogLevel) {
            case LOG_LEVEL_VERBOSE:
                android.util.Log.v(strTag, strLog);
                break;
            case LOG_LEVEL_DEBUG:
                android.util.Log.d(strTag, strLog);
                break;
            case LOG_LEVEL_INFO:
            // TIME shares info priority.
            case LOG_LEVEL_TIME:
                android.util.Log.i(strTag, strLog);
                break;
            case LOG_LEVEL_WARNING:
                android.util.Log.w(strTag, strLog);
                break;
            case LOG_LEVEL_ERROR:
            case LOG_LEVEL_FAILURE:
                android.util.Log.e(strTag, strLog);
                break;
            default:
                android.util.Log.v(strTag, strLog);
                break;
        }

        // The file copy contains the full prefixed line; write still checks release mode and the
        // file itself.
        if (g_objFileOutStream != null) {
            write(strLog);
        }
    }

    // ERROR LOG는 Exception의 Stacktrace를 출력하는데 사용되도록 하자.
    private static void printException(int nLevel, Exception e) {
        if (g_isReleaseMode == true)
            return;

        // Stacktrace 출력.
        final StackTraceElement[] arrStackTrace = e.getStackTrace();
        Thread thread = Thread.currentThread();
        String strThreadName = "";

        if (g_isShowThreadName == true)
            strThreadName = thread.getName();

        String strTag = g_strTag;

        if (g_isShowThreadName == true)
            strTag = g_strTag + "." + strThreadName;

        // Same frame-4 rule as in print, naming the caller of error or dump.
        String strFileName = thread.getStackTrace()[4].getFileName();
        int nLineNumber = thread.getStackTrace()[4].getLineNumber();
        if (strFileName.length() > 20)
            strFileName = strFileName.substring(0, 20);

        int nStackSize = arrStackTrace.length;

        // 특정 클래스의 실패를 Stack에 표시하도록 한다.
        String strTrace;
        // Error output heads with the exception class and message; dump gets a fixed marker
        // instead.
        if (nLevel == LOG_LEVEL_ERROR)
            strTrace = String.format("%s:[%-20s:%5d] %s: %s", g_strTag, strFileName, nLineNumber, e.getClass().getName(), e.getMessage());
        else
            strTrace = String.format("%s:[%-20s:%5d] %s", g_strTag, strFileName, nLineNumber, "== PRINT CALL STACK ==");

        // Non-error levels go to debug priority, errors to error priority, for the header and for
        // every frame.
        if (nLevel != LOG_LEVEL_ERROR)
            android.util.Log.d(strTag, strTrace);
        else
            android.util.Log.e(strTag, strTrace);

        if (g_objFileOutStream != null)
            write(strTrace);

        for (int nFrame = 0; nFrame < nStackSize; ++nFrame) {
            // Frame 0 is skipped only for non-error levels; for an error, every frame of the
            // exception's trace is printed, each with the caller prefix repeated.
            if (nFrame != 0 || nLevel == LOG_LEVEL_ERROR) {
                strTrace = String.format("%s:[%-20s:%5d]    at %s %s (%s:%d)", g_strTag, strFileName, nLineNumber, arrStackTrace[nFrame].getClassName(), arrStackTrace[nFrame].getMethodName(), arrStackTrace[nFrame].getFileName(), arrStackTrace[nFrame].getLineNumber());
                if (nLevel != LOG_LEVEL_ERROR)
                    android.util.Log.d(strTag, strTrace);
                else
                    android.util.Log.e(strTag, strTrace);

                if (g_objFileOutStream != null)
                    write(strTrace);
            }
        }
    }


    /**
     * Split long log into Logcat-sized chunks
     */

    public static void v(String strLog) {
        // Splits into 2000-character chunks with no prefix, lock, release check or file output.
        // The loop runs length/2000 + 1 times: an empty string logs one empty chunk, and a
        // 4000-character string logs 0–2000, 2000–4000 and an empty 4000–4000.
        final int MAX_LENGTH = 2000;
        int nChunkNumber = strLog.length() / MAX_LENGTH;

        for (int nChunk = 0; nChunk <= nChunkNumber; ++nChunk) {
            int start = MAX_LENGTH * nChunk;
            int end = MAX_LENGTH * (nChunk + 1);
            if (end > strLog.length()) {
                end = strLog.length();
            }
            android.util.Log.v(g_strTag, strLog.substring(start, end));
        }
    }

    public static void d(String strLog) {
        // Same chunking as v, at debug priority.
        final int MAX_LENGTH = 2000;
        int nChunkNumber = strLog.length() / MAX_LENGTH;

        for (int nChunk = 0; nChunk <= nChunkNumber; ++nChunk) {
            int start = MAX_LENGTH * nChunk;
            int end = MAX_LENGTH * (nChunk + 1);
            if (end > strLog.length()) {
                end = strLog.length();
            }
            android.util.Log.d(g_strTag, strLog.substring(start, end));
        }
    }

    public static void i(String strLog) {
        // Same chunking as v, at info priority.
        final int MAX_LENGTH = 2000;
        int nChunkNumber = strLog.length() / MAX_LENGTH;

        for (int nChunk = 0; nChunk <= nChunkNumber; ++nChunk) {
            int start = MAX_LENGTH * nChunk;
            int end = MAX_LENGTH * (nChunk + 1);
            if (end > strLog.length()) {
                end = strLog.length();
            }
            android.util.Log.i(g_strTag, strLog.substring(start, end));
        }
    }

    public static void w(String strLog) {
        // Same chunking as v, at warning priority.
        final int MAX_LENGTH = 2000;
        int nChunkNumber = strLog.length() / MAX_LENGTH;

        for (int nChunk = 0; nChunk <= nChunkNumber; ++nChunk) {
            int start = MAX_LENGTH * nChunk;
            int end = MAX_LENGTH * (nChunk + 1);
            if (end > strLog.length()) {
                end = strLog.length();
            }
            android.util.Log.w(g_strTag, strLog.substring(start, end));
        }
    }

    public static void e(String strLog) {
        // Same chunking as v, at error priority.
        final int MAX_LENGTH = 2000;
        int nChunkNumber = strLog.length() / MAX_LENGTH;

        for (int nChunk = 0; nChunk <= nChunkNumber; ++nChunk) {
            int start = MAX_LENGTH * nChunk;
            int end = MAX_LENGTH * (nChunk + 1);
            if (end > strLog.length()) {
                end = strLog.length();
            }
            android.util.Log.e(g_strTag, strLog.substring(start, end));
        }
    }
}
