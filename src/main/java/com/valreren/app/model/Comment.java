package com.valreren.app.model;

/**
 * A comment-wall comment (Gson, JSON keys as the field names); created_at in epoch seconds.
 * A comment may carry a picture (image), a document (file) or a video.
 */
public class Comment {

    public String id;
    public String body;
    public String agenda_id;
    public Long created_at;
    public Author author;
    public File image;
    public File file;
    public File video;

    public File getFile() {
        return file;
    }

    public File getVideo() {
        return video;
    }

    public boolean hasVideo() {
        return video != null;
    }

    public boolean hasThumbnail() {
        return video != null && video.url_thumbnail != null;
    }

    public static class Author {
        public String id;
        public String name;
    }

    /**
     * An attached file as the server describes it.
     */
    public static class File {
        public String url;
        public String url_thumbnail;
        public String filename;
        public String extension;
        public Double size_bytes;

        public String getUrl() {
            return url;
        }

        public String getUrl_thumbnail() {
            return url_thumbnail;
        }

        public String getFilename() {
            return filename;
        }

        public String getExtension() {
            return extension;
        }

        public Double getSize_bytes() {
            return size_bytes;
        }
    }
}
