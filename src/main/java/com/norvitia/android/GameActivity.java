/*
 * Hosts the game on Android. onCreate builds a GameClient, starts its game thread and a
 * RenderThread, and shows a GameView whose touches go to a TouchHandler. drawFrame copies the
 * client's canvas pixels into the view's bitmap and requests a redraw, while key, back and
 * lifecycle events are passed on through GameClient and static GameRuntime calls. The window is
 * kept on, fullscreen and immersive, and on Android P and later a listener merges display cutout
 * and system gesture insets into per-side margins. The static game field is created before the
 * views, which receive it in their constructors.
 */
package com.norvitia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import client.GameClient;
import client.GameConfig;
import client.platform.ActivityListener;

import client.graphics.image.ImageBuffer;
import client.graphics.image.PixelArray;

import app.android.runtime.ActivityHost;
import app.android.runtime.GameRuntime;
import app.android.runtime.GameView;
import app.android.runtime.RenderThread;
import app.android.runtime.TouchHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

public class GameActivity extends Activity implements ActivityListener {

    public GameView gameView;
    /**
     * Static, so it can be read without a reference to this activity; onKeyDown and onBackPressed
     * reach the client through it, and each onCreate replaces it.
     */
    public static GameClient game;
    public ActivityHost activityHost;
    public Handler handler;
    public RenderThread renderThread;

    // Safe insets last applied, and the ones being computed
    public int[] lastInsets = new int[4];
    /**
     * Both arrays use the index order left, top, right, bottom, as InsetsListener fills them.
     */
    public int[] gestureInsets = new int[4];

    /**
     * Copies the client's canvas into the view's bitmap, then schedules a redraw; it does nothing
     * until both the view and its model exist.
     */
    public void drawFrame() {
        if (gameView != null && gameView.model != null) {
            // The bitmap follows the canvas size: for example, a 640x360 bitmap with an 800x480
            // canvas is recycled and replaced with an 800x480 one, so setPixels never writes past
            // its bounds.
            if (gameView.model.canvas.width != gameView.bitmap.getWidth() || gameView.model.canvas.height != gameView.bitmap.getHeight()) {
                gameView.bitmap.recycle();
                // RGB_565 stores 16 bits per pixel, so alpha is dropped and colour depth is
                // reduced when the canvas is copied in.
                gameView.bitmap = Bitmap.createBitmap(gameView.model.canvas.width, gameView.model.canvas.height, Bitmap.Config.RGB_565);
            }
            // The stride equals the canvas width, so each canvas row maps to one bitmap row,
            // starting at offset 0.
            gameView.bitmap.setPixels(gameView.model.canvas.pixels, 0, gameView.model.canvas.width, 0, 0, gameView.model.canvas.width, gameView.model.canvas.height);
            // postInvalidate, unlike invalidate, may be called from a thread other than the UI
            // thread.
            gameView.postInvalidate();
        }
    }

