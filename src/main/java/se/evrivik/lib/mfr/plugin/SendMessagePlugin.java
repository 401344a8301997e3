/*
 * Holds the configuration for a send-message form, built from a JSON params string in setParams.
 * It covers hint and title settings, a help text with a HelpShowCondition, the offered feedback
 * methods with the contact fields each requires and their labels, and the default method. It also
 * holds the enabled contact fields, custom fields, a post URL with parameters, and validation
 * rules. Each setParams call first resets every field to its default, then overrides only what the
 * JSON contains. The plugin shows a SendMessageFragment by default and SendMessageFragment2 for
 * view type 2. It also exposes a public BooleanObserver that carries boolean values to a
 * registered callback and listener.
 */
package se.evrivik.lib.mfr.plugin;

import app.media.JsonUtil;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.SettingsStore.ContactField;
import se.evrivik.lib.mapfragment.SettingsStore.FeedbackType;
import se.evrivik.lib.mapfragment.CustomField;
import se.evrivik.lib.mapfragment.SendMessageFragment;
import se.evrivik.lib.mapfragment.SendMessageFragment2;

public class SendMessagePlugin extends InternalPlugin {
	/**
	 * Holds the last value set for each side until a receiver is added,
	 * then hands it over directly.
	 */
	static public class BooleanObserver {
		static public interface BooleanCallback {
			abstract void onValue(boolean value);
		}

		static public interface BooleanListener {
			abstract void onValue(boolean value);
		}

		/**
		 * The callback stays registered until removeCallback. Whether the listener is stored
		 * depends on addListener.
		 */
		private BooleanCallback callback;
		private Boolean callbackValue;
		private BooleanListener listener;
		private Boolean listenerValue;

		public BooleanObserver() {}

		/**
		 * The callback stays registered and is given the last value immediately, so a value set
		 * before registration is not lost.
		 */
		public void addCallback(BooleanCallback callback) {
			this.callback = callback;
			if (callbackValue != null)
				callback.onValue(callbackValue);
		}

		/**
		 * Unlike addCallback, a pending value is delivered once and this listener is not stored,
		 * leaving any earlier listener in place. So after setListenerValue(true) then
		 * addListener(l), l receives true but not a later setListenerValue(false). Only when no
		 * value is pending is the listener kept for future values.
		 */
		public void addListener(BooleanListener listener) {
			if (listenerValue != null)
				listener.onValue(listenerValue);
			else
				this.listener = listener;
		}
		/**
		 * Clearing the value as well keeps a later addCallback from replaying a value set for the
		 * old callback.
		 */
		public void removeCallback() {
			callbackValue = null;
			callback = null;
		}

		public void removeListener() {
			listenerValue = null;
			listener = null;
		}
		/**
		 * The value is stored even when delivered, so a later addCallback replays it. The field is
		 * read once into a local, so the null check and the call use the same reference.
		 */
		public void setCallbackValue(boolean value) {
			callbackValue = value;
			final BooleanCallback callback = this.callback;
			if (callback != null)
				callback.onValue(value);
		}

		public void setListenerValue(boolean value) {
			listenerValue = value;
			final BooleanListener listener = this.listener;
			if (listener != null)
				listener.onValue(value);
		}
	}

	static public enum HelpShowCondition {
		/**
		 * Don't show.
		 */
		NEVER,
		/**
		 * Show once per plugin type.
		 */
		ONCE_PER_TYPE,
		/**
		 * Show once per plugin instance.
		 */
		ONCE_PER_INSTANCE,
		EACH_LAUNCH_PER_TYPE,
		EACH_LAUNCH_PER_INSTANCE,
		ALWAYS,
		;

		/**
		 * Case-insensitive match on the constant name, e.g. "each_launch_per_type" gives
		 * EACH_LAUNCH_PER_TYPE. An unknown value throws, which inside setParams aborts the rest of
		 * the parsing.
		 */
		static HelpShowCondition parse(String value) {
			for (final HelpShowCondition condition : HelpShowCondition.values())
				if (condition.name().equalsIgnoreCase(value))
					return condition;
			throw new IllegalArgumentException("Unknown show condition: "
					+ value);
		}

	}

	private ArrayList customFields;
	private EnumSet contactFields;
	private boolean feedbackEveryTime;
	private String feedbackHeader;
	private Map feedbackLabels;
	private FeedbackType feedbackMethod;
	private Map feedbackRequirements;

