/*
 * Checks TikTok.getStatusColor, which maps a consignment status name to a colour resource resolved
 * through the given context.
 */
package bd.com.tiktok.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import bd.com.tiktok.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TikTokTest {

    @Test
    public void aStatusGetsItsOwnColourAndAnUnknownOneTheRequestedColour() {
        Context context = RuntimeEnvironment.getApplication();
        int delivered = TikTok.getStatusColor("delivered", context);
        assertEquals(context.getResources().getColor(R.color.statusDelivered), delivered);
        assertNotEquals(TikTok.getStatusColor("returned", context), delivered);
        // A status with no colour of its own, here lost, falls back to the colour used for
        // requested.
        assertEquals(context.getResources().getColor(R.color.statusRequested), TikTok.getStatusColor("lost", context));
    }
}
