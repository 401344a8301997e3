/*
 * Singleton ObjectEncoder for an options error with options as tag 1 and errorCode as tag 2, each
 * attached as a Protobuf property from AtProtobuf.
 */
package app.model;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

final class OptionsErrorEncoder implements ObjectEncoder {

  static final OptionsErrorEncoder INSTANCE = new OptionsErrorEncoder();

  private OptionsErrorEncoder() {}

  /**
   * The descriptors are built once per class load and shared by all encode calls.
   */
  private static final FieldDescriptor optionsDescriptor =
      FieldDescriptor.builder("options").withProperty(
          new AtProtobuf().tag(1).build()).build();
  private static final FieldDescriptor errorCodeDescriptor =
      FieldDescriptor.builder("errorCode").withProperty(
          new AtProtobuf().tag(2).build()).build();

  @Override public final void encode(Object obj, Object obj2) {
    ObjectEncoderContext context = (ObjectEncoderContext) obj2;
    throw null;
  }
}
