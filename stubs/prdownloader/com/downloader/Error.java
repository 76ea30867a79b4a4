// Stand-in for PRDownloader's download error: the server's answer or the connection failure.
package com.downloader;

public class Error {
    private final int responseCode;
    private final String serverErrorMessage;
    private final Exception connectionException;

    public Error(int responseCode, String serverErrorMessage, Exception connectionException) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.connectionException = connectionException;
    }

    public int getResponseCode() { return responseCode; }
    public String getServerErrorMessage() { return serverErrorMessage; }
    public Exception getConnectionException() { return connectionException; }

    @Override
    public String toString() {
        return "Error(" + responseCode + ", " + serverErrorMessage + ", " + connectionException + ")";
    }
}
