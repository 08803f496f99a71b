package request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mime.ContentTypes;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

import upload.ImagePart;

/**
 * The fields of a multipart/form-data request: text fields and file parts, in the order added.
 */
public class RequestParams {

    /**
     * Each entry is {name, value, contentType}. value is a String or an ImagePart. contentType is
     * null for files and may be null for text.
     */
    private final List<Object[]> parts = new ArrayList<>();

    public static RequestParams create() {
        return new RequestParams();
    }

    public static RequestParams newInstance() {
        return new RequestParams();
    }

    public RequestParams add(String name, String value, String contentType) {
        // Null text becomes an empty field, because a null would throw a NullPointerException when
        // build() encodes it.
        parts.add(new Object[]{name, value == null ? "" : value, contentType});
        return this;
    }

    public RequestParams addText(String name, String value, String contentType) {
        return add(name, value, contentType);
    }

    public RequestParams addFile(String name, File file) {
        return addPart(name, new ImagePart(file));
    }

    public RequestParams addPart(String name, ImagePart part) {
        parts.add(new Object[]{name, part, null});
        return this;
    }

    /** Encodes the parts as a multipart/form-data entity. */
    public HttpEntity build() {
        // A random boundary makes a clash with part contents unlikely. With the dashes removed it
        // is "----" followed by 32 hex digits.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Object[] p : parts) {
                String name = (String) p[0];
                write(out, "--" + boundary + "\r\n");
                if (p[1] instanceof ImagePart) {
                    ImagePart image = (ImagePart) p[1];
                    write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + image.getFileName() + "\"\r\n");
                    write(out, "Content-Type: " + image.getContentType() + "\r\n\r\n");
                    // The whole file is read into memory. A missing or unreadable file makes
                    // build() throw IllegalStateException.
                    out.write(Files.readAllBytes(image.getFile().toPath()));
                } else {
                    write(out, "Content-Disposition: form-data; name=\"" + name + "\"\r\n");
                    write(out, "Content-Type: " + (p[2] == null ? ContentTypes.TEXT_PLAIN : p[2]) + "\r\n\r\n");
                    write(out, (String) p[1]);
                }
                // CRLF ends each part's body before the next boundary line.
                write(out, "\r\n");
            }
            // The closing boundary, with its trailing "--", marks the end of the body.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The boundary parameter must carry the same string used above, or the body cannot be
        // split into parts.
        return new ByteArrayEntity(out.toByteArray(), ContentType.create("multipart/form-data").withParameters(
                new org.apache.http.message.BasicNameValuePair("boundary", boundary)));
    }

    public HttpEntity toEntity() {
        return build();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        // Headers and text values are all encoded as UTF-8, so non-ASCII names and values go out
        // as UTF-8 bytes.
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
