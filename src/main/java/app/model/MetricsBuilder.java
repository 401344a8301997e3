/*
 * Fluent builder that collects three flags, a ClientInfo and a timestamp, and passes itself to the
 * Metrics constructor in build. Fields left unset stay null. The static accessors give other
 * classes in the package read access to those fields.
 */
package app.model;

public final class MetricsBuilder {
  private Boolean sampled;
  private Boolean verbose;
  private Boolean enabled;
  private ClientInfo clientInfo;
  private Long timestampMicros;

  static ClientInfo getClientInfo(MetricsBuilder builder) {
    return builder.clientInfo;
  }

  static Boolean getSampled(MetricsBuilder builder) {
    return builder.sampled;
  }

  static Boolean getVerbose(MetricsBuilder builder) {
    return builder.verbose;
  }

  static Boolean getEnabled(MetricsBuilder builder) {
    return builder.enabled;
  }

  static Long getTimestamp(MetricsBuilder builder) {
    return builder.timestampMicros;
  }

  public final MetricsBuilder setSampled(Boolean sampled) {
    this.sampled = sampled;
    return this;
  }

  public final MetricsBuilder setVerbose(Boolean verbose) {
    this.verbose = verbose;
    return this;
  }

  public final MetricsBuilder setTimestamp(Long timestamp) {
    // The mask clears the sign bit, so -1 is stored as Long.MAX_VALUE while non-negative values
    // are kept as they are. A null argument throws NullPointerException when it is unboxed.
    timestampMicros = (Long.MAX_VALUE & timestamp);
    return this;
  }

  public final MetricsBuilder setClientInfo(ClientInfo clientInfo) {
    this.clientInfo = clientInfo;
    return this;
  }

  public final MetricsBuilder setEnabled(Boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public final Metrics build() {
    // Hands this builder itself to Metrics, with null as the second argument.
    return new Metrics(this, null);
  }
}
