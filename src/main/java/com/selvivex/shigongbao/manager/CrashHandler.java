/*
 * Replaces the process's default uncaught-exception handler. On a crash it writes a report of
 * stack traces, app version and device details to a log file on external storage, closes every
 * activity, opens CrashInfoActivity and kills the process. initCrashHandler must run first: it
 * stores the Context that both the report and the crash screen use, and it saves the previous
 * default handler. That handler is used only when handleException returns false, which happens
 * only for a null throwable, and only if it exists.
 */
package com.selvivex.shigongbao.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.selvivex.library.manager.ActivityStackManager;
import com.selvivex.shigongbao.module.CrashInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 * 需要在Application中注册，为了要在程序启动器就监控整个程序。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE = new CrashHandler();      //CrashHandler实例
    /**
     * Holds whatever was the default handler before initCrashHandler; it may be null if none was
     * set.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;        //异常处理对象

    private Context mContext; //程序的Context对象

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     *
     * @return 实例
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化,注册Context对象,获取系统默认的UncaughtException处理器,设置该CrashHandler为程序的默认处理器
     *
     * @param context 上下文
     */
    public void initCrashHandler(Context context) {
        // mContext must be set before this object becomes the default handler, because
        // uncaughtException and handleException both dereference it.
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so any real exception takes the
        // else branch. A null throwable with no previous handler also lands there.
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //退出程序
            ActivityStackManager.getAppManager().finishAllActivity();
            Intent intent = new Intent(mContext, CrashInfoActivity.class);
            // NEW_TASK is required to start an activity from a Context that is not an Activity,
            // such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Killing the process after the crash-screen intent has been sent stops the crashed
            // process from running on.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     *
     * @param ex 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        //获取错误信息
        final Writer info = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        // Walks the cause chain and appends each cause's trace after the trace of the top
        // exception.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        // The StringWriter holds the full trace text, and the text is read before the writer is
        // closed.
        String result = info.toString();
        try {
            info.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取App版本信息
        try {
            StringBuffer sb = new StringBuffer();
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                sb.append("应用版本：" + pi.versionName + "\n");
                sb.append("应用版本号：" + pi.versionCode + "\n");
                sb.append("品牌：" + Build.MANUFACTURER + "\n");
                sb.append("机型：" + Build.MODEL + "\n");
                sb.append("Android 版本：" + Build.VERSION.RELEASE + "\n");
                sb.append("系统版本：" + Build.DISPLAY + "\n");
                // The file name uses this millisecond value, while the time shown in the report
                // comes from a separate new Date(), so the two can differ slightly.
                final long timeMillis = System.currentTimeMillis();
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String time = dateFormat.format(new Date());
                sb.append("报错时间：" + time + "\n");
                sb.append("异常信息：" + "\n" + result);

                //保存文件到App的Crash目录下
                String crashFileName = "crash_" + timeMillis + ".log";
                // The report is saved only when external storage is mounted; otherwise it is built
                // and then dropped. The file path is <external storage>/<package
                // name>/Crash/crash_<millis>.log.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName() + File.separator + "Crash";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File crashFile = new File(path, crashFileName);
                    if (!crashFile.exists()) {
                        crashFile.createNewFile();
                    }

                    // 保存log信息到文件
                    FileOutputStream fos = new FileOutputStream(crashFile.getPath());
                    fos.write(sb.toString().getBytes());
                    fos.close();
                }
            }
        } catch (Exception e) {
            // Any failure while reading package info or writing the file is printed and swallowed,
            // so the crash handling still goes on to close activities and show the crash screen.
            e.printStackTrace();
        }
        // Returns true for every non-null throwable, even when no file was written.
        return true;
    }
}
