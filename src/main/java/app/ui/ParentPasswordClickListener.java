/*
 * Handles the change-parental-password button. It checks that both fields are filled and that the
 * current entry matches AppConstants.parentalPin. It then saves the trimmed new password under
 * "portalpass" and updates the in-memory pin, and one toast reports the outcome.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.R;

public class ParentPasswordClickListener implements View.OnClickListener{

    public final ParentalControlFragment fragment;

    public ParentPasswordClickListener(ParentalControlFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String msg;
        int len = Toast.LENGTH_SHORT;
        // The current password is tested untrimmed and the new one trimmed. A new entry of "   "
        // counts as empty, while a current entry of " " passes this check and goes on to the match
        // below.
        if(fragment.parentPassField.getText().toString().equalsIgnoreCase("") || fragment.parentPassField.getText().toString().isEmpty() || fragment.newPassField.getText().toString().equalsIgnoreCase("") || fragment.newPassField.getText().toString().trim().isEmpty())
            msg = fragment.getResources().getString(R.string.field_cannot_empty);
        else if(!fragment.parentPassField.getText().toString().equals(AppConstants.parentalPin)){
            msg = fragment.getResources().getString(R.string.enter_correct_parent_password);
            len = Toast.LENGTH_LONG;
        }
        else{
            SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            editor.putString("portalpass", fragment.newPassField.getText().toString().trim());
            editor.commit();
            // Updating the in-memory pin lets the next check use the new password without
            // reloading preferences.
            AppConstants.parentalPin= fragment.newPassField.getText().toString().trim();
            msg = fragment.getResources().getString(R.string.password_updated_successfully);
        }
        // The wrong-password message gets the long toast duration; other messages the short one.
        Toast.makeText(fragment.getActivity(), msg, len).show();
    }
}
