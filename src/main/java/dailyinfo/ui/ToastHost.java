/*
 * Callback that shows a message given by its string resource id.
 */
package dailyinfo.ui;

public interface ToastHost
{
    void showMessage(int message);
}
