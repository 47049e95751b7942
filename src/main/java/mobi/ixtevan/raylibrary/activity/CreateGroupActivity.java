/*
 * First step of creating a group. The user types a name and may pick a picture, and Next then
 * opens the participant-adding screen with the name and both image paths. The picture comes from
 * the media picker, which is started for a result. onActivityResult stores the returned thumbnail
 * and server paths in fields that the Next handler later puts into its Intent. An empty name stops
 * Next with a toast. Otherwise this screen finishes after starting the next one, so it is no
 * longer on the back stack.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;


public class CreateGroupActivity extends RayBaseActivity {

       /**
        * Option labels sent to the media picker; filled by getDialogItems.
        */
       private ArrayList<String> dialogItems = new ArrayList<>();

         private FFEditText groupName;
         private String name=null;
         /**
          * Both paths stay null until the picker returns them, and Next sends whatever they hold
          * at that moment.
          */
         private String thumbPath;
         private String imagePath;

         /**
          * Request code that matches the picker's answer in onActivityResult.
          */
         static final int RESULT_IMAGE_PICKER = 555;

    public CreateGroupActivity() {

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_create_group;
    }

    @Override
    public String getGANAme() {
        return "New Group View";
    }

    private RoundedImageView uploadImage;


        @Override
        public void preGUI(Bundle savedInstanceState) {
            super.preGUI(savedInstanceState);
        }


        @Override
        public void GUI(Bundle savedInstanceState) {
            super.GUI(savedInstanceState);
            uploadImage = (RoundedImageView) findViewById(R.id.uploadimage);

            groupName = (FFEditText) findViewById(R.id.groupname);

            // The placeholder stays until a picked thumbnail replaces it.
            uploadImage.setImageDrawable(getResources().getDrawable(R.drawable.small_profile_placeholder));
            toolbar.setRightText(getString(R.string.next), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, so any other text, spaces included, is
                // accepted as the name.
                if(!"".equals(groupName.getText().toString())) {
                    name=groupName.getText().toString();

                    Intent intent = new Intent(CreateGroupActivity.this, AddGroupParticipantsActivity.class);
                    // These keys (thumblink, path, name) must match the ones the receiving screen
                    // reads.
                    intent.putExtra("thumblink",thumbPath);
                    intent.putExtra("path",imagePath);
                    intent.putExtra("name",name);
                    startActivity(intent);
                    finish();

                }else {
                    Toast.makeText(mContext,R.string.group_name_cant_be_empty,Toast.LENGTH_LONG).show();
                }
            }
        });
            uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   getDialogItems();

                    Intent intent = new Intent(mContext, RayMediaPickerActivity.class);
                    // Each label goes in as an extra whose key and value are both the label text.
                    for (int i = 0; i < dialogItems.size(); i++) {
                        final String item = dialogItems.get(i);
                        intent.putExtra(item, item);
                    }

                    startActivityForResult(intent, RESULT_IMAGE_PICKER);
                }
            });

    }

    /**
     * Appends the take-photo and choose-photo labels to the field list. Extras are keyed by label,
     * so adding a label again still leaves the Intent with the same two keys.
     */
    public void getDialogItems(){

        dialogItems .add(getResources().getString(R.string.take_photo));
        dialogItems .add(getResources().getString(R.string.choose_photo));
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.new_group), RayToolbar.Type.SUB, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful answer to this screen's picker request. Each path is read only
        // if its key is present, so a value from an earlier pick stays when the picker leaves that
        // key out.
        if (requestCode == RESULT_IMAGE_PICKER
                && resultCode == RESULT_OK) {

            if(data.hasExtra("thumbPath")) {
                thumbPath = data.getStringExtra("thumbPath");
                // The thumbnail is shown right away as well as kept; the server path is only
                // stored.
                uploadImage.setImageUrl(thumbPath);
            }
            if(data.hasExtra("pathServer")) {
                imagePath = data.getStringExtra("pathServer");
            }

        }

    }
}
