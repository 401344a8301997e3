/*
 * Holds the Firebase encoder field descriptors for a session event. Each descriptor carries a
 * protobuf field number that fixes its identity in the encoded form, and INSTANCE is the single
 * shared encoder object.
 */
package app.metrics.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class SessionEventFields implements ObjectEncoder {
    final static SessionEventFields INSTANCE = new SessionEventFields ();

    private static final FieldDescriptor durationMsField;
    private static final FieldDescriptor handledErrorsField;
    private static final FieldDescriptor partiallyHandledErrorsField;
    private static final FieldDescriptor unhandledErrorsField;
    private static final FieldDescriptor httpResponseCodeField;

    static {
        ProtobufAnnotationBuilder durationMsTag = new ProtobufAnnotationBuilder();
        durationMsTag.setTag(1);
        durationMsField             = FieldDescriptor.builder("durationMs")
                .withProperty(durationMsTag.build()).build();
        ProtobufAnnotationBuilder handledErrorsTag = new ProtobufAnnotationBuilder();
        handledErrorsTag.setTag(2);
        handledErrorsField          = FieldDescriptor.builder("handledErrors")
                .withProperty(handledErrorsTag.build()).build();
        ProtobufAnnotationBuilder partiallyHandledErrorsTag = new ProtobufAnnotationBuilder();
        partiallyHandledErrorsTag.setTag(3);
        partiallyHandledErrorsField = FieldDescriptor.builder("partiallyHandledErrors")
                .withProperty(partiallyHandledErrorsTag.build()).build();
        ProtobufAnnotationBuilder unhandledErrorsTag = new ProtobufAnnotationBuilder();
        unhandledErrorsTag.setTag(4);
        unhandledErrorsField        = FieldDescriptor.builder("unhandledErrors")
                .withProperty(unhandledErrorsTag.build()).build();
        ProtobufAnnotationBuilder httpResponseCodeTag = new ProtobufAnnotationBuilder();
        httpResponseCodeTag.setTag(5);
        httpResponseCodeField       = FieldDescriptor.builder("httpResponseCode")
                .withProperty(httpResponseCodeTag.build()).build();
    }

    private SessionEventFields() {
    }

    @Override
	public void encode(Object obj, Object obj2) {
		android.support.v4.media.session.b_2.a(obj);
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        throw null;
    }
}
