/*
 * Checks that trackPageView posts the path as the event title when a path is given and the title
 * otherwise. It also checks that nothing is sent once NspCore.Instance is null.
 */
package com.obvizo.v2.gbsmartprofilestatsmodule.core;

import static fr.telnovan.nsp_sdk.LocalServer.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.telnovan.nsp_sdk.LocalServer;
import fr.telnovan.nsp_sdk.NspCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackPageViewTest {

    @Test
    public void pageViewsSendThePathOrTheTitle() throws Exception {
        try (LocalServer server = new LocalServer()) {
            NspCore.pushUrl = server.url("/push");
            SmartProfileStatsManager.INSTANCE.trackPageView("Home", "/a\"b");
            // A double quote in the path arrives as a single quote in the posted title.
            assertEquals("/a'b", event(server.nextPost()).getString("title"));
            SmartProfileStatsManager.INSTANCE.trackPageView("Home", null);
            assertEquals("Home", event(server.nextPost()).getString("title"));

            // With no NspCore singleton the call sends nothing; nothingPosted waits one second for
            // a post.
            NspCore.Instance = null;
            SmartProfileStatsManager.INSTANCE.trackPageView("Home", "/");
            assertTrue(server.nothingPosted());
        }
    }
}
