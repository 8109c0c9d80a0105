/*
 * Shows the server's task list with a header pager, and a footer that opens the offers wall. A
 * tapped task is routed by its state and type: an unclaimed task is claimed, a download task
 * installs a cached APK or downloads one, and survey and reading tasks open the web view.
 * BaseApplication.isDownloading is shared state: the download listener sets and clears it, and
 * while it is true refreshes and task taps are refused. Every refresh first checks the stored
 * update flag, so a pending update dialog can take the place of the list load.
 */
package com.sollelia.jifengqiang.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.interfaces.OnItemClickListener;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.sollelia.jifengqiang.model.SplashEntity;
import com.sollelia.jifengqiang.ui.activity.H5WebViewActivity;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.adapter.RecommendedAdapter;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.base.BaseDialog;
import com.sollelia.jifengqiang.ui.base.BaseListFragment;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.pager.HomeHeaderPager;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.StringUtils;
import com.sollelia.jifengqiang.util.TDevice;
import com.sollelia.jifengqiang.util.UIUtils;

import fsa.wes.ddt.listener.Interface_ActivityListener;
import fsa.wes.ddt.os.OffersBrowserConfig;
import fsa.wes.ddt.os.OffersManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemClickListener so RecommendedAdapter can route its row buttons back through
 * onItemClick(View, int).
 */
public class HomeFragment extends BaseListFragment implements OnItemClickListener {

    private View footerView;
    private HomeHeaderPager headerPager;
    private RecommendedAdapter recommendedAdapter;
    /**
     * Fixed folder under the external storage root, ending in a separator. resolveDownloadFile
     * keeps download targets inside it, and parseList looks here for APKs that are already
     * downloaded.
     */
    private String downloadDir = Environment.getExternalStorageDirectory().getPath()+"/零花赚/";
    /**
     * Path of the file targeted by the most recent downloadFile call.
     */
    private String downloadPath;
    /**
     * Last update dialog built. showUpdateDialog checks it so that a second dialog is never
     * stacked on one that is still showing.
     */
    private BaseDialog updateDialog;

    @Override public void onResume() {
        super.onResume();
        // While a download runs, the list keeps its current rows. onRefresh would also just stop
        // the spinner in that case.
        if (!BaseApplication.isDownloading) {
            onRefresh();
        }
    }

