/*
 * Edits the notification shown for the filter: its title and description text plus a square icon
 * image. Typing in either field updates a preview after a one-second pause through a shared
 * Handler. The change-image button starts the Crop library's pick-then-crop flow, whose results
 * come back through onActivityResult into beginCrop and handleCrop. The cropped image is written
 * to a file named cropped in the app's files directory, which onResume loads for the preview. The
 * confirm button saves text and icon name and broadcasts filter_reload once the stored purchase
 * flag is set, and otherwise opens the billing screen.
 */
package com.dradanix.bluelightfilter.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.dradanix.bluelightfilter.InAppBIllingActivity;
import com.dradanix.bluelightfilter.R;
import com.dradanix.bluelightfilter.utils.PreferenceManager;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import mehdi.sakout.fancybuttons.FancyButton;

public class StyleFragment extends Fragment {

    private SelectableRoundedImageView notificationImage;
    private FancyButton changeNotificationImage, btnNotificationStyleChange;

    private TextView title, description;
    private EditText editTitle, editDescription;
    /**
     * Latest text from both fields, captured on each change and shown by changePreviewRunnable.
     */
    private String titleString, descriptionString;

    private Handler handler = new Handler();
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read on every change, whichever one fired, so the preview always
            // pairs the current title with the current description.
            titleString = editTitle.getText().toString();
            descriptionString = editDescription.getText().toString();
            // Each change resets the one-second timer, so while typing goes on with pauses under a
            // second the preview waits until it stops.
            handler.removeCallbacks(changePreviewRunnable);
            handler.postDelayed(changePreviewRunnable,1000);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private Runnable changePreviewRunnable = new Runnable() {
        @Override
        public void run() {
            title.setText(titleString);
            description.setText(descriptionString);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the change-image button uses this listener; a click from any other view does
            // nothing.
            if( v.getId() == changeNotificationImage.getId()) {
                Crop.pickImage(getActivity());
            }
        }
    };

    private View.OnClickListener changeStyleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!PreferenceManager.getInstance(getActivity()).getBuyProVersion() ) {
                startActivity(new Intent(getActivity(), InAppBIllingActivity.class));
            } else {
                // Text is read from the edit fields directly, not from the debounced strings, so
                // the saved values match what is typed even if the preview has not caught up.
                PreferenceManager.getInstance(getActivity()).setNotificationTitle(editTitle.getText().toString());
                PreferenceManager.getInstance(getActivity()).setNotificationDescription(editDescription.getText().toString());
                // The icon name is the fixed file name beginCrop writes to, and it is stored
                // whether or not a crop has finished.
                PreferenceManager.getInstance(getActivity()).setNotificationIconFile("cropped");
                getActivity().sendBroadcast(new Intent("com.dradanix.bluelightfilter.filter_reload"));
            }


        }
    };

    public StyleFragment() {
        // Required empty public constructor
    }

    public static StyleFragment newInstance() {
        StyleFragment fragment = new StyleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_style, container, false);
        changeNotificationImage = (FancyButton) view.findViewById(R.id.change_image);
        changeNotificationImage.setOnClickListener(clickListener);
        notificationImage = (SelectableRoundedImageView) view.findViewById(R.id.notification_image);
        btnNotificationStyleChange = (FancyButton) view.findViewById(R.id.btn_change_style_confirm);
        btnNotificationStyleChange.setOnClickListener(changeStyleListener);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.description);
        editTitle = (EditText) view.findViewById(R.id.title_edit);
        editDescription = (EditText) view.findViewById(R.id.description_edit);
        editTitle.addTextChangedListener(textWatcher);
        editDescription.addTextChangedListener(textWatcher);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty stored texts are replaced with defaults and saved back, so the fields never start
        // blank.
        if(TextUtils.isEmpty(PreferenceManager.getInstance(getActivity()).getNotificationTitle())){
            PreferenceManager.getInstance(getActivity()).setNotificationTitle(getString(R.string.app_name));
        }
        if(TextUtils.isEmpty(PreferenceManager.getInstance(getActivity()).getNotificationDescription())) {
            PreferenceManager.getInstance(getActivity()).setNotificationDescription(getString(R.string.filter_status_on));
        }
        // setText fires textWatcher, so the preview refreshes one second after the fields are
        // filled.
        editTitle.setText(PreferenceManager.getInstance(getActivity()).getNotificationTitle());
        editDescription.setText(PreferenceManager.getInstance(getActivity()).getNotificationDescription());
        if(!TextUtils.isEmpty(PreferenceManager.getInstance(getActivity()).getNotificationIconFile())) {
            // The icon path is resolved in the app's files directory, the same place beginCrop
            // writes to.
            File file = new File(getActivity().getFilesDir(), PreferenceManager.getInstance(getActivity()).getNotificationIconFile());
            notificationImage.setImageBitmap(decodeFile(file.getPath()));
        }
    }

    public Bitmap decodeFile(String file){
        BitmapFactory.Options options=new BitmapFactory.Options();
        // This first pass only reads the image bounds and returns no pixels; the second decode
        // replaces its result.
        options.inJustDecodeBounds = true;
        Bitmap b = BitmapFactory.decodeFile(file,options);
        // A fresh Options object with default settings decodes the full image; BitmapFactory
        // returns null if the file is missing or cannot be decoded.
        options = new BitmapFactory.Options();
        b = BitmapFactory.decodeFile(file,options);
        return b;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A successful pick hands the chosen image's URI to beginCrop; a cancelled pick does
        // nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == getActivity().RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Crop results go to handleCrop for every result code, and handleCrop tells success
            // from error.
            handleCrop(resultCode, result);
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    private void beginCrop(Uri source) {
        // Every crop targets the same file name, the one that onResume and changeStyleListener
        // use.
        Uri destination = Uri.fromFile(new File(getActivity().getFilesDir(), "cropped"));
        // asSquare fixes the crop area to a 1:1 aspect ratio.
        Crop.of(source, destination).asSquare().start(getActivity());
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == getActivity().RESULT_OK) {
            notificationImage.setImageURI(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
