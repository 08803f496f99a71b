/*
 * Base for the pages in this package: it holds the two flags that let a page defer show-time work
 * until its view exists, plus helpers that open or close activities with a fixed pair of slide
 * animations.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.draveto.auto.R;

public class BaseFragment extends Fragment {

    /**
     * Toggled by onShowPage and onHidePage; subclasses read it in onCreateView to replay a show
     * that came before the view.
     */
    public boolean mShowing = false;
    public boolean mCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        mCreated = false;

        super.onDestroyView();
    }

    public void onHidePage() {
        mShowing = false;
    }

    public void onShowPage() {
        mShowing = true;
    }

    /**
     * 处理返回键。如果返回 {@code false}，则使用系统的默认行为
     * @return {@code true} 如果事件被消费，{@code false} 否则
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Requires an attached fragment: getActivity() is dereferenced without the null check
     * finishByAnim has.
     */
    public void startActivityByAnim(Class<?> clz) {
        startActivity(new Intent(getContext(), clz));
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void finishByAnim() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
