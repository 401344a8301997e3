/*
 * Builds a ProtoField from the tag code set by setCode, with NumberEncoding.DEFAULT; the code is 0
 * if setCode was never called.
 */
package app.model;

public final class PayloadBuilder {

  private final NumberEncoding defaults = NumberEncoding.DEFAULT;
  private int code;

  public final PayloadBuilder setCode(int code) {
    this.code = code;
    return this;
  }

  /**
   * Builds a {@link ProtoField}.
   */
  public final ProtoField build() {
    return new ProtoFieldImpl(code, defaults);
  }
}
