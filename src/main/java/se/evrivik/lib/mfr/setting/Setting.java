/*
 * Base for settings: each has a key, loads and saves itself through PrefsStore, and pairs with a
 * view class and a view-model class. SettingView supplies row inflation, change notification to
 * one listener and icon sizing; SettingViewModel supplies a LiveData setter that works from any
 * thread.
 */
package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import logging.Logger2;
import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.PrefsStore;

public abstract class Setting {
    private final String key;
    protected Setting(String key) {
        this.key = key;
    }

    protected String getKey() {
        return key;
    }

    /**
     * True when the store has any entry under this setting's key.
     */
    public boolean hasValueIn(PrefsStore prefs) {
        return prefs.contains2(getKey());
    }
    
    public abstract void load(PrefsStore prefs);
    public abstract void save(PrefsStore prefs);

    public abstract static class SettingView {
        private SettingListener listener;
        protected static View inflateLayout(LayoutInflater inflater, int layoutResId, ViewGroup parent) {
            // Inflating with attachToRoot false takes layout params from the parent but returns
            // the new view itself, which is then added by hand.
            final View ret = inflater.inflate(layoutResId, parent, false);
            parent.addView(ret);
            return ret;
        }


        public void setListener(SettingListener listener) {
            this.listener = listener;
        }

        protected void notifyChanged() {
            // Holds one listener; setListener replaces it, and with none set, changes go
            // unreported.
            if (listener != null) {
                listener.onSettingChanged(this);
            }
        }
        public abstract void bindView(LayoutInflater inflater, ViewGroup parentView);

        protected static void setIcon(TextView view, int resId) {
            applyIcon(view, resId, false);
        }

        protected static void applyIcon(TextView view, int resId, boolean end) {
            final Resources res = view.getResources();
            Drawable drawable = null;
            try {
                drawable = ResourcesCompat.getDrawable(res, resId, null);
                if (drawable != null) {
                    final int iconHeight = res.getDimensionPixelSize(DimenRes.settingIconSize);
                    // Width follows the drawable's aspect ratio: an intrinsic 48 by 24 drawable
                    // with a 32 pixel icon size gets bounds of 64 by 32.
                    final int iconWidth = drawable.getIntrinsicWidth() * iconHeight / drawable.getIntrinsicHeight();
                    drawable.mutate();
                    // Scale to the icon height, keeping the aspect ratio
                    drawable.setBounds(new Rect(0, 0, iconWidth, iconHeight));
                }
            } catch (Exception e) {
                Logger2.d("Could not get icon drawable from iconResId: " + resId, e);
            }
            // Without a usable drawable, the resource id is handed to the view, which then uses
            // the drawable's intrinsic size.
            if (drawable != null) {
                // end places the icon after the text, otherwise before it, in layout direction.
                if (end) {
                    view.setCompoundDrawablesRelative(null, null, drawable, null);
                } else {
                    view.setCompoundDrawablesRelative(drawable, null, null, null);    
                }
                
            } else {
                if (end) {
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);    
                } else {
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
                }
                
            }

            view.setCompoundDrawablePadding(view.getResources().getDimensionPixelOffset(DimenRes.settingIconPadding));
        }
    }
    public abstract static class SettingViewModel extends AndroidViewModel {

        protected SettingViewModel(Application app) {
            super(app);
        }

        protected static void setLiveValue(MutableLiveData lv, Object value) {
            // On the main thread setValue updates at once; elsewhere postValue queues the update,
            // so a read right after may still see the old value.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                lv.setValue(value);
            } else {
                lv.postValue(value);
            }
        }
    }
}
