package se.evrivik.lib.mapfragment;

import android.content.Context;

import java.net.HttpURLConnection;

import http.ConnectionBase;

public class CompanyHeaderConnection extends ConnectionBase
  {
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
  public void configureConnection(HttpURLConnection connection)
    {
    super.configureConnection(connection);
    connection.setRequestProperty("se-evrivik-Company-Name",
      MfrApplication.getInstance().getRegistrationName());
    }
  }
