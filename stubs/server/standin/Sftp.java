// Stand-in for the OutdoorVision SFTP server (Apache MINA SSHD), written for this project.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.Main.obj;

/**
 * SFTP on 127.0.0.1:{@link #PORT}, password login of the accounts a test made
 * (POST https://sftp.outdoorvision.fr/standin/accounts {"user","password"}); each account writes in
 * its own folder under the data folder's sftp/, where uploads stay. GET /standin/files lists them.
 * Uploads of an earlier server run are cleared at start. The host key is made on first start and
 * kept beside them.
 */
class Sftp {
    static final int PORT = 2222;
    private static final Map<String, String> accounts = new ConcurrentHashMap<>();
    private static File root;
    private static VirtualFileSystemFactory files;

    static void start(File dir) throws IOException {
        root = dir;
        delete(new File(root, "users"));
        root.mkdirs();
        files = new VirtualFileSystemFactory(root.toPath());
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(Main.IP);
        sshd.setPort(PORT);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root, "hostkey.ser").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> password != null && password.equals(accounts.get(user)));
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

    static void handle(Main.Req r) throws IOException {
        if (r.path.equals("/standin/accounts") && r.method.equals("POST")) {
            JsonObject b = r.json();
            if (!b.has("user") || !b.has("password") || !b.get("user").getAsString().matches("[A-Za-z0-9._-]+")) {
                r.json(400, obj("message", "user (letters, digits, . _ -) and password needed"));
                return;
            }
            String user = b.get("user").getAsString();
            File home = new File(root, "users/" + user);
            home.mkdirs();
            files.setUserHomeDir(user, home.toPath());
            accounts.put(user, b.get("password").getAsString());
            r.json(200, obj("user", user, "host", "sftp.outdoorvision.fr", "port", PORT));
        } else if (r.path.equals("/standin/files") && r.method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (String user : accounts.keySet()) {
                File[] sent = new File(root, "users/" + user).listFiles();
                if (sent != null)
                    for (File f : sent)
                        list.add(obj("user", user, "name", f.getName(), "size", f.length()));
            }
            r.json(200, list);
        } else {
            r.text(404, "not found");
        }
    }
}
