/*
 * Robolectric tests of the agreement flow on the launcher ULPermissionActivity. They cover the
 * notice text and its three links, and agreeing: stored, listeners heard after the permission
 * request, not asked on the next launch. They also cover disagreeing: second notice, think again,
 * view again, and the second refusal that finishes and exits. A hook clears ULAgreement's static
 * instance before each test so listeners from one test cannot reach another. launch is shared with
 * other test classes.
 */
package cn.calronia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULAgreementTest {

    @Before
    public void newProcess() throws Exception {
        // The singleton lives as long as the app's process; each test starts a new one.
        Field instance = ULAgreement.class.getDeclaredField("instance");
        // instance is private and static. setAccessible opens it, and null as the target of set
        // addresses the static field.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Package-visible so ULPermissionActivityTest and ULWebActivityTest build the launcher the
     * same way. After setup it is resumed, which is when either the notice or the permission
     * request appears.
     */
    static ULPermissionActivity launch() {
        return Robolectric.buildActivity(ULPermissionActivity.class).setup().get();
    }

    @Test
    public void noticeShowsTheThreeLinkedNamesBetweenPrefixAndSuffix() {
        ULPermissionActivity activity = launch();
        TextView paragraph = activity.findViewById(R.id.ul_agreement_first_paragraph_content);
        // The three names in link order; the text and the spans must follow this order.
        String[] names = {activity.getString(R.string.ul_calronia_privicy_policy_name),
                activity.getString(R.string.ul_calronia_user_agreement_name),
                activity.getString(R.string.ul_calronia_child_protect_policy_name)};
        String prefix = activity.getString(R.string.ul_agreement_content_first_paragraph_prefix);
        String text = paragraph.getText().toString();
        // The text must be exactly prefix, the three names joined by the separator in the literal,
        // then suffix. Any extra character or reordering fails here.
        assertEquals(prefix + names[0] + "、" + names[1] + "、" + names[2]
                + activity.getString(R.string.ul_agreement_content_first_paragraph_suffix), text);

        Spanned spanned = (Spanned) paragraph.getText();
        // The loop pairs the i-th span with the i-th name, so it relies on getSpans returning the
        // spans in text order.
        ClickableSpan[] links = spanned.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        for (int i = 0; i < links.length; i++) {
            // Example: the first span must run from prefix.length() to prefix.length() +
            // names[0].length().
            assertEquals(names[i], text.substring(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])));
        }
        assertNotNull(activity.findViewById(R.id.ul_agreement_btn_agree));
        assertNotNull(activity.findViewById(R.id.ul_agreement_btn_disagree));
    }

    /**
     * Agreeing should store the choice, notify the remaining listeners only after the launcher's
     * own listener has requested permissions, remove the notice, and skip the notice on the next
     * launch.
     */
    @Test
    public void agreeIsStoredTellsTheMainListenerFirstAndIsNotAskedAgain() {
        final ULPermissionActivity activity = launch();
        final List<String> heard = new ArrayList<>();
        ULAgreement agreement = ULAgreement.getInstance(activity);
        // Added and then removed before the click, so any "removed agree" entry would show that
        // removeListener did not take effect.
        ULAgreement.ULIPrivacyPolicyListener removed = new ULAgreement.ULIPrivacyPolicyListener() {
            @Override
            public void agree() {
                heard.add("removed agree");
            }

            @Override
            public void refuse() {
            }
        };
        // A null listener sits among the real ones; the single expected entry shows that notifying
        // the others still works.
        agreement.addListener(null);
        // Records whether a permission request already existed when agree arrived. "true" means
        // the launcher's own listener ran first.
        agreement.addListener(new ULAgreement.ULIPrivacyPolicyListener() {
            @Override
            public void agree() {
                // The main listener (the launcher's) has already asked for the permissions.
                heard.add("agree after main:" + (shadowOf(activity).getLastRequestedPermission() != null));
            }

            @Override
            public void refuse() {
                heard.add("refuse");
            }
        });
        agreement.addListener(removed);
        agreement.removeListener(removed);

        // performClick runs the click handler synchronously, so every effect can be checked right
        // after it.
        activity.findViewById(R.id.ul_agreement_btn_agree).performClick();

        // The agreement is the key isAgreePrivacyPolicy in the ul_privacy_policy_sp file.
        // ULPermissionActivityTest writes the same pair to skip the notice.
        assertTrue(activity.getSharedPreferences("ul_privacy_policy_sp", Context.MODE_PRIVATE)
                .getBoolean("isAgreePrivacyPolicy", false));
        // A null lookup means the notice layout is gone from the activity after agreeing.
        assertNull(activity.findViewById(R.id.ul_agreement_first_paragraph_content));
        assertEquals(List.of("agree after main:true"), heard);

        // Clears the listeners so the second launch cannot add entries. The second launch still
        // has no notice but makes a permission request, which shows the stored agreement is read.
        agreement.removeAllListener();
        ULPermissionActivity again = launch();
        assertNull(again.findViewById(R.id.ul_agreement_first_paragraph_content));
        assertNotNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(1, heard.size());
    }

    /**
     * The first disagree keeps the activity open, hides the notice's container and shows the
     * second notice. Think again reverses that.
     */
    @Test
    public void firstDisagreeShowsTheSecondNoticeAndThinkAgainReturns() {
        ULPermissionActivity activity = launch();
        activity.findViewById(R.id.ul_agreement_btn_disagree).performClick();

        View thinkAgain = activity.findViewById(R.id.ul_second_agreement_btn_think_again);
        // The notice's container is the paragraph's parent; its visibility tells which notice is
        // showing.
        View notice = (View) activity.findViewById(R.id.ul_agreement_first_paragraph_content).getParent();
        assertEquals(View.GONE, notice.getVisibility());
        // isShown is true only if the view and all its ancestors are visible, so a hidden
        // container around the second notice fails this check.
        assertTrue(thinkAgain.isShown());
        assertFalse(activity.isFinishing());

        thinkAgain.performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertFalse(thinkAgain.isShown());
    }

    /**
     * After view again returns to the first notice, a second disagree must finish the activity,
     * remove both notices, store no agreement and call System.exit(0).
     */
    @Test
    @SuppressWarnings("removal")
    public void viewAgainReturnsAndASecondDisagreeRefusesAndEndsTheProcess() {
        ULPermissionActivity activity = launch();
        activity.findViewById(R.id.ul_agreement_btn_disagree).performClick();
        activity.findViewById(R.id.ul_second_agreement_btn_view_again).performClick();
        View notice = (View) activity.findViewById(R.id.ul_agreement_first_paragraph_content).getParent();
        assertEquals(View.VISIBLE, notice.getVisibility());

        // The installed manager turns System.exit into a SecurityException the test can catch, so
        // the test JVM keeps running. Its empty checkPermission lets every other check pass.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is put in the message so the catch can check that exit was called
                // with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.ul_agreement_btn_disagree).performClick();
            // Reached only if the click returns without calling System.exit.
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, even when an assertion fails, so no other test runs under this
            // manager.
            System.setSecurityManager(keep);
        }
        // These checks run after the exception, so they show that finish and the removal of the
        // views happened before exit was called.
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.ul_agreement_first_paragraph_content));
        assertNull(activity.findViewById(R.id.ul_second_agreement_btn_view_again));
        assertFalse(activity.getSharedPreferences("ul_privacy_policy_sp", Context.MODE_PRIVATE)
                .getBoolean("isAgreePrivacyPolicy", false));
    }
}
