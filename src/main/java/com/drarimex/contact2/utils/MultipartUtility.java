/*
 * Streams a multipart/form-data request. The constructor opens the connection and its output
 * stream, addFormField and addFilePart append parts in the order they are called, and execute
 * writes the closing boundary, reads the reply and disconnects. Calls must follow that order, and
 * execute can run only once because it closes the stream.
 */
package com.drarimex.contact2.utils;

import com.drarimex.contact2.models.SendEmailResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/** Posts form fields and files as multipart/form-data over a plain HttpURLConnection. */
public class MultipartUtility {

    private static final String CRLF = "\r\n";
    /**
     * The boundary is taken from the clock at construction and is repeated in the Content-Type
     * header and before every part.
     */
    private final String boundary = "----Boundary" + System.currentTimeMillis();
    private final HttpURLConnection connection;
    private final OutputStream out;
    private final String charset;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so the request properties above must be set before this line.
        out = connection.getOutputStream();
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        // Each part is "--boundary", its headers, an empty line, the value and CRLF, and the value
        // is encoded in charset.
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=" + charset + CRLF + CRLF + value + CRLF);
    }

    /** One part per value, all under the same name. */
    public void addFormField(String name, List<String> values) throws IOException {
        for (String value : values) {
            addFormField(name, value);
        }
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // The type is guessed from the extension, so "photo.jpg" gives image/jpeg and an unknown
        // extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"" + CRLF + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                + CRLF + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // File bytes are copied raw in 8 KB chunks and never pass through charset.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        write(CRLF);
    }

    /** Ends the request and returns the response body; successful only for a 2xx status. */
    public SendEmailResponse execute() throws IOException {
        // The final boundary ends with "--", which tells the server that no more parts follow.
        write("--" + boundary + "--" + CRLF);
        out.close();
        int status = connection.getResponseCode();
        boolean ok = status >= 200 && status < 300;
        // getErrorStream can be null, for example when there is no body, and the body is then
        // empty; readStream ends every line with "\n".
        InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : Utils.readStream(in);
        connection.disconnect();
        return new SendEmailResponse(body, ok);
    }
}
