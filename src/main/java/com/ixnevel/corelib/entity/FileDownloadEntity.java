/*
 * Describes one download: a tag, the source URL and the local path derived from them.
 */
package com.ixnevel.corelib.entity;

import android.content.Context;

public class FileDownloadEntity {
    public String fileTag;
    public String fileUrl;
    public String filePath;

    /** The file goes into dir under the last segment of url. */
    public void setFileDownloadInfo(Context context, String tag, String url, String dir) {
        fileTag = tag;
        fileUrl = url;
        // Takes everything after the last '/', so ".../media/a.mp3" with dir "d" gives "d/a.mp3".
        // A URL with no '/' is used whole, and any query string stays in the file name.
        filePath = dir + "/" + url.substring(url.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return fileTag + " " + fileUrl + " -> " + filePath;
    }
}
