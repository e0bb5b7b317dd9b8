/*
 * Lets the user choose an image from a bottom sheet of recent photos, the camera or the system
 * gallery, then copies it into a local PNG and passes a file uri to a listener. show first checks
 * the camera and storage permissions, or on API levels above 31 opens the gallery directly.
 * Granted permissions lead to the sheet, and denied ones lead to a rationale dialog. Camera and
 * gallery results arrive as request codes 6733 and 6734 through handleActivityResult. A picked uri
 * from either of them, like a tapped thumbnail, goes through handleImageUri into the 6735 branch.
 * The fields imageUri and cameraTempUri carry uris from a launch to its result, and release drops
 * the listener and the host references.
 */
package app.media;

import callbacks.ImagePickCallback;
import app.session.IndicatorHelper;
import app.storage.StorageUtils;
import app.util.BitmapUtils;
import util.Logger;
import util.ToastUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import at.evterel.dampfguide.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flipboard.bottomsheet.BottomSheetLayout;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImagePickerHelper implements EasyPermissions.PermissionCallbacks {
    /**
     * Weakly held host, cast to Fragment when fromFragment is true and to Activity otherwise at
     * each use.
     */
    private WeakReference activityRef = null;
    private WeakReference layoutRef = null;
    /**
     * Application context. launchCamera and the camera result refresh it from the current host
     * activity.
     */
    private Context context = null;
    /**
     * Chooses how activityRef is cast. The constructor sets it to false.
     */
    private boolean fromFragment;
    private Uri lastPickedUri = null;
    /**
     * Uri being processed. handleImageUri sets it before the 6735 branch reads it, and that branch
     * then replaces it with the file uri of the local copy.
     */
    private Uri imageUri = null;
    private File tempFile = null;
    private File outputFile = null;
    private ImagePickCallback listener;
    /**
     * MediaStore entry created for the camera's output, read back when result 6733 arrives.
     */
    private Uri cameraTempUri;

    /**
     * Only the application context is held strongly. The activity and layout are weak references,
     * so the helper does not keep them alive.
     */
    public ImagePickerHelper(Activity activity, BottomSheetLayout layout) {
        this.activityRef = new WeakReference<>(activity);
        this.fromFragment = false;
        this.context = activity.getApplicationContext();
        this.layoutRef = new WeakReference<>(layout);
    }

    /**
     * Shows the sheet only while the context, the host activity and the layout all still exist,
     * and otherwise does nothing. Up to 30 recent images become tiles, each loaded through
     * loadThumbnail, and a tap goes to onTileSelected.
     */
    private void showBottomSheet() {
        if (this.context != null && this.activityRef != null) {
            Activity activity = (Activity) this.activityRef.get();
            if (activity != null && this.layoutRef != null) {
                BottomSheetLayout layout = (BottomSheetLayout) this.layoutRef.get();
                if (layout != null) {
                    // Camera and gallery tiles appear only when their intents resolve.
                    com.flipboard.bottomsheet.commons.ImagePickerSheetView.Builder builder = new com.flipboard.bottomsheet.commons.ImagePickerSheetView.Builder(this.context).setMaxItems(30).setShowCameraOption(buildCameraIntent() != null).setShowPickerOption(buildGalleryIntent() != null)
                            .setImageProvider((tileView, uri, size) -> ImagePickerHelper.this.loadThumbnail(tileView, uri, size))
                            .setOnTileSelectedListener(tile -> ImagePickerHelper.this.onTileSelected(tile))
                            .setTitle(this.context.getString(R.string.image_selection_dialog_title));
                    com.flipboard.bottomsheet.commons.ImagePickerSheetView bottomSheet = builder.create();
                    ((BottomSheetLayout) this.layoutRef.get()).showWithSheetView(bottomSheet);
                }
            }
        }
    }

    /**
     * The sheet is dismissed before any tile is handled. The camera tile leads to result 6733 and
     * the picker tile to result 6734. An image tile is processed at once without leaving the app.
     */
    private void onTileSelected(com.flipboard.bottomsheet.commons.ImagePickerSheetView.ImagePickerTile selectedTile) {
        ((BottomSheetLayout) this.layoutRef.get()).dismissSheet();
        if (selectedTile.isCameraTile()) {
            launchCamera();
        } else if (selectedTile.isPickerTile()) {
            if (this.fromFragment) {
                ((Fragment) this.activityRef.get()).startActivityForResult(buildGalleryIntent(), 6734);
            } else {
                ((Activity) this.activityRef.get()).startActivityForResult(buildGalleryIntent(), 6734);
            }
        } else if (selectedTile.isImageTile()) {
            handleImageUri(selectedTile.getImageUri());
        } else {
            showDefaultError();
            Logger.d("selectedTile is not PickerTile and ImageTile");
        }
    }

    /**
     * Shared entry point of show and retryGalleryAccess. It does nothing once release has cleared
     * activityRef.
     */
    private void requestImagePermission() {
        if (this.activityRef != null && this.activityRef.get() != null && this.context != null) {
            // Above API 31 the storage permissions below are not requested. The gallery is opened
            // with code 6734, so its result lands in the gallery branch of onActivityResult.
            if (Build.VERSION.SDK_INT > 31) {
                // A fragment that is no longer attached returns null from getActivity, and then
                // nothing is launched.
                Activity activity = null;
                if (this.fromFragment) {
                    activity = ((Fragment) this.activityRef.get()).getActivity();
                } else {
                    activity = (Activity) this.activityRef.get();
                }
                if (activity != null) {
                    activity.startActivityForResult(buildGalleryIntent(), 6734);
                }
            } else {
                // The sheet appears only when all three permissions are already held, so a partial
                // grant still leads to a new request.
                String[] params = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                if (EasyPermissions.hasPermissions(this.context, params)) {
                    showBottomSheet();
                } else if (this.fromFragment) {
                    // Request code 3244. The outcome comes back only if the host forwards its
                    // permission result to onRequestPermissionsResult.
                    EasyPermissions.requestPermissions((Fragment) this.activityRef.get(), this.context.getString(R.string.labelPermissionsRequest), 3244, params);
                } else {
                    EasyPermissions.requestPermissions((Activity) this.activityRef.get(), this.context.getString(R.string.labelPermissionsRequest), 3244, params);
                }
            }
        }
    }

    /**
     * Opens the system details screen for this app's package, where the user can grant
     * permissions. It is reached from the rationale dialog's positive button.
     */
    private void launchAppSettings() {
        if (this.activityRef != null && this.activityRef.get() != null && this.context != null) {
            Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.parse("package:" + this.context.getPackageName()));
            if (this.fromFragment) {
                ((Fragment) this.activityRef.get()).startActivity(i);
            } else {
                ((Activity) this.activityRef.get()).startActivity(i);
            }
        }
    }

    /**
     * Returns null when there is no context or no installed app handles image capture, and a null
     * result also hides the camera tile.
     */
    private Intent buildCameraIntent() {
        if (this.context == null) {
            return null;
        }
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Lets the camera app write to the output uri.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (takePictureIntent.resolveActivity(this.context.getPackageManager()) != null) {
            return takePictureIntent;
        }
        return null;
    }

    /**
     * Returns without feedback when the host is gone or no camera app resolves.
     */
    private void launchCamera() {
        if (this.activityRef != null && this.activityRef.get() != null && this.context != null) {
            Intent takePictureIntent = buildCameraIntent();
            if (takePictureIntent != null) {
                try {
                    // Any exception from inserting the MediaStore entry or starting the camera,
                    // including a null fragment activity, shows the camera access error.
                    ContentValues values = new ContentValues(1);
                    values.put("mime_type", "image/jpg");
                    Activity activity = this.fromFragment ? ((Fragment) this.activityRef.get()).getActivity() : (Activity) this.activityRef.get();
                    this.context = activity.getApplicationContext();
                    // The camera's output uri. onActivityResult reads this field for 6733, so it
                    // must be set before the camera starts.
                    this.cameraTempUri = this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    takePictureIntent.putExtra("output", this.cameraTempUri);
                    if (this.fromFragment) {
                        ((Fragment) this.activityRef.get()).startActivityForResult(takePictureIntent, 6733);
                    } else {
                        ((Activity) this.activityRef.get()).startActivityForResult(takePictureIntent, 6733);
                    }
                } catch (Exception e) {
                    showError(this.context.getString(R.string.image_camera_access_error));
                }
            }
        }
    }

    /**
     * Returns an empty file with the given name in the app's image directory and creates the
     * directory when needed. An existing file with that name is deleted first, so picking the same
     * name again overwrites it. Returns null if the host is gone or creation fails, and also shows
     * a not_available toast when there is no image directory.
     */
    private File createImageFile(String fileName) {
        if (this.activityRef == null || this.activityRef.get() == null) {
            return null;
        }
        File storageDir = StorageUtils.getImageDirectory(this.context);
        if (storageDir != null) {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            File image = new File(storageDir, fileName);
            if (image.exists()) {
                image.delete();
            }
            try {
                image.createNewFile();
                return image;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        Toast.makeText(this.context, R.string.not_available, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Returns null when there is no context or no app handles a pick on the MediaStore images
     * collection, and a null result also hides the picker tile.
     */
    private Intent buildGalleryIntent() {
        if (this.context == null) {
            return null;
        }
        Intent pickPhoto = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (pickPhoto.resolveActivity(this.context.getPackageManager()) != null) {
            pickPhoto.setType("image/*");
            return pickPhoto;
        }
        return null;
    }

    /**
     * Shown after a denied permission request. The positive button leads to the app settings and
     * the neutral one only closes the dialog. A fragment host supplies its own activity, because
     * the builder needs an Activity.
     */
    private void showRationaleDialog() {
        if (this.activityRef != null && this.activityRef.get() != null && this.context != null) {
            AlertDialog.Builder builder = null;
            if (this.fromFragment) {
                builder = new AlertDialog.Builder(((Fragment) this.activityRef.get()).getActivity());
            } else {
                builder = new AlertDialog.Builder((Activity) this.activityRef.get());
            }
            builder.setTitle(this.context.getString(R.string.permission_denied_title))
                    .setMessage(this.context.getString(R.string.permission_denied_rationale))
                    .setPositiveButton(R.string.goto_appsettings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ImagePickerHelper.this.launchAppSettings();
                        }
                    })
                    .setNeutralButton(this.context.getString(R.string.dialog_neutral), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setIcon(R.drawable.bg_dialog);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // Routes the chosen image through the result handling as request 6735.
    private void handleImageUri(Uri imageUri) {
        if (this.context != null) {
            this.imageUri = imageUri;
            // The 6735 branch does not read the intent, so null is passed.
            onActivityResult(6735, Activity.RESULT_OK, null);
        }
    }

    /**
     * Opens the uri read-only through the content resolver and decodes the whole image from its
     * descriptor. It returns null when the descriptor is missing, decoding fails or any exception
     * occurs, and the finally block closes the descriptor in every case.
     */
    public Bitmap decodeBitmap(Context context, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null || parcelFileDescriptor.getFileDescriptor() == null) {
                return null;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            return BitmapFactory.decodeFileDescriptor(fileDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The quality value has no effect for PNG, which is lossless. Returns false when compress
     * fails or the stream throws, and try-with-resources closes the stream either way.
     */
    private boolean saveBitmapAsPng(Bitmap bitmap, File file) {
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (IOException io) {
            io.printStackTrace();
            return false;
        }
    }

    /**
     * Hosts forward their onActivityResult here so that camera and gallery results get handled.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes other than 6733, 6734 and 6735 are ignored, and so is a 6734 result without
     * intent data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult requestCode: " + requestCode);
        // Only RESULT_OK is handled. Cancelled pickers do nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            if (requestCode == 6735) {
                // Copies the image into a local file named after the uri's last path segment. It
                // is re-encoded as PNG and then passed to processImageFile in place. The listener
                // receives a file uri to that copy, not the source uri. An image that can't be
                // decoded or copied shows the general error instead.
                File tempFile = fileFromUri(this.imageUri);
                Bitmap bitmap = decodeBitmap(this.context, this.imageUri);
                // The bitmap is written only when both the target file and the decoded image
                // exist.
                if (tempFile == null || bitmap == null || !saveBitmapAsPng(bitmap, tempFile)) {
                    showDefaultError();
                    return;
                }
                BitmapUtils.processImageFile(tempFile.getAbsolutePath(), tempFile);
                // From here on, imageUri refers to the local copy instead of the picked source.
                this.imageUri = Uri.fromFile(tempFile);
                if (this.listener != null) {
                    this.listener.onImagePicked(this.imageUri);
                }
            } else if (requestCode == 6734 && data != null) {
                selectedImage = data.getData();
                if (selectedImage != null) {
                    handleImageUri(selectedImage);
                } else {
                    showDefaultError();
                    Logger.d("REQUEST_LOAD_IMAGE selectedImage = null");
                }
            } else if (requestCode == 6733) {
                // lastPickedUri is only the fallback. The camera uri set in launchCamera takes
                // precedence whenever it exists.
                selectedImage = this.lastPickedUri;
                if (this.cameraTempUri != null) {
                    Logger.d("cameraTempUri:" + this.cameraTempUri.getPath());
                    selectedImage = this.cameraTempUri;
                }
                if (selectedImage != null) {
                    Activity activity = null;
                    if (this.fromFragment) {
                        activity = ((Fragment) this.activityRef.get()).getActivity();
                    } else {
                        activity = (Activity) this.activityRef.get();
                    }
                    this.context = activity.getApplicationContext();
                    // Asks the media scanner to index the path of the selected uri, then processes
                    // the image like any other pick.
                    this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(selectedImage.getPath()))));
                    handleImageUri(selectedImage);
                } else {
                    showDefaultError();
                    Logger.d("selectedImage = null");
                }
            }
        }
    }

    /**
     * Center-crops each recent image into its sheet tile and shows the shared loading indicator
     * until it arrives.
     */
    private void loadThumbnail(ImageView tileView, Uri imageUri, int size) {
        Glide.with(this.context).load(imageUri).placeholder(IndicatorHelper.getInstance().createDefaultIndicator()).centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(tileView);
    }

    private void showDefaultError() {
        showError(null);
    }

    /**
     * A null message falls back to the general error text, and nothing is shown without a context.
     */
    private void showError(String msg) {
        if (this.context != null) {
            if (msg == null) {
                msg = this.context.getString(R.string.msg_erro_general);
            }
            ToastUtil.show(this.context, msg, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions reports back through onPermissionsDenied or onPermissionsGranted on this
        // instance.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * After this, methods that check activityRef, such as show, return without effect, and no
     * listener receives results.
     */
    public void release() {
        this.listener = null;
        if (this.layoutRef != null) {
            this.layoutRef.clear();
        }
        this.layoutRef = null;
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
        this.activityRef = null;
    }

    private Uri createCameraOutputUri() {
        if (Build.VERSION.SDK_INT >= 29) {
            return createMediaStoreUri();
        }
        return createFileUri();
    }

    private Uri createMediaStoreUri() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpeg");
        contentValues.put("relative_path", "DCIM/Pictures");
        contentValues.put("mime_type", "image/JPEG");
        return this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    private Uri createFileUri() {
        if (this.context == null) {
            return null;
        }
        String fileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpeg";
        File output = createImageFile(fileName);
        if (output == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(this.context, "at.evterel.dampfguide", output);
        }
        return Uri.fromFile(output);
    }

    /**
     * The listener gets the file uri of the processed copy after each successful pick. Without a
     * listener, the image is still processed.
     */
    public void setListener(ImagePickCallback listener) {
        this.listener = listener;
    }

    // Creates an empty file in the image directory named after the uri's last path segment.
    public File fileFromUri(Uri imagePath) {
        // Example: a uri with the path /external/images/media/42 gives an empty file named 42.
        String path = imagePath.getPath();
        return createImageFile(new File(path).getName());
    }

    /**
     * Runs the whole permission check again, which ends at the sheet, the gallery or a new
     * request.
     */
    public void retryGalleryAccess() {
        requestImagePermission();
    }

    /**
     * Starts the flow with the permission check rather than showing the sheet directly.
     */
    public void show() {
        requestImagePermission();
    }

    /**
     * Any denial shows the rationale dialog, whatever the request code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        showRationaleDialog();
    }

    /**
     * An empty grant list shows the rationale. Otherwise the flow restarts, and it shows the sheet
     * only if all three permissions are now held.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List list) {
        if (list.size() < 1) {
            showRationaleDialog();
        } else {
            retryGalleryAccess();
        }
    }
}
