/*
 * Turns a plugin JSON description into a PluginInfo. createPlugin2 reads the Plugintype name to
 * pick a LaunchMode, and external and web-app plugins are built directly. Auth and internal
 * plugins take a name from the Pluginvalue option list and map it to a class through the resolver
 * lists. The class's minimum SDK level is checked against the device, and the class is then built
 * by reflection. Both resolver lists start out null and are only filled by setAuthResolvers and
 * setInternalResolvers, so those must be called before parsing. Otherwise every auth and internal
 * plugin comes back null. Class lookup, version and construction failures are logged and yield
 * null rather than an exception.
 */
package se.evrivik.lib.mfr.plugin;

import app.media.JsonUtil;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import app.launch.LaunchMode;
import app.launch.PluginInfo;

import parser.ItemParser;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.statistics.StatisticsPlugin;
import se.evrivik.lib.mfr.widget.CarouselPlugin;
import se.evrivik.lib.mfr.widget.WidgetPlugin;
import se.evrivik.lib.mfr.widget.WidgetTabPlugin;

public class PluginFactory extends ItemParser {
	/**
	 * Maps an auth plugin name to its class, or returns null so the next resolver in the list can
	 * try.
	 */
	static public interface AuthPluginResolver {
		abstract Class resolveAuth(String name);
	}

	/**
	 * Built-in name table for internal plugins. Matching is exact and case-sensitive, so "rss"
	 * does not find RssPlugin, and an unknown or null name returns null. The factory does not
	 * install it; it only takes part once it is in the list given to setInternalResolvers.
	 */
	static public class DefaultInternalPluginResolver implements InternalPluginResolver {
		@Override
		public Class resolveInternal(String name) {
			if ("About".equals(name))
				return AboutPlugin.class;
			if ("AuthList".equals(name))
				return AuthListPlugin.class;
			if ("BusinessHours".equals(name))
				return BusinessHoursPlugin.class;
			if ("Categories".equals(name))
				return CategoriesPlugin.class;
			if ("CategoryContents".equals(name))
				return CategoryContentsPlugin.class;
			if ("CategoryMap".equals(name))
				return CategoryMapPlugin.class;
			if ("Config".equals(name))
				return ConfigPlugin.class;
			if ("Contacts".equals(name))
				return ContactsPlugin.class;
			if ("Debug".equals(name))
				return DebugPlugin.class;
			if ("Grid".equals(name))
				return PluginGridPlugin.class;
			if ("InternalMessage".equals(name))
				return MsgPlugin.class;
			if ("LoginStartScreen".equals(name))
				return LoginStartScreenPlugin.class;
			if ("Message".equals(name))
				return SendMessagePlugin.class;
			if ("MfrAuthGen".equals(name))
				return MfrAuthGeneratorPlugin.class;
			if ("PickFavorites".equals(name))
				return PickFavoritesPlugin.class;
			if ("PluginBgList".equals(name))
				return PluginBgListPlugin.class;
			if ("PluginList".equals(name))
				return PluginListPlugin.class;
			if ("PluginSettingsList".equals(name))
				return PluginSettingsListPlugin.class;
			if ("RSS".equals(name))
				return RssPlugin.class;
			if ("Settings".equals(name))
				return SettingsPlugin.class;
			if ("Statistics".equals(name))
				return StatisticsPlugin.class;
			if ("Widget".equals(name))
				return WidgetPlugin.class;
			if ("WidgetCarousel".equals(name))
				return CarouselPlugin.class;
			if ("WidgetTab".equals(name))
				return WidgetTabPlugin.class;
			return null;
		}

	}

	public static interface InternalPluginResolver {
		abstract Class resolveInternal(String name);
	}

	/**
	 * Resolves only the name "Mfr"; any other name, including null, gives null.
	 */
	static public class MfrAuthPluginResolver implements AuthPluginResolver {

		@Override
		public Class resolveAuth(String name) {
			if ("Mfr".equals(name))
				return MfrAuthPlugin.class;
			return null;
		}

	}