    @Override protected void initViews() {
        super.initViews();
        rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        emptyText.setText("暂无任务数据，");
        emptyImage.setImageResource(R.mipmap.error_logo);
        // The span covers the whole middle phrase, from 0 to its length, so a tap anywhere on it
        // opens the offers wall.
        SpannableString spannableString = new SpannableString("先逛逛");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void onClick(View v) {
                openOffersWall();
            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.append(spannableString);
        emptyText.append("其它的吧！");
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Here position is a data index that does not count the header. Login is checked first, then
     * the shared download flag, and only then is the task handled.
     */
    @Override protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //获得当前的登陆状态
        if (!SharedPreferencesUtil.getInstance(getActivity()).isLoggedIn()) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        if (BaseApplication.isDownloading) {
            UIUtils.showToast("已有任务在下载中，下载完成可继续下载");
            return;
        }
        List<RecommendedEntity> data = adapter.getData();
        // Example: a button at layout position 3 with one header arrives here as data index 2.
        RecommendedEntity recommendedEntity = (RecommendedEntity) data.get(position);
        // Claiming uses request id 3. On success onResponse refreshes the list, so the row returns
        // with its new status.
        if (recommendedEntity.getUserTaskStatus() == 0) {//未领取
            claimTask(recommendedEntity.getId(), view);
        } else {
            //通知服务器任务被点击
            hitTask(recommendedEntity.getId());
            // The intent is built for every type, but only types 3 and 4 start it.
            Intent intent = new Intent(getActivity(), H5WebViewActivity.class);
            if (recommendedEntity.getTaskType() == 1) {//APP下载

                // Null when the URL yields no file name or the path would leave downloadDir. In
                // that case no install is tried, and downloadFile shows the failure toast.
                File apkFile = resolveDownloadFile(recommendedEntity.getUrl());
                // isExist was set in parseList by the same folder check, so a cached APK is
                // installed directly. The task timer starts and currentTaskId records which task
                // the install belongs to.
                if (recommendedEntity.isExist() && apkFile != null){
                    TDevice.installApk(getActivity(),apkFile);
                    BaseApplication.startTaskTimer();
                    BaseApplication.currentTaskId = recommendedEntity.getId();
                    return;
                }
                // The data index is passed along. The progress listener turns it back into an
                // adapter position to find the row.
                downloadFile(recommendedEntity.getUrl(),position,recommendedEntity.getId());
                recommendedEntity.setDownLoad(true);//当本地没有文件，只能点击下载文件才行改变该状态值
                // Rebinds the list so that the adapter sees the changed download flag.
                recommendedAdapter.setNewData(data);
            } else if (recommendedEntity.getTaskType() == 2) {
                //类型2不做处理
            } else if (recommendedEntity.getTaskType() == 3) {//问卷
                // The survey opens a fixed page, not the task's own URL.
                intent.putExtra("h5_url",
                    Constants.H5_BASE_URL + "/ishop-ui/html/questionnaire.html?channel=android");
                getActivity().startActivity(intent);
            } else if (recommendedEntity.getTaskType() == 4) {//阅读
                // The reading page gets its URL, time, task id and read type as extras, and runs
                // in "read" mode.
                intent.putExtra("h5_url", recommendedEntity.getUrl());
                intent.putExtra("web_view_type", "read");
                intent.putExtra("readTime", recommendedEntity.getTime());
                intent.putExtra("taskID", recommendedEntity.getId());
                intent.putExtra("readType", recommendedEntity.getReadType());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * The header pager is created here, and onRefresh calls it, so this must run before the first
     * refresh.
     */
    @Override protected BaseQuickAdapter createAdapter() {
        recommendedAdapter = new RecommendedAdapter(getActivity(), this);
        headerPager = new HomeHeaderPager(getActivity());
        recommendedAdapter.addHeaderView(headerPager.getRootView());
        // Inflated with no parent; the adapter attaches it as its footer.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_footer, null);
        footerView.findViewById(R.id.layout_home_footer_more).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openOffersWall();
            }
        });
        recommendedAdapter.addFooterView(footerView);
        // When the list is empty, the header stays visible beside the empty view but the footer is
        // hidden.
        recommendedAdapter.setHeaderFooterEmpty(true, false);
        recommendedAdapter.setOnItemClickListener(HomeFragment.this);
        return recommendedAdapter;
    }

    private void openOffersWall() {//开启积分墙
        //判断是否登陆
       if (!SharedPreferencesUtil.getInstance(getActivity()).isLoggedIn()){
           getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
            return;
       }
        //调用积分引擎的接口
        String deviceId = TDevice.getDeviceId(getActivity());
        // The wall's title text is the device id.
        OffersBrowserConfig.getInstance(getActivity()).setBrowserTitleText(deviceId);
        OffersBrowserConfig.getInstance(getActivity()).setBrowserTitleBackgroundColor(
            getActivity().getResources().getColor(R.color.yellow_FFC56D));
        OffersBrowserConfig.getInstance(getActivity()).setPointsLayoutVisibility(false);
        // Closing the wall triggers nothing here.
        OffersManager.getInstance(getActivity()).showOffersWall(new Interface_ActivityListener() {
            @Override public void onActivityDestroy(Context context) {
            }
        });
    }

    @Override protected String getUrl() {
        return Constants.API_BASE_URL + "/api/v1/task/all";
    }

    /**
     * An empty response gives no list. Otherwise each download task (type 1) is marked as existing
     * only when its URL gives a file name that resolves inside downloadDir and the folder holds a
     * file of that name. Other task types keep whatever value isExist was parsed with.
     */
    @Override protected List<RecommendedEntity> parseList(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        } else {
            List<RecommendedEntity> tasks = GsonTools.fromJsonListByType(response,
                new TypeToken<ArrayList<RecommendedEntity>>() {
                }.getType());
            for (int i = 0; i < tasks.size(); i++) {//解析数据时判断是否下载
                if (tasks.get(i).getTaskType()==1){//只有下载APP才去判断
                    boolean containsFileNamed = resolveDownloadFile(tasks.get(i).getUrl()) != null
                        && StringUtils.containsFileNamed(downloadDir, StringUtils.getApkFileName(tasks.get(i).getUrl()));//是否包含文件
                    tasks.get(i).setExist(containsFileNamed);//保存判断结果
                }
            }
            return tasks;
        }
    }

    @Override protected int getTotal(String response) {
        return 0;
    }

    /**
     * The page comes from the base class's pageIndex. The page size and a fixed version of 1 are
     * sent with it.
     */
    @Override protected HashMap getParams() {
        HashMap map = new HashMap();
        map.put("page", pageIndex);
        map.put("pageSize", NetHelper.PAGE_SIZE);
        map.put("version", 1);
        return map;
    }

