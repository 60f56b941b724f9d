/*
 * Subclass of FileDownloader's URL connection that adds no behaviour of its own; every connection
 * detail comes from the parent and the Configuration handed in.
 */
package com.ixnevel.corelib.core.download;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.io.IOException;

/** FileDownloader's URL connection; its Creator and Configuration set timeouts and proxy. */
public class XSFileDownloadUrlConnection extends FileDownloadUrlConnection {

    public XSFileDownloadUrlConnection(String url, Configuration configuration) throws IOException {
        // Any IOException from the parent's setup passes straight to the caller.
        super(url, configuration);
    }
}
