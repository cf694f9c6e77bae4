package lanmelia.ignrando;

import org.junit.After;
import org.junit.Before;

/** Tests of jobs 15 to 24: MainActivity started against the stand-ins before each test, its sessions ended after. */
public abstract class Issue15JobBase {
    protected MainActivity activity;

    @Before
    public void startMainActivity() {
        activity = Issue15Jobs.start();
    }

    @After
    public void endSessions() {
        Issue15Jobs.endSessions();
    }
}
