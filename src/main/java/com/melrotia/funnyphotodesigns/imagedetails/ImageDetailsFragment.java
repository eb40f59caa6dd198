/*
 * Shows one saved picture full-screen with zoom, lets the user step through the list of saved
 * picture paths with two arrows, and offers delete, share and set-as actions on the picture on
 * screen. onCreate reads the start index, total and an optional path from the arguments, then
 * posts a reload of the path list. onCreateView wires the buttons and loads either the given path
 * or the list entry at the current index. currentIndex, totalCount, imagePaths and currentPath are
 * shared by navigation, loading and deletion. A confirmed delete reloads the list in mode 1, and
 * showAfterDelete then picks which picture takes the deleted one's place.
 */
package com.melrotia.funnyphotodesigns.imagedetails;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrotia.funnyphotodesigns.MyGallaryActivity;
import com.melrotia.funnyphotodesigns.alerts.AlertHelper;
import com.melrotia.funnyphotodesigns.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melrotia.funnyphotodesigns.paths.PathHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melrotia.funnyphotodesigns.utils.AppUtils;
import com.melrotia.funnyphotodesigns.utils.Logger;
import com.melrotia.funnyphotodesigns.utils.RateUsHelper;
import com.melrotia.funnyphotodesigns.utils.RequestCodes;
import com.melrotia.funnyphotodesigns.zoom.ImageViewAttacher;
import com.girl.body.shaper.funny.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsFragment extends Fragment {
    private ImageView rightArrow;
    private ImageView leftArrow;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView wallpaperButton;
    private ImageView photoView;
    private ImageViewAttacher zoomAttacher;
    private String tag = getClass().getSimpleName();
    /**
     * Created on the first call to showProgress(true) and reused for every later show and dismiss.
     */
    private com.android.progressview.ProgressLoader progressDialog;
    /**
     * Holds at most one delete confirmation; showDeleteDialog closes the previous one before
     * building a new one.
     */
    private AlertDialog deleteDialog;
    /**
     * Path of the picture on screen, and the target of every action button. It is set from the
     * "Category" argument or from imagePaths at currentIndex.
     */
    private String currentPath;
    private AlertHelper dialogHelper = new AlertHelper();
    private boolean imageLoaded = false;
    ImageLoader imageLoader;
    /**
     * Index into imagePaths; showNext and showPrevious keep it between 0 and totalCount - 1.
     */
    private int currentIndex = 0;
    /**
     * Starts as the "total" argument, but each run of loadImages overwrites it with the size of
     * imagePaths.
     */
    private int totalCount = 0;
    /**
     * Shared by the delete, set-as and share buttons, which are told apart by comparing the
     * clicked view's reference.
     */
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // When set, the click is used only to ask for storage permission and no action runs,
            // so the user must tap again after granting.
            boolean permissionRequested = false;

            // Without storage permission the click only asks for it
            if (getActivity() instanceof MyGallaryActivity) {
                MyGallaryActivity activity = (MyGallaryActivity) getActivity();
                if (activity != null && !activity.hasStoragePermission()) {
                    permissionRequested = true;

                    activity.requestStoragePermission(RequestCodes.STORAGE_PERMISSION_REQUEST);
                }
            }

            if (!permissionRequested) {
                // A null or empty path makes the click do nothing, with no message.
                if (currentPath != null && currentPath.length() != 0) {
                    // The file is checked again on each click because it may have been removed
                    // since it was shown.
                    if (AppUtils.fileExists(getActivity(), currentPath)) {
                        if (v == deleteButton) {
                            showDeleteDialog(currentPath);

                        } else if (v == wallpaperButton) {
                            AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Views", "Set As Wallpaper");
                            setAsWallpaper(currentPath);

                        } else if (v == shareButton) {
                            AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Views", "Share");
                            shareImage(currentPath);
                        }
                    } else {
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
                    }
                }
            }
        }
    };
    /**
     * Used only by the two arrow views; any other view passed in is ignored.
     */
    View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rightArrow) {
                showNext();
            } else if (v == leftArrow) {
                showPrevious();
            }
        }
    };

    /**
     * "start" and "total" arrive as strings and are parsed as decimal integers, so a non-numeric
     * value throws NumberFormatException out of onCreate. Missing keys leave the defaults of 0 and
     * a null path.
     */
    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("start")) {
                currentIndex = Integer.parseInt(b.getString("start"));
            }
            if (b.containsKey("total")) {
                totalCount = Integer.parseInt(b.getString("total"));
            }

            // The "Category" value is a file path. When present, initViews loads it directly
            // instead of looking it up by index.
            if (b.containsKey("Category")) {
                String path = b.getString("Category");
                Logger.log(tag, "Category Image Deatails::" + path);
                currentPath = path;
            }
        }
    }

    /**
     * Any failure getting the loader's shared instance is only logged, and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the reload is posted, so the reload and the later views see
        // the start index.
        readArguments();
        AnalyticsTracker.trackScreen(getActivity(), "Image Views");
        initImageLoader();
        // Mode 0 only rebuilds the path list and count; no navigation follows it.
        loadImages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_img_details, container, false);

        // If wiring the views fails, the failure is logged and the inflated layout is still
        // returned.
        try {

            initViews(view);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return view;
    }

    private void initViews(View view) {

        rightArrow = (ImageView) view.findViewById(R.id.img_right_arrow);
        rightArrow.setOnClickListener(navigationListener);

        leftArrow = (ImageView) view.findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(navigationListener);

        shareButton = (ImageView) view.findViewById(R.id.img_share_wallpaper);
        shareButton.setOnClickListener(actionListener);

        // The view with id img_download is used as the delete button, and its icon is replaced
        // here at runtime.
        deleteButton = (ImageView) view.findViewById(R.id.img_download);
        deleteButton.setImageResource(R.drawable.ic_delete_pic_selection);
        deleteButton.setOnClickListener(actionListener);

        wallpaperButton = (ImageView) view.findViewById(R.id.img_set_as_wallpaper);
        wallpaperButton.setOnClickListener(actionListener);

        photoView = (ImageView) view.findViewById(R.id.imgFullPhoto);
        // Attach zoom handling to the photo view

        zoomAttacher = new ImageViewAttacher(photoView);
        zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // A path from the arguments takes priority. Otherwise showCurrentImage shows nothing while
        // imagePaths is still empty, and later reloads in mode 0 do not call it.
        if (currentPath != null) {
            loadImage();
        } else {
            showCurrentImage();
        }
    }

    /**
     * Dismisses only a showing dialog, then cancels and drops the reference so the next
     * showDeleteDialog starts fresh. Errors are logged, not thrown.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The file is deleted only from the positive button. That button checks again that the file
     * exists, then calls loadImages(1), which refreshes the list and lets showAfterDelete choose
     * the next picture.
     */
    public void showDeleteDialog(final String path) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getActivity()));
            builder.setTitle(R.string.image_delete_title);
            builder.setMessage(R.string.image_delete_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // If the file vanished while the dialog was open, nothing is
                                // deleted and the list is not reloaded.
                                if (AppUtils.fileExists(getActivity(), path)) {
                                    AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Views", "Delete");

                                    File imageFile = new File(path);
                                    AppUtils.deleteFile(getActivity(), imageFile);

                                    loadImages(1);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            deleteDialog = builder.create();
            deleteDialog.show();
            // Button colours are set after show() because an AlertDialog's buttons do not exist
            // before it is shown, and getButton would return null.
            deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.bg_theme_system));
            deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.bg_theme_system));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Picks the image to show after the current one was deleted
    private void showAfterDelete() {
        // totalCount already holds the count after the deletion. If the deleted image was the last
        // one (for example 3 images, index 2 deleted, so 2 remain), the index equals the new count
        // and the view steps back to index 1. A count of 0 means nothing is left, so the screen is
        // left. Deleting the first image leaves index 0 in place, where its follower now stands.
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getActivity().onBackPressed();

            } else {
                showPrevious();
            }

        } else if (currentIndex == 0) {
            showCurrentImage();

            if (getActivity() instanceof MyGallaryActivity) {
                MyGallaryActivity activity = (MyGallaryActivity) getActivity();
                if (activity != null) {
                    activity.onImageChanged();
                    activity.refreshViews();
                }
            }

        } else {
            // A middle picture was deleted. For example, with 4 pictures and index 2 deleted, 3
            // remain; index 2 is neither 3 nor 0, so the view steps back to index 1.
            showPrevious();
        }
    }

    /**
     * Advances only while an entry follows. With totalCount 0 the test is 0 < -1, which is false,
     * so nothing happens. After a move the activity's onImageChanged and refreshViews are called.
     */
    private void showNext() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            showCurrentImage();

            if (getActivity() instanceof MyGallaryActivity) {
                MyGallaryActivity activity = (MyGallaryActivity) getActivity();
                if (activity != null) {
                    activity.onImageChanged();
                    activity.refreshViews();
                }
            }
        }
    }

    /**
     * At index 0 this does nothing; otherwise it steps back one entry, shows it and notifies the
     * activity the same way showNext does.
     */
    private void showPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            showCurrentImage();

            if (getActivity() instanceof MyGallaryActivity) {
                MyGallaryActivity activity = (MyGallaryActivity) getActivity();
                if (activity != null) {
                    activity.onImageChanged();
                    activity.refreshViews();
                }
            }
        }
    }

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Cleared and refilled on each reload, and currentIndex is read against it.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Shows the progress loader, then rebuilds the list on the handler's queue. The list is filled
     * only when the host is a MyGallaryActivity with storage permission; otherwise it stays empty
     * and totalCount becomes 0. Mode 1 then runs showAfterDelete; with an empty list and index 0,
     * that leaves the screen.
     */
    public void loadImages(final int mode) {
        showProgress(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                imagePaths.clear();

                if (getActivity() instanceof MyGallaryActivity) {
                    MyGallaryActivity activity = (MyGallaryActivity) getActivity();
                    if (activity != null) {
                        if (activity.hasStoragePermission()) {
                            imagePaths.addAll(AppUtils.getSavedImagePaths());
                        }
                    }
                }

                // The argument count is discarded here in favour of the real list size.
                totalCount = imagePaths.size();
                showProgress(false);

                // Only mode 1 moves the view; mode 0 leaves currentIndex and the picture as they
                // are.
                if (mode == 1) {
                    showAfterDelete();
                }
            }
        });
    }

    /**
     * An index past the end of the list leaves currentPath and the picture unchanged; exceptions
     * are logged.
     */
    private void showCurrentImage() {
        try {

            if (imagePaths.size() > currentIndex) {
                currentPath = imagePaths.get(currentIndex);
                loadImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadImage() {
        // Clears the previous picture first so it does not stay visible while the new one loads.
        photoView.setImageResource(android.R.color.transparent);
        photoView.setImageBitmap(null);

        // The path goes through PathHelper.toImageUri before loading. The callbacks below keep the
        // action buttons disabled from load start until a successful load. A failed or cancelled
        // load hides the progress but leaves them disabled.
        imageLoader.displayImage(PathHelper.toImageUri(getActivity(), currentPath), photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);

                    // update and resetDisplay are called on the attacher only after the new bitmap
                    // is in the view.
                    zoomAttacher.update();
                    zoomAttacher.resetDisplay();
                    imageLoaded = true;

                    enableButtons();

                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
                disableButtons();
            }
        });
    }

    /**
     * Only the three action buttons are toggled; the arrows stay usable while a picture loads.
     */
    private void enableButtons() {
        deleteButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableButtons() {
        deleteButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * The colour is set again on every show. Errors from showing or dismissing are reported, and a
     * failure while reporting is reported once more instead of being thrown.
     */
    private void showProgress(boolean show) {
        if (show) {

            try {
                if (progressDialog == null) {
                    progressDialog = new com.android.progressview.ProgressLoader(getActivity());
                }
                progressDialog.setColor(R.color.loader);
                progressDialog.run();

            } catch (Exception e) {
                try {
                    Logger.reportException(getActivity(), tag, e);
                } catch (Exception e1) {
                    Logger.reportException(getActivity(), tag, e1);
                }
            }

        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
                try {
                    Logger.reportException(getActivity(), tag, e);
                } catch (Exception e1) {
                    Logger.reportException(getActivity(), tag, e1);
                }
            }
        }
    }

    /**
     * Sharing is refused with a dialog when no network is available; the file itself is local.
     */
    public void shareImage(String path) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);

        } else {
            startShareChooser(getActivity(), path);
        }
    }

    public void startShareChooser(Activity activity, String path) {
        try {
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
            sendIntent.putExtra(Intent.EXTRA_TEXT, RateUsHelper.buildShareText(activity, getString(R.string.default_share_text)));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.setType("image/*");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Each branch starts the same chooser on an activity, so the SHARE_IMAGE_REQUEST
            // result is delivered to the activity, not to this fragment. The MyGallaryActivity
            // branch uses getActivity() rather than the parameter.
            if (activity instanceof MyGallaryActivity) {
                MyGallaryActivity activityInstance = (MyGallaryActivity) getActivity();
                if (activityInstance != null) {
                    activityInstance.startActivityForResult(Intent.createChooser(sendIntent, "Share image by..."), RequestCodes.SHARE_IMAGE_REQUEST);

                } else {
                    activity.startActivityForResult(Intent.createChooser(sendIntent, "Share image by..."), RequestCodes.SHARE_IMAGE_REQUEST);
                }

            } else {
                activity.startActivityForResult(Intent.createChooser(sendIntent, "Share image by..."), RequestCodes.SHARE_IMAGE_REQUEST);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses the same network check as sharing before scanning the file.
     */
    private void setAsWallpaper(String path) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);

        } else {
            scanAndSetAs(path);
        }
    }

    /**
     * Only a regular file is scanned; any other path returns silently. The media scanner reports
     * the file's media URI in its callback, which may arrive on another thread, so the chooser is
     * started through runOnUiThread.
     */
    public void scanAndSetAs(final String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri picUri) {

                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            showProgress(false);

                                            Logger.log(tag, "picUri : " + picUri);
                                            try {
                                                // ATTACH_DATA with an image type makes the chooser
                                                // list apps that can use the picture, for example as
                                                // wallpaper. Every start here uses request code 108,
                                                // so the result goes to the activity.
                                                Intent setAsWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                                                setAsWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
                                                setAsWallpaper.setDataAndType(picUri, "image/*");
                                                setAsWallpaper.putExtra("mimeType", "image/*");

                                                if (getActivity() instanceof MyGallaryActivity) {
                                                    MyGallaryActivity activity = (MyGallaryActivity) getActivity();

                                                    if (activity != null) {
                                                        activity.startActivityForResult(Intent.createChooser(setAsWallpaper, "Set as:"), 108);

                                                    } else {
                                                        getActivity().startActivityForResult(Intent.createChooser(setAsWallpaper, "Set as:"), 108);
                                                    }

                                                } else {
                                                    getActivity().startActivityForResult(Intent.createChooser(setAsWallpaper, "Set as:"), 108);
                                                }


                                            } catch (Exception e) {
                                                Logger.logException(e);

                                                // Fall back to simply viewing the image
                                                try {
                                                    // If the chooser cannot be started, the picture is
                                                    // opened with a plain VIEW intent instead. Its
                                                    // failure is only logged.
                                                    Intent setAsWallpaper = new Intent();
                                                    setAsWallpaper.setAction(Intent.ACTION_VIEW);
                                                    setAsWallpaper.setDataAndType(picUri, "image/*");

                                                    getActivity().startActivityForResult(setAsWallpaper, 108);
                                                } catch (Exception e1) {
                                                    Logger.logException(e1);
                                                }
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    // Reached if posting to the UI thread fails, for example when
                                    // the fragment has no activity.
                                    Logger.logException(e);
                                    showProgress(false);
                                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception e) {
            // Covers failures while starting the scan, such as a null path; the loader is hidden
            // and a failure message is shown.
            Logger.logException(e);
            showProgress(false);
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }
}
