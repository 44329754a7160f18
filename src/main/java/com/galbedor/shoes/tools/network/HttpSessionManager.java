/*
 * Runs HTTP requests in the background on a fixed pool of five threads and hands each outcome back
 * to the Android main thread. Each request method wraps its arguments in a task and queues it. The
 * task drives a fresh HttpSession and repeats the call while the status is not 200, until its
 * retry count is spent. It then posts status, headers and body to the listener through a
 * main-looper Handler. All tasks of the single instance share the pool and handler, so after quit
 * the shut-down executor refuses new requests until init runs again.
 */
package com.galbedor.shoes.tools.network;

import android.os.Handler;
import android.os.Looper;

import com.galbedor.shoes.tools.network.HttpSession.HTTP;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsGson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class HttpSessionManager {
	/**
	 * Receives the outcome on the main thread. The status is -1 when the session never read a
	 * response code, and header or data may be null when they could not be read.
	 */
	public interface OnHttpResponse {
		public void onHttpResponse(final int status, final Map<String,List<String>> header, final byte[] data);
	}

    private static HttpSessionManager instance = null;

    /**
     * Caps how many requests run at once; further tasks wait in the pool's queue.
     */
    private static final int THREAD_COUNT = 5;
    private ExecutorService executor = null;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever worker
     * finished the request.
     */
    private Handler handler = null;


    private HttpSessionManager() {
        init();
    }


    public static HttpSessionManager getInstance() {
        if (instance == null) {
            instance = new HttpSessionManager();
            instance.init();
        }

        return instance;
    }


    /**
     * Builds a new executor and handler each time, so calling it after quit gives a working pool
     * again.
     */
    public void init() {
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Stops taking tasks and waits up to 60 seconds for queued and running ones. It then
     * interrupts them and waits another 60 seconds before logging. If the waiting thread is
     * interrupted, it forces shutdown and sets that thread's interrupt flag again.
     */
    public void quit() {
        executor.shutdown();

        try {
            if (!executor.awaitTermination(60L, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(60L, TimeUnit.SECONDS)) {
                    LOG.error("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }


    // Get Request
    public void getRequest(String url, HashMap<String, String> header, long timeout, int retry, int timeAlive, OnHttpResponse listener) {
        // Queues without blocking; a GET has a null body, so HttpSession never opens an output
        // stream for it.
        HttpTask task = new HttpTask(url, HTTP.GET, header, null, timeout, retry, timeAlive, listener);
        executor.execute(task);
    }


    // post
    public void postRequest(String url, HashMap<String, String> header, String body, long timeout, int retry, int timeAlive, OnHttpResponse listener) {
        HttpTask task = new HttpTask(url, HTTP.POST, header, body, timeout, retry, timeAlive, listener);
        executor.execute(task);
    }

    // put
    public void putRequest(String url, HashMap<String, String> header, String body, long timeout, int retry, int timeAlive, OnHttpResponse listener) {
        HttpTask task = new HttpTask(url, HTTP.PUT, header, body, timeout, retry, timeAlive, listener);
        executor.execute(task);
    }

    // delete
    public void deleteRequest(String url, HashMap<String, String> header, long timeout, int retry, int timeAlive, OnHttpResponse listener) {
        HttpTask task = new HttpTask(url, HTTP.DELETE, header, null, timeout, retry, timeAlive, listener);
        executor.execute(task);
    }


    // attach file
    public void multipartRequest(final String url, final HashMap<String, String> header, final String post, final List<MultipartItem> item, long timeout, int retry, int timeAlive, OnHttpResponse listener) {
        // The items list is iterated by uploadFromNetwork, so it must not be null.
        HttpUploadTask task = new HttpUploadTask(url, header, post, item, timeout, retry, timeAlive, listener);
        executor.execute(task);
    }



    public class HttpTask implements Runnable {
    	
    	
        String url = null;
        HTTP method = null;
        HashMap<String, String> header = null;
        String body = null;
        long timeout = 0;
        /**
         * Counts attempts rather than extra tries: the loop runs once, then again only while the
         * decremented count stays above zero.
         */
        int retryCount = 0; // error retry count
        int cachingTime = 0; // cahcing time
        OnHttpResponse listener = null;


        public HttpTask(String url, HTTP method, HashMap<String, String> header, String body, long timeout, int retry, int cacheTime, OnHttpResponse listener) {
            this.url = url;
            this.method = method;
            this.header = header;
            this.body = body;
            this.timeout = timeout;
            this.retryCount = retry;
            this.cachingTime = cacheTime;
            this.listener = listener;
        }


        @Override
        public void run() {
            // The same value is used as both the connect and the read timeout; zero or negative
            // keeps HttpSession's 30-second defaults.
            final HttpSession session = new HttpSession(timeout, timeout);
            byte[] data = null;

            try {

               // Example with retry 3 and a server answering 500: the first attempt leaves 2, the
               // second leaves 1 and the third leaves 0, ending the loop after three requests.
               // Retry 0 or 1 sends exactly one request.
               do {
            	   try {
	                   LOG.debug("  ++ url = " + url);
	                   LOG.debug("  ++ method = " + method);
	                   LOG.debug("  ++ request.header = " + ((header == null) ? null : UtilsGson.newGson().toJson(header)));
	                   LOG.debug("  ++ request.body = " + body);

	                   data = session.loadFromNetwork(url, header, method.name(), body);

	                   LOG.debug("  ++ response.status = " + session.getHttpStatusCode());
	                   LOG.debug("  ++ response.header = " + UtilsGson.newGson().toJson(session.getResponseHeader()));
	                   if(null != data) LOG.d("  ++ response.message = " + new String(data));

	                   // Returning here still runs the finally block, which is what delivers a
	                   // success to the listener.
	                   if (session.isHttpStatusOK()) return;
	
	                   retryCount--;
            	   } catch(Exception e) {
            		   LOG.error(e);
            		   // An exception ends all attempts. The finally block then reports whatever
            		   // status and headers the session holds and the data left by the last
            		   // completed attempt.
            		   return;
            	   }
               } while(retryCount > 0);
            } finally {
                // Runs once per task on every exit path, so the listener is called once whether
                // the request succeeded, ran out of retries or threw.
                complete(session.getHttpStatusCode(), session.getResponseHeader(), data, listener);
            }
        }


        /**
         * Posts to the main looper instead of calling directly, so the listener runs on the UI
         * thread; the listener is not null-checked.
         */
        private void complete(final int status, final Map<String,List<String>> header, final byte[] data, final OnHttpResponse listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onHttpResponse(status, header, data);
                }
            });
        }
    }


    public class HttpUploadTask implements Runnable {
        String url;
        HashMap<String, String> header;
        String post;
        List<MultipartItem> items;
        long timeout;
        int retryCount = 0; // error retry count
        int cachingTime = 0; // cahcing time
        OnHttpResponse listener = null;

        public HttpUploadTask(String url, HashMap<String, String> header, String post, List<MultipartItem> item, long timeout, int retry, int cacheTime, OnHttpResponse listener) {
            this.url = url;
            this.header = header;
            this.post = post;
            this.items = item;
            this.timeout = timeout;
            this.retryCount = retry;
            this.cachingTime = cacheTime;
            this.listener = listener;
        }


        @Override
        public void run() {
            final HttpSession session = new HttpSession(timeout, timeout);
            String data = null;
            byte[] response = null;

            try {

                do {
                    try {

                        LOG.debug("  ++ url = " + url);
                        LOG.debug("  ++ request.header = " + ((header == null) ? null : UtilsGson.newGson().toJson(header)));
                        LOG.debug("  ++ request.post = " + post);

                        // The header reaches uploadFromNetwork only through the session field,
                        // since that overload takes no header argument.
                        session.setHeader(header);
                        data = session.uploadFromNetwork(url, post, items);

                        LOG.debug("  ++ response.status = " + session.getHttpStatusCode());

                        LOG.debug("  ++ response.header = " + UtilsGson.newGson().toJson(session.getResponseHeader()));
                        if(null != data) LOG.w("  ++ response.message = " + data);

                        // Only a 200 fills response, so after failed attempts the listener gets
                        // null data even when the server sent a body, unlike HttpTask.
                        if (session.isHttpStatusOK()) {
                            response = data.getBytes();
                            return;
                        }

                        retryCount--;
                    } catch(Exception e) {
                        LOG.error(e);
                        return;
                    }
                } while (retryCount > 0);

            } finally {
            	// Delivers once per task, like HttpTask, with the last attempt's status and
            	// headers.
            	complete(session.getHttpStatusCode(), session.getResponseHeader(), response, listener);
            }

        }

        private void complete(final int status, final Map<String, List<String>> header, final byte[] data, final OnHttpResponse listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onHttpResponse(status, header, data);
                }
            });
        }

    }


}
