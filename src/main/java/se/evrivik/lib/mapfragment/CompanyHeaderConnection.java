/*
 * Lazily creates one shared request interceptor that, after the base interceptor's own work, adds
 * a company-name header holding the application's registration name to every outgoing HTTP
 * connection.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;

import java.net.HttpURLConnection;

import app.http.BaseHeaderInterceptor;

public class CompanyHeaderConnection extends BaseHeaderInterceptor
  {
  /**
   * Created by the first getInstance call, and later calls ignore their context argument.
   */
  private static CompanyHeaderConnection instance;

  private CompanyHeaderConnection(Context context)
    {
    super(context);
    }

  public static CompanyHeaderConnection getInstance(Context context)
    {
    if (instance == null)
      instance = new CompanyHeaderConnection(context);

    return instance;
    }


  @Override
  public void onRequest(HttpURLConnection connection)
    {
    super.onRequest(connection);
    connection.setRequestProperty("se-evrivik-Company-Name",
      MfrApplication.getInstance().getRegistrationName());
    }
  }
