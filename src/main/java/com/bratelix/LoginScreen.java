/*
 * Runs a two-step phone login: typing a ten-digit mobile number calls getOTP, whose server reply
 * saves the number and a returned password in preferences and reveals the password field and login
 * button. The login button then compares the typed text with that saved password and, on a match,
 * sets the IS_LOGIN flag and opens StudentsSelection. onCreate reads that flag first, so a user
 * who already logged in goes straight to StudentsSelection. The three help layouts route through
 * onClick to three separate help activities.
 */
package com.bratelix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bratelix.model.GetOtpResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;
import com.bratelix.utils.GeneralAnimation;
import com.bratelix.utils.PreferencesHandler;
import com.bratelix.utils.Validator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * etMobileNumber's text is both sent to getOTP and saved as LOGIN_MOBILE_NUMBER on success;
     * etPassword is checked against the LOGIN_PASSWORD preference written by getOTP.
     */
    EditText etMobileNumber, etPassword;
    TextView tvNotVerified, tvLoading;
    RelativeLayout help_guj_Layout,help_eng_Layout,help_hindi_Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so these two calls stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_screen);

        boolean isLogin = PreferencesHandler.getBooleanPreference(LoginScreen.this, Constants.IS_LOGIN);
        // A saved IS_LOGIN skips the screen; finish() only schedules the close, so the view setup
        // below still runs for this instance.
        if (isLogin) {
            startActivity(new Intent(LoginScreen.this, StudentsSelection.class));
            finish();
            overridePendingTransition(R.anim.enter, R.anim.enter);
        }

        help_guj_Layout = findViewById(R.id.help_guj_Layout);
        help_eng_Layout=findViewById(R.id.help_eng_Layout);
        help_hindi_Layout=findViewById(R.id.help_hindi_Layout);

        help_guj_Layout.setOnClickListener(this);
        help_eng_Layout.setOnClickListener(this);
        help_hindi_Layout.setOnClickListener(this);

        // The logo and mobile block are shown and animated at once; the password field and login
        // button become visible only after getOTP gets a successful reply.
        findViewById(R.id.ivLogo).setVisibility(View.VISIBLE);
        findViewById(R.id.lvMobile).setVisibility(View.VISIBLE);

        GeneralAnimation.growFromMiddle(findViewById(R.id.ivLogo), LoginScreen.this);
        GeneralAnimation.growFromMiddle(findViewById(R.id.lvMobile), LoginScreen.this);

        etMobileNumber = findViewById(R.id.etMobileNumber);
        etPassword = findViewById(R.id.etPassword);
        tvNotVerified = findViewById(R.id.tvNotVerified);
        tvLoading = findViewById(R.id.tvLoading);


        // Masks the typed characters, as for a password.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password check below uses only the preference saved by getOTP, yet the
                // button still refuses to go on without a connection.
                if (Validator.isInternetConnected(LoginScreen.this)) {
                    // Empty input is rejected first, so the comparison runs only on non-empty
                    // text.
                    if (etPassword.getText().toString().isEmpty())
                        new CustomToast().ShowCustomToast(getString(R.string.enter_password), getApplicationContext());
                    else if (!etPassword.getText().toString().equals(PreferencesHandler.getStringPreference(LoginScreen.this, Constants.LOGIN_PASSWORD)))
                        new CustomToast().ShowCustomToast(getString(R.string.password_not_match), getApplicationContext());
                    else {
                        // Persisting IS_LOGIN is what lets the next onCreate skip this screen.
                        PreferencesHandler.setBooleanPreference(LoginScreen.this, Constants.IS_LOGIN, true);
                        new CustomToast().ShowCustomToast(getString(R.string.login_successfully), getApplicationContext());
                        startActivity(new Intent(LoginScreen.this, StudentsSelection.class));
                        finish();
                        overridePendingTransition(R.anim.enter, R.anim.enter);
                    }
                } else
                    new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());
            }
        });

        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Request the OTP once a full 10-digit number has been entered
                if (s != null && s.toString().length() == 10) {
                    // A non-empty Firebase token is required before requesting; otherwise only
                    // "Please wait" is shown, and since the watcher fires only on text changes the
                    // user must edit the number to retry.
                    if (FirebaseInstanceId.getInstance().getToken() != null && !FirebaseInstanceId.getInstance().getToken().isEmpty()) {
                        if (Validator.isInternetConnected(LoginScreen.this))
                            getOTP(s.toString());
                        else
                            new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());

                        // The keyboard is hidden once the request is sent or the no-connection
                        // message is shown, but not on the "Please wait" path.
                        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                        if (imm != null)
                            imm.hideSoftInputFromWindow(etMobileNumber.getWindowToken(), 0);
                    } else
                        new CustomToast().ShowCustomToast("Please wait", getApplicationContext());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the progress layout, blocks touches on the whole window, and enqueues the request
     * asynchronously; both callbacks must hide the progress and clear FLAG_NOT_TOUCHABLE, or the
     * screen stays unresponsive.
     */
    void getOTP(String phoneNumber) {
        tvLoading.setText(getString(R.string.verifying));
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);

        // Block touches while the request is running
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Builds the service from NetworkClient's client and sends the typed number; Retrofit on
        // Android delivers the callbacks on the main thread, so they can touch views directly.
        Call<GetOtpResponse> call = NetworkClient.getClient().create(NetworkService.class).getOTP(phoneNumber);
        call.enqueue(new Callback<GetOtpResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetOtpResponse> call, @NonNull Response<GetOtpResponse> response) {
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Retrofit gives a null body for non-2xx replies, which falls to the same
                // tvNotVerified branch as a failed success flag.
                GetOtpResponse getOtpResponse = response.body();
                if (getOtpResponse != null) {
                    // Only success == 1 continues; any other value just shows tvNotVerified with
                    // whatever text it currently holds.
                    if (getOtpResponse.getSuccess() == 1) {
                        // Reads the field again rather than the phoneNumber argument, so whatever
                        // text it holds when the reply arrives is what gets saved.
                        PreferencesHandler.setStringPreference(LoginScreen.this, Constants.LOGIN_MOBILE_NUMBER, etMobileNumber.getText().toString());
                        // This saved value is the one the login button compares against.
                        PreferencesHandler.setStringPreference(LoginScreen.this, Constants.LOGIN_PASSWORD, getOtpResponse.getPassword());

                        findViewById(R.id.etPassword).setVisibility(View.VISIBLE);
                        findViewById(R.id.buttonLogin).setVisibility(View.VISIBLE);
                        tvNotVerified.setVisibility(View.VISIBLE);
                        // tvNotVerified is reused here as the prompt to enter the code,
                        // overwriting its layout text.
                        tvNotVerified.setText("Please wait...\n For OTP in SMS \n enter your OTP");

                        GeneralAnimation.growFromMiddle(findViewById(R.id.etPassword), LoginScreen.this);
                        GeneralAnimation.growFromMiddle(findViewById(R.id.buttonLogin), LoginScreen.this);
                    } else
                        tvNotVerified.setVisibility(View.VISIBLE);
                } else
                    tvNotVerified.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<GetOtpResponse> call, @NonNull Throwable t) {
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                tvNotVerified.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Dispatches by view id to one help activity per layout; clicks from any other view match no
     * case and do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.help_guj_Layout:

                Intent helpgujarati= new Intent(getApplicationContext(),Gujarati_Help.class);
                startActivity(helpgujarati);
                break;

            case R.id.help_eng_Layout:

                Intent helpEng = new Intent(getApplicationContext(),Help_English.class);
                startActivity(helpEng);
                break;

            case R.id.help_hindi_Layout:

                Intent helpHin = new Intent(getApplicationContext(),Hindi_Help.class);
                startActivity(helpHin);
                break;

        }

    }

    /**
     * Shows a dialog built from the Gujarati help layout; the layout's img_Close image dismisses
     * it.
     */
    public void HelpGujDialog(){
        final Dialog dialog = new Dialog(LoginScreen.this);
        dialog.setContentView(R.layout.help_gujarati_dialog);
        ImageView img_Close = dialog.findViewById(R.id.img_Close);
        img_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same pattern as HelpGujDialog, using the Hindi help layout.
     */
    public void HelpHindiDialog(){
        final Dialog dialog = new Dialog(LoginScreen.this);
        dialog.setContentView(R.layout.help_hindi_dialog);
        ImageView img_Close = dialog.findViewById(R.id.img_Close);
        img_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same pattern again, using the English help layout.
     */
    public void HelpEnglishDialog(){
        final Dialog dialog = new Dialog(LoginScreen.this);
        dialog.setContentView(R.layout.help_english_dialog);
        ImageView img_Close = dialog.findViewById(R.id.img_Close);
        img_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
