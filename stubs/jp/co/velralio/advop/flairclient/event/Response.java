// Stand-in for the device maker's FlairClient library, written from CatsClient's calls only.
package jp.co.velralio.advop.flairclient.event;

import java.io.File;

/**
 * Result of a FlairClient call: the body text, or the file the body was written into.
 */
public class Response {

    private final String mBody;
    private final File mFile;

    public Response(String body, File file) {
        mBody = body;
        mFile = file;
    }

    public String getResponseBody() {
        return mBody;
    }

    public File getBinaryFileBody() {
        return mFile;
    }
}
