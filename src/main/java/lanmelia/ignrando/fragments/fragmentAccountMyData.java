package lanmelia.ignrando.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.jaygoo.widget.Utils;

import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DataTransferManager;
import lanmelia.ignrando.Utils.ValidationUtils;
import lanmelia.ignrando.Utils.ZipImportManager;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.FragmentAccountMydataBinding;
import lanmelia.ignrando.dialogs.DialogAfterTransfer;
import lanmelia.ignrando.dialogs.DialogBeforeTransfer;
import lanmelia.ignrando.dialogs.DialogChangeEmail;
import lanmelia.ignrando.dialogs.DialogChangePassword;
import lanmelia.ignrando.dialogs.DialogDeleteAccount;
import lanmelia.ignrando.dialogs.DialogReauthenticate;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.services.DataTransferService;

/**
 * Account data screen. It handles Firebase sign-in with Google or email/password, including
 * linking the two. It also covers account management (email, password, deletion), data transfer
 * through DataTransferService, and ZIP import. As an AuthStateListener it receives auth events
 * only while resumed.
 */
public class fragmentAccountMyData extends Fragment implements FirebaseAuthManager.AuthStateListener {
	private ActivityResultLauncher<String> notificationPermissionLauncher;
	int[] arrayReportingPeriod = new int[]{};
	int[] arrayReportingAutoDis = new int[]{};
	FragmentAccountMydataBinding bind = null;
	ProgressDialog dialogWait;
	/**
	 * Set in onCreateView and cleared in onDestroyView. getInstance returns null whenever no view
	 * exists, so callers must null-check.
	 */
	static fragmentAccountMyData instance;
	private static final String PREF_LAST_TRANSFER_DATE = "last_transfer_date";
	private DataTransferService dataTransferService;
	private boolean isServiceBound = false;
	private BroadcastReceiver dataTransferReceiver;
	/**
	 * Set when a transfer is asked for without a credentialed sign-in. onUserSignedIn clears it
	 * and opens the before-transfer dialog, but only if the view still exists when its delayed
	 * task runs.
	 */
	private boolean waitingForWeTrekAuthForTransfer = false;
	private AlertDialog currentManageAccountDialog;
	private DialogReauthenticate currentReauthDialog;
	private DialogDeleteAccount currentDeleteDialog;
	private ActivityResultLauncher<Intent> googleSignInLauncher;
	private ActivityResultLauncher<String> zipFilePickerLauncher;
	/**
	 * Set by signInWithGoogleAndLinkEmail just before the Google sign-in launches. Read and
	 * cleared only in proceedWithGoogleSignIn, after Firebase accepts the Google credential. While
	 * both are non-null, the next successful Google sign-in links them instead of asking for first
	 * and last name.
	 */
	private String pendingLinkEmail;      // Email to link after Google sign-in
	private String pendingLinkPassword;   // Password to link after Google sign-in

	/**
	 * Null when no view is alive.
	 */
	public static fragmentAccountMyData getInstance() {
		return instance;
	}