    /**
     * Redraws the toggle button only while it is flagged visible, which is the same step onPause
     * takes.
     */
    public void saveState() {
        if (GameConfig.toggleButtonVisible) {
            GameRuntime.drawToggleButton();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is available, so keys are then handled
        // in onKeyDown; any other value, such as undefined, leaves the flag unchanged.
        switch (configuration.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_NO:
                GameRuntime.hardKeyboard = true;
                GameRuntime.drawToggleButton();
                break;

            case Configuration.HARDKEYBOARDHIDDEN_YES:
                GameRuntime.hardKeyboard = false;
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        activityHost = new ActivityHost(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Sets the initial keyboard flag from the device's keyboard type; onConfigurationChanged
        // updates it later.
        GameRuntime.hardKeyboard = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
        GameRuntime.activity = this;
        this.handler = new Handler();

        Log.d("BuildInfo", "Manufacturer: " + Build.MANUFACTURER);
        Log.d("BuildInfo", "Model: " + Build.MODEL);
        Log.d("BuildInfo", "Product: " + Build.PRODUCT);
        Log.d("BuildInfo", "Brand: " + Build.BRAND);
        Log.d("BuildInfo", "Device: " + Build.DEVICE);
        Log.d("BuildInfo", "Version SDK: " + Build.VERSION.SDK_INT);
        Log.d("BuildInfo", "Version Release: " + Build.VERSION.RELEASE);
        Log.d("BuildInfo", "Build Fingerprint: " + Build.FINGERPRINT);

        // Set before the game thread is created below, where it decides whether that thread's
        // priority is lowered.
        GameConfig.threadBoost = true;

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Emulator heuristics; the result is not acted upon
        if (androidId == null
                || androidId.startsWith("emulator")
                || androidId.startsWith("000000")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || (((TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName().equals("Android"))) {
            boolean threadBoost = GameConfig.threadBoost;
        }

        renderThread = new RenderThread();
        GameActivity.game = new GameClient(this);
        // A non-negative timer is reset to 0, while a negative value is left as it is.
        if (GameActivity.game.shutdownTimer >= 0) {
            GameActivity.game.shutdownTimer = 0;
        }
        // A thread is started only when the client has none, and it is recorded on the client
        // together with threadState 1 once started.
        if (GameActivity.game.gameThread == null) {
            Thread thread = new Thread(GameActivity.game);
            if (!GameConfig.threadBoost) {
                thread.setPriority(Thread.MIN_PRIORITY);
            }
            thread.start();
            GameActivity.game.gameThread = thread;
            GameActivity.game.threadState = 1;
        }
        renderThread.start();

        // The view and touch handler both receive the client created above, so this has to come
        // after it.
        this.gameView = new GameView(this, GameActivity.game);
        TouchHandler touchHandler = new TouchHandler(this, GameActivity.game);
        this.gameView.setOnTouchListener(touchHandler);
        setContentView(gameView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the view extend into cutout areas on the short edges, which is why
            // the listener below has to measure how much of each edge is covered.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Track display cutout and gesture insets
            this.gameView.setOnApplyWindowInsetsListener(new InsetsListener());
        }
    }

    /**
     * Per side, the result is max(cutout safe inset, min(system gesture inset, 20), min(mandatory
     * gesture inset, 20)), stored in gestureInsets and copied to lastInsets when it changes.
     */
    public class InsetsListener implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            Arrays.fill(gestureInsets, 0);
            DisplayCutout cutout = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (cutout = windowInsets.getDisplayCutout()) != null) {
                gestureInsets[0] = cutout.getSafeInsetLeft();
                gestureInsets[1] = cutout.getSafeInsetTop();
                gestureInsets[2] = cutout.getSafeInsetRight();
                gestureInsets[3] = cutout.getSafeInsetBottom();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Insets systemGestureInsets = windowInsets.getSystemGestureInsets();
                // Gesture insets can raise a side by at most 20: for example, with left cutout 0
                // and system gesture left 48, left becomes 20, while a top cutout of 80 stays 80.
                gestureInsets[0] = Math.max(Math.min(systemGestureInsets.left, 20), gestureInsets[0]);
                gestureInsets[1] = Math.max(Math.min(systemGestureInsets.top, 20), gestureInsets[1]);
                gestureInsets[2] = Math.max(Math.min(systemGestureInsets.right, 20), gestureInsets[2]);
                gestureInsets[3] = Math.max(Math.min(systemGestureInsets.bottom, 20), gestureInsets[3]);

                Insets mandatorySystemGestureInsets = windowInsets.getMandatorySystemGestureInsets();
                gestureInsets[0] = Math.max(Math.min(mandatorySystemGestureInsets.left, 20), gestureInsets[0]);
                gestureInsets[1] = Math.max(Math.min(mandatorySystemGestureInsets.top, 20), gestureInsets[1]);
                gestureInsets[2] = Math.max(Math.min(mandatorySystemGestureInsets.right, 20), gestureInsets[2]);
                gestureInsets[3] = Math.max(Math.min(mandatorySystemGestureInsets.bottom, 20), gestureInsets[3]);
            }

            // lastInsets is rewritten only when some side differs, so it keeps the previous values
            // across identical inset passes.
            if (!Arrays.equals(lastInsets, gestureInsets)) {
                System.arraycopy(gestureInsets, 0, lastInsets, 0, lastInsets.length);
            }

            // The default handling still runs, so the view's own inset behaviour is kept.
            return view.onApplyWindowInsets(windowInsets);
        }
    }

    /**
     * Only when a hardware keyboard is flagged: backspace, or any key that yields a non-zero
     * Unicode character, goes to the game and is consumed; everything else, such as arrow keys,
     * falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (GameRuntime.hardKeyboard) {
            boolean backspace = false;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    backspace = true;
                    break;
            }
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && (backspace || event.getUnicodeChar() != 0)) {
                // 8 is the ASCII backspace code; other keys pass their character, for example 97
                // for 'a'.
                game.handleKey(backspace ? 8 : event.getUnicodeChar());
                handled = true;
            }
            if (handled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The toggle button is redrawn before the activity pauses, and only while it is flagged
        // visible.
        if (GameConfig.toggleButtonVisible) {
            GameRuntime.drawToggleButton();
        }

        super.onPause();
    }

    /**
     * The trailing separator lets callers append a file name directly.
     */
    public String getFilesDirPath() {
        return getFilesDir().getPath() + File.separator;
    }

    /**
     * Decodes image bytes into an ImageBuffer by copying every ARGB pixel of the decoded Bitmap
     * into an int array in row-major order.
     */
    public ImageBuffer decodeImage(ByteArrayInputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int k = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // k equals y * width + x; for example, with width 3, pixel (1, 2) lands at index
                // 7.
                pixels[k++] = bitmap.getPixel(x, y);
            }
        }
        // The pixels are already copied, so the bitmap's memory can be released before the buffer
        // is built.
        bitmap.recycle();
        ImageBuffer image = new ImageBuffer();
        image.width = width;
        image.height = height;
        image.array = new PixelArray(null, pixels, width, height);
        return image;
    }

