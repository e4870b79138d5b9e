/*
 * Shows the logged-in parent's students in a RecyclerView, choosing between a network fetch and
 * the local DatabaseHandler cache by checking connectivity at start-up and again on each retry
 * tap. getParentsLogin posts the stored mobile and password with the Firebase token. On a
 * successful reply with a non-empty list, it deletes all cached students, re-inserts each one and
 * binds the reply's list to a new StudentsAdapter. Every other outcome shows the lvNoDataFound
 * panel with an error text and the warning icon, and hides the list and frameLayout. The adapter
 * opens the student's home screen on its own when the list holds exactly one entry, and the popup
 * menu leads to a confirmed logout that wipes the cached tables and preferences.
 */
package com.bratelix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bratelix.database.DatabaseHandler;
import com.bratelix.model.ParentsLogin;
import com.bratelix.model.ParentsLoginResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;
import com.bratelix.utils.GeneralAnimation;
import com.bratelix.utils.GujaratiTextView;
import com.bratelix.utils.PreferencesHandler;
import com.bratelix.utils.Validator;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.Response;

import android.util.Log;

/**
 * Lists the students linked to the logged-in parent. A successful online fetch refreshes the local
 * student cache, and without a connection the cached list is shown. Tapping a student opens
 * HomeScreen with that student's details, or SmsHomeScreen when the school's DisplayType is "SMS".
 */
public class StudentsSelection extends AppCompatActivity {

    /**
     * These views are looked up once in onCreate and then written by both the cached path and the
     * network callbacks, so getParentsLogin must only run after onCreate has assigned them.
     */
    RecyclerView rvStudentsList;
    TextView tvNoDataFound, tvLoading;
    String block;
    String D_Id;
    /**
     * Every error branch in this class, including offline with an empty cache, switches this image
     * to the warning drawable.
     */
    ImageView ivNoWifi;

