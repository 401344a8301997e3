package app.http;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MultipartBodyTest
{
    @Test
    public void totalLengthCountsTheEncodedBytesThePartsWrite() throws Exception
    {
        MultipartBody body = new MultipartBody();
        body.addPart(new StringPart("title", "Hej", StandardCharsets.UTF_8));
        body.addPart(new StringPart("message", "Strömavbrott på gatan", StandardCharsets.UTF_8));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : body)
            ((Part) part).writeTo(out);

        assertEquals(out.size(), body.getTotalLength());
        String text = out.toString("UTF-8");
        assertEquals(true, text.contains("Content-Disposition: form-data; name=\"message\"\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n\r\nStrömavbrott på gatan"));
    }
}
