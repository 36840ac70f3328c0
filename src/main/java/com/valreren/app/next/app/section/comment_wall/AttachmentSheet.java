/*
 * Offers a bottom sheet with four ways to attach content: take a photo, pick an image, pick any
 * file, or pick a video. Item ids 0 to 3 select the switch branch. Image and file picking start
 * right away. Camera and video first ask for a runtime permission with codes 4000 and 5000, and
 * onRequestPermissionsResult checks the grant again before starting the intent. Every chooser is
 * started from the host activity, so its result comes back there under codes 100, 200, 300 or 400.
 * The sheet closes only after something is launched.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.valreren.app.common.AppUtils;
import com.valreren.app.common.ItemListAdapter;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.next.bottom_sheet.BaseBottomSheet;
import com.valreren.app.next.bottom_sheet.BottomSheetItemAdapter;
import com.valreren.app.next.bottom_sheet.SheetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentSheet extends BaseBottomSheet {
    /**
     * Takes no arguments; the sheet has no state of its own.
     */
    public static AttachmentSheet newInstance() {
        final AttachmentSheet sheet = new AttachmentSheet();
        return sheet;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // Without a context, for example after detaching, no divider is used.
        return getContext() != null ? new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) : null;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        final List<SheetItem> sheetItems = new ArrayList<>();

        // These ids must stay in step with the case labels in the click listener below.
        sheetItems.add(new SheetItem(0, getString(R.string.take_picture)));
        sheetItems.add(new SheetItem(1, getString(R.string.choose_existing_photo)));
        sheetItems.add(new SheetItem(2, getString(R.string.upload_file)));
        sheetItems.add(new SheetItem(3, getString(R.string.videos)));

        final BottomSheetItemAdapter adapter = new BottomSheetItemAdapter();

        adapter.setItems(sheetItems);

        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<SheetItem>() {
            @Override
            public void onItemClick(final SheetItem item, View itemView) {
                final FragmentActivity activity = getActivity();

                // Clicks are ignored while the fragment is not attached to an activity.
                if (activity != null) {
                    switch (item.getId()) {
                        case 0:
                            // The sheet stays open here. It closes only when the permission result
                            // for code 4000 confirms camera access and the capture intent starts.
                            AppUtils.requestPermission(AttachmentSheet.this, 4000, Manifest.permission.CAMERA,
                                    getString(R.string.warning_perm_camera),
                                    getString(R.string.go_settings), getString(R.string.cancel));
                            break;
                        case 1:
                            Intent photoPickerIntent = new Intent();
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                            // Result code 200 goes to the host activity, because the chooser is
                            // started on it and not on this fragment.
                            getActivity().startActivityForResult(Intent.createChooser(photoPickerIntent,
                                    "Select Picture"), 200);
                            dismiss();
                            break;
                        case 2:
                            Intent documentPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            documentPickerIntent.setType("*/*");
                            // Any MIME type is accepted. The result returns to the host activity
                            // under code 300.
                            documentPickerIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            activity.startActivityForResult(documentPickerIntent, 300);
                            dismiss();
                            break;
                        case 3:
                            // This uses code 5000, which onRequestPermissionsResult checks. The
                            // denial message is a literal string, not a resource.
                            AppUtils.requestPermission(AttachmentSheet.this, 5000, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    "[[no se han" +
                                            " aceptado los permisos para poder añadir un video]]",
                                    getString(R.string.go_settings), getString(R.string.cancel));
                            break;
                    }
                }
            }
        });

        return adapter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final FragmentActivity fragmentActivity = getActivity();

        switch (requestCode) {
            case 4000:
                if (fragmentActivity != null) {
                    // The grant is checked with checkSelfPermission and not read from
                    // grantResults. If it was denied, nothing is launched and the sheet stays
                    // open.
                    if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // The capture writes into this temp file through a content URI. The
                        // authority, package name plus ".provider", must match a FileProvider
                        // declared for the app.
                        File file = ValrerenSelectPhotoActivity.getTempFile(getActivity());
                        // This action string is the standard image capture action. The host
                        // activity gets the result under code 100, and the photo goes to the file
                        // given in EXTRA_OUTPUT.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragmentActivity, fragmentActivity.getPackageName() + ".provider", file));

                        fragmentActivity.startActivityForResult(intent, 100);
                        dismiss();
                    }
                }
                break;
            case 5000:
                if (fragmentActivity != null) {
                    if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Lets the user pick any video type. The host activity receives the chosen
                        // item under code 400.
                        Intent videoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        videoPickerIntent.setType("video/*");
                        videoPickerIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        fragmentActivity.startActivityForResult(videoPickerIntent, 400);
                        dismiss();
                    }
                }
                break;
        }
    }
}