	/**
	 * Ordered list of AuthPluginResolver. The first one returning a non-null class wins, so
	 * earlier entries shadow later ones for the same name.
	 */
	private List authResolvers;

	private List internalResolvers;

	protected final Context context;

	public PluginFactory(Context context) {
		super("plugins");
		this.context = context;
	}

	@Override
	public PluginInfo createPlugin(JSONObject body)
	throws JSONException {
		return createPlugin2(body);
	}

	/**
	 * The resolved class must have a public (JSONObject, Uri) constructor. The cast sits inside
	 * the try, so a resolved class that is not an AuthPlugin is logged and gives null like any
	 * other construction error.
	 */
	protected AuthPlugin createAuthPlugin(JSONObject body, Uri registrationId)
	throws JSONException {
		final String className = findAuthPluginName(body);
		final Class cls = findAuthPluginClass(className);
		if (cls == null) {
			Logger2.warn("Unhandled auth plugin: '" + className + "'");
			return null;
		}
		// Example: a class whose getMinSdkVersion returns 21 is skipped with an info log on a
		// device with SDK_INT 19, since 19 < 21.
		final int minSdkVersion = getMinSdkVersion(cls);
		if (Build.VERSION.SDK_INT < minSdkVersion) {
			Logger2.info("Unsupported auth plugin: '" + className
					+ "', insufficient version: " + Build.VERSION.SDK_INT
					+ " < " + minSdkVersion);
			return null;
		}
		try {
			final Constructor ctor = cls.getConstructor(JSONObject.class,
					Uri.class);
			return (AuthPlugin) ctor.newInstance(body, registrationId);
		}
		catch (final Exception e) {
			Logger2.debug("Could not create instance of plugin class: "
					+ cls.getName(), e);
			return null;
		}
	}

	protected InternalPlugin createInternalPlugin(JSONObject body,
			Uri registrationId)
				throws JSONException {
		// The name comes from the INTERNAL_APP_ID option. When no option carries it, the resolvers
		// receive null.
		final String className = findInternalPluginName(body);
		final Class cls = findInternalPluginClass(className);
		if (cls == null) {
			Logger2.warn("Unhandled internal plugin: '" + className + "'");
			return null;
		}
		final int minSdkVersion = getMinSdkVersion(cls);
		if (Build.VERSION.SDK_INT < minSdkVersion) {
			Logger2.info("Unsupported internal plugin: '" + className
					+ "', insufficient version: " + Build.VERSION.SDK_INT
					+ " < " + minSdkVersion);
			return null;
		}
		try {
			final Constructor ctor = cls.getConstructor(JSONObject.class,
					Uri.class);
			return (InternalPlugin) ctor.newInstance(body, registrationId);
		}
		catch (final Exception e) {
			Logger2.debug("Could not create instance of plugin class: "
					+ cls.getName(), e);
			return null;
		}
	}

	/**
	 * Example: a Plugintype name of "web_app" is upper-cased to WEB_APP and builds a WebAppPlugin.
	 * A name that is not a LaunchMode constant is rethrown as JSONException. Locale.US keeps the
	 * upper-casing independent of the device language. A LaunchMode not covered by the switch
	 * leaves the result null.
	 */
	public PluginInfo createPlugin2(JSONObject body)
	throws JSONException {
		final JSONObject pluginType = body.getJSONObject("Plugintype");
		final String typeName1 = JsonUtil.getStringOrNull(pluginType, "name");
		LaunchMode type;
		try {
			type = LaunchMode.valueOf(typeName1.toUpperCase(Locale.US));
		}
		catch (final IllegalArgumentException e) {
			throw new JSONException("Unknown plugin type name: " + typeName1);
		}
		PluginInfo ret = null;
		// The registration id is fetched from the application and parsed on each call, then handed
		// to whichever plugin constructor is chosen.
		final Uri registrationId = Uri.parse(MfrApplication.getInstance()
				.getRegistrationId());
		switch (type) {
		case AUTH:
			ret = createAuthPlugin(body, registrationId);
			break;
		case INTERNAL:
			ret = createInternalPlugin(body, registrationId);
			break;
		case EXTERNAL:
			ret = new ExternalPlugin(body, registrationId);
			break;
		case WEB_APP:
			ret = new WebAppPlugin(body, registrationId);
			break;
		}
		return ret;
	}

