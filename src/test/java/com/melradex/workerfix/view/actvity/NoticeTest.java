/*
 * Checks the notices screen, ContentActivity, with worker 1 signed in. It covers the listed
 * notices and the seeaffiche call that follows them, or the empty-page message when there are no
 * notices.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    @Test
    public void noticesAreListedNewestFirstThenMarkedSeen() {
        Activity notices = Screens.start(ContentActivity.class);
        RecyclerView list = notices.findViewById(R.id.rl_content_layout);
        // The stub holds two notices. The newest title comes first, and the empty-page text stays
        // hidden.
        Screens.until(() -> list.getChildCount() == 2);
        assertEquals("新版价目表上线", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_news_title)).getText().toString());
        assertEquals(View.GONE, notices.findViewById(R.id.tv_content_textView).getVisibility());
        // Listing the notices is followed by a seeaffiche call that must answer 200.
        Screens.until(() -> backend.log().contains("seeaffiche -> 200"));
    }

    @Test
    public void noNoticesLeavesTheEmptyPage() throws Exception {
        // The inherited backend is stopped so that a new one can start on edited data.
        Screens.stop(backend);
        String data = new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8)
                .replaceFirst("(?s)\"notices\": \\[.*?\n  \\],", "\"notices\": [],");
        Path file = Files.createTempFile("backend", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        System.setProperty("workerfix.data", file.toString());
        try {
            backend = Screens.backend();
        } finally {
            System.clearProperty("workerfix.data");
        }
        Activity notices = Screens.start(ContentActivity.class);
        Screens.until(() -> "亲，还没有新的活动！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.tv_content_textView).getVisibility());
        Screens.settle();
        // With nothing listed, no seeaffiche call succeeds.
        assertFalse(backend.log().contains("seeaffiche -> 200"));
    }
}
