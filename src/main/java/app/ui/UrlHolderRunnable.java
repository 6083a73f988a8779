/*
 * Keeps one url string in a static field that all callers share.
 */
package app.ui;

public class UrlHolderRunnable implements Runnable{
    public static String url;

    @Override
    public void run() {

    }
}
