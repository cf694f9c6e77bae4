package lanmelia.ignrando;

import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.signOut;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Tests that start MainActivity themselves: signed out with no stored account before each test, and after it. */
public abstract class AccountJobBase {
    protected ActivityController<MainActivity> controller;

    @Before
    public void signOutAndForgetAccounts() {
        signOut();
        forgetAccounts();
    }

    @After
    public void endMainAndForgetAccounts() {
        signOut();
        endMain(controller);
        forgetAccounts();
    }
}