    /**
     * The views and both click listeners are set up before a data source is chosen, so the retry
     * button and the logout icon work whichever branch runs. The connectivity check decides once:
     * online always goes to the server, offline always reads the cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_selection);

        rvStudentsList = findViewById(R.id.rvStudentsList);
        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        tvLoading = findViewById(R.id.tvLoading);
        ivNoWifi = findViewById(R.id.ivNoWifi);

        // Repeats the start-up choice at tap time, so a connection regained after an offline start
        // makes the next tap fetch from the server. Each tap that shows a list builds a fresh
        // adapter, whose one-student auto-open flag therefore starts false again.
        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validator.isInternetConnected(StudentsSelection.this)) {
                    getParentsLogin();
                } else {
                    // getParentsDetails may return null or an empty list, and both lead to the
                    // no-students message rather than an empty RecyclerView.
                    List<ParentsLogin> parentLoginList = new DatabaseHandler(StudentsSelection.this).getParentsDetails();
                    if (parentLoginList != null && parentLoginList.size() > 0) {
                        findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
                        rvStudentsList.setVisibility(View.VISIBLE);
                        findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                        // A new layout manager and adapter replace whatever the list showed
                        // before, so repeated taps don't stack rows.
                        rvStudentsList.setLayoutManager(new LinearLayoutManager(StudentsSelection.this, LinearLayoutManager.VERTICAL, false));
                        StudentsAdapter adapter = new StudentsAdapter(parentLoginList);
                        rvStudentsList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                        rvStudentsList.setVisibility(View.GONE);
                        findViewById(R.id.frameLayout).setVisibility(View.GONE);
                        tvNoDataFound.setText(getString(R.string.no_student_list_found));
                        ivNoWifi.setImageResource(R.drawable.warning);
                    }
                }
            }
        });

        findViewById(R.id.ivLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(findViewById(R.id.ivLogout));
            }
        });

        DatabaseHandler dbOpenHelper = new DatabaseHandler(this);

        if (Validator.isInternetConnected(this)) {
            getParentsLogin();
        } else {
            // An offline start shows whatever students the last successful fetch stored, because
            // that fetch is the only place in this class that writes the student cache.
            List<ParentsLogin> parentLoginList = new DatabaseHandler(this).getParentsDetails();
            if (parentLoginList != null && parentLoginList.size() > 0) {
                findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
                rvStudentsList.setVisibility(View.VISIBLE);
                findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                rvStudentsList.setLayoutManager(new LinearLayoutManager(StudentsSelection.this, LinearLayoutManager.VERTICAL, false));
                StudentsAdapter adapter = new StudentsAdapter(parentLoginList);
                rvStudentsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                rvStudentsList.setVisibility(View.GONE);
                findViewById(R.id.frameLayout).setVisibility(View.GONE);
                tvNoDataFound.setText(getString(R.string.no_student_list_found));
                ivNoWifi.setImageResource(R.drawable.warning);
            }
        }
    }

    /**
     * Shows the progress overlay and sets FLAG_NOT_TOUCHABLE, so the window ignores touches while
     * the request is in flight. Both onResponse and onFailure hide the overlay and clear the flag.
     * Any new exit path from the callback must do the same, or the screen stays untouchable.
     */
    void getParentsLogin() {
        tvLoading.setText(getString(R.string.getting_member_list));
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The service is created from the shared client on each call. The request itself is sent
        // asynchronously by enqueue below, so this method returns before any result arrives.
        NetworkService apiService = NetworkClient.getClient().create(NetworkService.class);
        // The body is a JSON object with four string fields. CmpID is the fixed value "326",
        // Mobile and Password come from the stored login preferences, and TokenID is the current
        // Firebase instance token. Gson escapes each value.
        JsonObject body = new JsonObject();
        body.addProperty("CmpID", "326");
        body.addProperty("Mobile", PreferencesHandler.getStringPreference(this, Constants.LOGIN_MOBILE_NUMBER));
        body.addProperty("Password", PreferencesHandler.getStringPreference(this, Constants.LOGIN_PASSWORD));
        body.addProperty("TokenID", FirebaseInstanceId.getInstance().getToken());

        // The JSON text is wrapped in a RequestBody with an explicit UTF-8 JSON media type, so the
        // service method sends exactly the body built above.
        retrofit2.Call<ParentsLoginResponse> call = apiService.addParentsLogin(
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), body.toString())
        );

        // On Android, Retrofit delivers these callbacks on the main thread, which is why they can
        // change views and window flags directly.
        call.enqueue(new Callback<ParentsLoginResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ParentsLoginResponse> call, @NonNull Response<ParentsLoginResponse> response) {
                // response.body() is null for a non-2xx HTTP status or an empty body, and that
                // case falls through to the final server_error branch.
                ParentsLoginResponse parentsLoginResponse = response.body();
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (parentsLoginResponse != null) {
                    // Only a success value of exactly 1 counts. Any other value, such as 0, shows
                    // the server's own message text in the error panel.
                    if (parentsLoginResponse.getSuccess() == 1) {
                        if (parentsLoginResponse.getParentsLogin() != null && parentsLoginResponse.getParentsLogin().size() > 0) {
                            // Replace the cached students with the server's list
                            new DatabaseHandler(StudentsSelection.this).DeleteAllStudents();
                            // Each student is written through its own DatabaseHandler with 21
                            // positional arguments in the order addStudents expects, so reordering
                            // them would store fields in the wrong columns. memberId and status
                            // become strings by appending an empty string, and DisplayType is only
                            // logged here.
                            for (int l = 0; l < parentsLoginResponse.getParentsLogin().size(); l++) {
                                Log.i("ParentLogin==>", parentsLoginResponse.getParentsLogin().size() + "");
                                new DatabaseHandler(StudentsSelection.this).addStudents(
                                        parentsLoginResponse.getParentsLogin().get(l).getAddress(),
                                        parentsLoginResponse.getParentsLogin().get(l).getAdmissionDate(),
                                        parentsLoginResponse.getParentsLogin().get(l).getCompanyKey(),
                                        parentsLoginResponse.getParentsLogin().get(l).getCompanyName(),
                                        parentsLoginResponse.getParentsLogin().get(l).getDateOfBirth(),
                                        parentsLoginResponse.getParentsLogin().get(l).getDivision(),
                                        parentsLoginResponse.getParentsLogin().get(l).getEmail(),
                                        parentsLoginResponse.getParentsLogin().get(l).getGrNumber(),
                                        parentsLoginResponse.getParentsLogin().get(l).getGender(),
                                        parentsLoginResponse.getParentsLogin().get(l).getMemberId() + "",
                                        parentsLoginResponse.getParentsLogin().get(l).getMobile1(),
                                        parentsLoginResponse.getParentsLogin().get(l).getMobile1Password(),
                                        parentsLoginResponse.getParentsLogin().get(l).getMobile2(),
                                        parentsLoginResponse.getParentsLogin().get(l).getMobilePassword2(),
                                        parentsLoginResponse.getParentsLogin().get(l).getMobile3(),
                                        parentsLoginResponse.getParentsLogin().get(l).getMobile3Password(),
                                        parentsLoginResponse.getParentsLogin().get(l).getStudentsName(),
                                        parentsLoginResponse.getParentsLogin().get(l).getPhoto(),
                                        parentsLoginResponse.getParentsLogin().get(l).getRollNumber(),
                                        parentsLoginResponse.getParentsLogin().get(l).getStatus() + "",
                                        parentsLoginResponse.getParentsLogin().get(l).getStandard());
                                Log.i("KKK==>", "Address=>" + parentsLoginResponse.getParentsLogin().get(l).getDisplayType());
                            }

                            findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
                            rvStudentsList.setVisibility(View.VISIBLE);
                            findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                            rvStudentsList.setLayoutManager(new LinearLayoutManager(StudentsSelection.this, LinearLayoutManager.VERTICAL, false));
                            // The adapter is given the reply's list, not a re-read of the cache,
                            // so the server's DisplayType is available when the adapter chooses
                            // which home screen to open.
                            StudentsAdapter adapter = new StudentsAdapter(parentsLoginResponse.getParentsLogin());
                            rvStudentsList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Reached when success is 1 but the list is null or empty. The cache
                            // is not cleared on this path, so the previously stored students
                            // remain for the next offline start.
                            findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                            rvStudentsList.setVisibility(View.GONE);
                            findViewById(R.id.frameLayout).setVisibility(View.GONE);
                            tvNoDataFound.setText(getString(R.string.server_error));
                            ivNoWifi.setImageResource(R.drawable.warning);
                        }
                    } else {
                        findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                        rvStudentsList.setVisibility(View.GONE);
                        findViewById(R.id.frameLayout).setVisibility(View.GONE);
                        tvNoDataFound.setText(parentsLoginResponse.getMessage());
                        ivNoWifi.setImageResource(R.drawable.warning);
                    }
                } else {
                    // A null body, for example from an HTTP 500 reply, ends here with the generic
                    // server_error text rather than a server message.
                    findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                    rvStudentsList.setVisibility(View.GONE);
                    findViewById(R.id.frameLayout).setVisibility(View.GONE);
                    tvNoDataFound.setText(getString(R.string.server_error));
                    ivNoWifi.setImageResource(R.drawable.warning);
                }
            }

            // Called for transport errors or a reply that can't be converted. It shows the same
            // server_error panel and, unlike the offline branch in onCreate, does not read the
            // cache.
            @Override
            public void onFailure(@NonNull retrofit2.Call<ParentsLoginResponse> call, @NonNull Throwable t) {
                findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                rvStudentsList.setVisibility(View.GONE);
                findViewById(R.id.frameLayout).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                tvNoDataFound.setText(getString(R.string.server_error));
                ivNoWifi.setImageResource(R.drawable.warning);
            }
        });
    }

    /**
     * Inflates the actions menu anchored to the given view. The listener never checks which item
     * was chosen, so every item in that menu leads to the logout confirmation.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // One listener serves both dialog buttons, and the which code tells them apart.
                // The negative case does nothing beyond the dialog's own dismissal.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The cached students, the chat rows and all preferences,
                                // including the mobile and password that getParentsLogin sends,
                                // are cleared before the login screen starts.
                                new DatabaseHandler(StudentsSelection.this).DeleteAllStudents();
                                new DatabaseHandler(StudentsSelection.this).DeleteAllChat();
                                new CustomToast().ShowCustomToast(getString(R.string.logout_success), getApplicationContext());
                                PreferencesHandler.clearPreferences(StudentsSelection.this);
                                // CLEAR_TASK together with NEW_TASK empties the task before
                                // LoginScreen starts, so Back can't return to this or any earlier
                                // screen. finish() then ends this instance.
                                startActivity(new Intent(StudentsSelection.this, LoginScreen.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentsSelection.this);
                // The confirmation dialog is built and shown inside the menu callback, and
                // returning true marks the menu click as handled.
                builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                return true;
            }
        });
    }

    /**
     * Keeps the list reference it was given and never changes it, so the item count stays fixed
     * for the adapter's life. Both places in this class that build an adapter pass a non-null,
     * non-empty list.
     */
    class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.StudentsHolder> {

        List<ParentsLogin> parentsLoginList;
        /** Set once the single student's home screen has been opened, so a rebind doesn't open it again. */
        boolean opened;

        StudentsAdapter(List<ParentsLogin> parentsLoginList) {
            this.parentsLoginList = parentsLoginList;
        }

        @NonNull
        @Override
        public StudentsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_students_list, parent, false);
            return new StudentsHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final StudentsHolder holder, int position) {
            // The entry animation runs on every bind, including rows reused while scrolling.
            GeneralAnimation.bottomFromUp(holder.cardStudents, StudentsSelection.this);

            // With a single student, go straight to its home screen
            if (parentsLoginList.size() == 1 && !opened) {
                opened = true;
                // With exactly one student, binding that row opens its home screen once. Any
                // exception while building or starting the intent becomes a server error toast
                // instead of a crash. Unlike the click path below, this intent also carries the
                // Block extra.
                try {
                    // The position is read through the holder, and with a one-item list it is 0,
                    // so every get() reads that single student. SmsHomeScreen is chosen only when
                    // DisplayType equals "SMS" exactly: "SMS" opens SmsHomeScreen, while null,
                    // "sms" or any other value opens HomeScreen.
                    startActivity(new Intent(StudentsSelection.this, "SMS".equals(parentsLoginList.get(holder.getAdapterPosition()).getDisplayType()) ? SmsHomeScreen.class : HomeScreen.class)
                            .putExtra("companyKey", parentsLoginList.get(holder.getAdapterPosition()).getCompanyKey())
                            .putExtra("studentName", parentsLoginList.get(holder.getAdapterPosition()).getStudentsName())
                            .putExtra("standard", parentsLoginList.get(holder.getAdapterPosition()).getStandard())
                            .putExtra("division", parentsLoginList.get(holder.getAdapterPosition()).getDivision())
                            .putExtra("byteArray", parentsLoginList.get(holder.getAdapterPosition()).getPhoto())
                            .putExtra("mobile1", parentsLoginList.get(holder.getAdapterPosition()).getMobile1())
                            .putExtra("mobile2", parentsLoginList.get(holder.getAdapterPosition()).getMobile2())
                            .putExtra("mobile3", parentsLoginList.get(holder.getAdapterPosition()).getMobile3())
                            .putExtra("email", parentsLoginList.get(holder.getAdapterPosition()).getEmail())
                            .putExtra("grNumber", parentsLoginList.get(holder.getAdapterPosition()).getGrNumber())
                            .putExtra("rollNumber", parentsLoginList.get(holder.getAdapterPosition()).getRollNumber())
                            .putExtra("dob", parentsLoginList.get(holder.getAdapterPosition()).getDateOfBirth())
                            .putExtra("admissionDate", parentsLoginList.get(holder.getAdapterPosition()).getAdmissionDate())
                            .putExtra("address", parentsLoginList.get(holder.getAdapterPosition()).getAddress())
                            .putExtra("Block", block)
                            .putExtra("memberId", String.valueOf(parentsLoginList.get(holder.getAdapterPosition()).getMemberId()))
                    );
                    // Both arguments use the same enter animation, for the incoming screen and for
                    // this one as it leaves.
                    overridePendingTransition(R.anim.enter, R.anim.enter);
                }catch (Exception e){
                    e.printStackTrace();
                    new CustomToast().ShowCustomToast(getString(R.string.server_error), getApplicationContext());
                }
            }

            // The position is read when the card is tapped rather than captured at bind time, so a
            // recycled holder opens the student it currently shows. The screen choice follows the
            // same exact "SMS" rule as the auto-open path above.
            holder.cardStudents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StudentsSelection.this, "SMS".equals(parentsLoginList.get(holder.getAdapterPosition()).getDisplayType()) ? SmsHomeScreen.class : HomeScreen.class)
                            .putExtra("companyKey", parentsLoginList.get(holder.getAdapterPosition()).getCompanyKey())
                            .putExtra("studentName", parentsLoginList.get(holder.getAdapterPosition()).getStudentsName())
                            .putExtra("standard", parentsLoginList.get(holder.getAdapterPosition()).getStandard())
                            .putExtra("division", parentsLoginList.get(holder.getAdapterPosition()).getDivision())
                            .putExtra("byteArray", parentsLoginList.get(holder.getAdapterPosition()).getPhoto())
                            .putExtra("mobile1", parentsLoginList.get(holder.getAdapterPosition()).getMobile1())
                            .putExtra("mobile2", parentsLoginList.get(holder.getAdapterPosition()).getMobile2())
                            .putExtra("mobile3", parentsLoginList.get(holder.getAdapterPosition()).getMobile3())
                            .putExtra("email", parentsLoginList.get(holder.getAdapterPosition()).getEmail())
                            .putExtra("grNumber", parentsLoginList.get(holder.getAdapterPosition()).getGrNumber())
                            .putExtra("rollNumber", parentsLoginList.get(holder.getAdapterPosition()).getRollNumber())
                            .putExtra("dob", parentsLoginList.get(holder.getAdapterPosition()).getDateOfBirth())
                            .putExtra("address", parentsLoginList.get(holder.getAdapterPosition()).getAddress())
                            .putExtra("admissionDate", parentsLoginList.get(holder.getAdapterPosition()).getAdmissionDate())
                            .putExtra("memberId", String.valueOf(parentsLoginList.get(holder.getAdapterPosition()).getMemberId()))
                    );
                    overridePendingTransition(R.anim.enter, R.anim.enter);
                }
            });

            // The name line is built by setting the name and then appending. For a name of Mira,
            // standard "5" and division "B", it reads "Mira", a newline, then " Class : 5 - B ".
            // Standard and division must be non-null, because String.concat throws
            // NullPointerException on a null argument.
            holder.tvStudentName.setText(parentsLoginList.get(holder.getAdapterPosition()).getStudentsName());
            holder.tvStudentSchool.setText(parentsLoginList.get(holder.getAdapterPosition()).getCompanyName());
            holder.tvStudentName.append("\n Class : ".concat(parentsLoginList.get(holder.getAdapterPosition()).getStandard()));
            holder.tvStudentName.append(" - ".concat(parentsLoginList.get(holder.getAdapterPosition()).getDivision()).concat(" "));

            // A photo is decoded only when it is non-null and non-empty. Otherwise, or if decoding
            // throws, the row shows the placeholder, not a recycled row's photo.
            holder.profileImage.setImageResource(R.drawable.no_thumbnail1);
            if (parentsLoginList.get(holder.getAdapterPosition()).getPhoto() != null &&
                    !parentsLoginList.get(holder.getAdapterPosition()).getPhoto().isEmpty()) {
                try {
                    holder.profileImage.setImageBitmap(decodeBase64(parentsLoginList.get(holder.getAdapterPosition()).getPhoto()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns the size of the list given at construction. A count of exactly 1 is what
            // triggers the auto-open in onBindViewHolder.
            return parentsLoginList.size();
        }

        /**
         * Finds the card, the photo and the two text views once per inflated row, so each bind
         * only sets content and listeners.
         */
        class StudentsHolder extends RecyclerView.ViewHolder {

            CardView cardStudents;
            CircleImageView profileImage;
            GujaratiTextView tvStudentName, tvStudentSchool;

            StudentsHolder(View itemView) {
                super(itemView);

                cardStudents = itemView.findViewById(R.id.cardStudents);
                profileImage = itemView.findViewById(R.id.profile_image);
                tvStudentName = itemView.findViewById(R.id.tvStudentName);
                tvStudentSchool = itemView.findViewById(R.id.tvStudentSchool);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input,
     * and decodeByteArray returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        // The input must use the standard Base64 alphabet that Base64.DEFAULT selects. The whole
        // decoded array, from offset 0 to its length, is handed to BitmapFactory, so the bytes
        // must form one complete encoded image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

}
