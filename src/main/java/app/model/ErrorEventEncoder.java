/*
 * Singleton ObjectEncoder for an error event with errorCode as tag 1 and durationMs as tag 2, each
 * attached as a Protobuf property built by AtProtobuf.
 */
package app.model;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

final class ErrorEventEncoder implements ObjectEncoder {

  static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

  private ErrorEventEncoder() {}

  /**
   * The tags are what identify each field once encoded, so they must stay stable across changes.
   */
  private static final FieldDescriptor errorCodeDescriptor =
      FieldDescriptor.builder("errorCode").withProperty(
          new AtProtobuf().tag(1).build()).build();
  private static final FieldDescriptor durationMsDescriptor =
      FieldDescriptor.builder("durationMs").withProperty(
          new AtProtobuf().tag(2).build()).build();

  @Override public final void encode(Object obj, Object obj2) {
    ObjectEncoderContext context = (ObjectEncoderContext) obj2;
    throw null;
  }
}
