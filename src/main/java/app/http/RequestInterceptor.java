/*
 * Each constant adjusts a request's Cache-Control header before sending: NoCache forces a check
 * with the server, NoServer accepts only a cached answer, and CacheOrServer leaves the request
 * unchanged so normal caching applies.
 */
package app.http;

/**
 * Configures a HTTP request, for example to request/skip caching.
 */
public enum RequestInterceptor {
    NoCache {
        @Override
        public void configure(HttpClient.HttpRequest request) {
            request.addHeader("Cache-Control", "no-cache");
        }
    },
    CacheOrServer,
    NoServer {
        @Override
        public void configure(HttpClient.HttpRequest request) {
            request.addHeader("Cache-Control", "only-if-cached");
        }
    };

    public void configure(HttpClient.HttpRequest request) {
    }
}
