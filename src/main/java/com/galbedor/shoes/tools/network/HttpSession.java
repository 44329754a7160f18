package com.galbedor.shoes.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

/**
 * 서버에 GET,POST,HEAD등의 방식으로 접속하여 결과 데이터를 얻어오는 class 이다.
 * 결과 데이터는 {@link HttpSession#geResult()}로 얻을 수 있다.
 * HTTP Response Header값을 {@link HttpSession#getResponseHeader()}로 반환 받는다.
 * HTTP Response Status Code값을 {@link HttpSession#getHttpStatusCode()}로 받는다.
 *
 */
public class HttpSession {

    /**
     * Http요청을 위한 메소드 이다.
     */
    public enum HTTP {
        GET,
        POST,
        DELETE,
        PUT
    }
    long connectionTimeout = 30; //초단위
    long readTimeout = 30; //초단위

    Map<String, String> requestHeader = null; // HTTP Header
    Map<String,List<String>> responseHeader = null;
    int status = -1;
    byte[] result = null;

   /**
    * 기본 생성자이다.
    */
    public HttpSession() {
        // This is a process-wide system property, so it turns off connection reuse for every
        // HttpURLConnection in the process, not just this session.
        System.setProperty("http.keepAlive", "false");
    }

    public HttpSession(long connectionTimeout, long readTimeout) {
        // Zero or negative arguments keep the 30-second defaults. The setters below store whatever
        // they are given without this check.
        if (0 < connectionTimeout) this.connectionTimeout = connectionTimeout;
        if (0 < readTimeout) this.readTimeout = readTimeout;

        System.setProperty("http.keepAlive", "false");
    }

    /**
     * HTTP Result Status code를 반환한다.
     * @return http results code
     */
    public int getHttpStatusCode() {  return status;  }


    /**
     * HTTP Result Data를 반환한다.
     * @return byte[] result. 이진데이터를 포함한다. 사용자가 문자를 원하면 new String(result)를 사용한다.
     */
    public byte[] geResult(){
        return  result;
    }


    /**
     * HTTP Response Header 정보를 반환한다.
     * @return Map<String, List<String>>, responseHeader
     */
    public Map<String,List<String>> getResponseHeader(){
        return  responseHeader;
    }


    /**
     * HTTP Conenction timeout변경하고, Read 시간 변경한다.
     * @param connectionTimeout 초단위, 기본값은 30초
     * @param readTimeout 초닫위, 기본값은 30초.
     */
    public void setTimeout(long connectionTimeout, long readTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }


