/*
 * Click handler for the export result sheet's file buttons. Action 0 opens the exported file; any
 * other value shares it. Both read fileUri from ExportResultSheet at click time, grant the
 * receiving app read access to it, and go through a system chooser. Failures are logged and
 * reported in a toast that includes the exception message.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fennodex.sensordata.R;

/**
 * 文件操作监听器<p>
 * 打开/分享
 */
public final class FileActionListener implements View.OnClickListener {
    public final int action;  // 0 打开文件，其他 分享文件
    /**
     * Read at click time, so the URI reflects whatever the sheet holds when the button is pressed.
     */
    public final ExportResultSheet fragment;
    public final String fileName;

    public FileActionListener(ExportResultSheet fragment, String fileName, int action) {
        this.action = action;
        this.fragment = fragment;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // 打开
                if (this.fragment.fileUri != null) {
                    // requireContext throws if the fragment is no longer attached when the click
                    // arrives.
                    Context context = this.fragment.requireContext();
                    Uri fileUri = this.fragment.fileUri;

                    try {
                        // 创建Intent
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // This is the Office Open XML spreadsheet MIME type, so only spreadsheet
                        // handlers match at first.
                        intent.setDataAndType(fileUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 允许读取URI

                        // The chooser wraps the typed intent, but the availability check below
                        // tests the inner intent itself.
                        Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.chooser_open_file, this.fileName));

                        // 检查是否有App可以打开
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            // A handler exists for the spreadsheet type, so the chooser is shown.
                            context.startActivity(chooserIntent);
                        } else {
                            // 尝试使用通用MIME类型
                            intent.setDataAndType(fileUri, "*/*");
                            // Adding the flag again is harmless, because flags are OR-ed together.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                // The generic type lets any viewer accept the file; if even that
                                // fails to resolve, only a toast is shown.
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.chooser_open_file, this.fileName)));
                            } else {
                                // 提示用户
                                Toast.makeText(context, R.string.export_no_app_to_open, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Covers failures such as ActivityNotFoundException or a SecurityException
                        // from startActivity; the same toast carries the message.
                        Log.e("FileOpenerHelper", "打开文件失败", e);
                        Toast.makeText(context, context.getString(R.string.toast_open_file_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A missing URI gets the same "no app to open" toast as a failed lookup.
                    Toast.makeText(this.fragment.requireContext(), R.string.export_no_app_to_open, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // 分享
                if (this.fragment.fileUri != null) {
                    Context context = this.fragment.requireContext();
                    Uri fileUri = this.fragment.fileUri;

                    try {
                        // 创建分享Intent
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Sharing attaches the file as EXTRA_STREAM with the spreadsheet type; no
                        // check is made for a receiving app before the chooser starts.
                        shareIntent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The file name becomes the subject, and a formatted string that includes
                        // the name becomes the body text.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.fileName);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_file_subject, this.fileName));

                        // 显示分享选择器
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.chooser_share_file, this.fileName)));

                    } catch (Exception e) {
                        Log.e("FileOpenerHelper", "分享文件失败", e);
                        Toast.makeText(context, context.getString(R.string.toast_share_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
                    }

                }
                // With a null fileUri, sharing does nothing and shows no message.
                break;
        }
    }
}
