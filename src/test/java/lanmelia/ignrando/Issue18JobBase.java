package lanmelia.ignrando;

import static lanmelia.ignrando.Issue18Support.endMain;
import static lanmelia.ignrando.Issue18Support.forgetAccounts;
import static lanmelia.ignrando.Issue18Support.signOut;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Tests that start MainActivity themselves: signed out with no stored account before each test, and after it. */
public abstract class Issue18JobBase {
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
