/*
 * Reads the plugin's JSON parameters into the heating choices offered by the fragment's spinner
 * and an optional post block with a URL and extra form parameters. The heating choices start from
 * a resource string array and are replaced when the JSON has a "heating_options" array. It also
 * owns the ResultHolder shared with the fragment, which carries the outcome of a post to whichever
 * listener is registered.
 */
package se.evrivik.lib.energy_saving_tips;

import app.media.JsonUtil;
import logging.Logger2;
import resources.ArrayIds;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.PluginListPlugin;

/**
 * The EnergySavingTipsPlugin.
 */
public class EnergySavingTipsPlugin extends PluginListPlugin
{
	/**
	 * Holds the outcome of a message post until a listener picks it up.
	 */
	public static class ResultHolder
	{
		/**
		 * A single listener; each whenAvailable call without a value replaces the previous one.
		 */
		private BooleanListener listener;
		/**
		 * Null until complete() runs; nothing in this class resets it, so later whenAvailable
		 * calls get the stored value at once.
		 */
		private Boolean value;

		public void whenAvailable(BooleanListener listener)
		{
			if(this.value != null)
			{
				// Already have a value, provide it to listener
				listener.onResult(this.value);
			}
			else
			{
				// Wait for later completion...
				this.listener = listener;
			}
		}

		public void complete(boolean success)
		{
			// Stored before notifying, so a listener registered afterwards still receives it.
			this.value = success;
			if(this.listener != null)
			{
				this.listener.onResult(success);
			}
		}

		public interface BooleanListener
		{
			void onResult(boolean success);
		}
	}

	private static final String PARAM_HEATING_OPTIONS = "heating_options";
	private static final String PARAM_POST = "post";
	private static final String PARAM_POST_PARAMS = "params";
	private static final String PARAM_POST_URL = "url";
	private ArrayList heatingOptions;
	private String postUrl;
	private TreeMap postParams;
	public final ResultHolder result = new ResultHolder();

	//region Constructor
	/**
	 * Class constructor.
	 */
	public EnergySavingTipsPlugin(JSONObject json, Uri rootUri) throws JSONException
	{
		super(json, rootUri);
	}

	//endregion

	//region Operations
	private void loadDefaultOptions()
	{
		// Keeps the same list instance once it is created, so anyone holding the reference from
		// getHeatingOptions sees the reload.
		if(this.heatingOptions == null)
		{
			this.heatingOptions = new ArrayList();
		}
		else
		{
			this.heatingOptions.clear();
		}

		this.heatingOptions.addAll(Arrays.asList(MfrApplication.getInstance()
			.getResources().getStringArray(ArrayIds.defaultHeatingOptions)));
	}

	/**
	 * Set the plugin parameters.
	 * @param params JSON string of parameters.
	 */
	@Override
	public void setParams(String params)
	{
		super.setParams(params);

		// Cleared before parsing so settings dropped from the JSON do not carry over.
		this.postUrl = null;
		this.postParams = null;
		this.loadDefaultOptions();

		if(!TextUtils.isEmpty(params))
		{
			try
			{
				final JSONObject json = new JSONObject(params);
				if(json.has(PARAM_HEATING_OPTIONS))
				{
					// A present key that is not an array gives null and the defaults stay;
					// ["Oil","Pellets"] replaces them, and [] leaves the list empty.
					final JSONArray heatingOptions = json.optJSONArray(PARAM_HEATING_OPTIONS);
					if(heatingOptions != null)
					{
						this.heatingOptions.clear();
						for(int i = 0;i < heatingOptions.length();i++)
						{
							this.heatingOptions.add(heatingOptions.getString(i));
						}
					}
				}
				//region Post params
				if(json.has(PARAM_POST))
				{
					// Throws if "post" is not an object; the catch below logs it and keeps the
					// heating options already applied.
					final JSONObject post = json.getJSONObject(PARAM_POST);
					this.postUrl = JsonUtil.getStringOrNull(post, PARAM_POST_URL);
					if(post.has(PARAM_POST_PARAMS))
					{
						if(this.postParams == null)
						{
							this.postParams = new TreeMap();
						}
						else
						{
							this.postParams.clear();
						}
						this.postParams = new TreeMap();

						JSONObject params2 = post.getJSONObject(PARAM_POST_PARAMS);

						Iterator keys = params2.keys();
						while(keys.hasNext())
						{
							final String key = keys.next().toString();
							// Each value is stored as text, for example {"id":5} stores "5"; keys
							// end up sorted.
							final String value = params2.get(key).toString();

							this.postParams.put(key, value);
						}
					}
				}
				//endregion
			}
			catch(Exception e)
			{
				// Any parse failure is logged with the raw parameters; values set before the
				// failure remain.
				Logger2.warnWithException("Plugin " + getPluginId() + " could not parse send message parameters: " + this
					.getParams(), e);
			}
		}
	}

	public ArrayList getHeatingOptions()
	{
		return this.heatingOptions;
	}

	/**
	 * Create a new fragment object for the plugin.
	 * @return EnergySavingTipsFragment.
	 */
	@Override
	public EnergySavingTipsFragment createFragment()
	{
		return new EnergySavingTipsFragment();
	}

	/**
	 * May be null when no "post.params" was configured.
	 */
	public Map getPostParams()
	{
		return this.postParams;
	}

	public String getPostUrl()
	{
		return this.postUrl;
	}
	//endregion
}
