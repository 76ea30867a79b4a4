/*
 * Picker screen built entirely in code: a folder spinner, a four-column grid, and a bottom bar
 * with an optional camera button, an original checkbox and a done button. Its option comes from
 * the shared ImagePicker. A CustomCursorLoader loads the first page of the all-items query while
 * AllAlbumFolderDataSource fills the spinner; choosing a folder either restarts that loader or
 * pages through SingleAlbumFolderDataSource. Taps toggle items in an ordered selection, checked
 * against the max count and the size limits, and single mode finishes on the first pick. In
 * take-photo mode no UI is built and the camera result is returned directly.
 */
package com.netease.nim.uikit.common.media.imagepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtavan.tata.library.utils.FileProviderUtils;
import com.netease.nim.uikit.common.media.imagepicker.ImagePicker;
import com.netease.nim.uikit.common.media.imagepicker.data.AbsDataSource;
import com.netease.nim.uikit.common.media.imagepicker.data.AllAlbumFolderDataSource;
import com.netease.nim.uikit.common.media.imagepicker.data.CustomCursorLoader;
import com.netease.nim.uikit.common.media.imagepicker.data.ImageFolder;
import com.netease.nim.uikit.common.media.imagepicker.data.LoaderUtils;
import com.netease.nim.uikit.common.media.imagepicker.data.SingleAlbumFolderDataSource;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图页：按 ImagePicker 的设置列出相册里的图片/视频（可切换文件夹），选好后返回
 * extra_result_items（GLImage 列表）与 is_original。EXTRA_TAKE_PHOTO 为 true 时直接拍照并返回这张照片。
 */
public class ImageGridActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AbsDataSource.OnImagesLoadedListener {

    /**
     * Intent key for take-photo mode; any other start shows the grid.
     */
    public static final String EXTRA_TAKE_PHOTO = "take_photo";
    /**
     * The only request code onActivityResult handles; other results are ignored.
     */
    private static final int REQUEST_CAMERA = 1001;
    /**
     * One id for the whole-album cursor loader, so showFolder can restart or destroy that same
     * loader.
     */
    private static final int ALL_LOADER_ID = LoaderUtils.ALL_IMAGE_AND_VIDEO_ID;