	private String hint;
	public final BooleanObserver booleanObserver = new BooleanObserver();
	private HelpShowCondition helpShowCondition;
	private String helpText;
	private String postUrl;
	private TreeMap validations;
	private TreeMap postParams;

	private String titleHint;

	private boolean withTitle;

	public SendMessagePlugin(JSONObject body, Uri registrationId)
	throws JSONException {
		super(body, registrationId);
	}

	/**
	 * Requirements used when the params have no feedback_enabled list, one entry per feedback
	 * type. A new map and new sets are built per call, so each setParams starts from unchanged
	 * sets.
	 */
	static private EnumMap defaultFeedbackRequirements() {
		final EnumMap map = new EnumMap(FeedbackType.class);
		map.put(FeedbackType.NONE, EnumSet.noneOf(ContactField.class));
		map.put(FeedbackType.EMAIL, EnumSet.of(ContactField.EMAIL));
		map.put(FeedbackType.PHONE, EnumSet.of(ContactField.PHONE));
		map.put(FeedbackType.MAIL, EnumSet.of(ContactField.NAME,
				ContactField.ADDRESS, ContactField.ZIPCODE, ContactField.CITY));
		return map;
	}

	public ArrayList getCustomFields() {
		return customFields;
	}

	public EnumSet getContactFields() {
		return contactFields;
	}

	public String getFeedbackHeader() {
		return feedbackHeader;
	}

	public FeedbackType getFeedbackMethod() {
		return feedbackMethod;
	}

	public boolean isFeedbackEveryTime() { return feedbackEveryTime; }

	public Map getFeedbackRequirements() {
		return feedbackRequirements;
	}
	public Map getFeedbackLabels() {
		return feedbackLabels;
	}

	public String getTitleHint() {
		return titleHint;
	}

	public String getHelpText() {
		return helpText;
	}

	public HelpShowCondition getHelpShowCondition() {
		return helpShowCondition;
	}

	public String getHint() {
		return hint;
	}

	@Override
	public SendMessageFragment createEmptyState() {
		return new SendMessageFragment();
	}

	/**
	 * View type 2 gets SendMessageFragment2; every other type is left to InternalPlugin.
	 */
	@Override
	public BasePluginFragment createViewForType(int viewType) {
		switch (viewType) {

		case 2:
			return new SendMessageFragment2();
		}
		return super.createViewForType(viewType);
	}
	public Map getPostParams() {
		return postParams;
	}
	public String getPostUrl() {
		return postUrl;
	}

	public Map getValidations() {
		return validations;
	}

	public boolean isWithTitle() {
		return withTitle;
	}