	/**
	 * Scans the Pluginvalue entries in order and returns the value of the first one whose
	 * Pluginoption name is AUTH_METHOD, in any case. Unknown option names are logged and skipped,
	 * and null is returned when none matches. A missing Pluginoption object throws JSONException
	 * to the caller.
	 */
	protected String findAuthPluginName(JSONObject body)
	throws JSONException {
		final JSONArray options = body.getJSONArray("Pluginvalue");
		for (int i = 0; i < options.length(); i++) {
			final JSONObject plugin = options.getJSONObject(i);
			final JSONObject option = plugin.getJSONObject("Pluginoption");
			final String name = JsonUtil.getStringOrNull(option, "name");
			try {
				switch (AuthPlugin.AuthOption.valueOf(name.toUpperCase(Locale.US))) {
				case AUTH_METHOD:
					return JsonUtil.getStringOrNull(plugin, "value");
				}
			}
			catch (final IllegalArgumentException e) {
				Logger2.debug("Unknown auth plugin option name: " + name, e);
			}
		}
		return null;
	}

	/**
	 * Same scan as findAuthPluginName, keyed on the INTERNAL_APP_ID option instead.
	 */
	protected String findInternalPluginName(JSONObject body)
	throws JSONException {
		final JSONArray options = body.getJSONArray("Pluginvalue");
		for (int i = 0; i < options.length(); i++) {
			final JSONObject plugin = options.getJSONObject(i);
			final JSONObject option = plugin.getJSONObject("Pluginoption");
			final String name = JsonUtil.getStringOrNull(option, "name");
			try {
				switch (InternalPlugin.InternalOption.valueOf(name.toUpperCase(Locale.US))) {
				case INTERNAL_APP_ID:
					return JsonUtil.getStringOrNull(plugin, "value");
				}
			}
			catch (final IllegalArgumentException e) {
				Logger2.debug("Unknown internal plugin option name: " + name, e);
			}
		}
		return null;
	}

	/**
	 * With no resolver list set, no auth class can be found and null is returned.
	 */
	protected Class findAuthPluginClass(String name) {
		if (authResolvers != null)
			for (int i = 0; i < authResolvers.size(); i++) {
				final AuthPluginResolver r = (AuthPluginResolver) authResolvers
						.get(i);
				final Class c = r.resolveAuth(name);
				if (c != null)
					return c;
			}
		return null;
	}

	public Class findInternalPluginClass(String name) {
		if (internalResolvers != null)
			for (int i = 0; i < internalResolvers.size(); i++) {
				final InternalPluginResolver r = (InternalPluginResolver) internalResolvers
						.get(i);
				final Class c = r.resolveInternal(name);
				if (c != null)
					return c;
			}
		return null;
	}

	/**
	 * Looks up a public no-argument getMinSdkVersion on the class by reflection and invokes it
	 * with the class object as receiver. If the lookup, the call or the Integer unboxing fails,
	 * the error is logged and PluginInfo.getMinSdkVersion() is used instead.
	 */
	protected int getMinSdkVersion(Class cls) {
		try {
			final Method m = cls.getMethod("getMinSdkVersion");
			return ((Integer) m.invoke(cls)).intValue();
		}
		catch (final Exception e) {
			Logger2.error("Could not perform version check for plugin: "
					+ cls.getName(), e);
			return PluginInfo.getMinSdkVersion();
		}
	}

	/**
	 * Stores the list as given, replacing any earlier one. Every element must be an
	 * AuthPluginResolver, or the cast in findAuthPluginClass throws.
	 */
	public void setAuthResolvers(List resolvers) {
		authResolvers = resolvers;
	}

	/**
	 * Same as setAuthResolvers; every element must be an InternalPluginResolver.
	 */
	public void setInternalResolvers(List resolvers) {
		internalResolvers = resolvers;
	}
}
