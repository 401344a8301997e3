/*
 * Request listing the APIs to act on, plus an executor and an enabled flag, built through Builder,
 * which starts with enabled true and no executor.
 */
package api.results;

import common.Api;
import util.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ApiRequest {
    private final List apis;
    private final Executor executor;
    private final boolean enabled;

    /**
     * Enforces a non-null, non-empty API list and demands a listener only when an executor is
     * given; with a null executor a null listener passes.
     */
    ApiRequest(List apis, RequestListener listener, Executor executor, boolean enabled, RequestMarker unused) {
        Checks.checkNotNull(apis, "APIs must not be null.");
        Checks.checkArgument(!apis.isEmpty(), "APIs must not be empty.");
        if (executor != null) {
            Checks.checkNotNull(listener, "Listener must not be null when listener executor is set.");
        }

        this.apis = apis;
        this.executor = executor;
        this.enabled = enabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List getApis() {
        return this.apis;
    }

    public RequestListener getListener() {
        return null;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public static class Builder {
        private final List apis = new ArrayList();
        private Executor executor;
        private boolean enabled = true;

        public Builder addApi(Api api) {
            this.apis.add(api);
            return this;
        }

        public ApiRequest build() {
            // The builder's own list is handed over, not copied, so the request and builder share
            // it; calling build before any addApi fails the non-empty check.
            return new ApiRequest(this.apis, null, this.executor, this.enabled, null);
        }
    }
}