	/**
	 * Defaults are reset before parsing, so values from earlier params never survive. Empty or
	 * null params stop here with only the defaults. An exception later aborts the rest of the
	 * parsing: fields read before the failing key keep their parsed values, and the rest keep
	 * defaults.
	 */
	@Override
	public void setParams(String params) {
		super.setParams(params);
		hint = null;
		titleHint = null;
		withTitle = false;
		helpText = null;
		helpShowCondition = HelpShowCondition.ONCE_PER_INSTANCE;
		postUrl = null;
		postParams = null;
		validations = null;
		feedbackRequirements = defaultFeedbackRequirements();
		feedbackLabels = null;
		feedbackMethod = FeedbackType.NONE;
		feedbackEveryTime = false;
		feedbackHeader = null;
		contactFields = null;
		customFields = new ArrayList();

		if (TextUtils.isEmpty(params))
			return;
		try {

			final JSONObject json = new JSONObject(params);
			hint = JsonUtil.getStringOrNull(json, "hint");
			titleHint = JsonUtil.getStringOrNull(json, "title_hint");
			// Any nonzero with_title turns the title on; a missing key counts as 0.
			withTitle = json.optInt("with_title", 0) != 0;

			if (json.has("help")) {
				final JSONObject help = json.getJSONObject("help");
				helpText = JsonUtil.getStringOrNull(help, "text");
				final String when = JsonUtil.getStringOrNull(help,
						"show_when");
				if (when != null)
					helpShowCondition = HelpShowCondition.parse(when);
			}
			// When present, this list replaces the default requirements entirely and keeps array
			// order. The first entry's type becomes feedbackMethod, and an entry without a require
			// array maps to an empty set. A type listed twice keeps the requirements of its later
			// entry. Labels are stored only for entries that have one.
			if (json.has("feedback_enabled")) {
				final JSONArray array = json.getJSONArray("feedback_enabled");
				final Map methods = new LinkedHashMap();
				final Map labels = new LinkedHashMap();
				for (int i = 0; i < array.length(); i++) {
					final JSONObject obj = array.getJSONObject(i);
					final FeedbackType method = FeedbackType
							.fromName(obj.getString("method"));
					if (i == 0)
						feedbackMethod = method;
					final String label = JsonUtil.getStringOrNull(obj,
							"label");
					if(label != null){
						labels.put(method, label);
					}
					final JSONArray reqsArray = obj.optJSONArray("require");
					final EnumSet reqs = EnumSet.noneOf(ContactField.class);
					if (reqsArray != null)
						for (int a = 0; a < reqsArray.length(); a++) {
							reqs.add(ContactField.fromName(reqsArray.getString(a)));
						}
					methods.put(method, reqs);
				}
				feedbackRequirements = methods;
				feedbackLabels = labels;
			}
			// A default given here overrides the first-entry choice above. every_time is only read
			// when a method value is present, and any nonzero value sets it.
			if (json.has("feedback_default")) {
				final JSONObject method = json.getJSONObject("feedback_default");
				final String value = JsonUtil.getStringOrNull(method,
						"method");
				if (value != null) {
					feedbackMethod = FeedbackType.fromName(value);
					if(method.has("every_time")) {
						feedbackEveryTime = 0 != method.getInt("every_time");
					}
				}
			}
			feedbackHeader = JsonUtil.getStringOrNull(json, "feedback_header");
			final JSONArray fieldsArray = json
					.optJSONArray("contact_fields_enabled");
			// Invalid names are logged and skipped, but contactFields is only set if every entry
			// produced a distinct field. For three entries where one is invalid or two name the
			// same field, the set has 2 elements, not 3, so contactFields stays null.
			if (fieldsArray != null) {
				final EnumSet fields = EnumSet.noneOf(ContactField.class);
				for (int a = 0; a < fieldsArray.length(); a++) {
					try {
						fields.add(ContactField.fromName(fieldsArray
								.getString(a)));
					} catch (final Exception e) {
						Logger2.warn("Invalid contact field: '"
								+ fieldsArray.get(a) + "'");
					}
				}
				if (fieldsArray.length() == fields.size())
					contactFields = fields;
			}

			final JSONArray customFieldsArray = json
					.optJSONArray("custom_fields");
			// Entries missing id or label are dropped without a log; mandatory is on for any
			// nonzero value.
			if (customFieldsArray != null)
				for (int a = 0; a < customFieldsArray.length(); a++) {
					final JSONObject field = customFieldsArray
							.getJSONObject(a);
					final String id = JsonUtil.getStringOrNull(field, "id");
					final String label = JsonUtil.getStringOrNull(field,
							"label");
					final boolean mandatory = field.optInt("mandatory", 0) != 0;
					if (id != null && label != null)
						customFields.add(new CustomField(id, label,
								mandatory));
				}

			// Parameter values are stored via toString, so a number such as 5 becomes "5". The
			// TreeMap keeps keys sorted rather than in JSON order.
			if (json.has("post")) {
				final JSONObject post = json.getJSONObject("post");
				postUrl = JsonUtil.getStringOrNull(post, "url");

				if (post.has("params")) {
					if (postParams == null)
						postParams = new TreeMap();
					else
						postParams.clear();
					postParams = new TreeMap();
					JSONObject params1 = post.getJSONObject("params");

					final Iterator parameters = params1.keys();
					while (parameters.hasNext()) {
						final String key = parameters.next().toString();
						final String value = params1.get(key).toString();
						postParams.put(key, value);
					}

				}
			}

			// Validation rules are stored the same way as post params: each value as its string
			// form, with keys sorted.
			if (json.has("validations")) {
				if (validations == null)
					validations = new TreeMap();
				else
					validations.clear();
				validations = new TreeMap();
				JSONObject params1 = json.getJSONObject("validations");

				final Iterator parameters = params1.keys();
				while (parameters.hasNext()) {
					final String key = parameters.next().toString();
					final String value = params1.get(key).toString();
					validations.put(key, value);
				}

			}

		} catch (final Exception e) {
			// The log message includes the full params string returned by getParams.
			Logger2.error("Plugin " + getName()
					+ " could not parse send message parameters: " + getParams(), e);
		}
	}
}
