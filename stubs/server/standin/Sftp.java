// Stand-in for the OutdoorVision SFTP server (Apache MINA SSHD), written for this project.
package standin;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import lanmelia.ignrando.Utils.OutdoorVision;

/**
 * SFTP on 127.0.0.1:{@link #PORT}: password login of the app's service account (OutdoorVision.USER
 * and PASSWORD) only; it writes in its own folder, users/USER under the data folder's sftp/, where
 * uploads stay. Uploads of an earlier server run are cleared at start. The host key is made on
 * first start and kept beside them.
 */
class Sftp {
    static final int PORT = 2222;

    static void start(File root) throws IOException {
        delete(new File(root, "users"));
        File home = new File(root, "users/" + OutdoorVision.USER);
        home.mkdirs();
        VirtualFileSystemFactory files = new VirtualFileSystemFactory(root.toPath());
        files.setUserHomeDir(OutdoorVision.USER, home.toPath());
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(Main.IP);
        sshd.setPort(PORT);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root, "hostkey.ser").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> OutdoorVision.USER.equals(user) && OutdoorVision.PASSWORD.equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(files);
        sshd.start();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }
}
