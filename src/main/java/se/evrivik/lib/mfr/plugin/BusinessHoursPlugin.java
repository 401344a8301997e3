/*
 * Category action plugin whose page is a new BusinessHoursFragment; category name and label come
 * from CategoryActionPlugin's parameter parsing.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import business.hours.BusinessHoursFragment;

public class BusinessHoursPlugin extends CategoryActionPlugin {
    public BusinessHoursPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public BusinessHoursFragment createPage() {
        return new BusinessHoursFragment();
    }
}
