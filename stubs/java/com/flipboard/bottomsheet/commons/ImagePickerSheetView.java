// Stand-in for Flipboard's bottomsheet-commons image picker (no registry serves it): a titled grid
// of tiles (camera, gallery picker, then the newest device images up to the maximum) that reports
// the tapped tile to its listener.
package com.flipboard.bottomsheet.commons;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerSheetView extends LinearLayout {
    private static final int COLUMNS = 3;

    /** Loads the picture of an image tile into its view. */
    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    /** One tile of the grid: the camera, the gallery picker, or an image. */
    public static class ImagePickerTile {
        static final int IMAGE = 1;
        static final int CAMERA = 2;
        static final int PICKER = 3;

        private final Uri imageUri;
        private final int type;

        ImagePickerTile(int type, Uri imageUri) {
            this.type = type;
            this.imageUri = imageUri;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public boolean isCameraTile() {
            return type == CAMERA;
        }

        public boolean isImageTile() {
            return type == IMAGE;
        }

        public boolean isPickerTile() {
            return type == PICKER;
        }
    }

    public static class Builder {
        private final Context context;
        private int maxItems = 25;
        private boolean showCamera;
        private boolean showPicker;
        private ImageProvider imageProvider;
        private OnTileSelectedListener listener;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setShowCameraOption(boolean show) {
            this.showCamera = show;
            return this;
        }

        public Builder setShowPickerOption(boolean show) {
            this.showPicker = show;
            return this;
        }

        public Builder setImageProvider(ImageProvider provider) {
            this.imageProvider = provider;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }

    protected ImagePickerSheetView(Builder builder) {
        super(builder.context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        if (builder.title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setPadding(0, 0, 0, pad);
            addView(titleView);
        }
        List<ImagePickerTile> tiles = new ArrayList<>();
        if (builder.showCamera) {
            tiles.add(new ImagePickerTile(ImagePickerTile.CAMERA, null));
        }
        if (builder.showPicker) {
            tiles.add(new ImagePickerTile(ImagePickerTile.PICKER, null));
        }
        for (Uri uri : newestImages(builder.context, builder.maxItems)) {
            tiles.add(new ImagePickerTile(ImagePickerTile.IMAGE, uri));
        }
        int size = (getResources().getDisplayMetrics().widthPixels - 2 * pad) / COLUMNS;
        // Tiles go in fixed rows of three inside a plain LinearLayout, which does not scroll,
        // unlike Flipboard's picker, which uses a scrolling GridView; rows past the sheet's height
        // cannot be reached.
        LinearLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            final ImagePickerTile tile = tiles.get(i);
            ImageView tileView = new ImageView(getContext());
            tileView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tileView.setBackgroundColor(Color.LTGRAY);
            if (tile.isCameraTile()) {
                tileView.setScaleType(ImageView.ScaleType.CENTER);
                tileView.setImageResource(android.R.drawable.ic_menu_camera);
            } else if (tile.isPickerTile()) {
                tileView.setScaleType(ImageView.ScaleType.CENTER);
                tileView.setImageResource(android.R.drawable.ic_menu_gallery);
            } else if (builder.imageProvider != null) {
                builder.imageProvider.onProvideImage(tileView, tile.getImageUri(), size);
            }
            final OnTileSelectedListener listener = builder.listener;
            tileView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTileSelected(tile);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            row.addView(tileView, params);
        }
    }

    /** The newest images of the device's media store; none without the permission to read them. */
    private static List<Uri> newestImages(Context context, int max) {
        List<Uri> uris = new ArrayList<>();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(base,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && uris.size() < max) {
                uris.add(ContentUris.withAppendedId(base, cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            // no permission or no media store: only the camera and picker tiles
        }
        return uris;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
