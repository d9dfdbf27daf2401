/*
 * A JUnit rule that gives each test its own stub chat server. Before each test it resets the app's
 * static singletons, compiles the server source when the class file is older than it, writes a
 * seeded data file, starts the server in a child JVM and points Config at it. After the test it
 * closes the app's socket and kills the process. await drives the main looper while polling a
 * condition, login performs the HTTP log-in the way the login screen does, and Peer is a second
 * client that logs in over HTTP and then speaks the line protocol on port + 1.
 */
package com.pelrevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrevio.data.CachMsg;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.util.Config;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs stubs/CimServer.java on free ports for one test and points Config at it.
 */
public class StubServer extends ExternalResource {

	/**
	 * The running JDK's bin directory, so the javac and java used here match the test JVM.
	 */
	private static final String JDK = System.getProperty("java.home") + "/bin/";
	private Process process;
	private String[] fromTo;
	/**
	 * The HTTP port; Peer connects to the socket server at port + 1.
	 */
	public int port;

	/** A server seeded from stubs/data.txt with each "from" replaced by its "to". */
	public StubServer(String... fromTo) {
		// Read in pairs, from then to: new StubServer("a", "b") replaces every a with b in the
		// seed data.
		this.fromTo = fromTo;
	}

	@Override
	protected void before() throws Exception {
		// The app's singletons outlive a test: each test starts from a fresh log-in state.
		ReflectionHelpers.setStaticField(SystemParams.class, "instance", null);
		ReflectionHelpers.setStaticField(CachMsg.class, "instance", new CachMsg());
		ReflectionHelpers.setStaticField(AllAdapterControl.class, "instance", new AllAdapterControl());
		ReflectionHelpers.setStaticField(MyApplication.class, "instance", new MyApplication());
		File classes = new File("target/stubs");
		// The lock keeps two rules in one JVM from compiling into the same folder at once; a
		// missing class file has lastModified 0, so the first run always compiles it.
		synchronized (StubServer.class) {
			File compiled = new File(classes, "CimServer.class");
			if (compiled.lastModified() < new File("stubs/CimServer.java").lastModified()) {
				classes.mkdirs();
				new ProcessBuilder(JDK + "javac", "-encoding", "UTF-8", "-d", classes.getPath(), "stubs/CimServer.java").inheritIO().start().waitFor();
			}
		}
		String data = new String(java.nio.file.Files.readAllBytes(new File("stubs/data.txt").toPath()), "UTF-8");
		// Each replacement works on the result of the previous one, in argument order.
		for (int i = 0; i < fromTo.length; i += 2) {
			data = data.replace(fromTo[i], fromTo[i + 1]);
		}
		BufferedReader started = null;
		// The socket port, port + 1, may be taken by another program: then try other ports.
		for (int tries = 1; started == null; tries++) {
			// Binding port 0 and closing at once picks a free HTTP port; the socket port above it
			// is not checked here and may already be taken.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			// One data file per port, so runs on different ports never share a file.
			File dataFile = new File(classes, "data" + port + ".txt");
			java.nio.file.Files.write(dataFile.toPath(), data.getBytes("UTF-8"));
			process = new ProcessBuilder(JDK + "java", "-cp", classes.getPath(), "CimServer", String.valueOf(port), dataFile.getPath()).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			StringBuilder seen = new StringBuilder();
			// Reads the server's merged output until a line says listening; everything before that
			// is kept for the error message.
			for (String line = out.readLine(); !(line != null && line.contains("listening")); line = out.readLine()) {
				if (line == null) {
					// Gives up on the fifth try, or at once when the output shows no
					// BindException; otherwise out becomes null and the outer loop tries a new
					// port.
					if (tries == 5 || seen.indexOf("BindException") < 0) {
						throw new IllegalStateException("CimServer did not start: " + seen);
					}
					out = null;
					break;
				}
				seen.append(line).append('\n');
			}
			started = out;
		}
		final BufferedReader out = started;
		// Keeps reading the child's output after it starts, so the server never blocks on a full
		// pipe.
		Thread drain = new Thread() {
			public void run() {
				try {
					while (out.readLine() != null) {
					}
				} catch (Exception e) {
				}
			}
		};
		drain.setDaemon(true);
		drain.start();
		// Config has to point at the chosen port before any test code builds URLs or opens
		// sockets.
		Config.setAddress("127.0.0.1", port);
	}

	@Override
	protected void after() {
		// The socket singleton outlives the test, so it is closed here before the server goes
		// away.
		CimSocket.getInstance(RuntimeEnvironment.getApplication()).close();
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms; idling the main looper each round runs posted callbacks, so work the
		// app hands to the main thread gets done.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits, without running the main looper, for the app to take a log-in reply; then the server is out of reach. */
	public static void unreachableAfterLogin() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A session id shows that the log-in reply has been taken; only then does Config move to
		// port 1, so later calls fail to connect.
		while (SystemParams.getInstance(null).getSessionId().isEmpty()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
		Config.setAddress("127.0.0.1", 1);
	}

	/** Logs in through WSCaller "login" as LoginActivity does and fills SystemParams from the reply. */
	public static CimWSReturn login(String loginId, String password) throws Exception {
		final CimWSReturn[] ret = new CimWSReturn[1];
		final CountDownLatch done = new CountDownLatch(1);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginId", loginId);
		param.put("password", password);
		param.put("clientType", 1);
		WSCaller.call("login", param, new IWSCallback() {
			public void callback(CimWSReturn wsReturn) {
				ret[0] = wsReturn;
				done.countDown();
			}
		});
		// Waits up to ten seconds; if the time runs out, ret[0] is still null and is passed on as
		// it is.
		done.await(10, TimeUnit.SECONDS);
		SystemParams.getInstance(null).decodeFromLoginReturn(ret[0]);
		return ret[0];
	}

	/** A second party: logged in over HTTP, then on its own socket. */
	public static class Peer {
		Socket socket;
		BufferedReader in;

		public Peer(String loginId) throws Exception {
			// Posts a form body to the HTTP service and takes the session id from the first line
			// of the reply.
			HttpURLConnection http = (HttpURLConnection) new URL(Config.API_URL + "service/HttpService").openConnection();
			http.setDoOutput(true);
			http.getOutputStream().write(("function=login&clientType=1&password=123456&loginId=" + loginId).getBytes("UTF-8"));
			String reply = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8")).readLine();
			Matcher m = Pattern.compile("sessionId=\"([^\"]+)\"").matcher(reply);
			assertTrue(m.find());
			// The socket server listens one port above the HTTP port.
			socket = new Socket("127.0.0.1", Config.PORT + 1);
			// Reads time out after ten seconds, so a reply that never comes fails the test instead
			// of hanging it.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			send("<cim client=\"bs\" type=\"login\"><session id=\"" + m.group(1) + "\"/></cim>");
			// Skips lines until the login answer comes back, so later reads start after it.
			read("type=\"login\"");
		}

		public void send(String xml) throws Exception {
			OutputStream out = socket.getOutputStream();
			out.write((xml + "\n").getBytes("UTF-8"));
			out.flush();
		}

		/** The next line that contains part. */
		public String read(String part) throws Exception {
			// Every line that does not contain part is dropped.
			for (String line = in.readLine(); ; line = in.readLine()) {
				if (line.contains(part)) {
					return line;
				}
			}
		}
	}
}
