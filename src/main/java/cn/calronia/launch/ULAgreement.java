/*
 * Shows a full-screen privacy consent notice over an activity's content until the user agrees, and
 * reports each answer. getInstance builds the single instance, whose constructor fills a JSON
 * array of three policy name/url pairs from string resources. showAgreementNotice checks a
 * persisted flag. If it is set, the agree callbacks fire at once. Otherwise it inflates both
 * notice layouts, builds the linked text and wires the buttons on the UI thread. Agreeing persists
 * the flag and detaches the views, while disagreeing alternates between a second confirmation
 * notice and a final refusal. The listener passed to showAgreementNotice is called first, then
 * each listener in listenerList.
 */
package cn.calronia.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.calronia.launch.tools.ULSharedInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ULAgreement {
    private static final String TAG = "ULAgreement";
    private Activity mActivity;
    /**
     * Static because initData reads it during construction. getInstance assigns it before building
     * the instance, and later calls replace it without rebuilding the agreement data.
     */
    private static Context mContext;
    private View agreementView;
    private View secondAgreementView;
    /**
     * Counts disagree taps while the second notice is enabled: odd counts show the second notice
     * and even counts refuse. It is reset to 0 only on agreement.
     */
    private int disagreeCount = 0;
    private ULIPrivacyPolicyListener mListener;
    /**
     * Holds three objects with "name" and "url" keys, in the order privacy policy, user agreement,
     * child protection policy, and the notice text lists them in this order.
     */
    private JSONArray agreements;

    private static final String UL_PRIVACY_POLICY_SP_NAME = "ul_privacy_policy_sp";

    /**
     * Extra listeners notified after mListener, in insertion order. Duplicates are kept and are
     * called once per entry.
     */
    private List<ULIPrivacyPolicyListener> listenerList = new ArrayList<>();

    private static ULAgreement instance;

    private ULAgreement() {
        initData();
    }

    /**
     * Not synchronized. The first caller's context supplies the resource strings for the life of
     * the instance.
     */
    public static ULAgreement getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new ULAgreement();
        }
        return instance;
    }

    /**
     * When false, a single disagree tap refuses at once and the second notice is never shown.
     * initData sets it to true.
     */
    private boolean secondDialogSwitch = true;

    private void initData() {
        secondDialogSwitch = true;
        agreements = new JSONArray();

        String privacyPolicyName = mContext.getString(R.string.ul_calronia_privicy_policy_name);
        String userAgreementName = mContext.getString(R.string.ul_calronia_user_agreement_name);
        String protectPolicyName = mContext.getString(R.string.ul_calronia_child_protect_policy_name);
        String privacyPolicyUrl = mContext.getString(R.string.ul_calronia_privicy_policy_url);
        String userAgreementUrl = mContext.getString(R.string.ul_calronia_user_agreement_url);
        String protectPolicyUrl = mContext.getString(R.string.ul_calronia_child_protect_policy_url);

        // The three objects go into agreements only after all their fields are set, so a
        // JSONException leaves the array empty and the notice shows only the prefix and suffix
        // text.
        try {

            JSONObject privacyPolicyJsonObj = new JSONObject();
            privacyPolicyJsonObj.put("name", privacyPolicyName);
            privacyPolicyJsonObj.put("url", privacyPolicyUrl);

            JSONObject userAgreementJsonObj = new JSONObject();
            userAgreementJsonObj.put("name", userAgreementName);
            userAgreementJsonObj.put("url", userAgreementUrl);

            JSONObject protectPolicyJsonObj = new JSONObject();
            protectPolicyJsonObj.put("name", protectPolicyName);
            protectPolicyJsonObj.put("url", protectPolicyUrl);

            agreements.put(privacyPolicyJsonObj);
            agreements.put(userAgreementJsonObj);
            agreements.put(protectPolicyJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every showing that is not yet agreed, so each showing gets fresh views. The null
     * root leaves the layouts without a parent until addContentView attaches them.
     */
    private void inflateView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        agreementView = inflater.inflate(R.layout.ul_agreement_notice_dialog_layout, null, false);

        secondAgreementView = inflater.inflate(R.layout.ul_agreement_second_notice_dialog_layout, null, false);
    }

    public void showAgreementNotice(final Activity activity, ULIPrivacyPolicyListener listener) {

        this.mActivity = activity;
        this.mListener = listener;

        // If the user has already agreed, the callbacks fire on the caller's thread and no view is
        // inflated.
        if (isAgree(activity)) {
            this.mListener.agree();
            this.onListenerAgree();
            return;
        }

        // Inflation and addContentView must run on the UI thread, so the work is posted there.
        // agreementView stays null until this runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                inflateView();

                TextView tvFirstParagraph = agreementView.findViewById(R.id.ul_agreement_first_paragraph_content);


                String firstParagraphStart = mActivity.getResources().getString(R.string.ul_agreement_content_first_paragraph_prefix);
                String firstParagraphEnd = mActivity.getResources().getString(R.string.ul_agreement_content_first_paragraph_suffix);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(firstParagraphStart);


                for (int i = 0; i < agreements.length(); i++) {
                    try {
                        final JSONObject jsonObj = (JSONObject) agreements.get(i);
                        final String name = (String) jsonObj.get("name");
                        final String url = (String) jsonObj.get("url");
                        spannableStringBuilder.append(name);

                        // The span covers only the name just appended. With a 10-character prefix
                        // and a 4-character first name it spans 10 to 14, and the separator
                        // appended next falls outside it.
                        int spanStart = spannableStringBuilder.length() - name.length();
                        int spanEnd = spannableStringBuilder.length();
                        spannableStringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Skipped while ULWebActivity reports that it is showing, so
                                // repeated taps do not open another web page on top.
                                if (!ULWebActivity.getShowState()) {
                                    Intent intent = new Intent(mActivity, ULWebActivity.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("url", url);
                                    mActivity.startActivity(intent);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Only the colour is set. Because super is not called, the default
                                // link underline is not applied.
                                ds.setColor(0xFF96BDFF);
                            }
                        }, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The separator goes only between names, so three names get two
                        // separators.
                        if (i < (agreements.length() - 1)) {
                            spannableStringBuilder.append("、");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                spannableStringBuilder.append(firstParagraphEnd);
                // Without LinkMovementMethod, the TextView does not route taps to the
                // ClickableSpans.
                tvFirstParagraph.setMovementMethod(LinkMovementMethod.getInstance());
                tvFirstParagraph.setText(spannableStringBuilder);


                Button btnAgree = agreementView.findViewById(R.id.ul_agreement_btn_agree);
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is persisted before the callbacks run, so a listener that calls
                        // showAgreementNotice again takes the already-agreed path.
                        saveAgreementState(mActivity, true);
                        removeView();
                        mListener.agree();
                        onListenerAgree();
                        disagreeCount = 0;
                    }
                });

                TextView btnDisagree = agreementView.findViewById(R.id.ul_agreement_btn_disagree);
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the second notice enabled, the first tap (count 1) hides this
                        // notice and shows the second one. After the user returns, the next tap
                        // (count 2) detaches both views and refuses.
                        if (!secondDialogSwitch) {
                            removeView();
                            mListener.refuse();
                            onListenerRefuse();
                        } else {
                            disagreeCount = disagreeCount + 1;
                            if ((disagreeCount % 2) == 0) {
                                removeView();
                                mListener.refuse();
                                onListenerRefuse();
                            } else {
                                hideFirstDialog();
                                showSecondAgreementNotice();
                            }
                        }

                    }
                });
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Adds the notice above the activity's existing content, filling the window.
                mActivity.addContentView(agreementView, layoutParams);
            }
        });
    }

    /**
     * Both buttons hide the second notice and reveal the first again without changing
     * disagreeCount, so the next disagree tap makes the count even and refuses.
     */
    private void showSecondAgreementNotice() {
        Button btnViewAgain = secondAgreementView.findViewById(R.id.ul_second_agreement_btn_view_again);
        btnViewAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSecondDialog();
                showFirstDialog();
            }
        });

        Button btnThinkAgain = secondAgreementView.findViewById(R.id.ul_second_agreement_btn_think_again);
        btnThinkAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstDialog();
                hideSecondDialog();
            }
        });

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The second view joins the window only here, after the first odd disagree tap, not when
        // the first notice is shown.
        mActivity.addContentView(secondAgreementView, layoutParams);
    }

    /**
     * Detaches both notices. The null checks cover calls made before inflateView has run or after
     * the views were already removed.
     */
    private void removeView() {
        if (agreementView != null) {
            ViewGroup parent = (ViewGroup) (agreementView.getParent());
            if (parent != null) {
                parent.removeView(agreementView);
            }
        }
        if (secondAgreementView != null) {
            ViewGroup parent = (ViewGroup) (secondAgreementView.getParent());
            if (parent != null) {
                parent.removeView(secondAgreementView);
            }
        }
    }


    /**
     * GONE keeps the view attached, so showFirstDialog brings back the same text and listeners.
     */
    private void hideFirstDialog() {
        if (agreementView != null) {
            agreementView.setVisibility(View.GONE);
        }
    }

    private void showFirstDialog() {
        if (agreementView != null) {
            agreementView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSecondDialog() {
        if (secondAgreementView != null) {
            secondAgreementView.setVisibility(View.GONE);
        }
    }

    private void showSecondDialog() {
        if (secondAgreementView != null) {
            secondAgreementView.setVisibility(View.VISIBLE);
        }
    }


    private void saveAgreementState(Activity activity, boolean state) {
        ULSharedInfo.getInstance().putBoolean(activity, UL_PRIVACY_POLICY_SP_NAME, "isAgreePrivacyPolicy", state);
    }

    /**
     * Defaults to false, so a missing entry shows the notice. The shown code only ever stores
     * true.
     */
    private boolean isAgree(Activity activity) {
        return ULSharedInfo.getInstance().getBoolean(activity, UL_PRIVACY_POLICY_SP_NAME, "isAgreePrivacyPolicy", false);
    }


    public interface ULIPrivacyPolicyListener {
        void agree();

        void refuse();
    }

    /**
     * Null listeners are logged and dropped, so the notify loops never meet a null entry.
     */
    public void addListener(ULIPrivacyPolicyListener listener) {
        if (listener == null) {
            Log.e(TAG, "ULIPrivacyPolicyListener instance is null");
            return;
        }
        listenerList.add(listener);
    }

    /**
     * List.remove drops only the first equal entry, so a listener added twice is still called once
     * afterwards.
     */
    public void removeListener(ULIPrivacyPolicyListener listener) {
        listenerList.remove(listener);
    }

    public void removeAllListener() {
        listenerList.clear();
    }

    private void onListenerAgree() {
        for (ULIPrivacyPolicyListener listener : listenerList) {
            listener.agree();
        }
    }

    private void onListenerRefuse() {
        for (ULIPrivacyPolicyListener listener : listenerList) {
            listener.refuse();
        }
    }
}
