/*
 * Shows a consent screen whose message text carries a tappable span that opens the privacy policy
 * page in a browser, plus agree and disagree buttons that close the hosting activity with
 * RESULT_OK or RESULT_CANCELED. onAttach captures the host activity and the application context,
 * which the click handlers rely on later. onCreateView then inflates the layout and wires the text
 * and buttons through buildAgreement.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import app.prefs.PreferenceHelper;

public class PrivacyAgreementFragment extends BaseFragment {
    private Activity host;
    private Context appContext;

    /**
     * Joins the three strings into one spannable message, makes a fixed character range of it
     * clickable, and attaches the two button listeners.
     */
    private void buildAgreement(View rootView) {
        String prefix = "亲爱的用户，";
        String shop = "云途坊";
        String content = "非常尊重并重视用户个人隐私权的保护，为了给您提供更好的服务，我们已根据现行法律法规制定了隐私协议，我们会按照以上政策和协议的规定使用和披露您的个人信息，我们深知个人信息对您的重要性，并会尽全力保护您的个人信息安全可靠。\n"
                + "当您点击“同意”时，视为您已阅读并愿意接受隐私政策的所有内容。请您理解，当您点击“不同意”时我们将无法为您提供完整的产品和服务。";

        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + shop + content);

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The base URL is the stored "boss_url" preference, or ApiPaths.websiteUrl when
                // that is absent. "/privacy-policy/" is appended as is, so a base that already
                // ends in a slash yields a doubled slash.
                String webUrl = String.format("%s/privacy-policy/",
                        PreferenceHelper.getString2(appContext, "boss_url", ApiPaths.websiteUrl));
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(webUrl));
                startActivity(browser);
            }
        };

        // covers the words "隐私协议" in the text
        int startIndex = 53;
        int endIndex = 57;
        // Both offsets are absolute positions in prefix + shop + content, so changing any of those
        // strings shifts the linked text unless these numbers change with it.
        ssb.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) rootView.findViewById(R.id.message)).setText(ssb);
        ((TextView) rootView.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.agree).setOnClickListener(v -> onAgree(v));
        rootView.findViewById(R.id.disagree).setOnClickListener(v -> onDisagree(v));
    }

    private void onAgree(View v) {
        // setResult has to come before finish for the launching activity to receive RESULT_OK.
        host.setResult(Activity.RESULT_OK);
        host.finish();
        host.overridePendingTransition(R.anim.alert_enter, R.anim.alert_exit);
    }

    private void onDisagree(View v) {
        host.setResult(Activity.RESULT_CANCELED);
        host.finish();
        host.overridePendingTransition(R.anim.alert_enter, R.anim.alert_exit);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = activity;
        appContext = activity.getApplicationContext();
    }

    @Override
    public boolean onBackPressed() {
        // Finishes without calling setResult, so the caller gets whatever result was set earlier,
        // which is RESULT_CANCELED by default.
        host.finish();
        host.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_privacy_agreement, container, false);
        buildAgreement(rootView);

        // Marks the views as built; if the page was already flagged as showing, its show callback
        // is replayed now that the views exist.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views go away, so later show callbacks can tell that no views are
        // present.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
