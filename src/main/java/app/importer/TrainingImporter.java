package app.importer;

/**
 * Steps of a training import from a link: connect, download, import, done, or an error. The link
 * downloader reports them and ImportProgressDialog shows them.
 */
public class TrainingImporter {

    public enum State {
        CONNECTING,
        DOWNLOADING,
        DOWNLOAD_COMPLETE,
        IMPORTING,
        DONE,
        IMPORT_ERROR,
        CONNECTION_ERROR
    }
}
