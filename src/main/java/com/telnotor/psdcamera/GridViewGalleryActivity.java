/*
 * Shows the images of one directory, given as the images_path extra, in a grid and lets the user
 * select several to delete, add to the camera or share. onCreate fills IMAGE_FILES (names sorted
 * then reversed, undecodable files dropped) before initView gives that list to CameraImageAdapter.
 * The adapter calls back through SlectPhotoCallBack: openSelectMode enters selection mode, select
 * refreshes the count title, and startActivity opens one image in PhotoViewerActivity. Chosen
 * paths live in the static selectedImages list, which onCreate clears and resetCheckBox empties
 * after every finished action.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.psdcamera.adapter.CameraImageAdapter;
import com.telnotor.psdcamera.interfaces.SlectPhotoCallBack;
import com.telnotor.psdcamera.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GridViewGalleryActivity extends Activity implements OnClickListener, SlectPhotoCallBack
{
    private Button btnCancel, btnDelete, btnSelectAll, btnAdd2Camera, btnSend;
    private GridView gridview;
    private LinearLayout deleteLayout;
    private CameraImageAdapter cameraImageAdapter;
    /**
     * Static, so it outlives any one activity; onCreate clears it so a new screen does not start
     * with earlier picks.
     */
    public static List<String> selectedImages = new ArrayList<String>();
    private String imagesPath;
    private TextView txtTitle;
    private ImageButton imgBtnCancel;
    /**
     * Tags PhotoViewerActivity launches; it shares its name with the onActivityResult parameter,
     * hence this.requestCode there.
     */
    private final int requestCode = 10010;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.gc();
        Intent intent = getIntent();
        Bundle arg = intent.getExtras();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**Hide the title bar**/
        imagesPath = arg.getString("images_path");
        setContentView(R.layout.activity_grid_view_gallery);
        selectedImages.clear();
        // Order matters: the list must be filled before bad files are pruned, and both before
        // initView builds the adapter from IMAGE_FILES.
        setImagesPath(imagesPath);
        removeCorruptImage();
        initView();
    }

    private void initView()
    {
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnCancel = (Button) findViewById(R.id.btn_cancel_selectAll);
        btnSelectAll = (Button) findViewById(R.id.btn_selectAll);
        btnAdd2Camera = (Button) findViewById(R.id.btn_add2camera);
        btnSend = (Button) findViewById(R.id.btn_send);
        imgBtnCancel = (ImageButton) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.title);
        // Starts in browse mode: plain title and back button shown, cancel and select-all hidden.
        setTitle(true);

        gridview = (GridView) findViewById(R.id.gridview);
        cameraImageAdapter = new CameraImageAdapter(this, this, IMAGE_FILES);
        gridview.setAdapter(cameraImageAdapter);

        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnAdd2Camera.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }
    private static final int DEFAULT_LIST_SIZE = 20;
    /**
     * Full paths of the shown images in reverse name order; 20 is only the starting capacity.
     */
    final List<String> IMAGE_FILES = new ArrayList<String>(DEFAULT_LIST_SIZE);

    /**
     * Decodes every file and drops those BitmapFactory cannot read, for which it returns null; the
     * Iterator's remove allows deleting while looping.
     */
    public final void removeCorruptImage()
    {
        Iterator<String> it = IMAGE_FILES.iterator();
        while(it.hasNext())
        {
            String value = it.next();
            Bitmap pic = BitmapFactory.decodeFile(value);
            if (pic == null)
            {
                it.remove();
            }
        }
    }

    /**
     * Sorts names ascending, prefixes each with mPath and a slash, then reverses; files a.jpg,
     * c.jpg, b.jpg give mPath/c.jpg, mPath/b.jpg, mPath/a.jpg. A missing or unreadable directory
     * makes File.list return null and leaves the list empty.
     */
    public final synchronized void setImagesPath(String mPath)
    {
        IMAGE_FILES.clear();
        File directory = new File(mPath);
        String[] imageNames = directory.list();
        if(imageNames != null && imageNames.length > 0)
        {
            Arrays.sort(imageNames);

            for(String image : imageNames)
            {
                IMAGE_FILES.add(mPath + "/" + image);
            }

            Collections.reverse(IMAGE_FILES);
        }
    }

    /**
     * Only paths whose file was actually deleted leave IMAGE_FILES, and empty strings are skipped;
     * the selection is cleared after the loop because the loop walks that same list, and the
     * success toast shows however many deletes failed.
     */
    private void deleteImage(List<String> listImage)
    {
        Iterator<String> it2= listImage.iterator();
        while(it2.hasNext()){
            String value = it2.next();
            if(!value.equals("")){
                File f = new File(value);
                if(f.delete()){
                    deleteImagePath(value);
                }
            }
        }
        resetCheckBox();
        showToast(getText(R.string.GridViewGalleryActivity_del_success).toString());
    }

    public void onBack(View v)
    {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results from the photo viewer are handled; on RESULT_OK the returned imagePath is
        // dropped from IMAGE_FILES and the grid is told to redraw.
        if(requestCode == this.requestCode){
            switch(resultCode){
                case RESULT_OK:
                    Bundle arg = data.getExtras();
                    String imagePath = arg.getString("imagePath");
                    deleteImagePath(imagePath);
                    if(cameraImageAdapter != null)
                        cameraImageAdapter.notifyDataSetChanged();
                    break;
                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true without changes for an empty path or an empty list; otherwise returns whether
     * the path was present and removed.
     */
    private boolean deleteImagePath(String imagePath){
        if(imagePath.equals("")||IMAGE_FILES.size()==0)
            return true;
        return IMAGE_FILES.remove(imagePath);
    }

    private void setDeleteLayoutVisibility(int visibility)
    {
        if(deleteLayout != null)
            deleteLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v)
    {
        if(v == btnDelete)
        {
            if(selectedImages.size() > 0)
                deleteImage(selectedImages);
            else
                showToast(getText(R.string.GridViewGalleryActivity_select).toString());
        }
        else if(v == btnCancel)
        {
            // Cancel leaves selection mode: clears picks, hides the action bar and checkboxes,
            // restores the plain title.
            setTitle(true);
            setDeleteLayoutVisibility(View.GONE);
            selectedImages.clear();
            if(cameraImageAdapter != null){
                cameraImageAdapter.setSelectAll(false);
                cameraImageAdapter.setShowCheckBox(false);
            }
        }
        else if(v == btnSelectAll){
            if(cameraImageAdapter != null){
                selectedImages.clear();
                // Copies every current path; the title is set after the copy so its count shows
                // the full number.
                selectedImages.addAll(IMAGE_FILES);

                setTitle(false);
                cameraImageAdapter.setSelectAll(true);
                cameraImageAdapter.notifyDataSetChanged();
            }
        }
        else if(v == btnAdd2Camera){
            if(selectedImages.size() <= 0)
                showToast(getText(R.string.GridViewGalleryActivity_unselect).toString());
            else{
                // The SystemUtil.add2Camera result picks the toast; the selection is cleared
                // either way.
                boolean result = SystemUtil.add2Camera(this, selectedImages);
                if(result)
                    showToast(getText(R.string.GridViewGalleryActivity_add_success).toString());
                else
                    showToast(getText(R.string.GridViewGalleryActivity_add_fail).toString());
                resetCheckBox();
            }
        }
        else if(v == btnSend){
            if(selectedImages.size() <= 0)
                showToast(getText(R.string.GridViewGalleryActivity_unselect_send).toString());
            else{
                SystemUtil.systemShare(this, getResources().getString(R.string.ffx1_send), "", selectedImages);
                resetCheckBox();
            }
        }
    }

    /**
     * Shared end of every action: clears the selection and returns to browse mode, but does
     * nothing if the adapter was never created.
     */
    private void resetCheckBox()
    {
        if(cameraImageAdapter != null){
            selectedImages.clear();
            setTitle(true);
            setDeleteLayoutVisibility(View.GONE);
            cameraImageAdapter.setSelectAll(false);
            cameraImageAdapter.setShowCheckBox(false);
        }
    }

    private void showToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True shows the fixed heading with the back button; false shows fgird_selectnum with its
     * literal num replaced by the selection size, so 4 picks turn num into 4, plus cancel and
     * select-all.
     */
    private void setTitle(boolean isTitle)
    {
        if(txtTitle != null)
        {
            if(isTitle){
                String strTitle = getResources().getString(R.string.fgird_head);
                txtTitle.setText(strTitle);

                btnCancel.setVisibility(View.GONE);
                btnSelectAll.setVisibility(View.INVISIBLE);
                imgBtnCancel.setVisibility(View.VISIBLE);
            }
            else{
                String strTitle = getResources().getString(R.string.fgird_selectnum);
                String selectSize = String.valueOf(selectedImages.size());
                strTitle = strTitle.replace("num", selectSize);
                txtTitle.setText(strTitle);

                btnCancel.setVisibility(View.VISIBLE);
                btnSelectAll.setVisibility(View.VISIBLE);
                imgBtnCancel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void select(String imagePath)
    {
        // Only the title count is refreshed here; this method leaves selectedImages unchanged.
        setTitle(false);
    }

    @Override
    public void openSelectMode()
    {
        // Entering selection mode triggers SystemUtil.Vibrate and shows the bar holding delete,
        // add and send.
        SystemUtil.Vibrate(this, 500);
        setDeleteLayoutVisibility(View.VISIBLE);
        setTitle(false);
    }

    @Override
    public void startActivity(String imagePath)
    {
        // Empty paths are ignored; the viewer is started for a result so a path it returns can be
        // removed in onActivityResult.
        if(!imagePath.equals("")){
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            intent.putExtra("filename", imagePath);
            startActivityForResult(intent, requestCode);
        }
    }
}