    /**
     * HTTP Conenction timeout변경한다.
     * @param connectionTimeout 초단위, 기본값은 30초
     */
    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }


    /**
     * HTTP Read Timeout의 시간을 갱신한다.
     * @param readTimeout 초단위, 기본값은 30초.
     */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
    
    
    public void setHeader(HashMap<String, String> requestHeader) {
		this.requestHeader = requestHeader;
	}


    /**
     * HTTP Result Status가 200(OK)인지 확인한다.
     * @return 200이면 true
     */
    public boolean isHttpStatusOK(){
        return status == HttpsURLConnection.HTTP_OK;
    }


    /**
     * 네트워크로 통신한다. body 없이 GET으로 HTTP Method를 설정한다.
     * @param url 접속할 URL
     * @return byte[] 데이터값을 반환한다.
     * @throws IOException 네트워크 이슈가 발생할 수 있으므로 Exception처리해야 한다.
     */
    public byte[]  loadFromNetwork(final String url) throws IOException {
        return  loadFromNetwork(url, null);
    }


    /**
     * 서버가 요구하는 URL 요청과 데이터를 주어야 하는 경우에 사용한다.
     * 이진 또는 문자 데이터 파일을 직접 전송하여 처리할 경우 사용한다.
     * loadFromNetwork를 통해서 데이터 전송하는 경우의 기본값으로는 GET이다.
     * 다른 방식을 사용하고자 한다면 loadFromNetwork(String url, String method, String body)를 사용한다.
     * @param url 접속할 URL
     * @param body http body비어있다면 null을 입력한다.
     * @return byte[] http result데이터를 반환한다.
     * @throws IOException 네트워크 이슈가 발생할 수 있으므로 Exception처리해야 한다.
     */
    public byte[]  loadFromNetwork(final String url, final String body) throws IOException {
        return  loadFromNetwork(url, HTTP.GET.name(), body);
    }


    /**
     * 데이터내용으로부터 네트워크로 통신한다. GET, POST방식으로 데이터 body를 전송하거나
     * @param url 접속할 URL
     * @param method {@link HTTP} GET, POST
     * @param body http POST body. body가 비어있다면 null을 입력한다.
     * @return byte[] http result데이터를 반환한다.
     * @throws IOException 네트워크 이슈가 발생할 수 있으므로 Exception처리해야 한다.
     */
    public byte[]  loadFromNetwork(final String url, final String method, final String body) throws IOException {
    	return loadFromNetwork(url, requestHeader, method, body);
    }

    
    /**
     * 데이터내용으로부터 네트워크로 통신한다. GET, POST방식으로 데이터 body를 전송하거나
     * @param url 접속할 URL
     * @param header 요청에 추가할 HTTP Header
     * @param method {@link HTTP} GET, POST
     * @param body http POST body. body가 비어있다면 null을 입력한다.
     * @return byte[] http result데이터를 반환한다.
     * @throws IOException 네트워크 이슈가 발생할 수 있으므로 Exception처리해야 한다.
     */
    public byte[]  loadFromNetwork(final String url, final Map<String, String> header, final String method, final String body) throws IOException {
        HttpURLConnection conn;
        URL _connectURL = new URL(url);

        conn = (HttpURLConnection) _connectURL.openConnection();

        // Seconds are turned into milliseconds, so the default 30 becomes 30000. A value set to 0
        // through the setters means no timeout in HttpURLConnection, and a negative one makes it
        // throw IllegalArgumentException.
        conn.setConnectTimeout( (int) connectionTimeout * 1000);
        conn.setReadTimeout( (int) readTimeout * 1000);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        // Headers are added rather than replaced. A null or empty map sends only the defaults set
        // by the connection.
        if (header != null && !header.isEmpty()) {
            Iterator<Entry<String, String>> iter =
                    header.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // With a null body no output stream is opened and no request body is sent. The string is
        // encoded with the platform default charset.
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream outStr = conn.getOutputStream();
            outStr.write(body.getBytes());
            outStr.flush();
            outStr.close();
        }

        // If getOutputStream already opened the connection, this call has no further effect.
        conn.connect();

        // getResponseCode sends the request and blocks until the status arrives. The status is
        // stored even when it is not 200.
        if ((status = conn.getResponseCode()) == HttpURLConnection.HTTP_OK) {
        	responseHeader = conn.getHeaderFields();
            result = readIt(conn);
        } else {
            // On a non-200 status, header and body read failures are only printed. The request
            // still returns, with null headers or result in place of what could not be read.
            try {
                responseHeader = conn.getHeaderFields();
            } catch (Exception e) {
                responseHeader = null;
                e.printStackTrace();
            }

            try {
                result = readIt(conn);
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

        // This is the same array that geResult() returns afterwards.
        return result;
    }
    
    

    /**
     * 이진데이터를 업로드한다.
     * @param uri 업로드할 URL을 입력한다.
     * @param param 업로드할 추가 파라미터를 입력한다.
     * @param paramAttachment 업로드할 파일의 form-data 이름을 입력한다.
     * @param uploadFileName 서버에 업로드될 이름을 입력한다.
     * @param fileBinary 업로드할 이진데이터
     * @return String http result 즉 response message이다.
     * @throws IOException 네트워크 이슈가 발생할 수 있으므로 Exception처리해야 한다.
     */
    public String uploadFromNetwork(final String uri, final String param,  final String paramAttachment, final String uploadFileName, byte[] fileBinary) throws IOException {
        // The boundary is the current time in milliseconds wrapped in five asterisks on each side,
        // for example "*****123*****". The uploaded bytes and values must not contain this text.
        String BOUNDARY = "*****"+Long.toString(System.currentTimeMillis())+"*****";

        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        URL _connectURL = new URL(uri);        

        conn = (HttpURLConnection) _connectURL.openConnection();

        conn.setConnectTimeout( (int) connectionTimeout * 1000);
        conn.setReadTimeout( (int) readTimeout * 1000);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);

        dos = new DataOutputStream(conn.getOutputStream()); 
        // This variant writes the file part first and the text fields after it. The list variant
        // writes the text fields first.
        dos.writeBytes("--"+BOUNDARY+"\r\n"); 

        dos.writeBytes("Content-Disposition: form-data; name=\"" + paramAttachment + "\";filename=\"" +uploadFileName + "\"\r\n"); 
        // Every file part is labelled image/jpeg whatever its bytes are.
        dos.writeBytes("Content-Type: image/jpeg\r\n");
        dos.writeBytes("Content-Transfer-Encoding: binary\r\n");
        dos.writeBytes("\r\n");

        dos.write(fileBinary);

        dos.writeBytes("\r\n");

        if (param != null) {
            // The format is key=value&key=value with no URL decoding. "a=b=c" becomes name "a"
            // with value "b=c", and "a" alone gets an empty value. writeBytes keeps only the low
            // byte of each char, so text outside Latin-1 is altered.
            String[] sParam = param.split("&");
            for (String s : sParam) {

                dos.writeBytes("--" + BOUNDARY + "\r\n");

                // 값에 '='가 포함되거나 값이 비어 있을 수 있다.
                String [] sxParam = s.split("=", 2);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + sxParam[0] + "\"\r\n");
                dos.writeBytes("Content-Type: text/plain\r\n");
                dos.writeBytes("\r\n");

                dos.writeBytes(sxParam.length > 1 ? sxParam[1] : "");
                dos.writeBytes("\r\n");
            }
        }

        // The trailing "--" closes the multipart body and must come after the last part.
        dos.writeBytes("--"+BOUNDARY+"--\r\n");

        dos.flush();
        // The body has to be complete and closed before getResponseCode sends the request.
        dos.close();

        conn.connect();

        if ((status = conn.getResponseCode()) == HttpURLConnection.HTTP_OK) {
        	responseHeader = conn.getHeaderFields();
            result = readIt(conn);
        } else {
            try {
                responseHeader = conn.getHeaderFields();
            } catch (Exception e) {
                responseHeader = null;
                e.printStackTrace();
            }

            try {
                result = readIt(conn);
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }


        // The response is decoded with the platform default charset. A null result gives null.
        return (result == null) ? null : new String(result);
    }


    /**
     * 전송될 이진 데이터가 여러개인 경우는 MultipartItem을 전송할 Item을 담아서 전송한다.
     * @param uri 업로드할 URL
     * @param param 업로드할 추가 파라미터 (key=value&key=value)
     * @param items 업로드할 이진데이터 목록
     * @return String http response message
     * @throws IOException 네트워크 이슈가 발생할 수 있으므로 Exception처리해야 한다.
     */
    public String uploadFromNetwork(final String uri, final String param,  final List<MultipartItem> items) throws IOException {
        String BOUNDARY = "*****"+Long.toString(System.currentTimeMillis())+"*****";

        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        URL _connectURL = new URL(uri);

        conn = (HttpURLConnection) _connectURL.openConnection();

        conn.setConnectTimeout( (int) connectionTimeout * 1000);
        conn.setReadTimeout( (int) readTimeout * 1000);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // The headers set through setHeader go first, so the multipart Content-Type below wins.
        if (requestHeader != null) {
            for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);

        dos = new DataOutputStream(conn.getOutputStream());

        // 일반 데이터 전송부분.
        if (param != null) {
            String[] sParam = param.split("&");
            for (String s : sParam) {

                dos.writeBytes("--" + BOUNDARY + "\r\n");

                // 값에 '='가 포함되거나 값이 비어 있을 수 있다.
                String [] sxParam = s.split("=", 2);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + sxParam[0] + "\"\r\n");
                dos.writeBytes("Content-Type: text/plain\r\n");
                dos.writeBytes("\r\n");

                dos.writeBytes(sxParam.length > 1 ? sxParam[1] : "");
                dos.writeBytes("\r\n");
            }
        }

        // items must not be null. An empty list sends only the text fields and the closing
        // boundary.
        for (MultipartItem item:items) {
            dos.writeBytes("--"+BOUNDARY+"\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + item.getAttachmentName() + "\";filename=\"" + item.getAttachmentFileName() + "\"\r\n");
            dos.writeBytes("Content-Type: image/jpeg\r\n");
            dos.writeBytes("Content-Transfer-Encoding: binary\r\n");
            dos.writeBytes("\r\n");
            dos.write(item.getFileBinary());
            dos.writeBytes("\r\n");
        }

        dos.writeBytes("--"+BOUNDARY+"--\r\n");

        dos.flush();
        dos.close();

        conn.connect();

        // Unlike the other two requests, a failure in readIt is thrown to the caller here instead
        // of being printed.
        status = conn.getResponseCode();

        result = readIt(conn);


        if (conn != null) {
            conn.disconnect();
        }


        return (result == null) ? null : new String(result);
    }


    private byte[] readIt(HttpURLConnection conn) throws IOException, UnsupportedEncodingException {
        byte[] result;
        // This is -1 when the response has no Content-Length, for example when it is chunked. In
        // that case the body is read to end of stream.
        int len = conn.getContentLength();
        byte[] buffer = new byte[10240];
        InputStream in;

        // getInputStream throws for error statuses, so the error body is read from getErrorStream
        // instead.
        try {
            in = conn.getInputStream();
        } catch (Exception e) {
            in = conn.getErrorStream();
        }
        // An error status without a body has no error stream.
        if (in == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int n;
        if (len < 0){
            while (0 <= (n = in.read(buffer))) {
                os.write(buffer, 0, n);
            }
        }
        else{
            int readCount = 0;
            // With a known length, reading stops once len bytes have been counted, in chunks of up
            // to 10240 bytes.
            while (readCount < len) {
                n = in.read(buffer);
                // The stream may end before Content-Length bytes have come.
                if (n < 0) break;
                readCount += n;
                os.write(buffer, 0, n);
            }
        }
        os.flush();
        result = os.toByteArray();
        os.close();

        return result;
    }
}