	/**
	 * The result launchers are registered here because registerForActivityResult must be called
	 * before the fragment reaches STARTED.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize Google Sign-In launcher
		googleSignInLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				// Any result other than RESULT_OK, such as the user backing out, is ignored
				// without a message.
				if (result.getResultCode() == Activity.RESULT_OK) {
					Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
					try {
						// getResult throws ApiException when Google sign-in failed; its message is
						// appended to the toast.
						GoogleSignInAccount account = task.getResult(ApiException.class);
						firebaseAuthWithGoogle(account);
					} catch (ApiException e) {
						String errorMessage = getString(R.string.google_sign_in_failed) + ": " + e.getMessage();
						NQToast.makeText(getActivity(), errorMessage, NQToast.LENGTH_LONG).show();
					}
				}
			}
		);
		// Initialize ZIP file picker launcher
		zipFilePickerLauncher = registerForActivityResult(
			new ActivityResultContracts.GetContent(),
			uri -> {
				// GetContent returns a null Uri when the picker is dismissed without a file.
				if (uri != null) {
					handleZipFileSelected(uri);
				}
			}
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded each time a view is created; getValueFromIndex and getIndexFromArray convert
		// between these values and their positions.
		arrayReportingPeriod = getContext().getResources().getIntArray(
				R.array.reportingPeriodValues);
		arrayReportingAutoDis = getContext().getResources().getIntArray(
				R.array.shareAutoDisableValues);

		View view = inflater.inflate(R.layout.fragment_account_mydata,
				container, false);
		
		bind = FragmentAccountMydataBinding.bind(view);
		
		// Set before the setup calls below and cleared in onDestroyView, so getInstance follows
		// the view's lifetime.
		instance = this;
		
		// Initialize the permission launcher
		initializeNotificationPermissionLauncher();
		
		setupMigrationWarningLinks(view);
		setupPersonalData(view);
		dialogWait = new ProgressDialog(getContext());
		initSharingLocation();
		updateUI();
		// bind is already set here, so LoginResult runs its full refresh rather than returning
		// early.
		LoginResult();
		setupFirebaseAuth(view);
		initializeTransferProgressControls(view);
		updateAuthenticationBasedUI();

		return view;
	}

	/**
	 * The Autofill API exists from Android O only. getSystemService can return null when autofill
	 * is unavailable, and then nothing happens.
	 */
	public void foreAutoFillEventHandler(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AutofillManager afm = getContext().getSystemService(AutofillManager.class);
			if(afm != null) {
				afm.requestAutofill(view);
			}
		}
	}

	/**
	 * Out-of-range positions fall back to element 0: with {5, 10, 15}, position 3 gives 5. The
	 * array must not be empty, and a negative position throws.
	 */
	private int getValueFromIndex(int value, int[] whatArray)
	{
		if (whatArray.length <= value)
			return whatArray[0];
		return whatArray[value];
	}

	/**
	 * Returns the first matching position. An unknown value returns 0, the same as a match at
	 * position 0: with {5, 10, 15}, 10 gives 1 and 7 gives 0.
	 */
	private int getIndexFromArray(int value, int[] whatArray) {
		int i = 0;
		for (int item : whatArray) {
			if (item == value)
				return i;
			i++;
		}
		return 0;
	}
	

	
	@Override
	public void onDestroyView() {
		// Unbinding and unregistering need getActivity, which is still available here. The
		// receiver may already be gone after onPause; cleanup handles that through its null check.
		super.onDestroyView();
		unbindFromDataTransferService();
		cleanupDataTransferReceiver();
		instance = null;
	}

	/**
	 * The subscription fragment is notified even when this view is gone; the local refresh needs
	 * the binding.
	 */
	public void LoginResult() {
		if (fragmentAccountSubscription.getInstance() != null)
			fragmentAccountSubscription.getInstance().LoginResult();

		if (bind == null) {
			return;
		}

		initSharingLocation();
		RefreshPersonalData();
		updateAuthenticationBasedUI();
	}

	private void setupMigrationWarningLinks(View view) {
		// Setup anchor tag clickability for migration warning
		TextView warnText = view.findViewById(R.id.sub_warn_text);
		if (warnText != null) {
			// Linkify creates the URL spans, and the movement method is what makes them respond to
			// taps.
			Linkify.addLinks(warnText, Linkify.WEB_URLS);
			warnText.setMovementMethod(LinkMovementMethod.getInstance());
			warnText.setLinkTextColor(getResources().getColor(R.color.blue_button_enabled));
		}
	}

	private void setupPersonalData(View view) {
		RefreshPersonalData();
	}

	/**
	 * Refresh the UI
	 */
	public void RefreshUIOnStopService() {
		updateUI();
	}

	private void RefreshPersonalData() {

	}

	/**
	 * Setup Firebase Authentication UI and functionality
	 */
	private void setupFirebaseAuth(View view) {
		// Update Firebase auth UI based on current state
		updateFirebaseAuthUI(view);
		
		// Setup Google Sign-In button
		view.findViewById(R.id.btn_google_signin).setOnClickListener(v -> signInWithGoogle());
		
		// Setup Email Sign-In button
		view.findViewById(R.id.btn_email_signin).setOnClickListener(v -> handleEmailLoginFlow());

		setupTermsAndPrivacyLinks(view);
		
		// Setup Manage Account button
		view.findViewById(R.id.btn_manage_account).setOnClickListener(v -> showManageAccountDialog());
		
		// Setup Sign Out button
		view.findViewById(R.id.btn_firebase_logout).setOnClickListener(v -> {
			// Show confirmation dialog
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sign_out)
				.setMessage(R.string.warn_logout)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> {
					// The UI is refreshed directly here rather than waiting for onUserSignedOut.
					FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
					if (firebaseAuthManager != null) {
						firebaseAuthManager.signOut();
						updateFirebaseAuthUI(view);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
		});
		
		// Setup Import ZIP button
		view.findViewById(R.id.btn_import_from_zip).setOnClickListener(v -> {
			// The MIME filter limits the picker to ZIP files; the chosen Uri goes to
			// handleZipFileSelected.
			zipFilePickerLauncher.launch("application/zip");
		});
	}

	private void setupTermsAndPrivacyLinks(View view) {
		TextView termsPrivacyTextView = view.findViewById(R.id.txt_terms_privacy);
		if (termsPrivacyTextView != null) {
			// Create HTML text with clickable links using string resources
			String htmlText = getString(R.string.terms_and_privacy_html, 
				getString(R.string.wetrek_cgu), 
				getString(R.string.wetrek_priv));
			
			// Use Html.fromHtml with flags for proper link rendering
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				// The flags overload of fromHtml exists from Android N; older versions only have
				// the single-argument form.
				termsPrivacyTextView.setText(android.text.Html.fromHtml(htmlText, android.text.Html.FROM_HTML_MODE_COMPACT));
			} else {
				termsPrivacyTextView.setText(android.text.Html.fromHtml(htmlText));
			}
			
			// Enable link clicks and set link color
			termsPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
			// Anchors from fromHtml are clickable only with LinkMovementMethod set.
			termsPrivacyTextView.setLinkTextColor(getResources().getColor(R.color.blue_button_enabled));
			
			// Prevent automatic linkification to avoid conflicts
			termsPrivacyTextView.setAutoLinkMask(0);
		}
	}

	/**
	 * Show Account Management dialog with edit and delete options
	 */
	private void showManageAccountDialog() {
		// Stops when there is no activity to host the dialog.
		if (getActivity() == null) return;
		
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.manage_my_account);

		// Create layout for buttons
		android.widget.LinearLayout layout = new android.widget.LinearLayout(getActivity());
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);

		// Check if user is linked to Google or Email
		boolean isGoogleOnly = firebaseAuthManager.isProviderLinked("google.com") 
				&& !firebaseAuthManager.isProviderLinked("password");
		// This value gives every button and the info text the same horizontal margins, so they
		// line up.
		int paddDp = Utils.dp2px(getContext(), 20);

		// Google-only means google.com is linked and password is not. These users get an
		// explanation instead of the change email and password buttons. Delete is offered to
		// everyone.
		if (isGoogleOnly) {
			// Create TextView explaining Google account can't be edited
			TextView infoText = new TextView(getActivity());
			infoText.setText(R.string.google_account_info);
			infoText.setTextSize(14);
			infoText.setPadding(paddDp, 0, paddDp, 20);
			layout.addView(infoText);

		} else {
			// Create Edit Email button
			Button editEmailButton = new Button(getActivity());
			editEmailButton.setText(R.string.change_email);
			editEmailButton.setBackground(getResources().getDrawable(R.drawable.button_back_normal_border_line));
			editEmailButton.setAllCaps(false);
			LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			emailParams.setMargins(paddDp, 0, paddDp, 0);
			editEmailButton.setLayoutParams(emailParams);
			editEmailButton.setOnClickListener(v -> handleChangeEmailClick());
			layout.addView(editEmailButton);
			
			// Create Edit Password button
			Button editPasswordButton = new Button(getActivity());
			editPasswordButton.setText(R.string.change_password);
			editPasswordButton.setBackground(getResources().getDrawable(R.drawable.button_back_normal_border_line));
			editPasswordButton.setAllCaps(false);
			LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			passwordParams.setMargins(paddDp, 20, paddDp, 0);
			editPasswordButton.setLayoutParams(passwordParams);
			editPasswordButton.setOnClickListener(v -> handleChangePasswordClick());
			layout.addView(editPasswordButton);
		}
		
		// Create Delete Account button
		Button deleteButton = new Button(getActivity());
		deleteButton.setText(R.string.delete_wetrek_account);
		deleteButton.setBackground(getResources().getDrawable(R.drawable.button_red_background));
		deleteButton.setTextColor(getResources().getColor(R.color.white));
		deleteButton.setAllCaps(false);
		LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		deleteParams.setMargins(paddDp, 20, paddDp, 0);
		deleteButton.setLayoutParams(deleteParams);
		deleteButton.setOnClickListener(v -> handleDeleteAccountClick());
		layout.addView(deleteButton);
		
		builder.setView(layout);
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
			dialog.dismiss();
			currentManageAccountDialog = null;
		});
		
		// Kept so performAccountDeletion can close this dialog after the account is deleted.
		currentManageAccountDialog = builder.create();
		currentManageAccountDialog.show();
	}

	/**
	 * Handle email login flow with smart detection of existing accounts
	 */
	private void handleEmailLoginFlow() {
		if (getActivity() == null) return;
		
		// Check network connectivity first
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			// Checked first because the next step queries Firebase.
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required, NQToast.LENGTH_LONG).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.login_with_email);
		builder.setMessage(R.string.enter_your_email);

		EditText emailInput = new EditText(getActivity());
		emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailInput.setHint(R.string.email);
		
		// Create layout with padding
		android.widget.LinearLayout layout = new android.widget.LinearLayout(getActivity());
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 20);
		layout.addView(emailInput);
		builder.setView(layout);

		builder.setPositiveButton(R.string.continue_text, (dialog, which) -> {
			String email = emailInput.getText().toString().trim();

			if (TextUtils.isEmpty(email)) {
				// Validation failures only show a toast. The standard positive button has already
				// closed the dialog, so the user must start again to retry.
				NQToast.makeText(getActivity(), R.string.email_required, NQToast.LENGTH_SHORT).show();
				return;
			}

			if (!ValidationUtils.isEmailValid(email)) {
				NQToast.makeText(getActivity(), R.string.invalid_email, NQToast.LENGTH_SHORT).show();
				return;
			}

			// Hide keyboard
			MainActivity.hideKeyboard(getActivity());

			// Check if email exists using Firebase Auth
			FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
			// Routing order matters: "password" wins even when "google.com" is also linked.
			// Google-only offers Google sign-in. A null or empty list (no account) leads to
			// account creation. UI work is posted to the main thread whatever thread the callback
			// runs on.
			firebaseAuthManager.fetchSignInMethodsForEmail(email, new FirebaseAuthManager.FetchSignInMethodsCallback() {
				@Override
				public void onSuccess(java.util.List<String> signInMethods) {
					if (getActivity() == null) return;
					
					// A null list is treated like no sign-in methods, which leads to account
					// creation.
					boolean hasPassword = signInMethods != null && signInMethods.contains("password");
					boolean hasGoogle = signInMethods != null && signInMethods.contains("google.com");
					
					getActivity().runOnUiThread(() -> {
						if (hasPassword) {
							// Password-authenticated account exists - show password sign-in dialog
							showPasswordLoginDialog(email);
						} else if (hasGoogle) {
							// Google-authenticated account exists - inform user
							showGoogleOnlyAccountDialog(email);
						} else {
							// No account exists - show account creation dialog
							showCreateAccountDialog(email);
						}
					});
				}
				
				@Override
				public void onFailed(String error) {
					if (getActivity() == null) return;
					
					getActivity().runOnUiThread(() -> {
						lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
							getString(R.string.error_checking_account) + ": " + error, 
							lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
					});
				}
			});
		});

		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}
	
	/**
	 * Show password login dialog for existing password-authenticated account
	 */
	private void showPasswordLoginDialog(String email) {
		// Forgot-password opens on top with the email from the first step, so it is not typed
		// again. No length check is made here.
		if (getActivity() == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sign_in);
		builder.setMessage(getString(R.string.enter_password_for, email));
		
		EditText passwordInput = new EditText(getActivity());
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHint(R.string.password);
		
		// Create layout with forgot password link
		android.widget.LinearLayout layout = new android.widget.LinearLayout(getActivity());
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 20);
		layout.addView(passwordInput);
		
		// Add "Forgot Password?" link
		TextView forgotPasswordLink = new TextView(getActivity());
		forgotPasswordLink.setText(R.string.forgot_password);
		forgotPasswordLink.setTextColor(getResources().getColor(R.color.blue_button_enabled));
		forgotPasswordLink.setPadding(0, 10, 0, 0);
		forgotPasswordLink.setTextSize(14);
		forgotPasswordLink.setClickable(true);
		forgotPasswordLink.setOnClickListener(v -> showForgotPasswordDialog(email));
		layout.addView(forgotPasswordLink);
		
		builder.setView(layout);
		
		builder.setPositiveButton(R.string.sign_in, (dialog, which) -> {
			// Trimmed the same way as at account creation, so the typed and stored passwords
			// match.
			String password = passwordInput.getText().toString().trim();
			
			if (TextUtils.isEmpty(password)) {
				NQToast.makeText(getActivity(), R.string.password_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			// Hide keyboard
			MainActivity.hideKeyboard(getActivity());
			
			// Proceed with sign-in
			proceedWithEmailSignIn(email, password);
		});
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}
	
	/**
	 * Show forgot password dialog and send reset email
	 */
	private void showForgotPasswordDialog(String email) {
		if (getActivity() == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.forgot_password);
		builder.setMessage(R.string.forgot_password_description);
		
		builder.setPositiveButton(R.string.send_reset_email, (dialog, which) -> {
			// Send password reset email
			FirebaseAuth auth = FirebaseAuth.getInstance();
			// The reply can come after the screen is gone, so its texts and toasts use the
			// activity taken now.
			final Activity activity = requireActivity();
			// Without an exception on failure, the generic reset-failed string is shown instead.
			auth.sendPasswordResetEmail(email)
				.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						NQToast.makeText(activity, 
							activity.getString(R.string.password_reset_email_sent, email), 
							NQToast.LENGTH_LONG).show();
					} else {
						String errorMessage = task.getException() != null ? 
							task.getException().getMessage() : 
							activity.getString(R.string.password_reset_failed);
						NQToast.makeText(activity, 
							errorMessage, 
							NQToast.LENGTH_LONG).show();
					}
				});
		});
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}
	
	/**
	 * Show account creation dialog with first name, last name, password, and confirm password
	 */
	private void showCreateAccountDialog(String email) {
		// Checks run in order: first name, last name, empty password, length, match. The first
		// failure stops with a toast.
		if (getActivity() == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.create_account);
		builder.setMessage(getString(R.string.create_account_for, email));
		
		// Create layout with form fields
		android.widget.LinearLayout layout = new android.widget.LinearLayout(getActivity());
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 20);
		
		// First name input
		EditText firstNameInput = new EditText(getActivity());
		firstNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		firstNameInput.setHint(R.string.first_name);
		layout.addView(firstNameInput);
		
		// Last name input
		EditText lastNameInput = new EditText(getActivity());
		lastNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameInput.setHint(R.string.last_name);
		layout.addView(lastNameInput);
		
		// Password input
		EditText passwordInput = new EditText(getActivity());
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHint(R.string.password);
		layout.addView(passwordInput);
		
		// Confirm password input
		EditText confirmPasswordInput = new EditText(getActivity());
		confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordInput.setHint(R.string.confirm_password);
		layout.addView(confirmPasswordInput);
		
		// Password requirements text
		TextView requirementsText = new TextView(getActivity());
		requirementsText.setText(R.string.password_requirements);
		requirementsText.setTextSize(12);
		requirementsText.setPadding(0, 10, 0, 0);
		layout.addView(requirementsText);
		
		builder.setView(layout);
		
		builder.setPositiveButton(R.string.create_account, (dialog, which) -> {
			// All four fields are trimmed, and so is the password at sign-in. Leading or trailing
			// spaces are never part of a stored password.
			String firstName = firstNameInput.getText().toString().trim();
			String lastName = lastNameInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			String confirmPassword = confirmPasswordInput.getText().toString().trim();
			
			// Validate inputs
			if (TextUtils.isEmpty(firstName)) {
				NQToast.makeText(getActivity(), R.string.first_name_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(lastName)) {
				NQToast.makeText(getActivity(), R.string.last_name_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(password)) {
				NQToast.makeText(getActivity(), R.string.password_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			// Six characters is the minimum Firebase accepts for email/password accounts. "abc12"
			// is stopped here instead of failing on the server.
			if (password.length() < 6) {
				NQToast.makeText(getActivity(), R.string.password_must_be_at_least_6, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			if (!password.equals(confirmPassword)) {
				NQToast.makeText(getActivity(), R.string.passwords_do_not_match, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			// Hide keyboard
			MainActivity.hideKeyboard(getActivity());
			
			// Create account with email, password, and names
			createAccountWithEmail(email, password, firstName, lastName);
		});
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}
	
	/**
	 * Show dialog for account that only has Google authentication
	 */
	private void showGoogleOnlyAccountDialog(String email) {
		if (getActivity() == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.account_exists);
		builder.setMessage(getString(R.string.account_exists_google_only, email));
		
		builder.setPositiveButton(R.string.sign_in_with_google, (dialog, which) -> {
			signInWithGoogle();
		});
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}
	
	/**
	 * Create new account with email, password, and names
	 */
	private void createAccountWithEmail(String email, String password, String firstName, String lastName) {
		// The display name is "first last", for example "Ann Lee".
		if (getActivity() == null) return;
		
		FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.createUserWithEmailAndPassword(email, password)
			.addOnCompleteListener(getActivity(), task -> {
				if (task.isSuccessful()) {
					FirebaseUser user = auth.getCurrentUser();
					if (user != null) {
						// Update user profile with display name
						String displayName = firstName + " " + lastName;
						com.google.firebase.auth.UserProfileChangeRequest profileUpdates = 
							new com.google.firebase.auth.UserProfileChangeRequest.Builder()
								.setDisplayName(displayName)
								.build();
						
						// The Firestore document is written only if the display-name update
						// succeeds. The toast and UI refresh below do not wait for either step.
						user.updateProfile(profileUpdates)
							.addOnCompleteListener(updateTask -> {
								if (updateTask.isSuccessful()) {
									// Save user data to Firestore
									saveUserDataToFirestore(user.getUid(), email, firstName, lastName);
								}
							});
					}
					
					// Shown as soon as the account exists, before the profile and Firestore writes
					// finish.
					NQToast.makeText(getActivity(), getString(R.string.account_created_welcome, email), NQToast.LENGTH_SHORT).show();
					
					if (getView() != null) {
						updateFirebaseAuthUI(getView());
					}
				} else {
					String errorMessage = task.getException() != null ? 
						task.getException().getMessage() : 
						getString(R.string.account_creation_failed);
					NQToast.makeText(getActivity(), errorMessage, NQToast.LENGTH_LONG).show();
				}
			});
	}
	
	/**
	 * Save user data (first name, last name, email) to Firestore
	 */
	private void saveUserDataToFirestore(String uid, String email, String firstName, String lastName) {
		// Both write outcomes are ignored; the user sees nothing either way.
		com.google.firebase.firestore.FirebaseFirestore db = com.google.firebase.firestore.FirebaseFirestore.getInstance();
		
		java.util.Map<String, Object> userData = new java.util.HashMap<>();
		userData.put("email", email);
		userData.put("firstName", firstName);
		userData.put("lastName", lastName);
		userData.put("displayName", firstName + " " + lastName);
		userData.put("createdAt", System.currentTimeMillis());
		
		// set() without merge options replaces the whole document. Every call rewrites all five
		// fields, including createdAt, for example when a Google user fills in the name dialog
		// later.
		db.collection("users")
			.document(uid)
			.set(userData)
			.addOnSuccessListener(aVoid -> {
				// User data saved successfully
			})
			.addOnFailureListener(e -> {
				// Failed to save user data, but don't show error to user
			});
	}

	/**
	 * Sign in with email and password
	 */
	private void signInWithEmail(String email, String password) {
		// Validate inputs first
		if (TextUtils.isEmpty(email)) {
			NQToast.makeText(getActivity(), R.string.email_required, NQToast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(password)) {
			NQToast.makeText(getActivity(), R.string.password_required, NQToast.LENGTH_SHORT).show();
			return;
		}

		// Same minimum as account creation: "abc12" (5 characters) is rejected before any network
		// call.
		if (password.length() < 6) {
			NQToast.makeText(getActivity(), R.string.password_must_be_at_least_6, NQToast.LENGTH_SHORT).show();
			return;
		}
		
		// Check network connectivity
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required, lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}

		// Hide keyboard
		MainActivity.hideKeyboard(getActivity());

		// Check if this email has multiple authentication methods
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		// Google linked without a password: offer Google sign-in and link this password
		// afterwards. Every other case, including a failed lookup, tries a direct email/password
		// sign-in.
		firebaseAuthManager.fetchSignInMethodsForEmail(email, new FirebaseAuthManager.FetchSignInMethodsCallback() {
			@Override
			public void onSuccess(java.util.List<String> signInMethods) {
				if (getActivity() == null) return;
				
				boolean hasGoogle = signInMethods != null && signInMethods.contains("google.com");
				boolean hasPassword = signInMethods != null && signInMethods.contains("password");
				
				if (hasGoogle && hasPassword) {
					// User has both Google and password - just sign in
					proceedWithEmailSignIn(email, password);
				} else if (hasGoogle && !hasPassword) {
					// User has Google only - offer to sign in with Google and link email
					getActivity().runOnUiThread(() -> {
						showLinkEmailToExistingGoogleAccountDialog(email, password);
					});
				} else {
					// User has password only or no account - proceed with sign-in
					proceedWithEmailSignIn(email, password);
				}
			}
			
			@Override
			public void onFailed(String error) {
				if (getActivity() == null) return;
				
				// If we can't check, just try to sign in
				proceedWithEmailSignIn(email, password);
			}
		});
	}
	
	/**
	 * Proceed with actual email sign-in
	 */
	private void proceedWithEmailSignIn(String email, String password) {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		// Listeners registered with an Activity are removed when that activity stops, so a late
		// result is not delivered.
		auth.signInWithEmailAndPassword(email, password)
			.addOnCompleteListener(getActivity(), task -> {
				if (task.isSuccessful()) {
					FirebaseUser user = auth.getCurrentUser();
					NQToast.makeText(getActivity(), getString(R.string.welcome, email), NQToast.LENGTH_SHORT).show();

					if (getView() != null)
						updateFirebaseAuthUI(getView());
				} else {
					// Sign in failed
					String errorMessage = task.getException() != null ? task.getException().getMessage() : getString(R.string.authentication_failed);
					NQToast.makeText(getActivity(), errorMessage, NQToast.LENGTH_LONG).show();
				}
			});
	}
	
	/**
	 * Show dialog explaining email account exists with Google authentication
	 * and inviting user to sign in with Google and link the email
	 */
	private void showLinkEmailToExistingGoogleAccountDialog(String email, String password) {
		if (getActivity() == null) return;
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.account_already_exists);
		builder.setMessage(getString(R.string.account_exists_link_email, email));
		// Not cancelable: the user must choose Google sign-in or Cancel.
		builder.setCancelable(false);
		
		builder.setPositiveButton(R.string.sign_in_with_google, (dialog, which) -> {
			// Initiate Google sign-in
			signInWithGoogleAndLinkEmail(email, password);
		});
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		
		builder.show();
	}
	
	/**
	 * Sign in with Google and then link the email/password account
	 */
	private void signInWithGoogleAndLinkEmail(String email, String password) {
		// Check network
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		// requestIdToken is needed for proceedWithGoogleSignIn to build a Firebase credential from
		// the account's ID token.
		com.google.android.gms.auth.api.signin.GoogleSignInOptions gso =
			new com.google.android.gms.auth.api.signin.GoogleSignInOptions.Builder(
				com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build();

		GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
		Intent signInIntent = googleSignInClient.getSignInIntent();
		
		// Store credentials for after successful Google sign-in
		pendingLinkEmail = email;
		// Stored before launching so proceedWithGoogleSignIn can link them once the Google result
		// comes back.
		pendingLinkPassword = password;
		
		googleSignInLauncher.launch(signInIntent);
	}
	
	/**
	 * Start Google Sign-In flow
	 */
	private void signInWithGoogle() {
		// Check network
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		GoogleSignInOptions gso =
			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build();

		GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
		Intent signInIntent = googleSignInClient.getSignInIntent();
		googleSignInLauncher.launch(signInIntent);
	}
	
	/**
	 * Authenticate with Firebase using Google account
	 */
	private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		// Without an email the provider lookup below cannot run, so the sign-in stops here.
		if (acct.getEmail() == null) {
			NQToast.makeText(getActivity(), R.string.google_sign_in_failed,
					NQToast.LENGTH_LONG).show();
			return;
		}
		
		String email = acct.getEmail();
		
		// Check if this Google account email already exists with email/password authentication
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		firebaseAuthManager.fetchSignInMethodsForEmail(email, new FirebaseAuthManager.FetchSignInMethodsCallback() {
			@Override
			public void onSuccess(java.util.List<String> signInMethods) {
				if (getActivity() == null) return;
				
				boolean hasGoogle = signInMethods != null && signInMethods.contains("google.com");
				boolean hasPassword = signInMethods != null && signInMethods.contains("password");
				
				// Both providers, or neither: plain Google sign-in. Password without Google: ask
				// for the password so Google can be linked to that account. If the lookup itself
				// fails, Google sign-in goes ahead anyway.
				if (hasGoogle && hasPassword) {
					// User already has both Google and password - just sign in
					proceedWithGoogleSignIn(acct.getIdToken());
				} else if (hasPassword && !hasGoogle) {
					// User has password but not Google - offer to link accounts
					getActivity().runOnUiThread(() -> {
						showLinkGoogleToExistingAccountDialog(email, acct.getIdToken());
					});
				} else {
					// New user or new Google account - proceed with sign-in
					proceedWithGoogleSignIn(acct.getIdToken());
				}
			}
			
			@Override
			public void onFailed(String error) {
				if (getActivity() == null) return;
				
				// If we can't check, just proceed with sign-in
				proceedWithGoogleSignIn(acct.getIdToken());
			}
		});
	}
	
	/**
	 * Proceed with Google Sign-In (after checking status)
	 */
	private void proceedWithGoogleSignIn(String idToken) {
		// A Google credential built from the ID token alone; the access token is passed as null.
		AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
		FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.signInWithCredential(credential)
				.addOnCompleteListener(getActivity(), task -> {
					if (task.isSuccessful()) {
						FirebaseUser user = auth.getCurrentUser();
						NQToast.makeText(getActivity(),
								getString(R.string.welcome, user != null ? user.getEmail() : ""),
								NQToast.LENGTH_SHORT).show();

						// After the auth UI refresh, a pending email/password link takes priority.
						// The name prompt runs only when nothing is pending.
						if (getView() != null)
							updateFirebaseAuthUI(getView());
						
						// Check if we need to link a different email/password
						if (pendingLinkEmail != null && pendingLinkPassword != null) {
							// Link email/password to the Google account
							linkEmailPasswordAfterGoogleSignIn(pendingLinkEmail, pendingLinkPassword);
							// Clear pending credentials after use
							pendingLinkEmail = null;
							// Both fields are cleared as soon as the link request starts, whether
							// or not the link then succeeds, so a failed link is not retried on
							// the next Google sign-in.
							pendingLinkPassword = null;
						} else {
							// Prompt for first name and last name if fields are empty
							requestFirstLastNameForGoogleSignIn();
						}
					} else {
						// Sign in failed
						String errorMessage = task.getException() != null ? task.getException().getMessage() :
								getString(R.string.google_authentication_failed);
						NQToast.makeText(getActivity(), errorMessage, NQToast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Link email/password credentials after successful Google sign-in
	 */
	private void linkEmailPasswordAfterGoogleSignIn(String email, String password) {
		// No-op when the manager instance is missing.
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return;
		
		firebaseAuthManager.linkEmailPassword(email, password, 
			new FirebaseAuthManager.LinkEmailPasswordCallback() {
				@Override
				public void onLinkSuccess() {
					if (getActivity() != null) {
						NQToast.makeText(getActivity(), 
							R.string.email_password_linked_successfully, 
							NQToast.LENGTH_LONG).show();
						if (getView() != null) {
							updateFirebaseAuthUI(getView());
						}
					}
				}
				
				@Override
				public void onLinkFailed(String error) {
					if (getActivity() != null) {
						NQToast.makeText(getActivity(), 
							getString(R.string.email_password_link_failed) + ": " + error, 
							NQToast.LENGTH_LONG).show();
					}
				}
			});
	}
	
	/**
	 * Request first and last name for Google Sign-In users if not provided
	 */
	private void requestFirstLastNameForGoogleSignIn() {
		// Needs a signed-in user with an email; the email is written into the Firestore document.
		if (getActivity() == null) return;
		
		com.google.firebase.auth.FirebaseAuth auth = com.google.firebase.auth.FirebaseAuth.getInstance();
		com.google.firebase.auth.FirebaseUser user = auth.getCurrentUser();
		
		if (user == null || user.getEmail() == null) return;
		
		String email = user.getEmail();
		String uid = user.getUid();
		
		// Check if user document exists in Firestore and has first/last name
		com.google.firebase.firestore.FirebaseFirestore db = com.google.firebase.firestore.FirebaseFirestore.getInstance();
		db.collection("users").document(uid).get()
			.addOnSuccessListener(documentSnapshot -> {
				if (getActivity() == null) return;
				
				boolean needsName = false;
				
				// The name dialog opens when the document is missing, when either name is null or
				// empty, and also when the read fails.
				if (!documentSnapshot.exists()) {
					needsName = true;
				} else {
					String firstName = documentSnapshot.getString("firstName");
					String lastName = documentSnapshot.getString("lastName");
					
					if (firstName == null || firstName.isEmpty() || lastName == null || lastName.isEmpty()) {
						needsName = true;
					}
				}
				
				if (needsName) {
					showNameCollectionDialog(email);
				}
			})
			.addOnFailureListener(e -> {
				if (getActivity() != null) {
					showNameCollectionDialog(email);
				}
			});
	}
	
	/**
	 * Show dialog to collect first and last name for Google Sign-In users
	 */
	private void showNameCollectionDialog(String email) {
		if (getActivity() == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.complete_profile);
		builder.setMessage(R.string.please_enter_your_name);
		
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 20);
		
		EditText firstNameInput = new EditText(getActivity());
		firstNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		firstNameInput.setHint(R.string.first_name);
		layout.addView(firstNameInput);
		
		EditText lastNameInput = new EditText(getActivity());
		lastNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameInput.setHint(R.string.last_name);
		layout.addView(lastNameInput);
		
		builder.setView(layout);
		builder.setPositiveButton(R.string.continue_text, (dialog, which) -> {
			// This will be overridden below to prevent auto-dismiss
		});
		
		builder.setNegativeButton(R.string.skip, (dialog, which) -> dialog.dismiss());
		builder.setCancelable(true);
		
		AlertDialog dialog = builder.create();
		// The positive listener is replaced on the button after show(), because getButton returns
		// null before the dialog is shown. The replacement keeps the dialog open when a name is
		// missing; Skip still closes it normally.
		dialog.show();
		
		// Override positive button to prevent auto-dismiss
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			String firstName = firstNameInput.getText().toString().trim();
			String lastName = lastNameInput.getText().toString().trim();
			
			if (firstName.isEmpty()) {
				NQToast.makeText(getActivity(), R.string.first_name_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			if (lastName.isEmpty()) {
				NQToast.makeText(getActivity(), R.string.last_name_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			// Dismissed only after both names pass validation.
			dialog.dismiss();
			
			// Update user profile with display name
			com.google.firebase.auth.FirebaseAuth auth = com.google.firebase.auth.FirebaseAuth.getInstance();
			com.google.firebase.auth.FirebaseUser user = auth.getCurrentUser();
			
			if (user != null) {
				String displayName = firstName + " " + lastName;
				com.google.firebase.auth.UserProfileChangeRequest profileUpdates = 
					new com.google.firebase.auth.UserProfileChangeRequest.Builder()
						.setDisplayName(displayName)
						.build();
				
				user.updateProfile(profileUpdates)
					.addOnCompleteListener(task -> {
						if (task.isSuccessful()) {
							// Save user data to Firestore
							saveUserDataToFirestore(user.getUid(), email, firstName, lastName);
							
							if (getActivity() != null) {
								NQToast.makeText(getActivity(), R.string.profile_updated_successfully, NQToast.LENGTH_SHORT).show();
								
								// Update UI to show full name
								if (getView() != null) {
									updateFirebaseAuthUI(getView());
								}
							}
						}
					});
			}
		});
	}
	
	/**
	 * Show dialog to link Google account to existing email/password account
	 */
	private void showLinkGoogleToExistingAccountDialog(String email, String idToken) {
		if (getActivity() == null) return;
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.account_already_exists);
		builder.setMessage(getString(R.string.account_exists_link_google, email));
		// Not cancelable, and the password is required before anything is sent.
		builder.setCancelable(false);
		
		// Create password input field
		android.widget.EditText passwordInput = new android.widget.EditText(getActivity());
		passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | 
		                          android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHint(R.string.password);
		builder.setView(passwordInput);
		
		builder.setPositiveButton(R.string.link_accounts, (dialog, which) -> {
			String password = passwordInput.getText().toString().trim();
			if (password.isEmpty()) {
				NQToast.makeText(getActivity(), R.string.password_required, NQToast.LENGTH_SHORT).show();
				return;
			}
			
			// Sign in with email/password first
			FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
					.addOnCompleteListener(getActivity(), task -> {
						// Signs in with the password first so the Google credential is linked to
						// that existing user. If linking then fails, the user stays signed in with
						// email/password only.
						if (task.isSuccessful()) {
							// Email/password sign-in successful, now link Google
							AuthCredential googleCredential = GoogleAuthProvider.getCredential(idToken, null);
							FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
							
							firebaseAuthManager.linkWithCredential(googleCredential, 
									new FirebaseAuthManager.LinkCredentialCallback() {
								@Override
								public void onLinkSuccess() {
									if (getActivity() != null) {
										NQToast.makeText(getActivity(), 
												R.string.accounts_linked_successfully, 
												NQToast.LENGTH_LONG).show();
										if (getView() != null) {
											updateFirebaseAuthUI(getView());
										}
									}
								}
								
								@Override
								public void onLinkFailed(String error) {
									if (getActivity() != null) {
										NQToast.makeText(getActivity(), 
												getString(R.string.account_linking_failed) + ": " + error, 
												NQToast.LENGTH_LONG).show();
									}
								}
							});
						} else {
							String errorMessage = task.getException() != null ? task.getException().getMessage() :
									getString(R.string.authentication_failed);
							NQToast.makeText(getActivity(), 
									getString(R.string.sign_in_failed) + ": " + errorMessage, 
									NQToast.LENGTH_LONG).show();
						}
					});
		});
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}
	
	/**
	 * Update Firebase authentication UI based on current login state
	 */
	public void updateFirebaseAuthUI(View view) {
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return;
		
		// Both layouts must exist in the given view; they are dereferenced without null checks.
		boolean isSignedIn = firebaseAuthManager.isUserSignedInWithCredentials();
		View signedOutLayout = view.findViewById(R.id.firebase_signed_out_layout);						   
		View signedInLayout = view.findViewById(R.id.firebase_signed_in_layout);
		
		if (isSignedIn) {
			// User is signed in with Firebase
			signedOutLayout.setVisibility(View.GONE);
			signedInLayout.setVisibility(View.VISIBLE);
			
			// Update user info display
			String userEmail = firebaseAuthManager.getUserEmail();
			TextView userInfo = view.findViewById(R.id.txt_firebase_user_info);
			userInfo.setText(getString(R.string.signed_in_as, userEmail));
			
			// Update full name display if available
			TextView fullNameView = view.findViewById(R.id.txt_user_full_name);
			// The auth profile name is used first. The Firestore lookup runs only when it is null
			// or empty.
			String fullName = firebaseAuthManager.getUserName();
			if (fullNameView != null) {
				if (fullName != null && !fullName.isEmpty()) {
					fullNameView.setText(fullName);
					fullNameView.setVisibility(View.VISIBLE);
				} else {
					// If no display name, try to fetch from Firestore
					fetchAndDisplayUserName(fullNameView);
				}
			}
			// Update linked providers display
			updateLinkedProvidersUI(view, firebaseAuthManager);
		} else {
			// User is not signed with Firebase
			signedOutLayout.setVisibility(View.VISIBLE);
			signedInLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetch and display user's first and last name from Firestore
	 */
	private void fetchAndDisplayUserName(TextView fullNameView) {
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return;
		
		com.google.firebase.auth.FirebaseUser user = firebaseAuthManager.getCurrentUser();
		if (user == null) return;
		
		String uid = user.getUid();
		com.google.firebase.firestore.FirebaseFirestore db = com.google.firebase.firestore.FirebaseFirestore.getInstance();
		
		// Asynchronous: fullNameView is captured and updated when the read completes. It is shown
		// only when both first and last name are non-empty.
		db.collection("users").document(uid).get()
			.addOnSuccessListener(documentSnapshot -> {
				if (getActivity() == null) return;
				
				if (documentSnapshot.exists()) {
					String firstName = documentSnapshot.getString("firstName");
					String lastName = documentSnapshot.getString("lastName");
					
					if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
						String fullName = firstName + " " + lastName;
						fullNameView.setText(fullName);
						fullNameView.setVisibility(View.VISIBLE);
					} else {
						// No name data, hide the view
						fullNameView.setVisibility(View.GONE);
					}
				} else {
					// Document doesn't exist, hide the view
					fullNameView.setVisibility(View.GONE);
				}
			})
			.addOnFailureListener(e -> {
				// Failed to fetch, just hide the view
				fullNameView.setVisibility(View.GONE);
			});
	}
	
	/**
	 * Update the display of linked authentication methods
	 */
	private void updateLinkedProvidersUI(View view, FirebaseAuthManager firebaseAuthManager) {
		TextView linkedProvidersText = view.findViewById(R.id.txt_linked_providers);
		if (linkedProvidersText == null) return;
		
		// Example: ["google.com", "password"] gives "<linked label>: <google>, <email_password>".
		// Any other provider id is shown as-is.
		java.util.List<String> linkedProviders = firebaseAuthManager.getLinkedProviders();
		
		if (linkedProviders == null || linkedProviders.isEmpty()) {
			linkedProvidersText.setVisibility(View.GONE);
			return;
		}
		
		// Build the text showing linked methods
		StringBuilder providersText = new StringBuilder();
		providersText.append(getString(R.string.linked_sign_in_methods)).append(": ");
		
		// A separator follows every item except the last, so a single provider shows no trailing
		// comma.
		for (int i = 0; i < linkedProviders.size(); i++) {
			String providerId = linkedProviders.get(i);
			
			if ("google.com".equals(providerId)) {
				providersText.append(getString(R.string.google));
			} else if ("password".equals(providerId)) {
				providersText.append(getString(R.string.email_password));
			} else {
				providersText.append(providerId);
			}
			
			// Add comma separator except for last item
			if (i < linkedProviders.size() - 1) {
				providersText.append(", ");
			}
		}
		
		linkedProvidersText.setText(providersText.toString());
		linkedProvidersText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		// The auth listener and broadcast receiver live from onResume to onPause. The service
		// binding is only released in onDestroyView.
		super.onResume();
		// Update UI when user returns to this fragment
		if (getView() != null) {
			updateFirebaseAuthUI(getView());
		}
		
		// Register for Firebase auth state changes
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager != null) {
			firebaseAuthManager.addAuthStateListener(this);
		}
		
		// Setup data transfer components
		setupDataTransferReceiver();
		// Guarded by isServiceBound, which becomes true only once onServiceConnected runs.
		bindToDataTransferService();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Unregister from Firebase auth state changes
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager != null) {
			firebaseAuthManager.removeAuthStateListener(this);
		}
		
		// Clean up data transfer components
		cleanupDataTransferReceiver();
	}
	
	// AuthStateListener implementation
	@Override
	public void onUserSignedIn(FirebaseUser user) {
		// Called when user signs in
		if (getActivity() != null) {
			// Post the UI update on the main thread after a short delay
			new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
				// Runs 500 ms after the sign-in callback on the main looper. If the view is gone
				// by then, the pending-transfer flag is left set.
				if (getView() != null) {
					updateFirebaseAuthUI(getView());
					updateAuthenticationBasedUI();

					// Check if we were waiting for auth and now it's resolved
					if (waitingForWeTrekAuthForTransfer) {
						waitingForWeTrekAuthForTransfer = false;
						// Now proceed with data transfer after successful authentication
						showBeforeTransferDialog();
					}
				}
			}, 500);
		}
	}
	
	@Override
	public void onUserSignedOut() {
		// Called when user signs out
		if (getActivity() != null) {
			// Sign-out and error updates are posted to the UI thread without the delay used on
			// sign-in.
			getActivity().runOnUiThread(() -> {
				if (getView() != null) {
					updateFirebaseAuthUI(getView());
					updateAuthenticationBasedUI();
				}
			});
		}
	}
	
	@Override
	public void onAuthError(String error) {
		// Called when authentication error occurs
		if (getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				if (getView() != null) {
					updateFirebaseAuthUI(getView());
					updateAuthenticationBasedUI();
				}
			});
		}
	}
	
	/**
	 * Helper method to set visibility of a view
	 */
	private void setVisiblityWeTrek(View view, int visibility) {
		view.setVisibility(visibility);
	}
	
	/**
	 * Check if current user is an anonymous user with Firebase
	 * @return true if user is signed in anonymously with Firebase
	 */
	private boolean isFirebaseAnonymousUser() {
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		return firebaseAuthManager != null && firebaseAuthManager.isAnonymousUser();
	}
	
	/**
	 * Check if current user is signed in with Firebase credentials (Google or Email)
	 * @return true if user is signed in with Google or Email
	 */
	private boolean isFirebaseCredentialsUser() {
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return false;
		
		String authType = firebaseAuthManager.getAuthType();
		// These are the auth-type strings from FirebaseAuthManager ("google", "email"). They are
		// not the provider ids ("google.com", "password") that other checks in this class use.
		return "google".equals(authType) || "email".equals(authType);
	}
	
	/**
	 * Get formatted user info for display
	 * @return user email or display name
	 */
	private String getFirebaseUserInfo() {
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null || !firebaseAuthManager.isUserSignedInWithCredentials()) {
			return "";
		}
		
		String email = firebaseAuthManager.getUserEmail();
		String displayName = firebaseAuthManager.getUserName();
		
		if (!displayName.isEmpty()) {
			return displayName + " (" + email + ")";
		} else {
			return email;
		}
	}
	
	private void updateAuthenticationBasedUI() {

	}
	
	/**
	 * Start the data transfer service
	 */
	private void startDataTransferService() {
		if (getActivity() == null) return;
		
		Intent serviceIntent = new Intent(getActivity(), DataTransferService.class);
		// The "start_transfer" action is what the service receives. Binding afterwards gives
		// handleDataTransfer the reference it needs to detect a running transfer.
		serviceIntent.setAction("start_transfer");
		getActivity().startService(serviceIntent);
		
		// Show progress section
		showTransferProgress(true);
		
		// Try to bind to service to get reference
		bindToDataTransferService();
	}
	
	/**
	 * Handle transfer button click - show beforeTransfer dialog or proceed with transfer
	 */
	private void handleTransferButtonClick() {
		// With no manager instance, the sign-in check is skipped and the transfer dialog opens
		// directly. The flag is set before the login dialog so onUserSignedIn can resume the
		// transfer.
		if (getActivity() == null) return;
		
		// Check if user is signed in to WeTrek
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		
		// If user not signed in to WeTrek, require authentication first
		if (firebaseAuthManager != null && !firebaseAuthManager.isUserSignedInWithCredentials()) {
			// Set flag to track that we're waiting for authentication
			waitingForWeTrekAuthForTransfer = true;
			// Show the login dialog
			firebaseAuthManager.showLoginDialog(getActivity());
			return;
		}
		
		// User is authenticated, proceed with data transfer
		showBeforeTransferDialog();
	}
	
	/**
	 * Show the beforeTransfer dialog and handle transfer confirmation
	 */
	private void showBeforeTransferDialog() {
		if (getActivity() == null) return;
		
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			NQToast.makeText(getActivity().getApplicationContext(), R.string.network_required, NQToast.LENGTH_LONG).show();
			return;
		}
		
		showBeforeTransferDialogWithCounts(0, 0);
	}
	
	/**
	 * Show beforeTransfer dialog with specific data counts
	 */
	private void showBeforeTransferDialogWithCounts(int routesCount, int poisCount) {
		if (getActivity() == null) return;
		
		// Both counts 0 shows the no-data dialog instead. Confirming in DialogBeforeTransfer leads
		// to handleDataTransfer.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Check if there's any data to transfer
				if (routesCount == 0 && poisCount == 0) {
					// Show "No data to transfer" dialog
					showNoDataDialog();
					return;
				}
				
				DialogBeforeTransfer dialog = new DialogBeforeTransfer(
					getActivity(),
					routesCount,
					poisCount
				);
				
				dialog.setOnTransferDataListener(new DialogBeforeTransfer.OnTransferDataListener() {
					@Override
					public void onTransferData() {
						// User confirmed transfer, start the service
						handleDataTransfer();
					}
				});
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Show "No data to transfer" dialog with Retry and Cancel options
	 */
	private void showNoDataDialog() {
		if (getActivity() == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.transfer_no_data_title);
		builder.setMessage(R.string.transfer_no_data_message);
		
		// Retry runs the network check and count again.
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Re-check and potentially show the beforeTransfer dialog again
				showBeforeTransferDialog();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Show afterTransfer dialog - simple version
	 */
	private void showAfterTransferDialog(boolean success) {
		if (getActivity() == null) return;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogAfterTransfer dialog = new DialogAfterTransfer(getActivity(), success);
				dialog.show();
			}
		});
	}
	
	/**
	 * Show afterTransfer dialog with detailed statistics
	 */
	private void showAfterTransferDialog(boolean success, String message,
	                                      int uploadedTracks, int uploadedPois,
	                                      int skippedTracks, int skippedPois,
	                                      int failedTracks, int failedPois) {
		if (getActivity() == null) return;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogAfterTransfer dialog = new DialogAfterTransfer(
					getActivity(),
					success,
					message,
					uploadedTracks,
					uploadedPois,
					skippedTracks,
					skippedPois,
					failedTracks,
					failedPois
				);
				dialog.show();
			}
		});
	}
	
	/**
	 * Handle the confirmed transfer: show a running transfer, request notification permission, or start the service
	 */
	private void handleDataTransfer() {
		// Order: reattach to a transfer that is already running, then ask for notification
		// permission on Android 13+, then start the service.
		if (getActivity() == null) return;
		
		// If service already running, just show progress
		if (isServiceBound && dataTransferService != null && dataTransferService.isTransferRunning()) {
			showTransferProgress(true);
			// The service reports only a status here, so current and total are passed as 0.
			updateTransferProgress(dataTransferService.getCurrentStatus(), 0, 0);
			return;
		}
		
		// Check if notifications are enabled (Android 13+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). Older
			// versions skip straight to starting the service.
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				// Request notification permission
				notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
				return;
			}
		}
		
		// Start the service
		startDataTransferService();
	}
	
	/**
	 * Try to bind to the data transfer service to get progress updates
	 */
	private void bindToDataTransferService() {
		if (!isServiceBound && getActivity() != null) {
			Intent intent = new Intent(getActivity(), DataTransferService.class);
			// BIND_AUTO_CREATE creates the service if it is not running. The reference arrives
			// later, in onServiceConnected.
			getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Unbind from the data transfer service
	 */
	private void unbindFromDataTransferService() {
		// Unbinds only after a completed connection. A bind that never connected is not released
		// here.
		if (isServiceBound && getActivity() != null) {
			getActivity().unbindService(serviceConnection);
			isServiceBound = false;
			dataTransferService = null;
		}
	}
	
	/**
	 * Service connection for binding to DataTransferService
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast assumes the service runs in this process and returns its
			// DataTransferBinder.
			DataTransferService.DataTransferBinder binder = (DataTransferService.DataTransferBinder) service;
			dataTransferService = binder.getService();
			isServiceBound = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the service's process dies. The binding itself stays registered.
			dataTransferService = null;
			isServiceBound = false;

		}
	};
	
	/**
	 * Setup broadcast receiver for data transfer progress and completion
	 */
	private void setupDataTransferReceiver() {
		// Registered once per resume. The null check stops a second registration while one is
		// active; cleanupDataTransferReceiver clears the field so the next onResume can register
		// again.
		if (dataTransferReceiver == null && getActivity() != null) {
			dataTransferReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					
					if ("lanmelia.ignrando.DATA_TRANSFER_PROGRESS".equals(action)) {
						// Handle progress update
						String statusName = intent.getStringExtra("extra_status");
						int current = intent.getIntExtra("extra_current", 0);
						int total = intent.getIntExtra("extra_total", 0);
						
						try {
							// A status name that matches no TransferStatus constant throws
							// IllegalArgumentException, and that progress update is dropped.
							DataTransferManager.TransferStatus status =
								DataTransferManager.TransferStatus.valueOf(statusName);
							updateTransferProgress(status, current, total);
						} catch (IllegalArgumentException e) {
						}
						
					} else if ("lanmelia.ignrando.DATA_TRANSFER_COMPLETED".equals(action)) {
						// Handle transfer completion
						final boolean success = intent.getBooleanExtra("extra_success", false);
						// Missing extras fall back to null, false or 0, so a bare completion
						// intent reads as a failed transfer with no counts.
						final String message = intent.getStringExtra("extra_message");
						final int uploadedTracks = intent.getIntExtra("extra_uploaded_tracks", 0);
						final int uploadedPois = intent.getIntExtra("extra_uploaded_pois", 0);
						final int skippedTracks = intent.getIntExtra("extra_skipped_tracks", 0);
						final int skippedPois = intent.getIntExtra("extra_skipped_pois", 0);
						final int failedTracks = intent.getIntExtra("extra_failed_tracks", 0);
						final int failedPois = intent.getIntExtra("extra_failed_pois", 0);

						// Transfer completed - process on UI thread
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only do recovery work if transfer was successful
									if (success) {
										// Refresh lists
										if (fragmentIGNTracks.getInstance() != null) {
											lanmelia.ignrando.fragments.fragmentIGNTracks.reloadData();
										}
										if (fragmentIGNPoints.getInstance() != null) {
											lanmelia.ignrando.fragments.fragmentIGNPoints.reloadData();
										}

										// Save last transfer date only if something was actually done
										if (uploadedTracks > 0 || uploadedPois > 0 || skippedTracks > 0 || skippedPois > 0) {
											// Saved only on success with at least one track or POI
											// uploaded or skipped. For example, 0 uploaded and 3
											// skipped still saves; failures alone do not.
											saveLastTransferDate();
										}
									}

									// Hide progress UI after a short delay
									new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {
											// Runs 1000 ms after the completion broadcast. The
											// progress area is hidden before the summary dialog
											// opens.
											showTransferProgress(false);

											// Show detailed afterTransfer dialog with statistics
											showAfterTransferDialog(success, message,
												uploadedTracks, uploadedPois,
												skippedTracks, skippedPois,
												failedTracks, failedPois);
										}
									}, 1000);
								}
							});
						}
					}
				}
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("lanmelia.ignrando.DATA_TRANSFER_PROGRESS");
			filter.addAction("lanmelia.ignrando.DATA_TRANSFER_COMPLETED");
			// Local broadcasts stay inside this app's process.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataTransferReceiver, filter);
		}
	}
	
	/**
	 * Cleanup broadcast receiver
	 */
	private void cleanupDataTransferReceiver() {
		if (dataTransferReceiver != null && getActivity() != null) {
			try {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataTransferReceiver);
			} catch (IllegalArgumentException e) {
				// Receiver was already unregistered
			}
			// The field is cleared only when an activity was available to unregister with.
			dataTransferReceiver = null;
		}
	}

	/**
	 * Initialize the notification permission launcher
	 */
	private void initializeNotificationPermissionLauncher() {
		// registerForActivityResult must run before the fragment is STARTED. Calling this from
		// onCreateView meets that; a later call would throw.
		notificationPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			new ActivityResultCallback<Boolean>() {
				@Override
				public void onActivityResult(Boolean isGranted) {
					// Granted or denied, the transfer starts. Refusing notifications never blocks
					// it; only the toast differs.
					if (isGranted) {
						// Permission granted, start data transfer
						NQToast.makeText(getActivity(), 
							"Notifications enabled! Starting data transfer.", 
							NQToast.LENGTH_SHORT).show();
						startDataTransferService();
					} else {
						// Permission denied, still proceed with transfer but show warning
						NQToast.makeText(getActivity(), 
							"Data transfer will run without notifications. You can enable them in Settings.", 
							NQToast.LENGTH_LONG).show();
						startDataTransferService();
					}
				}
			}
		);
	}

	private void initSharingLocation() {

	}

	
	public void updateUI() {

	}
	
	
	private void setSharingStatus() {

	}
	
	
	private void updateCollapsedUserInfo() {

	}

	private void initializeTransferProgressControls(View view) {

	}
	
	private void showTransferProgress(boolean show) {

	}
	
	private void updateTransferProgress(DataTransferManager.TransferStatus status, int current, int total) {

	}
	
	/**
	 * Save the current date/time as the last transfer date
	 */
	private void saveLastTransferDate() {
		if (getActivity() == null) return;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as epoch milliseconds in the default preferences; apply() writes asynchronously.
		editor.putLong(PREF_LAST_TRANSFER_DATE, System.currentTimeMillis());
		editor.apply();
		
		// Update the manual transfer details display
		updateLastTransferDateDisplay();
	}
	
	private void updateLastTransferDateDisplay() {

	}

	private void handleZipFileSelected(Uri zipUri) {
		// Nothing is imported until the user confirms.
		if (getActivity() == null) return;
		
		// Show confirmation dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Import from ZIP");
		builder.setMessage("This will import tracks and POIs from the selected ZIP file to your WeTrek account. Do you want to continue?");
		
		builder.setPositiveButton("Import", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startZipImport(zipUri);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Start the ZIP import process
	 */
	private void startZipImport(Uri zipUri) {
		if (getActivity() == null) return;
		
		// Show progress dialog
		final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(getActivity());
		progressDialog.setTitle("Importing from ZIP");
		progressDialog.setMessage("Reading ZIP file...");
		progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable: the dialog closes only when onImportCompleted runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// Start import
		ZipImportManager.importFromZip(getActivity(), zipUri, new ZipImportManager.ImportCallback() {
			@Override
			public void onImportProgress(final ZipImportManager.ImportStatus status, final int current, final int total) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String statusText = getImportStatusText(status);
							progressDialog.setMessage(statusText);
							
							if (total > 0) {
								// Integer percentage: 3 of 8 gives 300 / 8 = 37. A total of 0
								// switches the bar to indeterminate instead of dividing.
								int percentage = (current * 100) / total;
								progressDialog.setProgress(percentage);
							} else {
								progressDialog.setIndeterminate(true);
							}
						}
					});
				}
			}
			
			@Override
			public void onImportCompleted(final boolean success, final String message, final ZipImportManager.ImportStatistics statistics) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							
							// Show result dialog
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(success ? "Import Completed" : "Import Failed");
							
							String resultMessage = String.format(
								"Tracks: %d uploaded, %d skipped, %d failed\nPOIs: %d uploaded, %d skipped, %d failed",
								statistics.uploadedTracks, statistics.skippedTracks, statistics.failedTracks,
								statistics.uploadedPois, statistics.skippedPois, statistics.failedPois
							);
							
							builder.setMessage(resultMessage);
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Refresh UI if needed
									if (success && (statistics.uploadedTracks > 0 || statistics.uploadedPois > 0)) {
										// Refresh tracks and POIs lists
										if (fragmentIGNTracks.getInstance() != null) {
											lanmelia.ignrando.fragments.fragmentIGNTracks.reloadData();
										}
										if (fragmentIGNPoints.getInstance() != null) {
											lanmelia.ignrando.fragments.fragmentIGNPoints.reloadData();
										}
									}
								}
							});
							builder.show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Get user-friendly status text for import progress
	 */
	private String getImportStatusText(ZipImportManager.ImportStatus status) {
		// Any status not listed falls back to a generic text.
		switch (status) {
			case STARTED:
				return "Starting import...";
			case READING_ZIP:
				return "Reading ZIP file...";
			case PARSING_DATA:
				return "Parsing data...";
			case UPLOADING:
				return "Uploading to WeTrek...";
			case COMPLETED_OK:
				return "Import completed successfully";
			case COMPLETED_ERRORS:
				return "Import completed with errors";
			default:
				return "Processing...";
		}
	}

	/**
	 * Handle change password click from Manage My Account dialog
	 */
	private void handleChangePasswordClick() {
		if (getActivity() == null) return;
		
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return;
		
		// Check authentication provider
		String authType = firebaseAuthManager.getAuthType();
		// Uses the auth type, not linked providers. A Google account with a linked password is
		// blocked only if getAuthType reports "google".
		if ("google".equals(authType)) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.google_user_cannot_change_password,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		// Check network connectivity
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required_for_password_change,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		// Show reauthentication dialog first
		DialogReauthenticate reauthDialog = DialogReauthenticate.newInstance(
				getString(R.string.reauthentication_required_recent));
		// Only a successful reauthentication opens the password dialog. Failure shows a toast and
		// cancelling does nothing.
		reauthDialog.setReauthCallback(new DialogReauthenticate.ReauthCallback() {
			@Override
			public void onReauthSuccess() {
				// User successfully reauthenticated, now show change password dialog
				showChangePasswordDialog();
			}
			
			@Override
			public void onReauthFailed(String error) {
				// Failed to reauthenticate
				lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
					getString(R.string.reauthentication_failed) + ": " + error, 
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			}
			
			@Override
			public void onReauthCancelled() {
				// User cancelled reauthentication, do nothing
			}
		});
		
		// Reauthentication comes first because Firebase rejects password and email changes without
		// a recent sign-in.
		reauthDialog.show(getActivity().getSupportFragmentManager(), "reauth");
	}
	
	/**
	 * Show the change password dialog after successful reauthentication
	 */
	private void showChangePasswordDialog() {
		if (getActivity() == null) return;
		
		DialogChangePassword dialog = DialogChangePassword.newInstance();
		dialog.setChangePasswordCallback(new DialogChangePassword.ChangePasswordCallback() {
			@Override
			public void onPasswordChangeSuccess() {
				if (getActivity() != null) {
					lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
						R.string.password_change_success, 
						lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onPasswordChangeFailed(String error) {
				if (getActivity() != null) {
					String errorMessage = getString(R.string.password_change_failed, error);
					lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
						errorMessage, 
						lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onPasswordChangeCancelled() {
				// User cancelled password change, do nothing
			}
		});
		
		dialog.show(getActivity().getSupportFragmentManager(), "change_password");
	}

	/**
	 * Handle change email click from Manage My Account dialog
	 */
	private void handleChangeEmailClick() {
		if (getActivity() == null) return;
		
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		if (firebaseAuthManager == null) return;
		
		// Check authentication provider
		String authType = firebaseAuthManager.getAuthType();
		if ("google".equals(authType)) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.google_user_cannot_change_email,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		// Check network connectivity
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required_for_email_change,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		// Show reauthentication dialog first
		DialogReauthenticate reauthDialog = DialogReauthenticate.newInstance(
				getString(R.string.reauthentication_required_recent));
		// Same gate as the password change: a recent sign-in is required before the email dialog
		// opens.
		reauthDialog.setReauthCallback(new DialogReauthenticate.ReauthCallback() {
			@Override
			public void onReauthSuccess() {
				// User successfully reauthenticated, now show change email dialog
				showChangeEmailDialog();
			}
			
			@Override
			public void onReauthFailed(String error) {
				// Failed to reauthenticate
				lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
					getString(R.string.reauthentication_failed) + ": " + error, 
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			}
			
			@Override
			public void onReauthCancelled() {
				// User cancelled reauthentication, do nothing
			}
		});
		
		reauthDialog.show(getActivity().getSupportFragmentManager(), "reauth");
	}
	
	/**
	 * Show the change email dialog after successful reauthentication
	 */
	private void showChangeEmailDialog() {
		if (getActivity() == null) return;
		
		DialogChangeEmail dialog = DialogChangeEmail.newInstance();
		dialog.setChangeEmailCallback(new DialogChangeEmail.ChangeEmailCallback() {
			@Override
			public void onEmailChangeSuccess(String newEmail) {
				if (getActivity() != null) {
					String successMessage = getString(R.string.email_change_success, newEmail);
					lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
						successMessage, 
						lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
					
					// Update UI to reflect the new email
					if (getView() != null) {
						updateFirebaseAuthUI(getView());
					}
				}
			}
			
			@Override
			public void onEmailChangeFailed(String error) {
				if (getActivity() != null) {
					String errorMessage = getString(R.string.email_change_failed, error);
					lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
						errorMessage, 
						lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onEmailChangeCancelled() {
				// User cancelled email change, do nothing
			}
		});
		
		dialog.show(getActivity().getSupportFragmentManager(), "change_email");
	}
	/**
	 * Handle delete account click from Manage My Account dialog
	 */
	private void handleDeleteAccountClick() {
		if (getActivity() == null) return;
		
		// Check network connectivity
		if (!lanmelia.ignrando.Utils.Network.isNetworkAvailable(getActivity())) {
			lanmelia.ignrando.objects.NQToast.makeText(getActivity(), R.string.network_required_for_account_deletion,
					lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
			return;
		}
		
		// Get data counts from local database
		DB_Favorite[] tracks = DB_Favorite.getAllOfType("parcours", -2, 1, 2);
		// Counts are read from the local database for the confirmation dialog. A null result
		// counts as 0.
		DB_Favorite[] pois = DB_Favorite.getAllOfType("poi", -2, 1, 2);
		
		// Show delete account confirmation dialog
		currentDeleteDialog = DialogDeleteAccount.newInstance(
				tracks != null ? tracks.length : 0,
				pois != null ? pois.length : 0
		);
		// Confirming leads to reauthentication, not straight to deletion.
		currentDeleteDialog.setDeleteAccountCallback(new DialogDeleteAccount.DeleteAccountCallback() {
			@Override
			public void onDeleteConfirmed() {
				// User confirmed deletion, show reauthentication dialog
				showReauthForDeletion();
			}
			
			@Override
			public void onDeleteCancelled() {
				// User cancelled deletion, just close the delete dialog
				currentDeleteDialog = null;
			}
		});
		
		currentDeleteDialog.show(getActivity().getSupportFragmentManager(), "delete_account");
	}
	
	/**
	 * Show reauthentication dialog before deletion
	 */
	private void showReauthForDeletion() {
		if (getActivity() == null) return;
		
		// Tagged "reauth_delete", not "reauth", so performAccountDeletion can find and dismiss
		// this exact dialog by tag.
		currentReauthDialog = DialogReauthenticate.newInstance(
				getString(R.string.reauthentication_required_recent));
		currentReauthDialog.setReauthCallback(new DialogReauthenticate.ReauthCallback() {
			@Override
			public void onReauthSuccess() {
				// User successfully reauthenticated, now delete account
				performAccountDeletion();
			}
			
			@Override
			public void onReauthFailed(String error) {
				// Failed to reauthenticate
				if (getActivity() != null) {
					lanmelia.ignrando.objects.NQToast.makeText(getActivity(),
						getString(R.string.reauthentication_failed) + ": " + error,
						lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
				}
				// Clear the dialog reference
				currentReauthDialog = null;
			}
			
			@Override
			public void onReauthCancelled() {
				// User cancelled reauthentication, clear the dialog reference
				currentReauthDialog = null;
			}
		});
		
		currentReauthDialog.show(getActivity().getSupportFragmentManager(), "reauth_delete");
	}
	
	/**
	 * Perform the actual account deletion
	 */
	private void performAccountDeletion() {
		if (getActivity() == null) return;
		
		// Show progress dialog
		final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(getActivity());
		// Not cancelable: it closes only from the success or failure callbacks, or from the
		// missing-manager return.
		progressDialog.setMessage(getString(R.string.deleting_account));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// Get Firebase auth manager and delete account
		FirebaseAuthManager firebaseAuthManager = FirebaseAuthManager.getInstance();
		// The progress dialog is already showing, so it is dismissed before returning.
		if (firebaseAuthManager == null) {
			progressDialog.dismiss();
			return;
		}
		
		firebaseAuthManager.deleteUserAccount(new FirebaseAuthManager.DeleteAccountCallback() {
			@Override
			public void onDeleteSuccess() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();

							// Properly dismiss all dialogs first
							try {
								// dismissAllowingStateLoss lets the dialogs close even if this
								// callback runs after the activity saved its state. Any exception
								// is ignored so the success path always continues.
								if (getActivity() != null) {
									// Use dismissAllowingStateLoss to avoid state issues
									androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

									// Dismiss reauth dialog
									androidx.fragment.app.Fragment reauthFrag = fm.findFragmentByTag("reauth_delete");
									if (reauthFrag != null && reauthFrag instanceof androidx.fragment.app.DialogFragment) {
										((androidx.fragment.app.DialogFragment) reauthFrag).dismissAllowingStateLoss();
									}

									// Dismiss delete dialog
									androidx.fragment.app.Fragment deleteFrag = fm.findFragmentByTag("delete_account");
									if (deleteFrag != null && deleteFrag instanceof androidx.fragment.app.DialogFragment) {
										((androidx.fragment.app.DialogFragment) deleteFrag).dismissAllowingStateLoss();
									}
								}
							} catch (Exception e) {
								// Dialog may have already been dismissed, ignore
							}

							// Dismiss the manage account dialog
							if (currentManageAccountDialog != null && currentManageAccountDialog.isShowing()) {
								// Closed last, after the dialogs that were opened on top of it.
								currentManageAccountDialog.dismiss();
								currentManageAccountDialog = null;
							}

							// Clear references
							currentReauthDialog = null;
							// Cleared even when the dialogs were already gone.
							currentDeleteDialog = null;

							// Show success message
							lanmelia.ignrando.objects.NQToast.makeText(getActivity(),
								R.string.account_deleted_success,
								lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();

							// Update UI to reflect signed-out state
							if (getView() != null) {
								updateFirebaseAuthUI(getView());
							}
						}
					});
				}
			}
			
			@Override
			public void onDeleteFailed(String error) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							
							String errorMessage = getString(R.string.account_deletion_failed, error);
							lanmelia.ignrando.objects.NQToast.makeText(getActivity(), 
								errorMessage, 
								lanmelia.ignrando.objects.NQToast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
}
