/*
 * Follows a tap on the user-agreement link in the launcher's notice through to ULWebActivity. The
 * page's title and URL must come from the string resources, with JavaScript and DOM storage on.
 * While the page shows, a second tap and back both do nothing; quit closes it and sets the static
 * show state to false.
 */
package cn.calronia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULWebActivityTest {

    @Test
    public void aPolicyNameOpensItsPageOnceUntilQuit() {
        ULPermissionActivity launcher = ULAgreementTest.launch();
        TextView paragraph = launcher.findViewById(R.id.ul_agreement_first_paragraph_content);
        // Index 1 is the user agreement, in the link order ULAgreementTest checks: privacy policy,
        // user agreement, child protection.
        ClickableSpan userAgreement = ((Spanned) paragraph.getText())
                .getSpans(0, paragraph.length(), ClickableSpan.class)[1];
        // The span's onClick is called directly, as a tap on the link would, with the paragraph as
        // the view.
        userAgreement.onClick(paragraph);

        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ULWebActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records startActivity without creating the target, so the test builds the
        // web activity from the recorded intent.
        ULWebActivity web = Robolectric.buildActivity(ULWebActivity.class, intent).setup().get();
        assertEquals(launcher.getString(R.string.ul_calronia_user_agreement_name),
                ((TextView) web.findViewById(R.id.ul_web_title)).getText().toString());
        WebView page = web.findViewById(R.id.ul_web_view);
        // getLastLoadedUrl gives the URL passed to the WebView; Robolectric's WebView fetches
        // nothing.
        assertEquals(launcher.getString(R.string.ul_calronia_user_agreement_url), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());

        // While the page is shown a second tap opens nothing, and back does not close it.
        userAgreement.onClick(paragraph);
        // Null means the second tap started no activity while the page was showing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        web.onBackPressed();
        assertFalse(web.isFinishing());

        web.findViewById(R.id.ul_web_btn_quit).performClick();
        assertTrue(web.isFinishing());
        // After quit the static show state is false again, which lets a later tap open a page.
        assertFalse(ULWebActivity.getShowState());
    }
}
