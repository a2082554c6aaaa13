/*
 * Click handler for the export sheet's open-folder and close buttons. Action 0 needs both fileUri
 * and displayPath and tries each way of reaching the file in turn, stopping at the first one that
 * starts: a document picker aimed at Download, the system downloads view, then each known file
 * manager app. If all of these fail, it copies the path to the clipboard. Any other action closes
 * the sheet.
 */
package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.sensor.ui.ListUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.fennodex.sensordata.R;

/**
 * 导出结果弹窗中打开文件夹/关闭按钮的监听器
 */
public final class FileFallbackListener implements View.OnClickListener {
    /**
     * 0 means open folder; any other value means close.
     */
    public final int action;
    public final ExportResultSheet fragment;

    public FileFallbackListener(ExportResultSheet fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Without a URI or a display path, the click does nothing.
                if (this.fragment.fileUri != null && this.fragment.displayPath != null) {
                    Context context = this.fragment.requireContext();
                    String displayPath = this.fragment.displayPath;

                    // 方案1: 尝试使用文档选择器打开文件管理器
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // ACTION_GET_CONTENT with any type opens a picker rather than the file
                        // itself.
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // NEW_TASK is needed because startActivity may be called on a non-Activity
                        // context here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // 尝试定位到Download目录
                        Uri initialUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload");
                        // This extra is the documents provider's initial-location hint; a picker
                        // that ignores it still opens.
                        intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);

                        // On success, the toast gives displayPath so the user can find the file by
                        // hand.
                        if (ListUtils.tryStartActivity(context, intent)) {
                            Toast.makeText(context, context.getString(R.string.toast_find_file_manually, displayPath), Toast.LENGTH_LONG).show();
                            return;
                        }

                    } catch (Exception e) {
                        // Exceptions are only logged, and the next approach is tried.
                        Log.w("FileOpenerHelper", "方案1 ACTION_GET_CONTENT 失败，降级: " + e.getMessage());
                    }

                    // 方案2: 使用系统下载管理器
                    try {
                        // This action string opens the system downloads list.
                        Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
                        if (ListUtils.tryStartActivity(context, intent)) {
                            Toast.makeText(context, context.getString(R.string.toast_find_file_manually, displayPath), Toast.LENGTH_LONG).show();
                            return;
                        }

                    } catch (Exception e) {
                        Log.w("FileOpenerHelper", "方案2 DownloadManager 失败: " + e.getMessage());
                    }

                    // 方案3: 尝试启动常见文件管理器应用
                    for (String packageName : ListUtils.fileManagerPackages) {
                        try {
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                            // Packages that are not installed return no launch intent and are
                            // skipped.
                            if (launchIntent == null) {
                                continue;
                            }
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A throw here jumps to the catch and moves on to the next package, so
                            // the toast below only follows a successful start.
                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                            // 尝试下一个
                            continue;
                        }

                        Toast.makeText(context, context.getString(R.string.toast_find_file_manually, displayPath), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 方案4: 复制路径到剪贴板并提供说明
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The final fallback leaves the path on the clipboard under a labelled
                    // plain-text clip.
                    ClipData clip = ClipData.newPlainText(context.getString(R.string.clip_label_file_path), displayPath);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, R.string.export_path_copied, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                BottomSheetDialog bottomSheetFragment;
                // If the sheet's dialog is a BottomSheetDialog, getBehavior() sets its container up
                // (when not done yet) before dismissal.
                if (this.fragment.getDialog() instanceof BottomSheetDialog) {
                    bottomSheetFragment = (BottomSheetDialog) this.fragment.getDialog();
                    bottomSheetFragment.getBehavior();  // 初始化视图

                    // The library's dismiss reads the behavior's hideable flag here: only a hideable sheet
                    // is dismissed with its slide-down animation.
                    boolean ignoreDragging = bottomSheetFragment.getBehavior().isHideable();
                }

                // The same dismiss() call is used by the confirm dialog's
                // buttons.
                this.fragment.dismiss();
                break;
        }
    }
}
