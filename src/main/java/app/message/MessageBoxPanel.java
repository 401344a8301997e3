/*
 * Shows unread high-priority messages one at a time in a pop-over view and lets the user open or
 * dismiss them. Message lists arrive from the loader's cached data on resume or from its load
 * callback. Both go through applyMessages, which filters, deduplicates and sorts them into the
 * messages queue, then calls showFirst to display the head. Dismissing by tap, fling or backdrop
 * click marks the current message alerted, removes it from the queue and shows the next. attach
 * must run first, since panel, backdrop and the animators are only set there.
 */
package app.message;

import app.http.DataLoader;
import app.http.LoaderListener;
import app.http.RequestInterceptor;
import app.launch.PluginInfo;
import app.statistics.StatsEvents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import se.evrivik.lib.mapfragment.AnimationUtils;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Message box panel manager.
 * Shows messages in a "pop over" box.
 */
public class MessageBoxPanel {

    private final MfrApplication host;
    private final PluginInfo plugin;
    private final MessageFilter filter;
    private final DataLoader store;
    private final LoaderListener listener;

    /** Message order comparator. */
    private final Comparator order = new Comparator() {
        public int compareMessages(Message l, Message r) {
            int diff = r.getPriority() - l.getPriority();
            if (diff == 0) {
                diff = r.getFrom().compareTo(l.getFrom());
            }
            return diff;
        }
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMessages((Message) lhs, (Message) rhs);
        }
    };

    /** Current message queue. */
    private final ArrayList messages = new ArrayList<>();

    private View panel;
    private View backdrop;
    private Message currentMessage;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Rest position and alpha captured in attach, restored after a drag or a fling.
     */
    private float savedTranslationX;
    private float savedAlpha;

    /**
     * Animation length in milliseconds, also used as the extra wait when one animation must finish
     * before the other starts.
     */
    private int animDuration = 250;

    /** Create a new message box handler instance. */
    MessageBoxPanel(Context context, MfrApplication host, PluginInfo plugin) {
        super();
        this.host = host;
        this.plugin = plugin;
        this.store = MsgPlugin.createMsgLoader();
        this.filter = new MessageFilter();
        // Calls super first, then feeds each loaded list through applyMessages so the queue and
        // the panel update.
        this.listener = new MsgPlugin.MsgGroupsCallback() {
            @Override
            public void onLoaded(List data) {
                super.onLoaded(data);
                applyMessages(data);
            }
        };
    }

    /** Attach to a panel view. */
    public void attach(View panel) {
        this.panel = panel;
        if (panel != null) {
            savedTranslationX = panel.getTranslationX();
            savedAlpha = this.panel.getAlpha();
            this.backdrop = this.panel.findViewById(ResourceIdsPrimary.messageBoxBackdrop);
            // Without animations both animators stay null, and hidePanel and showPanel then just
            // toggle visibility.
            boolean animationsEnabled = AnimationUtils.areAnimationsEnabled(this.panel.getContext());
            if (animationsEnabled) {
                createAnimators();
            }
            setupGestures();
            // Shows a message queued before attach, or hides the panel if the queue is empty.
            showFirst(false);
        }
    }

    /** Resume updating the message pop over after a stop. */
    public void resume() {
        // Refresh the messages.
        reloadMessages();
        // Refresh the messages from server.
        refreshStore();
    }

    // Clear current message, it has been showed and acknowledged by user.
    private void removeCurrent(boolean instant) {
        // Marking the message alerted makes collectMessages skip it on later loads. currentMessage
        // itself is not cleared here; the following showFirst call replaces it. With instant set
        // the hide animation is skipped because the caller has already moved the panel away.
        if (currentMessage != null) {
            if (!instant && hideAnimator != null) {
                hideAnimator.start();
            }
            currentMessage.markAlerted(host);
            messages.remove(currentMessage);
        }
    }

    // Show the next message in queue, if any.
    private void showFirst(boolean instant) {
        // Compares the new queue head with the previous current message by reference. The same
        // message is rebound in place, no message hides the panel, and a different message shows
        // the panel, with a delay when one was shown before.
        Message cm = currentMessage;
        boolean wasVisible = cm != null;
        if (messages.isEmpty()) {
            currentMessage = null;
        }
        else {
            currentMessage = (Message) messages.get(0);
        }
        if (currentMessage == cm) {
            // Not changed(or changed to nothing), just hide or update.
            if (currentMessage == null) {
                hidePanel(instant);
            }
            else if (panel != null) {
                // Update current message view.
                panel.setVisibility(View.VISIBLE);
                currentMessage.bindView(panel,host, true, false,false);
            }
        }
        else if (currentMessage == null) {
            // New message is not set, hide.
            hidePanel(instant);
        }
        else {
            // Show changed / new message.
            showPanel(wasVisible);
            if (panel != null) {
                currentMessage.bindView(panel, host, true,false, false);
            }
        }
    }

    // Hide the panel.
    private void hidePanel(boolean instant) {
        if (panel == null) {
            return;
        }
        if (instant) {
            panel.setVisibility(View.GONE);
        }
        else if (panel.getVisibility() != View.GONE) {
            if (hideAnimator == null) {
                panel.setVisibility(View.GONE);
            }
            else {
                // If the show animation is still running, the hide waits one animation length, 250
                // ms by default, so the two do not overlap. The runnable then skips the hide
                // unless the panel is visible with alpha exactly 1 and no hide is already running.
                final long delay = showAnimator != null && showAnimator.isRunning() ? animDuration : 0;
                panel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (panel.getVisibility() != View.VISIBLE || panel.getAlpha() != 1) {
                            return;
                        }
                        else if (hideAnimator.isRunning()) {
                            return;
                        }
                        hideAnimator.start();
                    }
                }, delay);
            }
        }
    }

    // Reload messages from store.
    private void reloadMessages() {
        List data = store.getData();
        // An empty cached list is ignored, so the current queue is kept until real data arrives.
        if (!data.isEmpty()) {
            applyMessages(data);
        }
    }

    private void collectMessages(List data) {
        // The queue is rebuilt from scratch on each apply. Only high-priority messages not yet
        // alerted or read are kept. A later entry whose id is already queued is copied into the
        // queued object with copyFrom instead of being added, so each id appears once.
        messages.clear();
        @SuppressWarnings("unchecked")
        List<Message> msgs = data;
        for (Message m : msgs) {
            if (!m.isHighPriority()) {
                continue;
            }
            else if (m.isAlerted(host)) {
                continue;
            }
            else if (m.isRead(host)) {
                continue;
            }
            boolean found = false;
            for (Message m2 : (List<Message>) messages) {
                if (m2.getId().equals(m.getId())) {
                    // Found message already added to queue.
                    m2.copyFrom(m);
                    found = true;
                    break;
                }
            }
            if (!found) {
                messages.add(m);
            }
        }
        // Sort the order.
        Collections.sort(messages, order);
    }

    // Apply a new set of messages.
    private void applyMessages(List data) {
        // The filter works on a copy, so the loader's own list is not changed.
        data = filter.applyFilter(data);
        collectMessages(data);
        showFirst(false);
    }

    // Refresh the messages from server.
    private void refreshStore() {
        Uri uri = MsgPlugin.getMsgUri();
        // A load running for a different URI is cancelled first so the message URI is fetched; the
        // listener is added after the load has been started.
        if (store.isLoading() && !uri.equals(store.getUri())) {
            // Diff URI, cancel current.
            store.cancel();
        }
        store.load(uri, RequestInterceptor.CacheOrServer);
        store.addCallback(listener);
    }

    // Reset the panels position and alpha to defaults.
    private void resetPanelPosition() {
        panel.setTranslationX(savedTranslationX);
        panel.setAlpha(savedAlpha);
    }

    // Create the show / hide animators.
    private void createAnimators() {
        // Both animators come from AnimationUtils' fade-scale animator, true for showing and false
        // for hiding.
        showAnimator = AnimationUtils.createFadeScaleAnimator(panel, animDuration, true);
        hideAnimator = AnimationUtils.createFadeScaleAnimator(panel, animDuration, false);

        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                panel.setVisibility(View.VISIBLE);
            }
        });
        // After the hide animation the panel is left visible only when more than one message is
        // queued, so a following show can reuse it; otherwise it is set to GONE.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Check if we have any more messages to show.
                if (messages.size() <= 1) {
                    // Nope, hide the panel.
                    panel.setVisibility(View.GONE);
                }
            }
        });
    }

    // Setup listeners for gestures.
    private void setupGestures() {
        // Set by onFling and cleared on the following ACTION_UP, so the snap-back in onTouch does
        // not run against the fling animation.
        final AtomicBoolean flinging = new AtomicBoolean();
        final ViewConfiguration config = ViewConfiguration.get(panel.getContext());
        final GestureDetectorCompat detector = new GestureDetectorCompat(panel.getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Returning false with no message shown makes onTouch return false for ACTION_DOWN, so
            // the panel gets no further events of that gesture.
            @Override
            public boolean onDown(MotionEvent e) {
                // Only consume touch events if we have a current message.
                return currentMessage != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flinging to the right and left throws the panel off screen.
                if (currentMessage == null) {
                    return false;
                }
                else if (Math.abs(velocityX) < config.getScaledMinimumFlingVelocity()) {
                    // Horizontal movement slower than the system minimum fling velocity is left to
                    // the drag handling in onTouch.
                    return false;
                }
                flinging.set(true);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
                int margin = 0;
                int margin2 = 0;
                if (params != null) {
                    margin = params.leftMargin;
                    margin2 = params.rightMargin;
                }
                // The destination is just past the panel's width plus the margin on that side. For
                // example, width 600 and right margin 16 give 616 for a rightward fling, or -(600
                // + left margin) for a leftward one.
                final float destination = velocityX > 0 ? panel.getWidth() + margin2 : -(panel.getWidth() + margin);
                ViewPropertyAnimatorCompat animSet = ViewCompat.animate(panel).translationX(destination);
                animSet.alpha(0f);
                animSet.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // More than one queued message means another will follow, so the panel is
                        // moved back to x 0 and stays visible. Otherwise it is hidden and restored
                        // to its saved position and alpha. In both cases the current message is
                        // then dropped without animation and the next one shown.
                        if (messages.size() > 1) {
                            panel.setTranslationX(0f);
                        } else {
                            panel.setVisibility(View.GONE);
                            resetPanelPosition();
                        }
                        removeCurrent(true);
                        showFirst(true);
                    }
                });
                animSet.start();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (currentMessage == null) {
                    return false;
                }
                // Reports the tap, then opens the plugin with the message id under the key
                // MessageDetailsFragment reads.
                StatsEvents.sendStartPlugin(plugin.getName(), "msg_box");
                Bundle args = new Bundle();
                args.putString("se.evrivik.lib.mfr.MsgDetailsFragment.MsgId", currentMessage.getId());
                host.getDataStore().launch(plugin, args);
                // After 100 ms the tapped message is dismissed with the normal hide animation and
                // the next one shown.
                panel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeCurrent(false);
                        showFirst(false);
                    }
                }, 100);
                return true;
            }
        });
        detector.setIsLongpressEnabled(false);
        panel.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Event coordinates are relative to the panel, which moves while dragged. Adding
                // its translation gives the detector positions that do not shift with the panel,
                // so the fling velocity follows the finger alone.
                event.offsetLocation(panel.getTranslationX(),0);
                boolean consumed = detector.onTouchEvent(event);
                float touchX = event.getRawX();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // downX keeps the finger's distance from the panel offset, so a later move
                        // sets translation = rawX - downX. Pressing at raw x 300 with translation
                        // 0 gives downX 300, and moving to 420 shifts the panel by 120.
                        downX = touchX - panel.getTranslationX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A fling runs its own animation, so only the flag is reset. Otherwise the
                        // panel snaps back to its saved position and alpha, animated when
                        // animations are on.
                        if (flinging.get()) {
                            flinging.set(false);
                        }
                        else if (AnimationUtils.areAnimationsEnabled(panel.getContext())) {
                            ViewPropertyAnimatorCompat as = ViewCompat.animate(panel).translationX(savedTranslationX);
                            as.alpha(savedAlpha);
                            as.setInterpolator(new AccelerateDecelerateInterpolator());
                            as.start();
                        } else {
                            resetPanelPosition();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(touchX - downX);
                        // Alpha fades linearly with drag distance and reaches zero one panel width
                        // away. Translation 120 on a 600 wide panel gives 1 - 0.2 = 0.8.
                        float alpha = 1 - Math.min(1, Math.abs(panel.getTranslationX() / panel.getWidth()));
                        panel.setAlpha(alpha);
                        break;
                }
                return consumed;
            }
        });
        // A click on the backdrop dismisses the current message with animation and shows the next.
        // backdrop is looked up in attach and must exist in the panel layout.
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCurrent(false);
                showFirst(false);
            }
        });
    }

    // Show the panel, delay this if waiting for a hide to complete.
    private void showPanel(boolean wasVisible) {
        if (panel == null) {
            return;
        }
        // Waits 500 ms when a previous message was visible, plus one animation length if the hide
        // is still running, for example 500 + 250 = 750 ms. The runnable starts the show only if
        // the panel is not visible or fully transparent, and no show is already running.
        long delay = wasVisible ? 500 : 0;
        if (showAnimator != null) {
            if (hideAnimator != null && hideAnimator.isRunning()) {
                delay += animDuration;
            }
            panel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (panel.getVisibility() != View.VISIBLE || panel.getAlpha() == 0) {
                        if (showAnimator.isRunning()) {
                            return;
                        }
                        showAnimator.start();
                    }
                }
            }, delay);
        }
        else {
            // Without animators the panel is simply made visible.
            panel.setVisibility(View.VISIBLE);
        }
    }
}
