package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Stand-in for FirebaseUI's phone sign-in page: it shows the terms and privacy links and a phone
 * number field; "Sign in" signs that number in (FirebaseAuth) and returns RESULT_OK. No code is
 * sent. Back returns RESULT_CANCELED.
 */
public class PhoneSignInActivity extends Activity {
    static final String ACTION = "com.firebase.ui.auth.SIGN_IN";
    static final String EXTRA_LINKS = "com.firebase.ui.auth.LINKS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView links = new TextView(this);
        links.setText(getIntent().getStringExtra(EXTRA_LINKS));
        EditText phoneNumber = new EditText(this);
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumber.setHint("Phone number");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String number = phoneNumber.getText().toString().trim();
            if (number.isEmpty()) {
                return;
            }
            FirebaseAuth.getInstance().signIn(new FirebaseUser(number));
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PHONE_NUMBER, number));
            finish();
        });
        page.addView(links);
        page.addView(phoneNumber);
        page.addView(signIn);
        setContentView(page);
    }
}
