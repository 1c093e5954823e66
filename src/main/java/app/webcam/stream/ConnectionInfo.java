/*
 * Holds three text fields: a title, a summary and a detail.
 */
package app.webcam.stream;

public class ConnectionInfo {
    public String title;
    public String summary;

    public String detail;
}
