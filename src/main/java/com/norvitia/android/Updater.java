/*
 * Runs three steps in order on a single-thread executor when the activity opens: a version check
 * that may download and install a new package, a checksum pass that re-downloads files whose MD5
 * differs from a server list, and an UpdateTask. Each file transfer runs on a second single-thread
 * executor as a DownloadTask, and the calling task blocks on its result. Status text reaches the
 * screen through showStatus, which posts to a main-looper handler. Destroying the activity stops
 * both executors, interrupting whichever task is running.
 */
package com.norvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.android.runtime.DecisionRunnable;
import app.android.runtime.StatusRunnable;
import app.android.runtime.UpdateTask;

import client.GameConfig;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Updater extends Activity {

    /**
     * One thread, so the tasks submitted in onCreate run one after another, in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Downloads need their own executor: a task on the main executor that blocks on get() holds
     * its only thread, so a download queued behind it there would never start.
     */
    public final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    public ProgressBar progressBar;
    public Handler handler;
    public TextView statusText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.updater);
        this.progressBar = findViewById(R.id.progressBar);
        this.statusText = findViewById(R.id.textView1);

        this.handler = new Handler(Looper.getMainLooper());
        // Version check first, then the checksum pass, then UpdateTask; if the version check
        // starts an install, shutdownNow drops the two later tasks.
        this.executor.submit(new VersionCheckTask());
        this.executor.submit(new ChecksumTask());
        this.executor.submit(new UpdateTask(this));
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts running tasks, so, for example, the decision wait in
        // VersionCheckTask ends with InterruptedException.
        this.executor.shutdownNow();
        this.downloadExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Callable from worker threads; the text is handed to a StatusRunnable that runs on the main
     * thread.
     */
    public static void showStatus(Updater updater, String status) {
        updater.handler.post(new StatusRunnable(updater, status));
    }

    /**
     * The server list is parsed as a Properties file, with one file name and its expected MD5 per
     * entry.
     */
    public class ChecksumTask implements Callable {

        @Override
        public Object call() {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(GameConfig.downloadUrl + File.separator + "MD5CHECKSUM").openConnection();

                Properties properties = new Properties();

                try (InputStream in = urlConnection.getInputStream()) {
                    properties.load(in);
                }

                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    String fileName = (String) entry.getKey();
                    // client.jar is never checked or downloaded here.
                    if (fileName.equals("client.jar")) {
                        continue;
                    }

                    String checksum = (String) entry.getValue();
                    String fileMd5 = computeMd5(fileName);

                    Log.d("Updater", "Checking " + fileName);
                    // A missing file gives a null MD5, which never matches, so it is downloaded;
                    // after each download the file is hashed again and the loop repeats until the
                    // hashes agree.
                    while (!checksum.equalsIgnoreCase(fileMd5)) {
                        showStatus(Updater.this, "Downloading " + fileName);
                        deleteFile(fileName);

                        // get() blocks until the download ends; a failed download surfaces as
                        // ExecutionException and is caught below.
                        downloadExecutor
                                .submit(new DownloadTask(
                                        GameConfig.downloadUrl,
                                        fileName
                                ))
                                .get();

                        fileMd5 = computeMd5(fileName);
                    }
                }

                showStatus(Updater.this, "Updating completed...");
                return null;
            } catch (Exception e) {
                e.printStackTrace();

                showStatus(Updater.this, "Updating failed...");
                throw new RuntimeException("GameCacheUpdateTask failed", e);
            }
        }

        /**
         * Returns the lowercase hex MD5 of a file in app storage, or null when the file does not
         * exist, reading it in 1024-byte chunks.
         */
        public final String computeMd5(String fileName) throws NoSuchAlgorithmException {
            File file = new File(getFilesDir(), fileName);

            if (!file.exists()) {
                return null;
            }

            try (InputStream in = openFileInput(fileName)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");

                byte[] bytes = new byte[1024];

                for (int read; (read = in.read(bytes)) != -1; ) {
                    if (read > 0) {
                        md5.update(bytes, 0, read);
                    }
                }

                byte[] digest = md5.digest();

                StringBuilder output = new StringBuilder();
                for (byte aDigest : digest) {
                    // Adding 0x100 forces three hex digits, and substring(1) keeps the last two,
                    // padding with zero: byte 0x0A gives 266, which is "10a", then "0a".
                    output.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
                }

                return output.toString();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("md5 failed", e);
            }
        }
    }

    /**
     * Streams baseUrl/fileName into app-private storage, reporting percentage progress, and
     * returns the resulting File.
     */
    public class DownloadTask implements Callable {
        public final String baseUrl;
        public final String fileName;

        public DownloadTask(String baseUrl, String fileName) {
            this.baseUrl = baseUrl;
            this.fileName = fileName;
        }

        @Override
        public Object call() throws IOException {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                    baseUrl + "/" + fileName
            ).openConnection();
            urlConnection.connect();

            // -1 when the server sends no length; progress is then skipped.
            int contentLength = urlConnection.getContentLength();

            // MODE_PRIVATE replaces any existing file of that name.
            try (OutputStream out = new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE))) {
                try (InputStream in = urlConnection.getInputStream()) {
                    byte[] bytes = new byte[8192];
                    int read;

                    int tally = 0;

                    while ((read = in.read(bytes)) > 0) {
                        tally += read;

                        if (contentLength > 0) {
                            // Long arithmetic keeps tally * 100 from overflowing int on large
                            // files; for example, 4096 of 8192 bytes gives 50.
                            int percentage = (int) (tally * 100L / contentLength);
                            showStatus(Updater.this, "Downloading " + fileName + " " + percentage + '%');
                            progressBar.setProgress(percentage);
                        }

                        out.write(bytes, 0, read);
                    }

                    out.flush();
                }
            }

            System.out.println("Downloaded " + fileName);
            return new File(getFilesDir(), fileName);
        }
    }

    /**
     * Fetches a version number; if it differs from 19, it asks the user through DecisionRunnable
     * and, on decision 0, downloads the package and launches the installer.
     */
    public class VersionCheckTask implements Callable {
        /**
         * -1 means undecided; volatile so that a write from another thread is seen by the polling
         * loop.
         */
        public volatile int decision = -1;

        @Override
        public Object call() throws InterruptedException, ExecutionException {
            int versionCode = -1;

            try {
                URL url = new URL(GameConfig.downloadUrl + "android_version.txt");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String latestVersion = reader.readLine();
                    versionCode = Integer.parseInt(latestVersion);
                }
            } catch (Exception e) {
                showStatus(Updater.this, "Couldn't check for application updates");
                e.printStackTrace();
                versionCode = -1;
            }

            // A failed fetch or parse leaves -1, which skips the prompt, so the queued tasks still
            // run.
            if (versionCode != -1 && versionCode != 19) {
                Updater.showStatus(Updater.this, "New version available!");
                handler.post(new DecisionRunnable(Updater.this, this));

                // Polls every 10 ms until decision leaves -1; an interrupt from shutdownNow ends
                // the wait.
                while (decision == -1) {
                    Thread.sleep(10);
                }

                // Any decision other than 0 returns null, and the queued checksum pass then runs.
                if (decision == 0) {
                    showStatus(Updater.this, "Downloading update");
                    System.out.println("Starting update");

                    File file = (File) downloadExecutor
                            .submit(
                                    new DownloadTask(
                                            GameConfig.downloadUrl,
                                            "norvitia.apk"))
                            .get();
                    System.out.println("Done download");
                    // The installer cannot open app-private files directly, so a content URI is
                    // used together with a read grant.
                    Uri uri = FileProvider.getUriForFile(Updater.this, "com.norvitia.android.provider", file);
                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(uri);
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(installIntent);

                    // Stops the queued checksum and update tasks and closes the activity once the
                    // installer has been started.
                    downloadExecutor.shutdownNow();
                    executor.shutdownNow();
                    finish();
                }
            }
            return null;
        }

    }

}
