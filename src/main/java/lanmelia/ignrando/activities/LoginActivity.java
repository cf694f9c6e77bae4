/*
 * Shows a login screen that fills two fields from saved credentials, enables the login button only
 * while both fields are non-empty, and passes the pair to LoginController. Login starts from the
 * button, from the keyboard Go action, or automatically when the starting intent carries
 * autoLogin. Each controller outcome resets the tile keys first. Then, on the UI thread, it closes
 * the wait dialog and either finishes with a result code or shows a toast. Leaving always goes
 * through gotoMain, which holds the exit back while the server-status dialog from onResume is open
 * and replays it when that dialog is dismissed.
 */
package lanmelia.ignrando.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.LoginController;
import lanmelia.ignrando.APIS.IGN.LoginControllerListener;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.ClearData;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.databinding.ActivityLoginBinding;
import lanmelia.ignrando.dialogs.DialogCGU;
import lanmelia.ignrando.dialogs.ServerStatusWarnDialog;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class LoginActivity extends LocalizedFragmentActivity {
  ProgressDialog dialogWait;
  ActivityLoginBinding bind;
  boolean openMainOnExit = false;
  boolean betaIsVisible = false;
  /**
   * A value of -1 means no exit is pending; 1 or 0 records a deferred gotoMain(true) or
   * gotoMain(false), which runs when the server-status dialog closes.
   */
  int gotoMainOnExitBeta = -1;

  public static boolean isActive = false;

  /**
   * Accepts any non-null string of at least one character, so "a" passes while "" and null fail;
   * the same test gates the login button in onCreate and in txtWatcher.
   */
  public static boolean isEmailValid(String email) {
    if (email != null && email.length() > 0) {
      return true;
    }
    return false;
  }

  @Override
  protected void onCreate(Bundle b) {
    super.onCreate(b);
    ClearData.CheckClearData(this);

    bind = ActivityLoginBinding.inflate(getLayoutInflater());
    setContentView(bind.getRoot());

    Window w = getWindow();
    w.setStatusBarColor(0x40000000);
    w.addFlags(0x80000000);
    w.clearFlags(0x04000000);
    w.getDecorView().setSystemUiVisibility(0x00000100 | 0x00000400);

    openMainOnExit = getIntent().getBooleanExtra("openMain", false);

    bind.textUsername.setText(AppSettings.getInstance().getPersonalDataEmail());
    bind.textPassword.setText(AppSettings.getInstance().getConnectionInfoPassword());

    // Sets the first button state from the restored values, because the watcher added below fires
    // only on later edits.
    boolean isvalid = LoginActivity.isEmailValid(bind.textUsername.getText().toString()) && bind.textPassword.getText().toString().length() > 0;

    bind.btnLogin.setEnabled(isvalid);

    bind.textUsername.addTextChangedListener(txtWatcher);
    bind.textPassword.addTextChangedListener(txtWatcher);
    bind.textPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action starts a login; returning false leaves the event unconsumed, so the
        // keyboard can still apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
          DoLogin(true);
        }
        return false;
      }
    });

    bind.btnLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DoLogin(true);
      }
    });

    bind.btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Continuing without an account stores login option 1 and leaves with result 1006 through
        // gotoMain(false).
        AppSettings.getInstance().setLoginOptions(1);
        gotoMain(false);
      }
    });
    bind.btnCreateAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ignrando.fr/fr/customer/account/create/"));
        startActivity(browserIntent);
      }
    });
    bind.forgotPassLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ignrando.fr/fr/customer/account/forgotpassword/"));
        startActivity(browserIntent);
      }
    });

    // Created before the autologin branch, because DoLogin shows this dialog right away.
    dialogWait = new ProgressDialog(this);

    boolean autologin = getIntent().getBooleanExtra("autoLogin", false);
    // With autoLogin, DoLogin(false) leaves the layer setting untouched and the status check here
    // is skipped; otherwise checkAndShow gets a no-op listener, and onResume calls it again with
    // the listener that replays a deferred exit.
    if (autologin) {
      DoLogin(false);
    } else {
      ServerStatusWarnDialog.checkAndShow(this, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
    }
    // Kept so that onDestroy can dismiss it when it is non-null.
    dlgCGU = DialogCGU.checkCGU(this);

  }


  @Override
  public void onBackPressed() {
    // Back stores the same option as btnContinue but does not go through gotoMain, so this path
    // sets no 1005 or 1006 result.
    AppSettings.getInstance().setLoginOptions(1);
    super.onBackPressed();
  }


  @Override
  protected void onPause() {
    super.onPause();
    isActive = false;
  }

  protected void onDestroy() {
    // Dialogs still open are dismissed before the activity goes away, and the field is nulled so
    // that late login callbacks skip their own dismiss.
    if (dialogWait != null) {
      dialogWait.dismiss();
      dialogWait = null;
    }
    if (dlgCGU != null) {
      dlgCGU.dismiss();
      dlgCGU = null;
    }


    isActive = false;
    super.onDestroy();
  }

  Dialog dlgCGU = null;

  /**
   * Runs an explicit login in this order: optional layer reset, network check, wait dialog, then
   * the network call; with no network it toasts and returns before the dialog exists, so nothing
   * needs dismissing.
   */
  private void DoLogin(boolean doValidServer) {
    if (doValidServer) {
      // Locale.US keeps the stored string in plain ASCII digits whatever the device locale is.
      AppSettings.getInstance().setActiveLayers(String.format(Locale.US, "%d", 8));
    }

    if (Network.isNetworkAvailable(LoginActivity.this) == false) {
      NQToast.makeText(getApplicationContext(), R.string.network_required, NQToast.LENGTH_LONG).show();
      return;
    }
    MainActivity.hideKeyboard(this);

    String username = bind.textUsername.getText().toString();
    String password = bind.textPassword.getText().toString();

    // The wait dialog is shown only while the activity is not finishing, yet the login request is
    // still sent either way.
    if (!isFinishing()) {
      dialogWait.setTitle(R.string.please_wait);
      dialogWait.setMessage(getString(R.string.waiting_server_response));
      dialogWait.show();
    }


    DoLoginWithCredentials(username, password, true);
  }

  /**
   * UI work in each callback is posted with runOnUiThread so it runs on the main thread whichever
   * thread calls back; BasicTileProvider.setKeys runs first, on the calling thread, in all three
   * outcomes.
   */
  private void DoLoginWithCredentials(String username, String password, boolean keepSession) {
    LoginController ws = new LoginController(new LoginControllerListener() {
      @Override
      public void OnResultOK() {
        BasicTileProvider.setKeys();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (dialogWait != null) {
              dialogWait.dismiss();
            }
            gotoMain(true);
          }
        });
      }

      @Override
      public void OnResultFailed(boolean isSystemError) {
        BasicTileProvider.setKeys();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (dialogWait != null) {
              dialogWait.dismiss();
            }
            gotoMain(false);
          }
        });
      }

      @Override
      public void OnUnauthorized(final String message) {
        BasicTileProvider.setKeys();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (dialogWait != null) {
              dialogWait.dismiss();
            }
            String msg = getString(R.string.invaiid_login);
            if (message != null && message.length() > 0) {
              msg = message;
            }
            NQToast.makeText(getApplicationContext(), msg, NQToast.LENGTH_LONG).show();
          }
        });
      }
    });
    ws.DoLogin(LoginActivity.this, username, password);
  }

  @Override
  protected void onResume() {
    super.onResume();
    boolean isVisible = false;
    // The return value tells whether the dialog is on screen; while it is, gotoMain only records
    // the exit and this listener carries it out on dismiss, e.g. a success during the dialog
    // stores 1 and later calls gotoMain(true).
    isVisible = ServerStatusWarnDialog.checkAndShow(this, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        betaIsVisible = false;
        if (gotoMainOnExitBeta != -1) {
          gotoMain((gotoMainOnExitBeta == 1) ? true : false);
        }
      }
    });
    betaIsVisible = (isVisible);
  }

  /**
   * Finishes with 1005 after a successful login and 1006 otherwise, unless the server-status
   * dialog is visible, in which case the choice is only stored.
   */
  void gotoMain(boolean fromConnected) {
    if (betaIsVisible == false) {
      setResult(fromConnected ? 1005 : 1006);
      finish();
    } else {
      // Defer leaving until the server status dialog is closed
      gotoMainOnExitBeta = (fromConnected) ? 1 : 0;
    }
  }


  /**
   * Shared by both fields, so any edit re-checks both; only onTextChanged does any work.
   */
  TextWatcher txtWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      boolean isvalid = LoginActivity.isEmailValid(bind.textUsername.getText().toString()) && bind.textPassword.getText().toString().length() > 0;
      bind.btnLogin.setEnabled(isvalid);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

}