    private ImagePickerOption option;
    /**
     * Rows of the grid: onLoadFinished replaces them, onSingleFolderImagesLoaded appends to them,
     * and showFolder empties them first.
     */
    private final List<GLImage> images = new ArrayList<>();
    /**
     * Ordered selection: a cell's number is its index here plus one, and the done button returns
     * this list itself.
     */
    private final ArrayList<GLImage> selected = new ArrayList<>();
    private final List<ImageFolder> folders = new ArrayList<>();
    private GridAdapter adapter;
    private CheckBox originalCheckBox;
    private Button doneButton;
    private AllAlbumFolderDataSource folderSource;
    private SingleAlbumFolderDataSource singleSource;
    /**
     * Target file of the pending camera capture; it must survive recreation, because the camera
     * result can arrive in a new instance.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = ImagePicker.getInstance().getOption();
        // Seeds the selection from the option's list, so items passed in by the caller start
        // selected.
        selected.addAll(option.getSelectedList());
        // Restores the path saved in onSaveInstanceState, so a capture result that arrives after
        // recreation still finds its file.
        String savedPhotoPath = savedInstanceState != null ? savedInstanceState.getString("photo_file") : null;
        if (savedPhotoPath != null) {
            photoFile = new File(savedPhotoPath);
        }
        // In take-photo mode no views are built; the camera starts only on a first creation,
        // because a recreated instance is still waiting for the earlier capture's result.
        if (getIntent().getBooleanExtra(EXTRA_TAKE_PHOTO, false)) {
            if (savedInstanceState == null) {
                takePhoto();
            }
            return;
        }
        // Views come first: the loader and data-source callbacks write to adapter, and refreshDone
        // needs doneButton.
        setContentView(buildContent());
        LoaderManager.getInstance(this).initLoader(ALL_LOADER_ID, null, this);
        folderSource = new AllAlbumFolderDataSource(this, option.getPickType());
        folderSource.setOnImagesLoadedListener(this);
        // singleSource below is only prepared here; it loads once a folder other than "all" is
        // chosen.
        folderSource.startLoadData();
        singleSource = new SingleAlbumFolderDataSource(this, option.getPickType());
        singleSource.setOnImagesLoadedListener(this);
        refreshDone();
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Spinner folderSpinner = new Spinner(this);
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The tag lets onImageFoldersLoaded find this spinner without keeping a field.
        folderSpinner.setTag("folders");
        root.addView(folderSpinner);

        RecyclerView grid = new RecyclerView(this);
        // Four columns, matched by onCreateViewHolder, which sizes each cell to a quarter of the
        // grid width.
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        // Zero height with weight 1 lets the grid take all the space between the spinner and the
        // bottom bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        if (option.isShowCamera()) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(v -> takePhoto());
            bottom.addView(camera);
        }
        originalCheckBox = new CheckBox(this);
        originalCheckBox.setText("原图");
        // Hidden when originals are not allowed; a hidden box stays unchecked, so is_original is
        // then false.
        originalCheckBox.setVisibility(option.isAllowOriginal() ? View.VISIBLE : View.GONE);
        bottom.addView(originalCheckBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneButton = new Button(this);
        // Returns the current selection; refreshDone keeps this button disabled while the
        // selection is empty.
        doneButton.setOnClickListener(v -> finishWithResult(selected));
        bottom.addView(doneButton);
        root.addView(bottom);
        return root;
    }

    private void showFolder(int position) {
        // Positions outside the loaded folder list are ignored.
        if (position < 0 || position >= folders.size()) {
            return;
        }
        ImageFolder folder = folders.get(position);
        // Empties the grid at once, so the old folder's items don't stay on screen while the new
        // one loads.
        images.clear();
        adapter.notifyDataSetChanged();
        // The all-items folder reuses the cursor loader. Other folders destroy that loader first,
        // so a late all-items result cannot replace the folder's rows, and then the single source
        // restarts from its first page for that bucket.
        if ("all".equals(folder.getBucketId())) {
            LoaderManager.getInstance(this).restartLoader(ALL_LOADER_ID, null, this);
        } else {
            LoaderManager.getInstance(this).destroyLoader(ALL_LOADER_ID);
            singleSource.resetPage();
            singleSource.setBucketId(folder.getBucketId());
            singleSource.restartLoader();
        }
    }

    // ----------------------------- 数据 -----------------------------

    private String selection() {
        // Chooses the selection by pick type, with All falling to the combined image-and-video
        // selection; selectionArgs follows the same switch so the arguments match the selection.
        switch (option.getPickType()) {
            case Image:
                return LoaderUtils.INSTANCE.getSELECTION_ONLY_IMAGE();
            case Video:
                return LoaderUtils.INSTANCE.getSELECTION_ONLY_VIDEO();
            default:
                return LoaderUtils.INSTANCE.getALL_ALBUM_FOLDER_SELECTION();
        }
    }

    private String[] selectionArgs() {
        switch (option.getPickType()) {
            case Image:
                return LoaderUtils.INSTANCE.getSELECTION_ARGS_IMAGE();
            case Video:
                return LoaderUtils.INSTANCE.getSELECTION_ARGS_VIDEO();
            default:
                return LoaderUtils.INSTANCE.getSELECTION_ARGS_IMAGE_AND_VIDEO();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CustomCursorLoader(this, LoaderUtils.INSTANCE.getQUERY_URI(),
                LoaderUtils.INSTANCE.getSINGLE_ALBUM_FOLDER_PROJECTION(), selection(), selectionArgs(),
                "date_added", "DESC", LoaderUtils.PICTURE_COUNTS_ONE_PAGE, 0);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Replaces rather than appends, because this loader always returns the first page.
        images.clear();
        images.addAll(LoaderUtils.INSTANCE.parseData(data));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onImageFoldersLoaded(List<ImageFolder> loaded) {
        folders.clear();
        folders.addAll(loaded);
        Spinner spinner = getWindow().getDecorView().findViewWithTag("folders");
        List<String> names = new ArrayList<>();
        for (ImageFolder folder : folders) {
            names.add(folder.getName() + " (" + folder.getCount() + ")");
        }
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    }

    @Override
    public void onSingleFolderImagesLoaded(int loaderId, List<GLImage> loaded) {
        // Appends, so successive pages of one folder pile up after showFolder has cleared the
        // list.
        images.addAll(loaded);
        adapter.notifyDataSetChanged();
    }

    // ----------------------------- 选择 -----------------------------

    private void toggle(GLImage image) {
        // An item that is already selected is removed in either mode, which renumbers the items
        // after it.
        if (selected.contains(image)) {
            selected.remove(image);
        } else {
            // In single mode a pick that passes the size check ends the screen at once with just
            // that item; the existing selection is not returned.
            if (!option.isMultiMode()) {
                if (tooLarge(image)) {
                    return;
                }
                finishWithResult(single(image));
                return;
            }
            // Multi-mode cap: with selectMax 9 and nine items chosen, a tenth tap only shows a
            // toast.
            if (selected.size() >= option.getSelectMax()) {
                Toast.makeText(this, "最多选择" + option.getSelectMax() + "个", Toast.LENGTH_SHORT).show();
                return;
            }
            if (tooLarge(image)) {
                return;
            }
            selected.add(image);
        }
        // Full refresh, because removing one item changes the numbers shown on other cells.
        adapter.notifyDataSetChanged();
        refreshDone();
    }

    private ArrayList<GLImage> single(GLImage image) {
        ArrayList<GLImage> list = new ArrayList<>();
        list.add(image);
        return list;
    }

    private boolean tooLarge(GLImage image) {
        // No check unless size limiting is on, and videos are never checked.
        if (!option.isLimitImageSize() || image.isVideo()) {
            return false;
        }
        boolean gif = "gif".equalsIgnoreCase(image.getExtension());
        // The limit is in MB and is compared in bytes using long arithmetic: a 5 MB limit is
        // 5242880 bytes, so a 6000000-byte picture is refused with a toast. A limit of 0 or less
        // means no check for that kind.
        int limitMb = gif ? option.getMaxGifImageSize() : option.getMaxImageSize();
        if (limitMb > 0 && image.getSize() > limitMb * 1024L * 1024L) {
            Toast.makeText(this, (gif ? "GIF" : "图片") + "不能超过" + limitMb + "M", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void refreshDone() {
        // Shows chosen/max, e.g. "完成(2/9)" for two items chosen out of nine.
        doneButton.setText("完成(" + selected.size() + "/" + option.getSelectMax() + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void finishWithResult(ArrayList<GLImage> result) {
        Intent data = new Intent();
        data.putExtra("extra_result_items", result);
        // originalCheckBox is null in take-photo mode, where no views exist, so is_original is
        // then false.
        data.putExtra("is_original", originalCheckBox != null && originalCheckBox.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    // ----------------------------- 拍照 -----------------------------

    private void takePhoto() {
        // Each capture writes to a new temp file named with the current time; the URI from
        // FileProviderUtils, with the write grant, lets the camera app write into it.
        String path = StorageUtil.getWritePath("photo_" + System.currentTimeMillis() + ".jpg", StorageType.TYPE_TEMP);
        photoFile = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProviderUtils.uriFromFile(this, photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // If no activity accepts the capture intent, a toast is shown, and take-photo mode
            // also closes the screen because it has nothing else to show.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            if (getIntent().getBooleanExtra(EXTRA_TAKE_PHOTO, false)) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A photo counts only when the result is OK and the file exists with non-zero length; it
        // is returned as a one-item list typed image/jpeg.
        if (resultCode == RESULT_OK && photoFile != null && photoFile.exists() && photoFile.length() > 0) {
            GLImage photo = GLImage.Builder.newBuilder()
                    .setPath(photoFile.getAbsolutePath())
                    .setName(photoFile.getName())
                    .setSize(photoFile.length())
                    .setMimeType("image/jpeg")
                    .setAddTime(System.currentTimeMillis())
                    .build();
            finishWithResult(single(photo));
        } else if (getIntent().getBooleanExtra(EXTRA_TAKE_PHOTO, false)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending capture path for the restore step in onCreate.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        // Both sources are null in take-photo mode, which never creates them.
        if (folderSource != null) {
            folderSource.destroy();
        }
        if (singleSource != null) {
            singleSource.destroy();
        }
        super.onDestroy();
    }

    /**
     * Cells are built in code with the picture as child 0 and the number label as child 1;
     * onBindViewHolder reads them by those indexes.
     */
    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A quarter of the grid width gives roughly square cells across the four columns;
            // before the grid has a width, the height wraps its content.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView mark = new TextView(parent.getContext());
            cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GLImage item = images.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            Glide.with(image).load(new File(item.getPath())).into(image);
            int index = selected.indexOf(item);
            // Shows the selection order, e.g. the third item selected shows "3"; cells that are
            // not selected show nothing.
            mark.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // The listener is set again on every bind, so a recycled cell toggles the item it now
            // shows.
            cell.setOnClickListener(v -> toggle(item));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
