/*
 * Holds one file found by the media scan: its media id, title and path, plus an extension, MIME
 * type and size set after construction. Equality and hashing depend only on the path.
 */
package app.file.scan;

public class DocumentItem {

    /**
     * In this class it is read only by toString. The scan sets it to an empty string when the
     * media store has no type.
     */
    public String mimeType;
    public String size;
    public int imageId;
    public String title;
    public String path;
    public String extension;

    public DocumentItem(int imageId, String title, String path) {
        this.imageId = imageId;
        this.title = title;
        this.path = path;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getPath() {
        return this.path;
    }

    public String getSize() {
        return this.size;
    }

    public String getTitle() {
        return this.title;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Two items are the same file when their paths are equal, so the scan's duplicate check finds
     * a file reported twice.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentItem && java.util.Objects.equals(path, ((DocumentItem) o).path);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null path hashes to 0, and two items with null paths count as
        // equal.
        return java.util.Objects.hashCode(path);
    }

    @Override
    public String toString() {
        // The extension is not included in this text.
        return "Document{" +
                "mimeType='" + mimeType + '\'' +
                ", size='" + size + '\'' +
                ", imageId=" + imageId +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
