package se.evrivik.lib.enode;

import android.net.Uri;

abstract class ApiEndpoint {

    static final Uri proxyUri = Uri.parse("https://api-proxy.example/v1");
}
