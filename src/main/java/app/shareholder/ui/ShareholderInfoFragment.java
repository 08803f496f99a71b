/*
 * Shows the shareholder's name, the list of their shops and a QR code fetched from the server, and
 * lets the user long-press the QR code to save it to the gallery. initView wires the views and
 * reads the name from the hosting activity's intent under NAME_EXTRA_KEY. loadData then shows a
 * loading dialog and issues one request. On success it fills the shop text and hands QR creation
 * to a background executor, whose result is posted back to the handler. The qrBitmap field is
 * shared between that background task and the long-press handler, which does nothing until the
 * bitmap exists.
 */
package app.shareholder.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseFragment;
import com.draveto.auto.model.ShareHolderPromoteInfo;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.QrCodeUtils;
import com.draveto.auto.util.Utils;

import java.util.List;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.location.ImageSaver;
import image.ImageLoader;
import app.ui.widget.LoadingDialog;

public class ShareholderInfoFragment extends MyBaseFragment {
    /**
     * Key used in initView to read the shareholder's name from the hosting activity's intent.
     */
    public static String NAME_EXTRA_KEY;
    private ActionBar actionBar;

    private ImageView qrView;
    private TextView shopInfoView;

    /**
     * Written by the background QR task and read by the long-press handler; it stays null until a
     * load succeeds, so a long-press before that does nothing.
     */
    private Bitmap qrBitmap;
    /**
     * Side length in pixels of the square QR code, set in initView from 250dp (for example 750px
     * at a density of 3.0). loadData's background task reads it, so initView must run first.
     */
    private int imageSize;
    private final ImageSaver imageSaver = new ImageSaver(this);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shareholder_info;
    }

    @Override
    public void initView() {

        actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);

        TextView nameView = rootView.findViewById(R.id.name);
        shopInfoView = rootView.findViewById(R.id.shop_info);
        qrView = rootView.findViewById(R.id.qr_image);

        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByAnim();
            }
        });

        imageSize = Utils.dp2px(getContext(), 250);
        nameView.setText("姓名 :" + getActivity().getIntent().getStringExtra(NAME_EXTRA_KEY));
        qrView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false before the bitmap exists leaves the long-press unconsumed
                // instead of claiming it.
                if (qrBitmap == null) {
                    return false;
                }
                // The saver hands back the saved image's Uri; the toast ignores it and only
                // confirms the save to the gallery.
                imageSaver.saveBitmap(qrBitmap, uri -> showSavedToast(uri));
                return true;
            }

            private void showSavedToast(Uri uri) {
                Utils.showToast("已保存到系统相册");
            }
        });
    }

    @Override
    public void loadData() {
        // Every outcome dismisses this dialog: a failure, a non-200 status, or the QR code being
        // shown. On success it stays up through the background QR generation as well.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        Call call = HttpManager.getInstance().newCall(Utils.decryptString(ApiPaths.queryShareholderQrcodePath), null);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                Utils.showToast("加载失败");
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                // Only status 200 is parsed as shop and QR data; any other status is given to the
                // result's own handler along with the activity.
                if (result.statusCode == 200) {
                    ShareHolderPromoteInfo info = GsonUtils.getGson().fromJson(result.resultJson, ShareHolderPromoteInfo.class);
                    // Cleared first so a repeated load replaces the previous list instead of
                    // appending to it.
                    shopInfoView.setText("");
                    List<ShareHolderPromoteInfo.Shop_Info> shop_info_list = info.getShop_info_list();
                    final int size = shop_info_list.size();
                    for (int i = 0; i < size; i++) {
                        ShareHolderPromoteInfo.Shop_Info shopInfo = shop_info_list.get(i);
                        shopInfoView.append(shopInfo.getChain_name() + "--" + shopInfo.getChain_addr());
                        // Separators go only between entries: with three shops the text is A,
                        // blank line, B, blank line, C, with no trailing gap.
                        if (i != size-1) {
                            shopInfoView.append("\n\n");
                        }
                    }
                    // the QR code is built off the main thread, then shown on it
                    HttpManager.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The field is assigned before the post, so the UI runnable and the
                            // long-press handler both see this bitmap.
                            qrBitmap = QrCodeUtils.createQrCode(info.getUrl(), imageSize, imageSize);
                            HttpManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.getInstance().display(InitApp.getAppContext(), qrBitmap, qrView);
                                    // Dismissed only after the bitmap is displayed, so the loading
                                    // dialog covers both the request and the QR generation.
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    result.handleStatusCode(getActivity());
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }
        });
    }

}
