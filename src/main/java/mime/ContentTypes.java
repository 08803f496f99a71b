package mime;

/**
 * Content types of the text parts of a multipart request (see request.RequestParams).
 */
public final class ContentTypes {

    public static final String TEXT_PLAIN = "text/plain; charset=UTF-8";
    /**
     * TEXT and DEFAULT alias TEXT_PLAIN; changing it changes all three.
     */
    public static final String TEXT = TEXT_PLAIN;
    public static final String DEFAULT = TEXT_PLAIN;
    public static final String BINARY = "application/octet-stream";

    private ContentTypes() {
    }
}
