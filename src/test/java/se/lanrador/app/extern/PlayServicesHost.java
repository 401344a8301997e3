package se.lanrador.app.extern;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper standing in for the Play services host (not here): the maps library never creates a
 * map without it, so the callbacks the app hands to getMapAsync stay queued in the library. This
 * host answers the library's map delegate interfaces, keeps the markers the app adds, the camera and
 * the listeners it sets, so a test can hand the queued callbacks a map as the host would.
 */
final class PlayServicesHost
{
    final List<MarkerOptions> markers = new ArrayList<>();
    final Map<String, Object> listeners = new HashMap<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    final GoogleMap map;

    PlayServicesHost()
    {
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(delegate(zzi.class, null));
        map = new GoogleMap(delegate(IGoogleMapDelegate.class, null));
    }

    /** The map-ready callbacks the library holds for a SupportMapFragment or MapView. */
    @SuppressWarnings("unchecked")
    static List<OnMapReadyCallback> pendingCallbacks(Object mapOwner) throws Exception
    {
        for (Field f : mapOwner.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object helper = f.get(mapOwner);
            for (Field g : helper.getClass().getDeclaredFields())
                if (g.getType() == List.class) {
                    g.setAccessible(true);
                    return (List<OnMapReadyCallback>) g.get(helper);
                }
        }
        throw new AssertionError("no callback list in " + mapOwner);
    }

    /** Calls the listener the app set through GoogleMap.setXxx with the given value. */
    void fire(String setter, Object value) throws Exception
    {
        Object listener = listeners.get(setter);
        for (Method m : listener.getClass().getMethods())
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(value) && m.getName().startsWith("zz")) {
                m.setAccessible(true);
                m.invoke(listener, value);
                return;
            }
        throw new AssertionError("no " + setter);
    }

    private <T> T delegate(Class<T> type, LatLng start)
    {
        LatLng[] position = { start };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            Class<?> r = m.getReturnType();
            Object arg = args != null && args.length > 0 ? args[0] : null;
            if (m.getName().equals("equals") || (r == boolean.class && arg != null && type.isInstance(arg)))
                return proxy == arg;
            if (r == int.class && args == null || m.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
            if (r == String.class || m.getName().equals("toString"))
                return type.getSimpleName() + System.identityHashCode(proxy);
            if (m.getName().startsWith("set") && arg != null && m.getName().endsWith("Listener"))
                listeners.put(m.getName(), arg);
            if (arg instanceof MarkerOptions) {
                markers.add((MarkerOptions) arg);
                return delegate(r, ((MarkerOptions) arg).getPosition());
            }
            if (arg instanceof LatLng)
                position[0] = (LatLng) arg;
            if (arg instanceof ObjectWrapper && m.getName().contains("Camera")) {
                Object[] update = ObjectWrapper.unwrap((ObjectWrapper<Object[]>) arg);
                if (update.length == 2 && update[0] instanceof LatLng)
                    camera = new CameraPosition((LatLng) update[0], (Float) update[1], 0, 0);
            }
            if (r == LatLng.class)
                return position[0];
            if (r == CameraPosition.class)
                return camera;
            if (r == float.class)
                return m.getName().equals("getMaxZoomLevel") ? 21f : 0f;
            if (r == boolean.class)
                return false;
            if (r == com.google.android.gms.dynamic.IObjectWrapper.class)
                return ObjectWrapper.wrap(args == null ? new Object[0] : args);
            if (r.isInterface() && !m.getName().equals("asBinder"))
                return delegate(r, null);
            return null;
        }));
    }
}
