package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * FTP (2121), FTPS (explicit, 2990) and SFTP (2222) servers on 127.0.0.1, the ports of
 * config/ftp.properties, user loyalty / loyalty, all three serving one root folder. The FTPS key
 * (made by keytool) and the SFTP host key are made in a key folder, which also gets the client
 * side: the FTPS certificate as trust store and a known_hosts with the SFTP host key, handed to
 * the clients by -Djavax.net.ssl.trustStore and -Dvfs.sftp.sshdir. Only the SFTP host key is
 * checked (known_hosts): FTPSUtil's trust manager checks only the certificate's dates, so FTPS
 * works without the trust store too.
 * main(root, keyFolder) starts them for a manual run of FtpIn and FtpOut.
 */
public class FtpTestServers {

	public static final String USER = "loyalty";

	private FtpServer ftpServer;

	private SshServer sshServer;

	public void start(File root, File keys) throws Exception {
		root.mkdirs();
		keys.mkdirs();
		File keyStore = new File(keys, "ftps.p12");
		if (!keyStore.exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "ftps", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore",
					keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory plain = new ListenerFactory();
		plain.setServerAddress("127.0.0.1");
		plain.setPort(2121);
		factory.addListener("default", plain.createListener());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keyStore);
		ssl.setKeystorePassword("changeit");
		ssl.setKeystoreType("PKCS12");
		ListenerFactory secure = new ListenerFactory();
		secure.setServerAddress("127.0.0.1");
		secure.setPort(2990);
		secure.setSslConfiguration(ssl.createSslConfiguration());
		secure.setImplicitSsl(false);
		factory.addListener("ftps", secure.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(USER);
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		ftpServer = factory.createServer();
		ftpServer.start();

		// The BouncyCastle build on the class path (bcprov-lts8on) garbles SSHD's packets for JSch.
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		sshServer = SshServer.setUpDefaultServer();
		sshServer.setHost("127.0.0.1");
		sshServer.setPort(2222);
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(new File(keys, "hostkey.ser").toPath());
		hostKey.setAlgorithm("EC");
		hostKey.setKeySize(256);
		sshServer.setKeyPairProvider(hostKey);
		sshServer.setPasswordAuthenticator((name, password, session) -> USER.equals(name) && USER.equals(password));
		sshServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshServer.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
		sshServer.start();

		KeyPair keyPair = hostKey.loadKeys(null).iterator().next();
		try (FileWriter knownHosts = new FileWriter(new File(keys, "known_hosts"))) {
			knownHosts.write("[127.0.0.1]:2222 " + PublicKeyEntry.toString(keyPair.getPublic()) + "\n");
		}
		System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("vfs.sftp.sshdir", keys.getAbsolutePath());
	}

	public void stop() throws Exception {
		if (ftpServer != null) {
			ftpServer.stop();
		}
		if (sshServer != null) {
			sshServer.stop(true);
		}
	}

	/**
	 * Starts the servers until killed: args root folder (default ftproot) and key folder (default
	 * ftpkeys).
	 */
	public static void main(String[] args) throws Exception {
		File keys = new File(args.length > 1 ? args[1] : "ftpkeys").getAbsoluteFile();
		new FtpTestServers().start(new File(args.length > 0 ? args[0] : "ftproot"), keys);
		System.out.println("FTP 127.0.0.1:2121, FTPS 127.0.0.1:2990, SFTP 127.0.0.1:2222 (" + USER + "/" + USER
				+ "). Clients need: -Djavax.net.ssl.trustStore=" + keys + "/ftps.p12"
				+ " -Djavax.net.ssl.trustStorePassword=changeit -Dvfs.sftp.sshdir=" + keys);
		Thread.currentThread().join();
	}
}
