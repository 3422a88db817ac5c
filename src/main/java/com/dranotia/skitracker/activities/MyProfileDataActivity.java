/*
 * Loads the stored UserProfile into the form in onCreate, and on Save reads every field back,
 * builds a new UserProfile and hands it to SkiDatabase before finishing. The avatar is the one
 * value not held in a field: avatarPath starts as the stored path and changes only when a picked
 * image has been copied in full, so a new avatar reaches the database only with the next Save.
 * Empty numbers round-trip as 0 and an unchecked gender as Gender.NOT_CHOSEN.
 */
package com.dranotia.skitracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dranotia.skitracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.base.BaseActivity;
import app.db.SkiDatabase;
import app.model.UserProfile;
import profile.Gender;

/**
 * Edits what UserProfile stores, the single row of SkiDatabase's profile table. Started by
 * MyProfileActivity, which reloads the profile when it resumes. Tapping the avatar picks an image,
 * which is copied into the app's files so the stored path stays readable.
 */
public class MyProfileDataActivity extends BaseActivity {

    private static final int PICK_AVATAR = 4801;
    /** Radio buttons in the order of Gender's constants */
    private static final int[] GENDER_BUTTONS = {R.id.profile_data_gender_none,
            R.id.profile_data_gender_man, R.id.profile_data_gender_woman};

    /**
     * The same pattern formats the birthday on load and parses it on save; Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_data);

        UserProfile profile = SkiDatabase.getInstance(this).getProfile();
        avatarPath = profile.getProfileImagePath();
        setText(R.id.profile_data_first_name, profile.getFirstName());
        setText(R.id.profile_data_last_name, profile.getLastName());
        setText(R.id.profile_data_nickname, profile.getNickname());
        setText(R.id.profile_data_email, profile.getEmail());
        setText(R.id.profile_data_city, profile.getCity());
        setText(R.id.profile_data_state, profile.getState());
        setText(R.id.profile_data_birthday, profile.getBirthday() == null ? null : dateFormat.format(profile.getBirthday()));
        // Height and weight of 0 mean "not set" and show as an empty field, which readNumber turns
        // back into 0 on save.
        setText(R.id.profile_data_height, profile.getHeight() == 0 ? null : String.valueOf(profile.getHeight()));
        setText(R.id.profile_data_weight, profile.getWeight() == 0 ? null : String.valueOf(profile.getWeight()));
        ((RadioGroup) findViewById(R.id.profile_data_gender)).check(GENDER_BUTTONS[profile.getGender().ordinal()]);

        findViewById(R.id.profile_data_avatar).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_AVATAR));
        findViewById(R.id.profile_data_save).setOnClickListener(v -> saveProfile());
    }

    private void setText(int id, String value) {
        ((EditText) findViewById(id)).setText(value);
    }

    private String readText(int id) {
        // Trimmed so that a field of spaces saves as an empty string and a number typed as " 180 "
        // still parses.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /** An empty or unreadable number is stored as 0, "not set". */
    private float readNumber(int id) {
        try {
            return Float.parseFloat(readText(id));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void saveProfile() {
        Date birthday;
        try {
            // An empty field, or text not in yyyy-MM-dd form such as "1990/05/01", makes parse
            // throw, so it lands in the catch.
            birthday = dateFormat.parse(readText(R.id.profile_data_birthday));
        } catch (ParseException e) {
            // SkiDatabase stores 0 for "no birthday".
            birthday = new Date(0);
        }
        // getCheckedRadioButtonId gives -1 when nothing is checked, which matches no entry, so
        // gender stays NOT_CHOSEN.
        int checked = ((RadioGroup) findViewById(R.id.profile_data_gender)).getCheckedRadioButtonId();
        Gender gender = Gender.NOT_CHOSEN;
        for (int i = 0; i < GENDER_BUTTONS.length; i++) {
            if (GENDER_BUTTONS[i] == checked) {
                // The button's index in GENDER_BUTTONS is the Gender ordinal, the inverse of the
                // lookup done in onCreate.
                gender = Gender.values()[i];
            }
        }
        SkiDatabase.getInstance(this).saveProfile(new UserProfile(avatarPath,
                readText(R.id.profile_data_nickname), readText(R.id.profile_data_email),
                readText(R.id.profile_data_first_name), readText(R.id.profile_data_last_name),
                readText(R.id.profile_data_city), readText(R.id.profile_data_state), gender, birthday,
                readNumber(R.id.profile_data_height), readNumber(R.id.profile_data_weight)));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI is handled; a cancelled picker returns
        // another result code and leaves avatarPath as it was.
        if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File avatar = new File(getFilesDir(), "avatar.jpg");
            // The image is written to a .part file first, so a copy that fails halfway never
            // touches an existing avatar.jpg; only a complete copy is renamed to that name.
            File partial = new File(getFilesDir(), "avatar.jpg.part");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the n bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                partial.delete();
                return;
            }
            // The path always uses the fixed name avatar.jpg, so repeated picks reuse one file
            // instead of piling up copies.
            if (partial.renameTo(avatar)) {
                avatarPath = avatar.getAbsolutePath();
            } else {
                partial.delete();
            }
        }
    }
}
