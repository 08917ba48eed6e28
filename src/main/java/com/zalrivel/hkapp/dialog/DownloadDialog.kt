/*
 * Shows a non-cancelable dialog that downloads an APK from the "url" argument, shows its progress
 * and then installs it. Once the view exists, a delayed storage-permission request starts the
 * download. OkDownload listener callbacks accumulate byte counts into totalBytes and
 * downloadedBytes and push percentages to the progress bar. On completion the install row appears,
 * and installation starts if the app may install packages; otherwise the system settings screen
 * opens and onActivityResult retries. Dismissing or destroying the dialog drops the pending
 * permission request and cancels the task.
 */
package com.zalrivel.hkapp.dialog

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.zalrivel.hkapp.R
import com.zalrivel.hkapp.utils.ApkInstaller
import com.zalrivel.hkapp.utils.ClickThrottle
import com.zalrivel.hkapp.utils.DownloadTasks
import com.zalrivel.hkapp.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File
import java.util.HashMap

/**
 * Handles clicks for the cancel and install rows itself, so the same listener instance is attached
 * in onCreateView.
 */
class DownloadDialog : DialogFragment(), View.OnClickListener {

    companion object {
        /**
         * A null bundle is replaced by an empty Bundle, so later reads of arguments such as the
         * "url" lookup get a default rather than a missing bundle.
         */
        fun newInstance(bundle: Bundle?): DialogFragment {
            val f = DownloadDialog()
            f.arguments = bundle ?: Bundle()
            return f
        }

        /**
         * The style has to be set before show(), because the dialog window is built from it; the
         * fragment is added under the tag "download".
         */
        fun showDialog(fm: FragmentManager, bundle: Bundle?): DialogFragment {
            val f = newInstance(bundle)
            f.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Download)
            f.show(fm, "download")
            return f
        }
    }

    private var rootView: View? = null

    private var progressRoot: LinearLayout? = null

    var progressBar: ProgressBar? = null
        private set
    var progressText: TextView? = null
        private set

    private var cancelText: TextView? = null
    var divider: View? = null
        private set
    private var installText: TextView? = null

    private var cancelLayout: RelativeLayout? = null
    var installLayout: RelativeLayout? = null
        private set

    private var downloadTask: DownloadTask? = null

    /**
     * Stays 0 until a breakpoint callback supplies the length, and the progress calculation skips
     * that case to avoid dividing by zero.
     */
    var totalBytes = 0L

    var downloadedBytes = 0L

    private var completed: Boolean = false

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Bound to the main looper; it only carries the delayed permission request, whose pending
     * callback onDismiss removes.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Back presses and outside touches do not close the dialog, so the cancel row is the only way
     * to dismiss it.
     */
    init {
        isCancelable = false
    }

    /**
     * Download and install both call this, so they resolve to the same fixed file name at the
     * external storage root.
     */
    private fun getApkFile() =
        File(Environment.getExternalStorageDirectory(), apkName)

    private fun startDownload() {
        downloadTask = DownloadTasks.createDownloadTask(
            activity, arguments?.getString("url", "") ?: "", getApkFile(),
            object : DownloadListener {

                // On a resume both counters come from the saved breakpoint, so the percentage
                // continues from the stored offset instead of restarting at 0.
                override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
                    totalBytes = info.getTotalLength()
                    downloadedBytes = info.getTotalOffset()
                }

                override fun fetchProgress(
                    task: DownloadTask,
                    blockIndex: Int,
                    currentOffset: Long
                ) {
                    downloadedBytes += currentOffset
                    if (totalBytes > 0) {
                        // The multiplication is done in Long before dividing, so small ratios do
                        // not truncate to 0; for example 500000 * 100 / 2000000 = 25.
                        val progress = downloadedBytes * 100 / totalBytes
                        updateProgress(progress.toInt())
                    }
                }

                override fun fetchStart(
                    task: DownloadTask,
                    blockIndex: Int,
                    currentOffset: Long
                ) {
                }

                override fun fetchEnd(
                    task: DownloadTask,
                    blockIndex: Int,
                    currentOffset: Long
                ) {
                }

                override fun connectStart(
                    task: DownloadTask,
                    blockIndex: Int,
                    requestHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun connectEnd(
                    task: DownloadTask,
                    blockIndex: Int,
                    responseCode: Int,
                    responseHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun taskStart(task: DownloadTask) {

                }

                override fun connectTrialEnd(
                    task: DownloadTask,
                    blockIndex: Int,
                    responseHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                // Only the total is taken here, so downloadedBytes keeps its current value, which
                // is 0 for a new dialog.
                override fun downloadFromBeginning(
                    task: DownloadTask,
                    info: BreakpointInfo,
                    cause: ResumeFailedCause
                ) {
                    // 记录下载总字节数，用于计算进度
                    totalBytes = info.getTotalLength()
                }

                override fun connectTrialStart(
                    task: DownloadTask,
                    requestHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
                    // A completed task moves on to install; a canceled task, as produced by
                    // onDismiss or onDestroy, ends quietly; every other cause shows a failure
                    // toast.
                    when (cause) {
                        EndCause.COMPLETED -> {
                            onDownloadComplete()
                        }

                        EndCause.CANCELED -> {
                        }

                        else -> {
                            ToastUtils.showToast(activity, "下载失败，请稍后重试")
                        }
                    }
                }
            })
    }

    /**
     * Download callbacks may run off the UI thread, so the update is posted to the progress bar;
     * if the view is gone, the null-safe calls do nothing.
     */
    fun updateProgress(progress: Int) {
        progressBar?.post {
            // The animated setProgress overload only exists from API 24 onward, and older versions
            // set the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar?.setProgress(progress, true)
            } else {
                progressBar?.progress = progress
            }
            progressText?.run {
                text = "$progress%"
            }
        }
    }

    /**
     * Forces the bar to 100 even if the accumulated byte count fell short, then switches to the UI
     * thread to reveal the install row.
     */
    fun onDownloadComplete() {
        completed = true
        updateProgress(100)

        activity?.runOnUiThread {
            divider?.visibility = View.VISIBLE
            installLayout?.visibility = View.VISIBLE
            if (canInstallUnknownApps()) {
                installApk()
            } else {
                val packageName = activity?.packageName ?: ""
                val uri = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                // Request code 1001 ties this settings screen to the retry in onActivityResult.
                startActivityForResult(intent, 1001)
            }
        }
    }

    /**
     * Safe to call before the task exists and can run twice, once from onDismiss and once from
     * onDestroy.
     */
    private fun cancelDownload() {
        downloadTask?.cancel()
    }

    private fun installApk() {
        ApkInstaller.install(activity, getApkFile().absolutePath)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    private val apkName = "AppUpdate.apk"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permission is checked again after returning from settings, because the result code
        // does not show whether the user granted it; if not, the visible install row lets the user
        // try again.
        if (requestCode == 1001 && canInstallUnknownApps()) {
            installApk()
        }
    }

    private fun canInstallUnknownApps(): Boolean {
        // Before API 26 there is no per-app permission to install unknown sources, so installing
        // is allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity?.packageManager?.canRequestPackageInstalls() ?: false
        } else {
            true
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel, R.id.rlCancel -> {
                // ClickThrottle gates repeated taps so one burst of clicks cannot dismiss or start
                // installation more than once.
                if (ClickThrottle.allowClick()) {
                    dismiss()
                }
            }

            R.id.tvInstall, R.id.rlInstall -> {
                if (ClickThrottle.allowClick()) {
                    if (canInstallUnknownApps()) {
                        installApk()
                    } else {
                        val packageName = activity?.packageName ?: ""
                        val uri = Uri.parse("package:$packageName")
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                        startActivityForResult(intent, 1001)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated hierarchy is kept across view recreation, so lookups and click listeners
        // are set up only once.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.dialog_download, container, false)
            progressRoot = rootView?.findViewById(R.id.pbRoot)
            progressBar = rootView?.findViewById(R.id.pb)
            progressText = rootView?.findViewById(R.id.tvProgress)
            cancelText = rootView?.findViewById(R.id.tvCancel)
            installText = rootView?.findViewById(R.id.tvInstall)
            divider = rootView?.findViewById(R.id.vDivider)
            cancelLayout = rootView?.findViewById(R.id.rlCancel)
            installLayout = rootView?.findViewById(R.id.rlInstall)
            cancelLayout?.setOnClickListener(this)
            installLayout?.setOnClickListener(this)
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelDownload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removes a permission request still waiting on the one-second delay, so it cannot fire
        // after the dialog is gone.
        handler.removeCallbacksAndMessages(null)
        cancelDownload()
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        val metrics: DisplayMetrics? = activity!!.resources?.displayMetrics
        // Leaves 40dp of horizontal margin in total; on a 1080px-wide screen at density 3 the
        // width is 1080 - 120 = 960px.
        val width = metrics!!.widthPixels - Math.round(40 * metrics.density)
        window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        // A transparent window background lets the layout's own drawable define the dialog's
        // visible shape.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asking for permission is deferred by 1000 ms after the view exists, and nothing is
        // downloaded until this runs.
        handler.postDelayed({
            requestStoragePermission()
        }, 1000)
    }

    private fun requestStoragePermission() {
        // RxPermissions emits true only when every requested permission is granted; on denial the
        // dialog stays open with only a toast and no download.
        RxPermissions(activity!!).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean) {
                if (granted) {
                    startDownload()
                } else {
                    ToastUtils.showToast(activity, "请允许授权")
                }
            }
        })

    }
}