    @Override public void onRefresh() {
        if (BaseApplication.isDownloading) {
            // The stop is posted so it runs after any start already queued on the layout.
            refreshLayout.post(new Runnable() {
                @Override public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            return;
        }
        // Flag 0 loads the list and header. Any other value defers to checkAppUpdate. Flag 1 is
        // reset to 0 when its dialog shows, so tapping refuse reruns this method and then loads
        // the list. Flag 2 is never reset, so every refresh shows the dialog again and the list
        // does not load.
        if (SharedPreferencesUtil.getInstance(getActivity()).getGoUpdate() == 0) {
            // Posted first, so a stop that the list posts when it can't refresh comes after it.
            refreshLayout.post(new Runnable() {
                @Override public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            super.onRefresh();
            headerPager.onRefresh();
        } else {
            checkAppUpdate();
        }
    }

    private void checkAppUpdate() {
        switch (SharedPreferencesUtil.getInstance(getActivity()).getGoUpdate()) {
            case 1:
                // The refuse listener reruns onRefresh. By then showUpdateDialog has reset the
                // flag to 0, so that rerun loads the list.
                showUpdateDialog(getActivity(),
                    SharedPreferencesUtil.getInstance(getActivity()).getUpdateJson(),
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onRefresh();
                        }
                    });
                break;
            case 2:
                // No refuse listener is passed, and this variant hides its refuse button.
                showUpdateDialog(getActivity(),
                    SharedPreferencesUtil.getInstance(getActivity()).getUpdateJson(), null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog that can't be cancelled. Its texts are parsed from the stored update JSON.
     * The dialog offers three actions: update opens the store details page for this package,
     * refuse runs the listener and then dismisses, and exit finishes every activity. Which buttons
     * appear depends on the flag value read after the dialog is shown.
     */
    public void showUpdateDialog(Context context, String updateJson,
        final View.OnClickListener listener) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        final BaseDialog.Builder builder = new BaseDialog.Builder(context);
        final BaseDialog baseDialog = builder.setLayout(R.layout.layout_app_update_dialog)
            .setPadding(0, 0, 0, 0)
            .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setTheme(R.style.dialog_repayment)
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .build();
        // Stored before show(), so a call made while this dialog is visible returns at the first
        // check.
        updateDialog = baseDialog;

        baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, so the dialog can only be left through its own
                // buttons.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The version code and content shown come from the SplashEntity parsed out of updateJson.
        SplashEntity updateBean = GsonTools.fromJson(updateJson, SplashEntity.class);//对Json解析获取数据
        TextView tv_version_name = baseDialog.findView(R.id.tv_version_name);
        tv_version_name.setText("最新版本号" + updateBean.getVersionCode());
        TextView tv_content = baseDialog.findView(R.id.tv_content);
        tv_content.setText(updateBean.getVersionContent());
        Button bt_upate = baseDialog.findView(R.id.bt_upate);
        View layout_refuse = baseDialog.findView(R.id.layout_refuse);
        View layout_exit = baseDialog.findView(R.id.layout_exit);
        bt_upate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package name comes from the hosting activity, while the intent starts from
                // the context that was passed in.
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                context.startActivity(intent);
            }
        });
        layout_refuse.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The listener runs before the dismiss. For flag 1 that is onRefresh, which then
                // loads the list.
                if (listener != null) {
                    listener.onClick(v);
                }
                baseDialog.dismissSafely();
            }
        });
        layout_exit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BaseActivity.finishAll();
            }
        });
        SharedPreferencesUtil utils = SharedPreferencesUtil.getInstance(context);
        baseDialog.show();
        // Flag 1 offers update or refuse and is reset to 0 so it shows only once. Flag 2 offers
        // update or exit.
        switch (utils.getGoUpdate()) {
            case 1:
                layout_exit.setVisibility(View.GONE);
                SharedPreferencesUtil.getInstance(context).setGoUpdate(0);
                break;
            case 2:
                layout_refuse.setVisibility(View.GONE);
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * 领取任务
     */
    public void claimTask(int id, View v) {
        HashMap map = new HashMap();
        map.put("taskId", id);
        // Request id 3 is the one onResponse matches to refresh after a successful claim.
        netHelper.postJsonMap(3, Constants.API_BASE_URL + "/api/v1/task/get", map, v);
    }

    /**
     * Only the claim request (id 3) is handled. The hit request (id 4) result is ignored.
     */
    @Override protected void onResponse(BaseResponse response, int requestId) {
        super.onResponse(response, requestId);
        switch (requestId) {
            case 3:
                if (response.isOk()) {
                    UIUtils.showToast("领取成功");
                    onRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override public void onItemClick(View view, int position) {
        // RecommendedAdapter's button passes the layout position, which counts the header row.
        onItemClick(recommendedAdapter, view, position - recommendedAdapter.getHeaderLayoutCount());
    }

    @Override public void onItemChildClick(View view, int position) {

    }

    /**
     * 下载文件
     * @param url APP下载地址
     */
    private void downloadFile(String url,final int position,final int taskId ) {

        // Without a valid target the download never starts, and the shared download flag is left
        // as it was.
        File targetFile = resolveDownloadFile(url);
        if (targetFile == null) {
            UIUtils.showToast("下载失败，再试试吧");
            return;
        }
        downloadPath = targetFile.getPath();
        // With pathAsDirectory false the path names the file itself. There is one automatic retry,
        // and an existing file is downloaded again rather than reused.
        FileDownloader.getImpl().create(url).setPath(downloadPath,false)
                .setAutoRetryTimes(1)
                .setForceReDownload(true)
                .setTag(Integer.valueOf(1))
                .setListener(new FileDownloadSampleListener(){
                    // The shared flag becomes true only once the connection is made. It goes back
                    // to false on pending, pause, error and completion.
                    @Override protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        BaseApplication.isDownloading = false;
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        BaseApplication.isDownloading = true;
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Example: 512000 of 1024000 bytes gives 0.5, which becomes 50 and is
                        // shown as "50%".
                        double percent = ((double)soFarBytes / (double)totalBytes);//实时百分比
                        int result= (int)(percent * 100);
                        Log.i("mytag", "percent===("+result+"%)");
                        // Adding 1 turns the data index back into an adapter position past the
                        // single header added in createAdapter.
                        BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position+1);
                        // 条目不在屏幕上时没有对应的ViewHolder
                        if (viewHolder == null) {
                            return;
                        }
                        ProgressBar progressBar = viewHolder.getView(R.id.item_recommend_progressBar);
                        TextView progress_tv = viewHolder.getView(R.id.item_home_progress_tv);
                        progress_tv.setText(result+"%");
                        progressBar.setProgress(result);
                    }

                    @Override protected void blockComplete(BaseDownloadTask task) {
                        super.blockComplete(task);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        task.getFilename();
                        // setPath was given false, so this check passes and completion installs
                        // the file from task.getPath(), starts the task timer and records the task
                        // id.
                        if (!task.isPathAsDirectory()){
                            TDevice.installApk(getActivity(),new File(task.getPath()));
                            BaseApplication.startTaskTimer();
                            BaseApplication.currentTaskId = taskId;
                            UIUtils.showToast("下载成功，完成安装获得积分哟");
                            BaseApplication.isDownloading = false;
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        BaseApplication.isDownloading = false;
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        UIUtils.showToast("下载失败，再试试吧");
                        BaseApplication.isDownloading = false;
                    }

                    @Override protected void warn(BaseDownloadTask task) {
                        // FileDownloader calls warn when the same task is already pending or
                        // running.
                        waitForDownload(task);
                    }
                }).start();

    }

    /**
     * Example: a file name of "a.apk" resolves to downloadDir/a.apk and is returned. A name such
     * as "../a.apk" resolves outside the folder, so null is returned. Adding the separator keeps a
     * sibling folder whose name merely starts with the same path from matching. A failed
     * canonicalization also gives null.
     */
    private File resolveDownloadFile(String url) {
        String fileName = StringUtils.getApkFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = new File(downloadDir);
        File file = new File(dir, fileName);
        try {
            String dirPath = dir.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Loops on the calling thread, re-reading the so-far and total byte counts and logging the
     * percent, until the two counts are equal.
     */
    private void waitForDownload(BaseDownloadTask task) {
        int soFarBytes = task.getSmallFileSoFarBytes();
        int totalBytes = task.getSmallFileTotalBytes();
        while (soFarBytes!=totalBytes){
            double percent = ((double)soFarBytes / (double) totalBytes);//实时百分比
            int result= (int)(percent * 100);
            Log.i("mytag", "334===("+result+"%)");
            soFarBytes = task.getSmallFileSoFarBytes();
            totalBytes = task.getSmallFileTotalBytes();
        }

    }

    /**
     * 告诉服务器任务命中
     */
    public void hitTask(int taskId){
        HashMap params = new HashMap();
        params.put("taskId",taskId);
        // Request id 4 with no view. onResponse takes no action on its result.
        netHelper.postJsonMap(4,Constants.API_BASE_URL + "/api/v1/task/hit", params,null);
    }
}
