package com.evrotia.bookv4.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.DesContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void getSendsItsParametersAndParsesTheEnvelope() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", URLEncoder.encode("星海", "UTF-8"));
		params.put(ApiUrl.pagenow, 1);
		params.put(ApiUrl.pagesize, 10);
		Result result = ApiClient.http_get(ApiUrl.url_get_search, params, true, false);
		assertTrue(result.Success);
		// Only the matching book comes back: 1002 is in the result, 1001 is not.
		assertTrue(result.Content, result.Content.contains("\"BookId\":1002"));
		assertTrue(!result.Content.contains("\"BookId\":1001"));
	}

	@Test
	public void postSendsFieldsBesideAFile() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		FileWriter writer = new FileWriter(file);
		writer.write("hello");
		writer.close();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", "江湖");
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		// The field is sent beside the file; the search answer shows the server read the key.
		Result result = ApiClient._post(ApiUrl.url_get_search, params, files, false);
		assertTrue(result.Success);
		assertTrue(result.Content, result.Content.contains("\"BookId\":1003"));
	}

	@Test
	public void noServerGivesAnAppException() throws Exception {
		// Port 0 gives a free port; once the socket is closed nothing listens there, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// Only this test's domain changes; the next test's @Before sets it again.
		ApiUrl.url_domain = "http://127.0.0.1:" + port + "/apkinfo/";
		try {
			ApiClient.http_get(ApiUrl.url_get_search, new HashMap<String, Object>(), false, false);
			fail("a request with no server must throw");
		} catch (AppException expected) {
		}
	}

	@Test
	public void paidChapterDecryptsToItsText() throws Exception {
		// Chapter 4 of 1001 is paid; the balance lets the auto-buy flag buy it.
		server.state.addUser("reader1").balance = 100;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.bookid, 1001);
		params.put(ApiUrl.menuid, 4);
		params.put(ApiUrl.ggid, "reader1");
		params.put("isautobuy", "1");
		Result result = ApiClient.http_get(ApiUrl.url_getmenucon, params, false, false);
		assertEquals("pass", result.ErrorMsg);
		// The content comes encrypted with conkey; once decrypted it must equal the catalogue text
		// exactly.
		String text = DesContent.decrypt(result.Content, ApiUrl.conkey);
		assertEquals(server.catalogue.chapter(1001, 4).get("text").getAsString(), text);
	}
}