    /**
     * Forwards the action code to the side panel, with an empty string, zero and false for the
     * remaining arguments.
     */
    public void handleAction(int action) {
        GameRuntime.drawSidePanel(action, "", 0, false, false);
    }

    /**
     * Never calls super, so back never closes the activity. While the toggle button is hidden it
     * sends 2 when the client is in screen state 1 and the current menu item can go back or close,
     * and 0 otherwise; while the button is visible nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (!GameConfig.toggleButtonVisible) {
            if (GameActivity.game.screenState == 1) {
                if (GameActivity.game.menu.canGoBack(GameActivity.game.menuItem)) {
                    GameRuntime.drawSidePanel(2, "", 0, false, false);
                    return;
                }
                if (GameActivity.game.menu.canClose(GameActivity.game.menuItem)) {
                    GameRuntime.drawSidePanel(2, "", 0, false, false);
                    return;
                }
            }
            GameRuntime.drawSidePanel(0, "", 0, false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* Free orientation in multi-window mode, landscape otherwise. */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        this.setRequestedOrientation(isInMultiWindowMode ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The immersive flags are reapplied each time focus returns, and a fresh listener
            // replaces the previous one.
            final View decorView = getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flags);
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
        }
    }

    /**
     * Whenever the navigation bar becomes visible (the hide-navigation bit is cleared), the same
     * immersive flag set is applied again to the stored view.
     */
    public static class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        public final View view;

        public SystemUiVisibilityListener(View view) {
            this.view = view;
        }

        @Override
        public void onSystemUiVisibilityChange(int i) {
            if ((i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
