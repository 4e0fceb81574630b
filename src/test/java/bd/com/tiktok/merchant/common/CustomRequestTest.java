/*
 * Checks how CustomRequest turns a raw HTTP answer into a JSONObject. A helper hands a hand-built
 * Volley NetworkResponse straight to parseNetworkResponse. The single test expects a JSON body
 * that declares UTF-8 to keep its non-ASCII dash, and an HTML body to come back as a ParseError.
 */
package bd.com.tiktok.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestTest {

    private static Response<JSONObject> answer(String body, String contentType) {
        // Nothing is queued and no listeners are given; the request only parses a 200 answer
        // carrying the body's UTF-8 bytes and a single Content-Type header.
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://localhost/", Collections.<String, String>emptyMap(), null, null);
        return request.parseNetworkResponse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", contentType), false));
    }

    @Test
    public void parsesAJsonAnswerInItsCharsetAndRejectsAnyOther() throws Exception {
        Response<JSONObject> ok = answer("{\"data\":{\"message\":\"Ticket #1 – filed\"}}", "application/json; charset=utf-8");
        assertEquals("Ticket #1 – filed", ok.result.getJSONObject("data").getString("message"));
        // An answer whose content type is not JSON yields an error result rather than a result
        // object.
        assertTrue(answer("<html>busy</html>", "text/html").error instanceof ParseError);
    }
}
