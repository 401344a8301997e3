package app.http;

import android.net.Uri;
import android.webkit.CookieManager;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class WebCookies
{
	private static final HashSet<String> registeredSites = new HashSet<String>();
	
	
	public static void register(String site)
	{
		registeredSites.add(site);
	}
	
	
	private static void parseCookies(String site, List out)
	{
		CookieManager cm = CookieManager.getInstance();
		String cookieHeader = cm.getCookie(site);
		
		if (cookieHeader != null)
		{
			String[] cookieStrs = cookieHeader.split(";");
			for (String str : cookieStrs)
			{
				out.addAll(HttpCookie.parse(str));
			}
		}
	}
	
	
	public static Set<String> getRegistered()
	{
		return registeredSites;
	}
	

    /**
     * Returns an immutable set of the unique names of all query parameters. Iterating
     * over the set will return the names in order of their first occurrence.
     *
     * @throws UnsupportedOperationException if this isn't a hierarchical URI
     * (ie. if this is opaque like a "mailto:" URI).
     * 
     * @see Uri
     */
    public static Set<String> getQueryNames(Uri uri)
    {
        if (uri.isOpaque())
        	throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        
        String query = uri.getEncodedQuery();
        if (query == null)
            return Collections.emptySet();
     
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do
        {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            
            // Find the end of the name within this pair
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1)
                separator = end;
            
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            
            // Move start to the next pair
            start = end + 1;
        }
        while (start < query.length());
        
        return Collections.unmodifiableSet(names);
    }
	
	
	public static List getCookies(String site)
	{
		List cookies = new ArrayList();
		parseCookies(site, cookies);
		
		return cookies;
	}
	
	
	public static void clearSessionCookies()
	{
		CookieManager cm = CookieManager.getInstance();
		cm.removeSessionCookie();
	}
}
