/*
 * Singleton ObjectEncoder for an inference event whose fields inferenceCommonLogEvent, options and
 * imageInfo carry tags 1, 2 and 3. Each tag is attached as a Protobuf property built through
 * AtProtobuf.
 */
package app.model;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

final class InferenceEventEncoder implements ObjectEncoder {

  static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

  private InferenceEventEncoder() {}

  /**
   * The descriptors are static and are built once when the class loads. The tag numbers identify
   * the fields in encoded output, so renumbering them makes new output disagree with data that is
   * already encoded.
   */
  private static final FieldDescriptor commonLogEventDescriptor =
      FieldDescriptor.builder("inferenceCommonLogEvent").withProperty(
          new AtProtobuf().tag(1).build()).build();
  private static final FieldDescriptor optionsDescriptor =
      FieldDescriptor.builder("options").withProperty(
          new AtProtobuf().tag(2).build()).build();
  private static final FieldDescriptor imageInfoDescriptor =
      FieldDescriptor.builder("imageInfo").withProperty(
          new AtProtobuf().tag(3).build()).build();

  @Override public final void encode(Object obj, Object obj2) {
    ObjectEncoderContext context = (ObjectEncoderContext) obj2;
    throw null;
  }
}
