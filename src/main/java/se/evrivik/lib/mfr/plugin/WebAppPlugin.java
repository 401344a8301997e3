/*
 * A URL-based plugin that also carries inline HTML, a target and a zoom-controls mode.
 * parseOptions takes these three options out of the plugin's option array and passes only the
 * remaining ones to BaseUrlPlugin. mergeFrom copies the same three values from another
 * WebAppPlugin after the base merge.
 */
package se.evrivik.lib.mfr.plugin;

import util.CollectionUtils;

import app.media.JsonUtil;

import app.launch.PluginInfo;

import android.net.Uri;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.WebAppFragment;
import se.evrivik.lib.mapfragment.WebViewFragment.ZoomControlsMode;

public class WebAppPlugin extends BaseUrlPlugin {
	/**
	 * Option names are matched against these constants after upper-casing, so
	 * "visible_zoom_controls" selects VISIBLE_ZOOM_CONTROLS.
	 */
	static private enum WebAppOption {
		HTML,
		VISIBLE_ZOOM_CONTROLS,
		TARGET, }

	private String html;

	private String target;
	private ZoomControlsMode visibility;

	public WebAppPlugin(JSONObject body, Uri registrationId)
	throws JSONException {
		super(body, registrationId);
	}

	public String getHtml() {
		return html;
	}

	@Override
	public WebAppFragment createEmptyState() {
		return new WebAppFragment();
	}

	public String getTarget() {
		return target;
	}

	public ZoomControlsMode getVisibility() {
		return visibility;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setVisibility(ZoomControlsMode visibility) {
		this.visibility = visibility;
	}

	/**
	 * Returns true when the base merge changed something or any of the three fields differed and
	 * was copied. When other is not a WebAppPlugin, only the base merge runs.
	 */
	@Override
	public boolean mergeFrom(PluginInfo other) {
		boolean changed = super.mergeFrom(other);
		if (other instanceof WebAppPlugin) {
			final WebAppPlugin webApp = (WebAppPlugin) other;

			if (!CollectionUtils.isEqual(getVisibility(), webApp.getVisibility())) {
				setVisibility(webApp.getVisibility());
				changed = true;
			}
			if (!CollectionUtils.isEqual(getHtml(), webApp.getHtml())) {
				setHtml(webApp.getHtml());
				changed = true;
			}
			if (!CollectionUtils.isEqual(getTarget(), webApp.getTarget())) {
				setTarget(webApp.getTarget());
				changed = true;
			}
		}
		return changed;
	}

	@Override
	protected void parseOptions(JSONArray options)
	throws JSONException {
		// Resetting first means an option left out of this array falls back to DEFAULT or null
		// instead of keeping an older value.
		visibility = ZoomControlsMode.DEFAULT;
		html = null;
		target = null;
		final JSONArray newOptions = new JSONArray();
		for (int i = 0; i < options.length(); i++) {
			final JSONObject plugin = options.getJSONObject(i);
			final JSONObject option = plugin.getJSONObject("Pluginoption");
			final String name = JsonUtil.getStringOrNull(option, "name");
			try {
				switch (WebAppOption.valueOf(name.toUpperCase(Locale.US))) {
				case VISIBLE_ZOOM_CONTROLS:
					// Any nonzero value gives VISIBLE and 0 gives INVISIBLE; only a missing option
					// leaves DEFAULT.
					if (plugin.getInt("value") != 0)
						visibility = ZoomControlsMode.VISIBLE;
					else
						visibility = ZoomControlsMode.INVISIBLE;
					break;
				case HTML:
					html = JsonUtil.getStringOrNull(plugin, "value");
					break;
				case TARGET:
					target = JsonUtil.getStringOrNull(plugin, "value");
					break;
				}
			}
			catch (final IllegalArgumentException iliEx) {
				newOptions.put(plugin);
			}
		}
		super.parseOptions(newOptions);
	}
}
