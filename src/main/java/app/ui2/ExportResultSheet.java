/*
 * Bottom sheet that reports an exported file. onCreate parses file_uri and display_path from the
 * arguments into fields that the button listeners read at click time. onCreateView inflates the
 * view binding. onStart fills in the name, a formatted size and the path, and binds the four
 * buttons. onDestroyView drops the binding.
 */
package app.ui2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.fennodex.sensordata.databinding.BottomSheetExportResultBinding;

/**
 * 导出结果底部弹窗
 * 显示导出文件的名称、大小和路径，并提供文件打开/分享等操作
 */
public class ExportResultSheet extends BottomSheetDialogFragment {
    public static final int DEFAULT_ACTION = 0;
    /**
     * Stays null when the file_uri argument is absent; the open, share and open-folder actions
     * then do nothing or show a toast.
     */
    public Uri fileUri;
    /**
     * Null when the argument is absent, which disables open-folder. onStart shows an empty string
     * instead.
     */
    public String displayPath;
    public BottomSheetExportResultBinding binding;  // ViewBinding

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = BottomSheetExportResultBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this the binding is null, so onStart is only valid while the view exists.
        this.binding = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        if (arguments != null) {
            String fileName = arguments.getString("file_name", "");
            long fileSize = arguments.getLong("file_size", 0L);
            String displayPath = arguments.getString("display_path", "");
            // 1024 and 1048576 (1024 squared) are the thresholds. Examples: 512 gives "512 B",
            // 1536 gives "1.5 KB", and 3145728 gives "3.0 MB". String.format uses the default
            // locale's decimal separator.
            String fileSizeText = fileSize < 1024L ? fileSize + " B" : (fileSize < 1048576L ? String.format("%.1f KB", fileSize / 1024.0) : String.format("%.1f MB", fileSize / 1048576.0));
            this.binding.tvFileName.setText(fileName);
            this.binding.tvFileSize.setText(fileSizeText);
            this.binding.tvFilePath.setText(displayPath);
            // New listeners are set on every onStart; each call replaces the previous ones.
            this.binding.btnOpenFile.setOnClickListener(new FileActionListener(this, fileName, 0));
            this.binding.btnShareFile.setOnClickListener(new FileActionListener(this, fileName, 1));
            // Open-folder uses action 0 and close uses action 1.
            this.binding.btnOpenFolder.setOnClickListener(new FileFallbackListener(this, 0));
            this.binding.btnClose.setOnClickListener(new FileFallbackListener(this, 1));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String uriString = arguments.getString("file_uri");
            if (uriString != null) {
                this.fileUri = Uri.parse(uriString);
            }

            // Read with no default, unlike onStart, so a missing value stays null.
            this.displayPath = arguments.getString("display_path");
        }

    }
}
