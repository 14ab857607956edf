// Stand-in for the SendBird chat SDK (com.sendbird.android): a file message. Nothing is uploaded:
// the url is the sent file's own file:// url.
package com.sendbird.android;

public class FileMessage extends BaseMessage {
    /** Asked for by the sender; this stand-in makes no thumbnails. */
    public static class ThumbnailSize {
        final int maxWidth;
        final int maxHeight;

        public ThumbnailSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }

    final String url;
    final String name;
    final String type;
    final int size;

    FileMessage(long messageId, String requestId, long createdAt, User sender, String data, String customType,
                String url, String name, String type, int size) {
        super(messageId, requestId, createdAt, sender, data, customType);
        this.url = url;
        this.name = name;
        this.type = type == null ? "" : type;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /** The MIME type, e.g. "image/jpeg". */
    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }
}
