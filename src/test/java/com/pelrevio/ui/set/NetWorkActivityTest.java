package com.pelrevio.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void doneSavesTheAddressForLaterCallsAndTheNextStart() throws Exception {
		Config.setAddress("127.0.0.1", 1);
		NetWorkActivity net = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
		EditText ip = net.findViewById(R.id.ip_edit);
		EditText port = net.findViewById(R.id.port_edit);
		assertEquals("127.0.0.1", ip.getText().toString());
		assertEquals("1", port.getText().toString());
		ip.setText("localhost");
		port.setText(String.valueOf(server.port));
		net.findViewById(R.id.menu_butt).performClick();
		assertTrue(net.isFinishing());
		assertEquals(0, StubServer.login("alice", "123456").getCode());

		Config.setAddress("127.0.0.1", 1);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("http://localhost:" + server.port + "/cimls/service/HeadUpload", Config.API_UPLOAD_URL);
	}
}
