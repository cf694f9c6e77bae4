package lanmelia.ignrando;

import org.junit.After;
import org.junit.Before;

/** Tests of the my-data, import and export jobs: MainActivity started against the stand-ins before each test, its sessions ended after. */
public abstract class MyDataJobBase {
    protected MainActivity activity;

    @Before
    public void startMainActivity() {
        activity = MyDataJobSupport.start();
    }

    @After
    public void endSessions() {
        MyDataJobSupport.endSessions();
    }
}
