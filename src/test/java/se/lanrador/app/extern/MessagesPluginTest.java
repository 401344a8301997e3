package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.message.Message;
import app.message.MessageSettings;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The "InternalMessage" plugin: the message list from msgListUrl as the stand-in serves it, a
 * message's details by its type, the group settings page, and on the home screen the unread badge
 * and the pop-over of urgent messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesPluginTest
{
    @Test
    public void listShowsTheServedMessagesThatHaveCome() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("messages", null);
        View root = main.getWindow().getDecorView();
        boolean shown = AppRun.waitFor(() -> AppRun.texts(root).contains("Spot prices"));
        List<String> texts = AppRun.texts(root);
        assertTrue("messages: " + texts, shown);
        assertTrue("messages: " + texts, texts.contains("Our web site"));
        assertFalse("a message whose time has not come: " + texts, texts.contains("Planned outage"));
    }

    /** The badge counts the unread messages; a tap on it opens the list, a message read there leaves the count. */
    @Test
    public void readMessageShowsItsTextAndLeavesTheBadgeCount() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        TextView badge = root.findViewById(ResourceIdsPrimary.messageBadge);
        assertTrue(AppRun.waitFor(() -> "4".equals(badge.getText().toString())));
        badge.performClick();
        tapMessage(root, "Welcome");
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Welcome to the LanraDor app.")));

        View newBadge = AppRun.start().getWindow().getDecorView().findViewById(ResourceIdsPrimary.messageBadge);
        assertTrue(AppRun.waitFor(() -> "3".equals(((TextView) newBadge).getText().toString())));
    }

    @Test
    public void webMessageLoadsItsAddressInTheWebView() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        tapMessage(root, "Our web site");
        AppRun.waitFor(() -> AppRun.find(root, WebView.class) != null);
        assertEquals("http://127.0.0.1:8089/", shadowOf(AppRun.find(root, WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void externalMessageOpensTheBrowserWhenTheUserAgrees() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        tapMessage(root, "Read more");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Open http://127.0.0.1:8089/ in the browser?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(started.getAction()))
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();  // past the app's permission requests
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1:8089/", started.getDataString());
    }

    @Test
    public void pluginMessageOpensThePluginOfItsGuid() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        tapMessage(root, "Spot prices");
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Spot price")));
    }

    @Test
    public void unknownMessageIdIsReportedNotFound() throws Exception
    {
        AppRun.start();
        Bundle args = new Bundle();
        args.putString("se.evrivik.lib.mfr.MsgDetailsFragment.MsgId", "999");
        AppRun.open("messages", args);
        assertTrue(AppRun.waitFor(() -> "The message was not found".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The header's settings button opens the group page; a group turned off is saved, read back and filtered out. */
    @Test
    public void groupTurnedOffIsSavedAndItsMessagesLeaveTheList() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("messages", null);
        root.findViewById(ResourceIdsPrimary.settingsButton).performClick();
        assertTrue(AppRun.waitFor(() -> checks(root).size() == 2));
        checks(root).get(1).performClick();  // Outages

        MessageSettings.getInstance().loadAll(main);  // as the plugin reads them at start
        assertFalse(MessageSettings.getInstance().isGroupEnabled("2"));
        AppRun.open("messages", new Bundle());
        root.findViewById(ResourceIdsPrimary.settingsButton).performClick();
        AppRun.waitFor(() -> checks(root).size() == 2);
        assertEquals("Outages", checks(root).get(1).getText().toString());
        assertTrue(checks(root).get(0).isChecked());
        assertFalse(checks(root).get(1).isChecked());

        AppRun.open("messages", null);
        AppRun.waitFor(() -> AppRun.texts(root).contains("Our web site"));
        assertFalse(AppRun.texts(root).toString(), AppRun.texts(root).contains("Spot prices"));
    }

    /** The pop-over shows the unread urgent messages by priority: dismissed, the next shows; a tap opens it. */
    @Test
    public void popOverShowsUrgentMessagesInTurn() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        View box = root.findViewById(ResourceIdsPrimary.messageBox);
        TextView title = box.findViewById(ResourceIdsPrimary.messageTitle);
        assertTrue(AppRun.waitFor(() -> box.getVisibility() == View.VISIBLE && "Spot prices".equals(title.getText().toString())));
        box.findViewById(ResourceIdsPrimary.messageBoxBackdrop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // the hide and show animations
        assertTrue(AppRun.waitFor(() -> "Welcome".equals(title.getText().toString()) && box.getAlpha() == 1f));

        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Welcome to the LanraDor app.")));
    }

    /** Opens the message list and taps the message with the title, as the user does. */
    private static void tapMessage(View root, String title)
    {
        AppRun.open("messages", null);
        AppRun.waitFor(() -> AppRun.texts(root).contains("Spot prices"));
        ListView list = AppRun.find(root, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Message) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRun.waitFor(() -> false);
                return;
            }
        }
        throw new AssertionError("not listed: " + title);
    }

    private static List<CheckBox> checks(View view)
    {
        List<CheckBox> out = new ArrayList<>();
        ListView list = AppRun.find(view, ListView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            out.add(list.getChildAt(i).findViewById(ResourceIdsPrimary.msgGroupCheck));
        return out;
    }
}
