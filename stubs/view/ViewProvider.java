/*
 * Stand-in for the chart library's view-provider contract (the library is served by no registry).
 * Anything backed by an Android view: surfaces, modifier layers and layouts.
 */
package view;

import android.view.View;

public interface ViewProvider
{
    View getView();
}
